/*
 * Exercises ExcelUtil end to end. Exports go into a MockHttpServletResponse or to files on the
 * server, and are then reopened with POI WorkbookFactory or EasyExcel. The checks cover file
 * names, header style, converted cell text, warning-cell colors, template filling and the split of
 * large data over sheets. The imports read back bytes made by the export, so they also show that
 * both sides agree. Rows are maps keyed by header title, built by the helpers below, and no test
 * shares state with another.
 */
package com.af.system.easyexcel.utils;

import cn.hutool.core.util.StrUtil;

import com.af.system.easyexcel.core.ExcelListener;
import com.af.system.easyexcel.core.ExcelResult;
import com.af.system.easyexcel.template.ExcelTemplate_Grey;
import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.read.metadata.ReadSheet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExcelUtilTest {

    /** 一行数据，键值交替：键作为表头 */
    private static Map<String, Object> row(Object... keyValues) {
        // Arguments alternate key and value, so row("姓名", "张三", "年龄", 18) gives {姓名=张三, 年龄=18} in
        // that order. An odd count fails at keyValues[i + 1], and a non-String key fails the cast.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Two people, 张三 aged 18 and 李四 aged 20, so 李四 is expected in sheet row 2.
     */
    private static List<Object> people() {
        return Arrays.asList(row("姓名", "张三", "年龄", 18), row("姓名", "李四", "年龄", 20));
    }

    /**
     * One style row whose keys are ExcelConstant field names, with every value given as text. The
     * tests expect "left", "blue" and "16" to reach the header, and an unknown color name such as
     * "nocolour" to make the export fail.
     */
    private static List<Object> styles(String fontColor) {
        return Collections.singletonList(row("EXCEL_HEAD_FONT_SIZE", "16", "EXCEL_HEAD_ALIGN", "left",
                "EXCEL_HEAD_FONT_COLOR", fontColor, "EXCEL_HEAD_FULL_COLOR", "blue"));
    }

    /** 标记第一条数据的第二列 */
    private static List<Object> markSecondCell() {
        // Key 0 is the first data row and value 1 the second column, so the mark falls on sheet
        // row 1, column 1.
        HashMap<Integer, List<Integer>> cells = new HashMap<>();
        cells.put(0, Collections.singletonList(1));
        return Collections.singletonList(cells);
    }

    /**
     * Exports into a fresh mock response and returns the written bytes; the import tests feed
     * these back in as a stream.
     */
    private static byte[] download(List<Object> data, Map<String, Object> headMap) {
        MockHttpServletResponse response = new MockHttpServletResponse();
        ExcelUtil.exportExcel(data, headMap, "人员", response);
        return response.getContentAsByteArray();
    }

    /**
     * WorkbookFactory detects whether the bytes are .xls or .xlsx.
     */
    private static Workbook open(byte[] bytes) throws Exception {
        return WorkbookFactory.create(new ByteArrayInputStream(bytes));
    }

    /**
     * The stream is closed by try-with-resources once the workbook is built.
     */
    private static Workbook open(String path) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            return WorkbookFactory.create(in);
        }
    }

    /**
     * Uses 0-based sheet rows, so row 0 is the header and row 1 the first data row.
     */
    private static short fill(Sheet sheet, int rowIndex, int column) {
        return sheet.getRow(rowIndex).getCell(column).getCellStyle().getFillForegroundColor();
    }

    /**
     * Resolves the style's font index to the workbook font, for the size and color checks.
     */
    private static Font font(Workbook workbook, Cell cell) {
        return workbook.getFontAt(cell.getCellStyle().getFontIndexAsInt());
    }

    /**
     * Builds size rows: n1 to n(size-1) with counts 1 to size-1, then the row named last with
     * count size. For example, filledRows(2, "b") gives n1/1 and b/2, and the distinct last row
     * shows where the final row landed.
     */
    private static List<Object> filledRows(int size, String last) {
        List<Object> data = new ArrayList<>();
        for (int i = 1; i < size; i++) {
            data.add(row("name", "n" + i, "count", i));
        }
        data.add(row("name", last, "count", size));
        return data;
    }

    // ---------- 导出 ----------

    @Test
    void exportExcelDownloadsWithGreyHeaderAndConvertedValues() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        Map<String, Object> data = row("时间", LocalDateTime.of(2024, 1, 2, 3, 4, 5),
                "时间戳", Timestamp.valueOf("2024-01-02 03:04:05"), "编号", 12345678901234567L,
                "数量", 42L, "备注", JSONObject.NULL);
        // The same map is both the data row and the header map, so its five keys become the
        // titles.
        ExcelUtil.exportExcel(Collections.singletonList(data), data, "report", response);

        assertTrue(response.getHeader("Content-Disposition")
                .matches("attachment; filename=report_[0-9a-f]{32}\\.xls; filename\\*=utf-8''report_[0-9a-f]{32}\\.xls"));
        try (Workbook workbook = open(response.getContentAsByteArray())) {
            Sheet sheet = workbook.getSheet("report");
            assertEquals(IndexedColors.GREY_25_PERCENT.getIndex(), fill(sheet, 0, 0));
            List<String> values = new ArrayList<>();
            sheet.getRow(1).forEach(cell -> values.add(cell.toString()));
            // Expected text per column: both date types as "2024-01-02 03:04:05", the 17-digit
            // Long as text with every digit, 42 as a number that POI prints as "42.0", and
            // JSONObject.NULL as "--".
            assertEquals(Arrays.asList("2024-01-02 03:04:05", "2024-01-02 03:04:05", "12345678901234567", "42.0", "--"), values);
        }
    }

    /**
     * The header must show the caller's style values over the grey template: left alignment, blue
     * fill, size 16 and a white font.
     */
    @Test
    void exportExcelDownloadsWithCallerStyleAndWarningCell() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        List<Object> data = people();
        ExcelUtil.exportExcel(data, row("姓名", "", "年龄", ""), "人员", styles("white"), true,
                new ExcelTemplate_Grey(), true, markSecondCell(), response);

        try (Workbook workbook = open(response.getContentAsByteArray())) {
            Sheet sheet = workbook.getSheetAt(0);
            Cell head = sheet.getRow(0).getCell(0);
            assertEquals(HorizontalAlignment.LEFT, head.getCellStyle().getAlignment());
            assertEquals(IndexedColors.BLUE.getIndex(), fill(sheet, 0, 0));
            assertEquals(16, font(workbook, head).getFontHeightInPoints());
            assertEquals(IndexedColors.WHITE.getIndex(), font(workbook, head).getColor());

            // Only the marked cell gets a yellow fill and a red font; the cell beside it and the
            // cell below keep another fill.
            Cell marked = sheet.getRow(1).getCell(1);
            assertEquals(IndexedColors.YELLOW.getIndex(), fill(sheet, 1, 1));
            assertEquals(IndexedColors.RED.getIndex(), font(workbook, marked).getColor());
            assertNotEquals(IndexedColors.YELLOW.getIndex(), fill(sheet, 1, 0));
            assertNotEquals(IndexedColors.YELLOW.getIndex(), fill(sheet, 2, 1));
        }
    }

    /**
     * Both saving overloads must return a path whose folder name ends in "excel" and whose file
     * name is 人员_ followed by 32 hex characters and .xls.
     */
    @Test
    void exportExcelToServerSavesPlainAndStyledFiles() throws Exception {
        Map<String, Object> headMap = row("姓名", "", "年龄", "");
        String plain = ExcelUtil.exportExcelToServer(people(), headMap, "人员");
        String styled = ExcelUtil.exportExcelToServer(people(), headMap, "人员", styles("white"), true,
                new ExcelTemplate_Grey(), true, markSecondCell());

        for (String path : Arrays.asList(plain, styled)) {
            File file = new File(path);
            assertTrue(file.getParentFile().getName().endsWith("excel"), path);
            assertTrue(file.getName().matches("人员_[0-9a-f]{32}\\.xls"), path);
            try (Workbook workbook = open(path)) {
                assertEquals("李四", workbook.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
            }
        }
    }

    /**
     * Fills template/fill.xlsx with two rows; the download keeps the .xlsx extension, and n1 and b
     * land in sheet rows 1 and 2.
     */
    @Test
    void exportTemplateDownloadsFilledTemplate() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        ExcelUtil.exportTemplate(filledRows(2, "b"), "清单", "template/fill.xlsx", response);

        assertTrue(response.getHeader("Content-Disposition").contains(".xlsx"));
        try (Workbook workbook = open(response.getContentAsByteArray())) {
            Sheet sheet = workbook.getSheetAt(0);
            assertEquals("n1", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals("b", sheet.getRow(2).getCell(0).getStringCellValue());
        }
    }

    /**
     * An unknown color name must raise "Excel样式设定异常". An empty template data list must raise
     * IllegalArgumentException "数据为空". A name holding "/" must fail with a cause whose message is
     * "文件名不合法".
     */
    @Test
    void exportRejectsBadInput() {
        RuntimeException badColour = assertThrows(RuntimeException.class, () ->
                ExcelUtil.exportExcel(people(), row("姓名", ""), "人员", styles("nocolour"), true,
                        new ExcelTemplate_Grey(), false, null, new MockHttpServletResponse()));
        assertEquals("Excel样式设定异常", badColour.getMessage());

        IllegalArgumentException empty = assertThrows(IllegalArgumentException.class, () ->
                ExcelUtil.exportTemplate(new ArrayList<>(), "清单", "template/fill.xlsx", new MockHttpServletResponse()));
        assertEquals("数据为空", empty.getMessage());

        RuntimeException badName = assertThrows(RuntimeException.class, () ->
                ExcelUtil.exportExcelToServer(people(), row("姓名", ""), "a/b"));
        assertEquals("文件名不合法", badName.getCause().getMessage());
    }

    // ---------- 导入 ----------

    @Test
    void importExcelReadsRowsUnderHeader() {
        // Each row returns as a map from 0-based column index to cell text, so the age 20 comes
        // back as "20".
        List<Map<Integer, String>> rows = ExcelUtil.importExcel(
                new ByteArrayInputStream(download(people(), row("姓名", "", "年龄", ""))), row("姓名", "", "年龄", ""));

        assertEquals(2, rows.size());
        assertEquals("李四", rows.get(1).get(0));
        assertEquals("20", rows.get(1).get(1));
    }

    @Test
    void importExcelValidatesHeaderAgainstHeadMap() {
        Map<String, Object> headMap = row("姓名", "", "年龄", "");
        ExcelResult<Map<Integer, String>> good = ExcelUtil.importExcel(
                new ByteArrayInputStream(download(people(), headMap)), headMap, true);
        assertEquals(2, good.getList().size());
        assertEquals("张三", good.getList().get(0).get(0));
        assertTrue(good.getErrorList().isEmpty());

        // This file has only the 姓名 column. Checked against both keys it yields one missing-title
        // error, while its single row is still read.
        byte[] lacksAge = download(Collections.singletonList(row("姓名", "王五")), row("姓名", ""));
        ExcelResult<Object> bad = ExcelUtil.importExcel(new ByteArrayInputStream(lacksAge), headMap, true);
        assertEquals(Collections.singletonList("表头缺少：年龄"), bad.getErrorList());
        assertEquals(1, bad.getList().size());

        ExcelResult<Object> unchecked = ExcelUtil.importExcel(new ByteArrayInputStream(lacksAge), headMap, false);
        assertTrue(unchecked.getErrorList().isEmpty());
    }

    @Test
    void importExcelHandsRowsToCallersListener() {
        // A caller's listener replaces the default one and its own result is returned. The single
        // "done" shows that doAfterAllAnalysed ran once, at the end.
        ExcelListener<Map<Integer, String>> listener = new ExcelListener<Map<Integer, String>>() {
            private final ExcelResult<Map<Integer, String>> result = new ExcelResult<>();

            @Override
            public void invoke(Map<Integer, String> data, AnalysisContext context) {
                result.getList().add(data);
            }

            @Override
            public void doAfterAllAnalysed(AnalysisContext context) {
                result.getErrorList().add("done");
            }

            @Override
            public ExcelResult<Map<Integer, String>> getExcelResult() {
                return result;
            }
        };
        ExcelResult<Map<Integer, String>> result = ExcelUtil.importExcel(
                new ByteArrayInputStream(download(people(), row("姓名", "", "年龄", ""))), listener);

        assertEquals("李四", result.getList().get(1).get(0));
        assertEquals(Collections.singletonList("done"), result.getErrorList());
    }

    // ---------- 模板填充及分页 ----------

    @Test
    void exportTemplateToServerFillsTemplate() throws Exception {
        // The template's own first-row title 名称 must survive filling, with the last data row, b,
        // in sheet row 2.
        String path = ExcelUtil.exportTemplateToServer(filledRows(2, "b"), "清单", "template/fill.xlsx");

        try (Workbook workbook = open(path)) {
            assertEquals("名称", workbook.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
            assertEquals("b", workbook.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
        }
    }

    @Test
    void exportsPageRowsOverSheets() throws Exception {
        // 31字符的sheet名：页码不能因截断而重名
        String sheetName = "page" + StrUtil.repeat('x', 27);
        // 250001 rows is one more than the 250000 expected on a sheet, so two sheets must appear,
        // the second holding only the row named last.
        String path = ExcelUtil.exportExcelToServer(filledRows(250001, "last"), row("name", "", "count", ""), sheetName);
        try (ExcelReader reader = EasyExcel.read(path).build()) {
            // A sheet name holds at most 31 characters, so the expected names keep the first 30
            // and append page index 0 or 1.
            String cut = sheetName.substring(0, 30);
            assertEquals(Arrays.asList(cut + "0", cut + "1"), reader.excelExecutor().sheetList().stream()
                    .map(ReadSheet::getSheetName).collect(Collectors.toList()));
        }
        assertEquals(250000, EasyExcel.read(path).sheet(0).doReadSync().size());
        List<Map<Integer, String>> lastPage = EasyExcel.read(path).sheet(1).doReadSync();
        assertEquals("last", lastPage.get(0).get(0));
        assertEquals(1, lastPage.size());

        // With 65531 rows, the first sheet of the .xls result must end at row index 65530 and the
        // second at index 1, which holds last.
        String filled = ExcelUtil.exportTemplateToServer(filledRows(65531, "last"), "分页", "template/paged.xls");
        try (Workbook workbook = open(filled)) {
            assertEquals(65530, workbook.getSheetAt(0).getLastRowNum());
            assertEquals(1, workbook.getSheetAt(1).getLastRowNum());
            assertEquals("last", workbook.getSheetAt(1).getRow(1).getCell(0).getStringCellValue());
        }
    }
}
