/*
 * Builds a request signature from a string parameter map. getSign copies the map into a TreeMap
 * ordered by MapKeyComparator, joins the entries as "name=value" separated by "&", and appends
 * "&key=" plus the secret. MD5 then turns that text into uppercase hex. The sorted order decides
 * the text, and therefore the signature.
 */
package com.example.eightfacepayment.utils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SignUtil {

    /**
     * 根据ASCII码按照byte码从小到大依次排序为a-z
     */
    public static Map<String, String> sortMapByKey(Map<String, String> lst) {
        // Returns null for a null or empty map, so getSign needs at least one parameter before it
        // can call map.keySet().
        if (lst == null || lst.isEmpty()) {
            return null;
        }
        // The TreeMap orders keys with MapKeyComparator; the keys are already unique because they
        // come from a Map.
        Map<String, String> map = new TreeMap<String, String>(new MapKeyComparator());
        map.putAll(lst);
        return map;
    }

    public static final String MD5(String s) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F' };
        try {
            // getBytes() uses the platform default charset, so non-ASCII values hash as those
            // bytes.
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            // An MD5 digest is 16 bytes, and each byte becomes two hex characters, giving 32
            // characters.
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is promoted to int with sign extension, so "& 0xf" is needed; for
                // example, byte 0xA7 (-89) becomes 0xFFFFFFA7, ">>> 4" then "& 0xf" gives 0xA, or
                // 'A', and the low nibble gives '7'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null if MD5 is unavailable or hashing throws.
            return null;
        }
    }

    public static String getSign(Map<String, String> param,String key) {
        Map<String, String> map = sortMapByKey(param);// 对所有传入的参数按照字段名的从小到大排序
        List<String> temp = new ArrayList<String>();
        Set<String> keys = map.keySet();
        for (String s : keys) {
            temp.add(s + "=" + map.get(s));
        }
        // Every entry except the last gets a trailing "&"; the last is followed by "&key=". If the
        // comparator puts "a" before "b", {b=2, a=1} with key k gives "a=1&b=2&key=k".
        int index = temp.size() - 1;
        String str = "";
        for (int i = 0; i < index; i++) {// 排序后信息做签名
            str = str + temp.get(i) + "&";
        }
        str += temp.get(index) + "&key=" + key;
        // Prints the signed text without the "&key=" part, then prints the digest.
        System.out.println(str.substring(0, str.lastIndexOf("&key=")));
        System.out.println(MD5(str));
        return MD5(str);
    }

}
