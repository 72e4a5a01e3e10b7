package com.af.system.easyexcel.constant;

import org.apache.poi.ss.usermodel.HorizontalAlignment;

/**
 * excel表头样式常量
 * 由ExcelUtil的样式处理读取并按客户端样式赋值
 *
 */
public class ExcelConstant {

    /**
     * 表头字体名
     */
    public String EXCEL_HEAD_FONT_NAME;

    /**
     * 表头字号
     */
    public short EXCEL_HEAD_FONT_SIZE;

    /**
     * 表头对齐方式
     */
    public HorizontalAlignment EXCEL_HEAD_ALIGN;

    /**
     * 表头字体颜色（IndexedColors索引）
     */
    public short EXCEL_HEAD_FONT_COLOR;

    /**
     * 表头背景颜色（IndexedColors索引）
     */
    public short EXCEL_HEAD_FULL_COLOR;
}
