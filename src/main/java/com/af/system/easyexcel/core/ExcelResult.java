/*
 * Holds the rows and error messages of one import. Both lists are created once and the getters
 * return them live, so listeners fill them by adding to them.
 */
package com.af.system.easyexcel.core;

import java.util.ArrayList;
import java.util.List;

/**
 * excel导入结果
 *
 * @param <T> 行数据类型
 */
public class ExcelResult<T> {

    /**
     * 读取的行数据
     */
    private final List<T> list = new ArrayList<>();

    /**
     * 校验错误信息
     */
    private final List<String> errorList = new ArrayList<>();

    public List<T> getList() {
        return list;
    }

    public List<String> getErrorList() {
        return errorList;
    }
}
