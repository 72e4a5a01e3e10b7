/*
 * Converts java.time values to and from text cells, with one fixed pattern per subclass. The
 * constructor compiles the pattern into a DateTimeFormatter once. Writing formats the value with
 * that formatter. Reading parses the cell's string with the same formatter and builds the exact
 * type through the supplied query, so written text reads back unchanged. Each nested subclass only
 * picks the type, the pattern and the query.
 */
package com.af.system.easyexcel.convert;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.converters.ReadConverterContext;
import com.alibaba.excel.converters.WriteConverterContext;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.data.WriteCellData;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQuery;

/**
 * java.time日期时间与文本单元格互转
 * 写入时按格式输出文本，读取时按同一格式解析文本
 *
 * @param <T> 日期时间类型
 */
public abstract class BaseDateConverter<T extends TemporalAccessor> implements Converter<T> {

    private final Class<T> javaType;
    private final DateTimeFormatter formatter;
    /**
     * Builds T from the parsed fields, for example LocalDate::from, so parse returns the concrete
     * type rather than a plain TemporalAccessor.
     */
    private final TemporalQuery<T> query;

    /**
     * @param javaType 日期时间类型
     * @param pattern  文本格式
     * @param query    文本解析方式
     */
    protected BaseDateConverter(Class<T> javaType, String pattern, TemporalQuery<T> query) {
        this.javaType = javaType;
        this.formatter = DateTimeFormatter.ofPattern(pattern);
        this.query = query;
    }

    @Override
    public Class<?> supportJavaTypeKey() {
        return javaType;
    }

    @Override
    public CellDataTypeEnum supportExcelTypeKey() {
        // Only text cells match, because values are written as strings and not as Excel date
        // numbers.
        return CellDataTypeEnum.STRING;
    }

    @Override
    public T convertToJavaData(ReadConverterContext<?> context) {
        // Text that does not fit the pattern makes parse throw DateTimeParseException; with
        // LocalDateConverter, "2024-01-02" reads as 2024-01-02.
        return formatter.parse(context.getReadCellData().getStringValue(), query);
    }

    @Override
    public WriteCellData<?> convertToExcelData(WriteConverterContext<T> context) {
        // For example, LocalDateTime 2024-01-02T03:04:05 is written as the text "2024-01-02
        // 03:04:05".
        return new WriteCellData<>(formatter.format(context.getValue()));
    }

    /**
     * LocalDateTime，格式 yyyy-MM-dd HH:mm:ss
     */
    public static class LocalDateTimeConverter extends BaseDateConverter<LocalDateTime> {
        public LocalDateTimeConverter() {
            super(LocalDateTime.class, "yyyy-MM-dd HH:mm:ss", LocalDateTime::from);
        }
    }

    /**
     * LocalDate，格式 yyyy-MM-dd
     */
    public static class LocalDateConverter extends BaseDateConverter<LocalDate> {
        public LocalDateConverter() {
            super(LocalDate.class, "yyyy-MM-dd", LocalDate::from);
        }
    }

    /**
     * LocalTime，格式 HH:mm:ss
     */
    public static class LocalTimeConverter extends BaseDateConverter<LocalTime> {
        public LocalTimeConverter() {
            super(LocalTime.class, "HH:mm:ss", LocalTime::from);
        }
    }
}
