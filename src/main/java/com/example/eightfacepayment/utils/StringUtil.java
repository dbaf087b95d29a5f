/*
 * Empty means null or zero length. A string of spaces is not empty.
 */
package com.example.eightfacepayment.utils;

public class StringUtil {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
