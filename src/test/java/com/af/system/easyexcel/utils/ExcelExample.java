/*
 * Runs a round trip. It builds two header titles and three rows keyed by those titles, saves them
 * through ExcelUtil.exportExcelToServer, then opens the returned path and imports it with header
 * validation. Finally it prints the rows read and any header errors.
 */
package com.af.system.easyexcel.utils;

import com.af.system.easyexcel.core.ExcelResult;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 示例：导出几行数据保存至服务器，再校验导入读回
 *
 */
public class ExcelExample {

    public static void main(String[] args) throws Exception {
        // LinkedHashMap keeps the titles in insertion order, 姓名 before 年龄; the values are left
        // empty.
        Map<String, Object> headMap = new LinkedHashMap<>();
        headMap.put("姓名", "");
        headMap.put("年龄", "");
        List<Object> data = new ArrayList<>();
        String[][] people = {{"张三", "18"}, {"李四", "20"}, {"王五", "35"}};
        for (String[] person : people) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("姓名", person[0]);
            // The age is put in as an Integer, not as text.
            row.put("年龄", Integer.valueOf(person[1]));
            data.add(row);
        }

        String path = ExcelUtil.exportExcelToServer(data, headMap, "人员");
        System.out.println("保存路径：" + path);
        try (InputStream in = new FileInputStream(path)) {
            ExcelResult<Map<Integer, String>> result = ExcelUtil.importExcel(in, headMap, true);
            System.out.println("读取数据：" + result.getList());
            System.out.println("校验错误：" + result.getErrorList());
        }
    }
}
