/*
 * Converts between Excel workbooks and map-based rows with EasyExcel: imports read a stream into
 * objects or into a listener's result, and exports turn a list of maps into a header row plus
 * value rows, either streamed to an HTTP response or written to a file under the web root's excel
 * directory. Every export first calls getExcelType, which picks XLS or XLSX and sets the shared
 * static pageMaxSize. The write paths then compare the row count against it and, when it is
 * exceeded, hand the writer to branchSheet to spread rows over several sheets. write assembles a
 * builder with converters, sizing handlers and optional header and cell-colour styles, and
 * template exports fill a classpath workbook instead of writing headers.
 */
package com.af.system.easyexcel.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.resource.ClassPathResource;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.af.system.easyexcel.constant.ExcelConstant;
import com.af.system.easyexcel.convert.BaseDateConverter;
import com.af.system.easyexcel.convert.CustomStringStringConverter;
import com.af.system.easyexcel.convert.ExcelBigNumberConvert;
import com.af.system.easyexcel.convert.TimestampStringConverter;
import com.af.system.easyexcel.core.CellColorSheetWriteHandler;
import com.af.system.easyexcel.core.DefautExcelListener;
import com.af.system.easyexcel.core.ExcelListener;
import com.af.system.easyexcel.core.ExcelResult;
import com.af.system.easyexcel.template.ExcelTemplate_Grey;
import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.exception.ExcelGenerateException;
import com.alibaba.excel.read.builder.ExcelReaderBuilder;
import com.alibaba.excel.read.builder.ExcelReaderSheetBuilder;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.excel.write.builder.ExcelWriterBuilder;
import com.alibaba.excel.write.builder.ExcelWriterSheetBuilder;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import com.alibaba.excel.write.style.HorizontalCellStyleStrategy;
import com.alibaba.excel.write.style.column.LongestMatchColumnWidthStyleStrategy;
import com.alibaba.excel.write.style.row.SimpleRowHeightStyleStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.json.JSONObject;

/**
 * excel工具类
 *
 */
public class ExcelUtil {

    /**
     * Rows per sheet, set as a side effect of getExcelType and read by branchSheet and the export
     * methods; it is 0 until getExcelType has run, so getExcelType must be called before any
     * comparison or split.
     */
    private static int pageMaxSize;

    /**
     * 获取Excel类型 & 分页最大数
     *
     * @param dataSize 数据集大小
     * @param headSize 表头大小
     * @return Excel类型
     */
    private static String getExcelType(int dataSize, int headSize) {
        String type;
        // Both limits must hold for XLS: 70000 rows with 10 columns gives XLSX and 250000, as does
        // 100 rows with 256 columns, while 100 rows with 10 columns gives XLS and 65530. The
        // returned string must match an ExcelTypeEnum constant name because write passes it to
        // valueOf.
        if ((dataSize) < 65530 && headSize < 256) {
            type = "XLS";
            pageMaxSize = 65530;
        } else {
            type = "XLSX";
            pageMaxSize = 250000;
        }
        return type;
    }

    /**
     * 分页工具，按当前分页大小拆分为多个sheet
     *
     * @param sheetName   sheet名
     * @param writer      sheet根据当前分页大小创建sheet书
     * @param head        表头标题集（填坑不需要）
     * @param sheetData   数据集（表头标题对应）
     * @param templateKey 模板标题集（填坑必须传递）
     */
    private static void branchSheet(String sheetName,
                                    ExcelWriter writer,
                                    List<List<String>> head,
                                    List<List<Object>> sheetData,
                                    List<?> templateKey) {
        int start = 0;
        int dataSize;
        int sheetCount;
        // Template fills pass sheetData as null, so the row count comes from templateKey instead.
        if (null == sheetData) {
            // excel模板填坑数据量计算
            dataSize = templateKey.size();
        } else {
            // excel导出数据量计算
            dataSize = sheetData.size();
        }
        // Ceiling division: 600000 rows with pageMaxSize 250000 leave a remainder, so 2 + 1 = 3
        // sheets cover [0,250000), [250000,500000) and [500000,600000); exactly 500000 rows give
        // 2.
        if ((dataSize % pageMaxSize) == 0) {
            sheetCount = dataSize / pageMaxSize;
        } else {
            sheetCount = (dataSize / pageMaxSize) + 1;
        }
        try {
            for (int i = 0; i < sheetCount; i++) {
                WriteSheet writeSheet = null;
                // end is clamped to dataSize so the last page takes only the remaining rows, and
                // start then advances to end for the next page.
                int end = ((i + 1) * pageMaxSize);
                if (end > dataSize) {
                    end = dataSize;
                }
                // A sheet name holds at most 31 characters, so the name is cut to leave room for
                // the page number and pages keep distinct names.
                String pageSheetName = StrUtil.sub(sheetName, 0, 31 - String.valueOf(i).length()) + i;
                // head decides the mode: exports pass head and sheetData with templateKey null,
                // template fills pass null for both with the rows as templateKey, and each page
                // writes or fills sheet index i.
                if (null != head) {
                    // excel导出
                    writeSheet = EasyExcel.writerSheet(i, pageSheetName).head(head).build();
                    writer.write(sheetData.subList(start, end), writeSheet);
                } else {
                    // excel模板填坑
                    writeSheet = EasyExcel.writerSheet(i, pageSheetName).build();
                    // Filling sheet i needs a template that already has that many sheets, which is
                    // what the error message below refers to.
                    writer.fill(templateKey.subList(start, end), writeSheet);
                }
                start = end;
            }
        } catch (Exception e) {
            // Any failure while writing or filling is rethrown as ExcelGenerateException carrying
            // only this message.
            throw new ExcelGenerateException("分页导出错误！如是模板填充导出请确定是否根据文件限制大小提前设置模板页数！");
        }
    }

    /**
     * 文件流响应处理
     *
     * @param sheetName 文件名
     * @param type      文件类型
     */
    private static void resetResponse(String sheetName, String type, HttpServletResponse response) throws UnsupportedEncodingException {
        String filename = encodingFilename(sheetName, type);
        FileUtil.setAttachmentResponseHeader(response, filename);
        // The content type is the XLSX one for every type, including XLS.
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;charset=UTF-8");
    }

    /**
     * 文件名编码
     *
     * @param filename 文件名
     * @param type     文件类型
     * @return 文件名+UUID+类型
     */
    private static String encodingFilename(String filename, String type) {
        // Example: "report" with "XLS" gives "report_" plus a 32-character hyphen-free UUID plus
        // ".xls"; any type other than the two names falls through to the ".cvs" suffix.
        if (type.equals("XLSX")) {
            return filename + "_" + IdUtil.fastSimpleUUID() + ".xlsx";
        }
        if (type.equals("XLS")) {
            return filename + "_" + IdUtil.fastSimpleUUID() + ".xls";
        }
        return filename + "_" + IdUtil.fastSimpleUUID() + ".cvs";
    }

    /**
     * 同步导入（适用于小数据量）
     *
     * @param inputStream 文件输入流
     * @param headMap     映射转换map集合，键作为表头
     * @return 转换后集合
     */
    public static <T> List<T> importExcel(InputStream inputStream, Map<String, Object> headMap) {
        // Reads the first sheet synchronously with one header column per headMap key;
        // autoCloseStream(false) leaves the input stream for the caller to close.
        return EasyExcel.read(inputStream).head(assembleHead(headMap)).autoCloseStream(false).sheet().doReadSync();
    }

    /**
     * 使用校验监听器 异步导入 同时校验Excel
     *
     * @param inputStream Excel数据流
     * @param headMap     映射转换map
     * @param isValidate  是否使用校验器
     * @return 转换后集合
     */
    public static <T> ExcelResult<T> importExcel(InputStream inputStream, Map<String, Object> headMap, boolean isValidate) {
        // The listener, built from isValidate and headMap, receives the rows while doRead runs
        // over the first sheet with the three java.time converters registered, and its result is
        // read only after doRead returns.
        DefautExcelListener<T> listener = new DefautExcelListener<>(isValidate, headMap);
        EasyExcel.read(inputStream, listener)
                .sheet()
                .registerConverter(new BaseDateConverter.LocalDateTimeConverter())
                .registerConverter(new BaseDateConverter.LocalDateConverter())
                .registerConverter(new BaseDateConverter.LocalTimeConverter())
                .doRead();
        return listener.getExcelResult();
    }

    /**
     * 使用自定义监听器 异步导入 同时校验Excel
     *
     * @param inputStream Excel数据流
     * @param listener    自定义的监听器
     * @return 自定义监听器 转换后集合
     */
    public static <T> ExcelResult<T> importExcel(InputStream inputStream, ExcelListener<T> listener) {
        // Only the LocalDateTime converter is registered here, not the LocalDate and LocalTime
        // ones used by the overload above.
        EasyExcel.read(inputStream, listener)
                .sheet()
                .registerConverter(new BaseDateConverter.LocalDateTimeConverter())
                .doRead();
        return listener.getExcelResult();
    }

    /**
     * 基础excel写入操作
     * 基础列样式：列宽自适应 行高固定
     *
     * @param type        文件类型
     * @param os          OutputStream
     * @param constant    表头样式常量（字体名、字号、对齐方式、背景颜色、字体颜色）
     * @param hasStyle    是否使用自定义表头样式
     * @param fieldStyles 获取表格自定义样式集合(字体大小、表头对齐、表头背景颜色、表头字体颜色)
     *                    通过http使用属性映射至String集合，请按表头顺序传递
     * @param hasAppoint  记录客户端传递是否需要对特定单元格的值指定预警告颜色样式
     * @param appointCell 记录客户指定单元格 Map集合
     * @return ExcelWriterBuilder
     */
    private static ExcelWriterBuilder write(String type,
                                            OutputStream os,
                                            ExcelConstant constant,
                                            boolean hasStyle,
                                            List<Object> fieldStyles,
                                            boolean hasAppoint,
                                            List<Object> appointCell) {
        // autoCloseStream(false) leaves the stream open after writing, so closing it is up to the
        // caller: the servlet response or the try-with-resources in the server exports. type must
        // be "XLS" or "XLSX" for ExcelTypeEnum.valueOf.
        ExcelWriterBuilder builder =
                EasyExcel.write(os)
                        .autoCloseStream(false)
                        .registerConverter(new ExcelBigNumberConvert())
                        .registerConverter(new CustomStringStringConverter())
                        .registerConverter(new BaseDateConverter.LocalDateTimeConverter())
                        .registerConverter(new TimestampStringConverter())
                        .excelType(ExcelTypeEnum.valueOf(type))
                        // 列宽自适应
                        .registerWriteHandler(new LongestMatchColumnWidthStyleStrategy())
                        // 表头及内容行高固定为20
                        .registerWriteHandler(new SimpleRowHeightStyleStrategy(
                                (short) 20, (short) 20
                        ))
                ;
        // exportStyle runs only when hasStyle is true, so constant may be null otherwise, as the
        // short exportExcelToServer overload and the template exports pass it.
        if (hasStyle) {
            // 使用客户端定义的样式
            HorizontalCellStyleStrategy horizontalCellStyleStrategy = exportStyle(fieldStyles, constant);
            builder.registerWriteHandler(horizontalCellStyleStrategy);
        }

        // appointCell's first element must be a HashMap from Integer to List<Integer>; anything
        // else fails with ClassCastException, and an empty list fails at get(0).
        if (hasAppoint) {
            @SuppressWarnings("unchecked")
            HashMap<Integer, List<Integer>> map = (HashMap<Integer, List<Integer>>) appointCell.get(0);
            CellColorSheetWriteHandler writeHandler = new CellColorSheetWriteHandler(
                    map,
                    IndexedColors.RED.getIndex(),
                    IndexedColors.YELLOW.getIndex()
            );
            builder.registerWriteHandler(writeHandler);
        }

        return builder;
    }

    /**
     * 客户端定义样式
     *
     * @param styleList 样式编码集合
     * @param constant  样式编码赋值对应空间
     *                  约定见{@code write} 样式定义字段
     * @return 表格样式
     */
    private static HorizontalCellStyleStrategy exportStyle(List<Object> styleList, ExcelConstant constant) {
        try {
            // With a style list, its first element is a map whose four keys are parsed and written
            // into constant, changing that object for this call and for any other holder of it;
            // with null, constant's current values are used unchanged.
            if (null != styleList) {
                @SuppressWarnings("unchecked")
                Map<String, Object> styleMap = (Map<String, Object>) styleList.get(0);
                short HEAD_FONT_SIZE = Short.parseShort(styleMap.get("EXCEL_HEAD_FONT_SIZE").toString());
                // Values are upper-cased to match enum names: "center" becomes
                // HorizontalAlignment.CENTER, and a colour "red" becomes the index of
                // IndexedColors.RED.
                String HEAD_ALIGN = styleMap.get("EXCEL_HEAD_ALIGN").toString().toUpperCase();
                String HEAD_FONT_COLOR = styleMap.get("EXCEL_HEAD_FONT_COLOR").toString().toUpperCase();
                String HEAD_FULL_COLOR = styleMap.get("EXCEL_HEAD_FULL_COLOR").toString().toUpperCase();
                // 样式预处理
                constant.EXCEL_HEAD_FONT_SIZE = HEAD_FONT_SIZE;
                constant.EXCEL_HEAD_ALIGN = HorizontalAlignment.valueOf(HEAD_ALIGN);
                constant.EXCEL_HEAD_FONT_COLOR = IndexedColors.valueOf(HEAD_FONT_COLOR).getIndex();
                constant.EXCEL_HEAD_FULL_COLOR = IndexedColors.valueOf(HEAD_FULL_COLOR).getIndex();
            }

            // 头的策略
            WriteCellStyle headWriteCellStyle = new WriteCellStyle();
            WriteFont headFont = new WriteFont();
            headFont.setColor(constant.EXCEL_HEAD_FONT_COLOR);
            headFont.setFontName(constant.EXCEL_HEAD_FONT_NAME);
            headFont.setFontHeightInPoints(constant.EXCEL_HEAD_FONT_SIZE);
            headWriteCellStyle.setWriteFont(headFont);
            // 表头对齐方式
            headWriteCellStyle.setHorizontalAlignment(constant.EXCEL_HEAD_ALIGN);
            // 设置表头背景颜色
            headWriteCellStyle.setFillForegroundColor(constant.EXCEL_HEAD_FULL_COLOR);
            headWriteCellStyle.setShrinkToFit(true);
            // 内容的策略
            List<WriteCellStyle> cellStyleList = new ArrayList<>();

            // The content style list is empty, so this strategy gives no style to content cells,
            // only to the header.
            return new HorizontalCellStyleStrategy(headWriteCellStyle, cellStyleList);
        } catch (Exception e) {
            // A missing key, a non-numeric size, an unknown enum name or a null constant all end
            // here as a RuntimeException with only this message.
            throw new RuntimeException("Excel样式设定异常");
        }
    }

    /**
     * 基础excel导出操作，使用默认灰色表头样式
     *
     * @param data      导出数据集合
     * @param headMap   映射转换map
     * @param sheetName sheet名
     * @param response  web响应请求做文件流下载
     */
    public static void exportExcel(List<Object> data,
                                   Map<String, Object> headMap,
                                   String sheetName,
                                   HttpServletResponse response) {
        // Passes null fieldStyles with hasStyle true, so exportStyle applies the
        // ExcelTemplate_Grey values unchanged, and no cell colouring is added.
        exportExcel(data, headMap, sheetName, null, true, new ExcelTemplate_Grey(), false, null, response);
    }

    /**
     * 基础excel导出操作
     * （excel >> 响应直接导出 : 标准导出 不支持模板填坑）
     *
     * @param data          导出数据集合
     * @param headMap       映射转换map
     * @param sheetName     sheet名[ps:不能超过31字符，而且不能包含以下任何符号/\[】？ * :]
     * @param response      web响应请求做文件流下载
     * @param fieldStyles   获取表格自定义样式集合(字体大小、表头对齐、表头背景颜色、表头字体颜色)
     *                      通过http使用属性映射至String集合，请按表头顺序传递
     * @param hasStyle      是否使用自定义表头样式
     * @param constant      约定见{@code write} 样式定义字段
     * @param hasAppoint    记录客户端传递是否需要对特定单元格的值指定颜色样式
     * @param appointCell   记录客户指定单元格 Map集合所在位置
     */
    public static void exportExcel(List<Object> data,
                                   Map<String, Object> headMap,
                                   String sheetName,
                                   List<Object> fieldStyles,
                                   boolean hasStyle,
                                   ExcelConstant constant,
                                   boolean hasAppoint,
                                   List<Object> appointCell,
                                   HttpServletResponse response) {
        try {
            // getExcelType must run first because it sets the pageMaxSize that the branch below
            // compares against.
            String type = getExcelType(data.size(), headMap.size());
            // Headers and content type are set before the output stream is obtained and anything
            // is written.
            resetResponse(sheetName, type, response);
            ServletOutputStream os = response.getOutputStream();
            List<List<String>> head = assembleHead(headMap);
            List<List<Object>> sheetData = assembleData(data);
            int dataSize = data.size();
            // Only XLSX exports can exceed their page size, because XLS is chosen only below 65530
            // rows; for example, 300000 rows become sheets of 250000 and 50000.
            if (dataSize > pageMaxSize) {
                ExcelWriter writer = write(type, os, constant, hasStyle, fieldStyles, hasAppoint, appointCell).build();
                branchSheet(sheetName, writer, head, sheetData, null);
                // finish completes the workbook on the stream, and the single-sheet path does the
                // same inside doWrite.
                writer.finish();
            } else {
                ExcelWriterBuilder builder = write(type, os, constant, hasStyle, fieldStyles, hasAppoint, appointCell);
                builder.sheet(sheetName).head(head).doWrite(sheetData);
            }
        } catch (IOException e) {
            // Only IOException is converted here; exceptions from styling, casts or branchSheet
            // propagate unchanged.
            throw new RuntimeException("导出Excel异常！");
        }
    }


    /**
     * 基础excel导出操作
     * （excel >> 服务器） (不发送响应直接保存进入服务器)
     *
     * @param data        导出数据集合
     * @param headMap     映射转换map
     * @param sheetName   sheet名[ps:不能超过31字符，而且不能包含以下任何符号/\[】？ * :]
     * @param fieldStyles 获取表格自定义样式集合(字体大小、表头对齐、表头背景颜色、表头字体颜色)
     *                    通过http使用属性映射至String集合，请按表头顺序传递
     * @param hasStyle    是否使用自定义表头样式
     * @param constant    见{@code write} 样式定义字段
     * @param hasAppoint  记录客户端传递是否需要对特定单元格的值指定颜色样式
     * @param appointCell 记录客户指定单元格 Map集合所在位置
     * @return excel所在地址
     */
    public static String exportExcelToServer(List<Object> data,
                                             Map<String, Object> headMap,
                                             String sheetName,
                                             List<Object> fieldStyles,
                                             boolean hasStyle,
                                             ExcelConstant constant,
                                             boolean hasAppoint,
                                             List<Object> appointCell) {
        try {
            String type = getExcelType(data.size(), headMap.size());
            // encodingFilename adds a UUID and an extension, so each call writes under a new file
            // name even for the same sheetName.
            String filepath = getFilePath(encodingFilename(sheetName, type));
            List<List<String>> head = assembleHead(headMap);
            List<List<Object>> sheetData = assembleData(data);
            // The writer leaves the file stream open, so this try closes it after writer.finish or
            // doWrite has completed.
            try (FileOutputStream fos = new FileOutputStream(filepath)) {
                int dataSize = data.size();
                if (dataSize > pageMaxSize) {
                    ExcelWriter writer = write(type, fos, constant, hasStyle, fieldStyles, hasAppoint, appointCell).build();
                    branchSheet(sheetName, writer, head, sheetData, null);
                    writer.finish();
                } else {
                    ExcelWriterBuilder builder = write(type, fos, constant, hasStyle, fieldStyles, hasAppoint, appointCell);
                    builder.sheet(sheetName).head(head).doWrite(sheetData);
                }
            }
            return filepath;
        } catch (Exception e) {
            // Every failure, including an invalid name from getFilePath, is wrapped together with
            // its cause.
            throw new RuntimeException("创建Excel异常！", e);
        }
    }

    /**
     * 基础 excel导出操作
     * （excel >> 服务器） (不发送响应直接保存进入服务器)
     *
     * @param data      导出数据集合
     * @param headMap   映射转换map
     * @param sheetName sheet名[ps:不能超过31字符，而且不能包含以下任何符号/\[】？ * :]
     * @return excel所在地址
     */
    public static String exportExcelToServer(List<Object> data, Map<String, Object> headMap, String sheetName) {
        // Plain export with no header style, so the null constant is never read, and no cell
        // colouring.
        return exportExcelToServer(data, headMap, sheetName, null, false, null, false, null);
    }

    /**
     * 基础excel，使用模板导出操作
     * 基础列样式：列宽自适应 行高固定
     * excel模板处理均使用classpath相对路径,eg："file/excel.xlsx"
     *
     * @param data         导出数据集合
     * @param fileName     文件名
     * @param templatePath 模板路径
     * @param response     响应
     */
    public static void exportTemplate(List<Object> data,
                                      String fileName,
                                      String templatePath,
                                      HttpServletResponse response) {
        try {
            // 校验值
            if (CollUtil.isEmpty(data)) {
                // This is not caught by the IOException handler below, so it reaches the caller
                // unchanged.
                throw new IllegalArgumentException("数据为空");
            }

            // 通过后缀名 确定是否大于65530（.xls）
            String suffix = templatePath.substring(templatePath.indexOf("."));
            String type;
            // The suffix starts at the first dot in the whole path: "file/excel.xlsx" gives
            // ".xlsx", a path with no dot makes substring(-1) throw, and any suffix other than
            // ".xlsx" is treated as XLS.
            if (suffix.equals(".xlsx")) {
                // Fixed sizes force the type: 100000 rows select XLSX with pageMaxSize 250000, and
                // 1 row selects XLS with 65530.
                type = getExcelType(100000, 1);
            } else {
                type = getExcelType(1, 1);
            }

            // 设置文件流响应
            resetResponse(fileName, type, response);
            ServletOutputStream os = response.getOutputStream();

            // 获取模板内容
            ClassPathResource templateResource = new ClassPathResource(templatePath);
            // autoCloseStream(false) leaves the template stream open, so it is closed here.
            try (InputStream template = templateResource.getStream()) {
                // The writer fills the workbook read from the classpath template, with style and
                // colouring turned off.
                ExcelWriter writer = write(type, os, null, false, null, false, null)
                        .withTemplate(template)
                        .build();
                int dataSize = data.size();
                // Above the page size, rows are filled across template sheets 0, 1 and onward,
                // named from fileName; otherwise they go into the default sheet.
                if (dataSize > pageMaxSize) {
                    branchSheet(fileName, writer, null, null, data);
                } else {
                    WriteSheet writeSheet = EasyExcel.writerSheet().build();
                    writer.fill(data, writeSheet);
                }

                // finish runs inside the try so the template stream is still open while the
                // workbook is completed.
                writer.finish();
            }
        } catch (IOException e) {
            throw new RuntimeException("导出Excel异常");
        }
    }

    /**
     * 基础 excel导出操作
     * （使用模板填充导出）
     *
     * @param data         导出数据结合
     * @param fileName     文档名称
     * @param templatePath 模板名称
     * @return 文档所在位置
     */
    public static String exportTemplateToServer(List<Object> data, String fileName, String templatePath) {
        try {
            // 校验值
            if (CollUtil.isEmpty(data)) {
                throw new IllegalArgumentException("数据为空");
            }

            // 通过后缀名 确定是否大于65530（.xls）
            String suffix = templatePath.substring(templatePath.indexOf("."));
            String type;
            if (suffix.equals(".xlsx")) {
                type = getExcelType(100000, 1);
            } else {
                type = getExcelType(1, 1);
            }

            // 生成文件名及存放路径
            fileName = encodingFilename(fileName, type);
            String filepath = getFilePath(fileName);
            // 获取模板内容
            ClassPathResource templateResource = new ClassPathResource(templatePath);
            // autoCloseStream(false) leaves the template stream open, so it is closed here too.
            try (FileOutputStream fos = new FileOutputStream(filepath);
                 InputStream template = templateResource.getStream()) {
                ExcelWriter writer = write(type, fos, null, false, null, false, null)
                        .withTemplate(template)
                        .build();
                int dataSize = data.size();
                if (dataSize > pageMaxSize) {
                    branchSheet(fileName, writer, null, null, data);
                } else {
                    WriteSheet writeSheet = EasyExcel.writerSheet().build();
                    writer.fill(data, writeSheet);
                }

                writer.finish();
            }
            return filepath;
        } catch (Exception e) {
            // Every failure, including the empty-data check, is wrapped together with its cause.
            throw new RuntimeException("创建Excel异常！", e);
        }
    }

    /**
     * 装配表头数据
     * 映射对象的每个键作为一列表头
     *
     * @param headMap 映射对象
     * @return 动态装配的表头集合
     */
    private static List<List<String>> assembleHead(Map<String, Object> headMap) {
        List<List<String>> list = new ArrayList<>();
        // Each key becomes a single-level header column in the map's iteration order; assembleData
        // emits values in each row map's own order, so columns line up only when both iterate
        // their keys the same way.
        headMap.keySet().forEach(key -> {
            List<String> heads = new ArrayList<>();
            heads.add(key);
            list.add(heads);
        });
        return list;
    }

    /**
     * 装配表格数据
     * 每条Map记录的值按顺序作为一行，JSON空值替换为"--"
     *
     * @param data 数据源
     * @return 行数据集合
     */
    @SuppressWarnings("unchecked")
    private static List<List<Object>> assembleData(List<Object> data) {
        List<List<Object>> lists = new ArrayList<>(data.size());
        data.forEach(item -> {
            // Every element must be a Map; any other element fails the cast with
            // ClassCastException.
            Collection<Object> values = ((Map<String, Object>) item).values();
            List<Object> row = new ArrayList<>();
            values.forEach(
                    value -> {
                        // Only the JSONObject.NULL marker becomes "--"; a Java null value is added
                        // as null.
                        if (JSONObject.NULL == value) {
                            value = "--";
                        }
                        row.add(value);
                    }
            );
            lists.add(row);
        });
        return lists;
    }

    /// <summary>
    /// 获取文件存放路径（WEB-INF所在目录下的excel目录）
    /// </summary>
    /// <returns>文件存放路径</returns>
    private static String getFilePath(String name) {
        String excelFileName = (name == null ? UUID.randomUUID() + ".xlsx" : name);
        // Rejects separators and any name that File would reduce to a different last component, so
        // the file stays in the excel directory; a null name becomes a random UUID with ".xlsx".
        if (excelFileName.contains("/") || excelFileName.contains("\\")
                || !new File(excelFileName).getName().equals(excelFileName)) {
            throw new IllegalArgumentException("文件名不合法");
        }
        // config.json must be on the classpath, otherwise getResource returns null and getPath
        // throws NullPointerException.
        String path = ExcelUtil.class.getClassLoader().getResource("config.json").getPath();
        // The root is everything before the first "WEB-INF": "/app/WEB-INF/classes/config.json"
        // gives "/app/" and the file "/app/excel/name"; without WEB-INF the whole resource path is
        // kept and "excel/" is appended to it directly.
        String rootPath = (path.split("WEB-INF")[0]);
        String filePath = rootPath + "excel/" + excelFileName;
        File file = new File(filePath);
        // Creates the excel directory on first use.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return filePath;
    }

}
