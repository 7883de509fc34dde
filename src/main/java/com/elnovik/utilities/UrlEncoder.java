package com.elnovik.utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlEncoder {

    /**
     * UTF-8 URL encoding with spaces as %20, so the result fits a path segment.
     */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
