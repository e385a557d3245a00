/*
 * Splits a URL string at '?' into a path and a query, and turns the query into a key-value map.
 * Both helpers trim and lowercase the whole URL first, so every returned key, value and path is
 * lowercase.
 */
package com.telnelia.vsofopay;

import java.util.HashMap;
import java.util.Map;

/**
 * URL工具
 */
class UrlUtils {
    /**
     * 从url分析参数列表
     *
     * @param url url
     * @return 参数列表
     */
    static Map<String, String> parseQueryParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        String queryString = extractQuery(url);
        if (queryString != null) {
            String[] paramsArray = queryString.split("[&]");
            for (String param : paramsArray) {
                String[] valueArray = param.split("[=]");
                if (valueArray.length > 1) {
                    params.put(valueArray[0], valueArray[1]);
                } else if (!"".equals(valueArray[0])) {
                    params.put(valueArray[0], "");
                }
            }
        }
        return params;
    }

    /**
     * 提取参数
     *
     * @param url url
     * @return 查询字符串
     */
    private static String extractQuery(String url) {
        url = url.trim().toLowerCase();
        // Only the text between the first and second '?' is returned, so "a?b?c" gives "b". "a?"
        // gives null, because split drops the trailing empty piece.
        String[] urlArray = url.split("[?]");
        if (url.length() > 1 && urlArray.length > 1 && urlArray[1] != null) {
            return urlArray[1];
        }
        return null;
    }

    /**
     * 提取url路径
     *
     * @param url url
     * @return url路径
     */
    static String extractPath(String url) {
        url = url.trim().toLowerCase();
        String[] urlArray = url.split("[?]");
        if (url.length() > 0 && urlArray.length > 1 && urlArray[0] != null) {
            return urlArray[0];
        }
        return null;
    }
}
