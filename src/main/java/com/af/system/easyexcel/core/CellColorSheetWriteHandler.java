/*
 * Colors chosen data cells once EasyExcel has built each cell. For every non-header cell it looks
 * up the cell's relative row in the map, and if the column is listed it gives the cell a solid
 * fill and a font color. The map is only read, so one instance can serve every cell of a write.
 */
package com.af.system.easyexcel.core;

import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.write.handler.CellWriteHandler;
import com.alibaba.excel.write.handler.context.CellWriteHandlerContext;
import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;

import java.util.HashMap;
import java.util.List;

import org.apache.poi.ss.usermodel.FillPatternType;

/**
 * 指定单元格预警颜色
 * 键为数据行索引（0为表头下第一行），值为该行需标记的列索引
 *
 */
public class CellColorSheetWriteHandler implements CellWriteHandler {

    private final HashMap<Integer, List<Integer>> cells;
    private final short fontColor;
    private final short fillColor;

    /**
     * @param cells     需标记的单元格
     * @param fontColor 字体颜色（IndexedColors索引）
     * @param fillColor 背景颜色（IndexedColors索引）
     */
    public CellColorSheetWriteHandler(HashMap<Integer, List<Integer>> cells, short fontColor, short fillColor) {
        this.cells = cells;
        this.fontColor = fontColor;
        this.fillColor = fillColor;
    }

    @Override
    public void afterCellDispose(CellWriteHandlerContext context) {
        WriteCellData<?> cellData = context.getFirstCellData();
        // Header cells are skipped, so relative row 0 is the first data row, which is sheet row 1
        // under a single header row.
        if (context.getHead() || cellData == null) {
            return;
        }
        List<Integer> columns = cells.get(context.getRelativeRowIndex());
        if (columns == null || !columns.contains(context.getColumnIndex())) {
            return;
        }
        WriteCellStyle style = cellData.getOrCreateStyle();
        // The fill color only shows when the pattern is solid.
        style.setFillPatternType(FillPatternType.SOLID_FOREGROUND);
        style.setFillForegroundColor(fillColor);
        // A fresh font replaces any font already on the style, and only its color is set.
        WriteFont font = new WriteFont();
        font.setColor(fontColor);
        style.setWriteFont(font);
    }
}
