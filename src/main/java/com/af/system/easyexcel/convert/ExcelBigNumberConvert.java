/*
 * Writes a Long as a number when it fits in 15 digits and as text otherwise, so long identifiers
 * keep every digit.
 */
package com.af.system.easyexcel.convert;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.converters.WriteConverterContext;
import com.alibaba.excel.metadata.data.WriteCellData;

import java.math.BigDecimal;

/**
 * Long写入转换（仅写入）
 * Excel数值只保留15位有效数字，不超过15位写为数值，超过15位写为文本以保留全部数字
 *
 */
public class ExcelBigNumberConvert implements Converter<Long> {

    /**
     * Excel可完整保存的最大15位数
     */
    private static final long MAX_NUMBER = 999999999999999L;

    @Override
    public Class<?> supportJavaTypeKey() {
        return Long.class;
    }

    @Override
    public WriteCellData<?> convertToExcelData(WriteConverterContext<Long> context) {
        long value = context.getValue();
        // The bounds are symmetric: 12345678901234567 has 17 digits, exceeds MAX_NUMBER and
        // becomes text, while 42 stays a numeric cell.
        if (value > MAX_NUMBER || value < -MAX_NUMBER) {
            return new WriteCellData<>(String.valueOf(value));
        }
        return new WriteCellData<>(BigDecimal.valueOf(value));
    }
}
