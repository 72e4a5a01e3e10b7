/*
 * Collects every parsed row into a single ExcelResult, and when validation is on it checks the
 * header row against the keys of the mapping map. A missing title becomes an error message rather
 * than an exception, so reading goes on and rows still reach the result. Callers read both lists
 * through getExcelResult after the read ends.
 */
package com.af.system.easyexcel.core;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.metadata.data.ReadCellData;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 默认导入监听器
 * 每行数据（列索引对应文本）存入导入结果，校验时按映射map的键检查表头
 *
 * @param <T> 行数据类型
 */
public class DefautExcelListener<T> implements ExcelListener<T> {

    private final boolean isValidate;
    private final Map<String, Object> headMap;
    private final ExcelResult<T> excelResult = new ExcelResult<>();

    /**
     * @param isValidate 是否使用校验器
     * @param headMap    映射转换map，键作为表头
     */
    public DefautExcelListener(boolean isValidate, Map<String, Object> headMap) {
        this.isValidate = isValidate;
        this.headMap = headMap;
    }

    /**
     * 校验表头：映射map中每个不在表头行的键记一条错误，继续读取
     */
    @Override
    public void invokeHead(Map<Integer, ReadCellData<?>> head, AnalysisContext context) {
        if (!isValidate) {
            return;
        }
        Set<String> titles = new HashSet<>();
        // Titles are compared as exact strings: keys 姓名 and 年龄 against a header holding only 姓名
        // add one error, "表头缺少：年龄".
        head.values().forEach(cell -> titles.add(cell.getStringValue()));
        headMap.keySet().stream()
                .filter(key -> !titles.contains(key))
                .forEach(key -> excelResult.getErrorList().add("表头缺少：" + key));
    }

    @Override
    public void invoke(T data, AnalysisContext context) {
        excelResult.getList().add(data);
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
    }

    @Override
    public ExcelResult<T> getExcelResult() {
        return excelResult;
    }
}
