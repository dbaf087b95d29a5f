/*
 * Builds random strings from the 62 letters and digits in CHARS.
 */
package com.example.eightfacepayment.utils;

import java.util.Random;

public class CharacterUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * 生成指定长度的随机字母数字串（nonce_str）
     */
    public static String getRandomString(int length) {
        // Each character is drawn uniformly from CHARS with a new Random per call. A length of 0
        // or less returns an empty string.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
