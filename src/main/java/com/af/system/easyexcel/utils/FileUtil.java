/*
 * Sets the download header so that a browser saves the response under the given file name.
 */
package com.af.system.easyexcel.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

/**
 * 文件工具类
 *
 */
public class FileUtil {

    /**
     * 设置下载响应头：附件形式，文件名按UTF-8做URL编码（空格为%20）
     *
     * @param response 响应
     * @param fileName 文件名
     */
    public static void setAttachmentResponseHeader(HttpServletResponse response, String fileName) throws UnsupportedEncodingException {
        // URLEncoder turns spaces into "+", so they are rewritten as "%20": "a b.xls" becomes
        // "a%20b.xls". The same value is sent as filename and as filename*.
        String encodedName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
        response.setHeader("Content-Disposition",
                "attachment; filename=" + encodedName + "; filename*=utf-8''" + encodedName);
    }
}
