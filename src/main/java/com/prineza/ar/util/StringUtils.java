package com.prineza.ar.util;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * An app QR link: an http(s) address whose query is one or more key=value pairs joined with
     * "&", each with a key and a value (ScanActivity splits every pair on "=").
     */
    private static final Pattern LINK_QR = Pattern.compile(
            "^https?://[^\\s?#]+\\?[^\\s&=#]+=[^\\s&#]+(&[^\\s&=#]+=[^\\s&#]+)*$");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isLinkQR(String text) {
        return text != null && LINK_QR.matcher(text).matches();
    }

    /* 取链接 "?" 之后的参数部分 */
    public static String sub(String link) {
        int index = link.indexOf('?');
        return index < 0 ? "" : link.substring(index + 1);
    }
}
