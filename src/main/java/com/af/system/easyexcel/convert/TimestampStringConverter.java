/*
 * Writes each Timestamp as a text cell through Hutool DateUtil.formatDateTime, so 2024-01-02
 * 03:04:05.0 becomes "2024-01-02 03:04:05" and the fraction of a second is dropped; no read
 * conversion is defined.
 */
package com.af.system.easyexcel.convert;

import cn.hutool.core.date.DateUtil;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.converters.WriteConverterContext;
import com.alibaba.excel.metadata.data.WriteCellData;

import java.sql.Timestamp;

/**
 * Timestamp写入为文本单元格，格式 yyyy-MM-dd HH:mm:ss（仅写入）
 *
 */
public class TimestampStringConverter implements Converter<Timestamp> {

    @Override
    public Class<?> supportJavaTypeKey() {
        return Timestamp.class;
    }

    @Override
    public WriteCellData<?> convertToExcelData(WriteConverterContext<Timestamp> context) {
        return new WriteCellData<>(DateUtil.formatDateTime(context.getValue()));
    }
}
