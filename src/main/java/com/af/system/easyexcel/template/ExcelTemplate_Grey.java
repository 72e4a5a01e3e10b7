/*
 * Fills the inherited header-style fields in its constructor: font "宋体" at size 12, centered, with
 * black text on a 25-percent grey fill; the colors are IndexedColors indexes.
 */
package com.af.system.easyexcel.template;

import com.af.system.easyexcel.constant.ExcelConstant;

import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;

/**
 * 默认灰色表头样式：灰色背景、黑色字体、居中
 *
 */
public class ExcelTemplate_Grey extends ExcelConstant {

    public ExcelTemplate_Grey() {
        EXCEL_HEAD_FONT_NAME = "宋体";
        EXCEL_HEAD_FONT_SIZE = 12;
        EXCEL_HEAD_ALIGN = HorizontalAlignment.CENTER;
        EXCEL_HEAD_FONT_COLOR = IndexedColors.BLACK.getIndex();
        EXCEL_HEAD_FULL_COLOR = IndexedColors.GREY_25_PERCENT.getIndex();
    }
}
