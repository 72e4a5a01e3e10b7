package com.af.system.easyexcel.core;

import com.alibaba.excel.read.listener.ReadListener;

/**
 * excel导入监听器，读取完成后提供导入结果
 *
 * @param <T> 行数据类型
 */
public interface ExcelListener<T> extends ReadListener<T> {

    /**
     * 获取导入结果
     *
     * @return 行数据及校验错误信息
     */
    ExcelResult<T> getExcelResult();
}
