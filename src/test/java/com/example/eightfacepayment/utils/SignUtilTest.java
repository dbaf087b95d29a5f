/*
 * Checks SignUtil.getSign against a digest worked out by hand, and checks that signing writes
 * nothing containing the key to standard output.
 */
package com.example.eightfacepayment.utils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SignUtilTest {

    @Test
    public void signIsTheUpperCaseMd5OfTheFieldsSortedByNameWithTheKeyLast() {
        Map<String, String> fields = new LinkedHashMap<>();
        // The fields are inserted out of order, and the upper-case Zone sorts before the
        // lower-case names. The expected digest therefore shows a sort by character code, and that
        // an empty value still appears as Zone=.
        fields.put("randomNum", "42");
        fields.put("orderNo", "Q1");
        fields.put("loginName", "13800000001");
        fields.put("Zone", "");
        // MD5 of "Zone=&loginName=13800000001&orderNo=Q1&randomNum=42&key=K", worked out with md5sum
        assertEquals("69176C3F3216F598003884C531E09007", SignUtil.getSign(fields, "K"));
    }

    @Test
    public void signingPrintsNotTheKey() {
        // The real standard output is kept so that the finally block restores it even if signing
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            SignUtil.getSign(Collections.singletonMap("orderNo", "Q1"), "SECRETKEY");
        } finally {
            System.setOut(out);
        }
        // The captured text is also the failure message, so a failing run shows what was printed.
        assertFalse(printed.toString(), printed.toString().contains("SECRETKEY"));
    }
}
