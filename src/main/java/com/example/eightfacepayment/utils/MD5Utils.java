package com.example.eightfacepayment.utils;

public class MD5Utils {

    /**
     * 密码的 MD5，与 MD5.md5 相同（32 位小写）
     */
    public static String md5(String text) {
        return MD5.md5(text);
    }
}
