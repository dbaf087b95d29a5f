/*
 * Maps the configured locale's language to 1 for any zh variant and to 2 for every other language.
 */
package com.example.eightfacepayment.utils;

import android.content.Context;

public class IsContext {

    /**
     * 系统语言为中文时返回 1，否则返回 2
     */
    public static int isZh(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return language.startsWith("zh") ? 1 : 2;
    }
}
