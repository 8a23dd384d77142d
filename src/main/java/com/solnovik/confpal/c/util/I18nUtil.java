package com.solnovik.confpal.c.util;

import android.content.Context;

public class I18nUtil {

    /**
     * The string resource in the device's language.
     */
    public static String getStr(Context context, int resId) {
        // Throws Resources.NotFoundException for an id with no string.
        return context.getString(resId);
    }
}
