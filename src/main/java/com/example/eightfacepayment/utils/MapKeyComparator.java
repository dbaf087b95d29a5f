/*
 * Orders keys by String.compareTo, which is ASCII order for ASCII keys. A null key throws.
 */
package com.example.eightfacepayment.utils;

import java.util.Comparator;

/**
 * 按 key 的 ASCII 码从小到大排序（签名用）
 */
public class MapKeyComparator implements Comparator<String> {

    @Override
    public int compare(String str1, String str2) {
        return str1.compareTo(str2);
    }
}
