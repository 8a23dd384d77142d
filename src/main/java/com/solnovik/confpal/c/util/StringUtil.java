package com.solnovik.confpal.c.util;

import android.graphics.Color;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

    /**
     * "#RRGGBB" (or "#AARRGGBB") to an Android color int.
     */
    public static int convertToAndroidColor(String color) {
        // Throws IllegalArgumentException for text it cannot read, such as a value missing the
        // '#'.
        return Color.parseColor(color);
    }

    /**
     * URL-encodes a file name for a URL, with a space as %20 rather than +.
     */
    public static String encodeUTF8ForPath(String path) {
        try {
            // '/' is encoded too, as %2F, so pass a single file name: "hall b.png" gives
            // "hall%20b.png".
            return URLEncoder.encode(path, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return path;
        }
    }
}
