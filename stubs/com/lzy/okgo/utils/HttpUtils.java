// Stand-in for OkGo 2.x com.lzy.okgo.utils.HttpUtils (not served): query strings from request parameters.
package com.lzy.okgo.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class HttpUtils {

    /** url with the parameters appended as its query, values URL-encoded */
    public static String createUrlFromParams(String url, Map<String, List<String>> params) {
        StringBuilder sb = new StringBuilder(url);
        boolean first = url.indexOf('?') < 0;
        try {
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                for (String value : e.getValue()) {
                    sb.append(first ? '?' : '&').append(e.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
                    first = false;
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
