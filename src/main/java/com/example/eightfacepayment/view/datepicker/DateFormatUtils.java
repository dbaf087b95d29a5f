/*
 * Converts between millisecond timestamps and date strings, and between the picker's year-first
 * and the screen's day-first date forms. Each call makes its own non-lenient formatter from one of
 * three patterns.
 */
package com.example.eightfacepayment.view.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期转换：界面显示 dd-MM-yyyy，请求与选择器用 yyyy-MM-dd（带时间时 yyyy-MM-dd HH:mm）
 */
public class DateFormatUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
    private static final String DISPLAY_PATTERN = "dd-MM-yyyy";

    /**
     * 时间戳转字符串
     */
    public static String long2Str(long timestamp, boolean isPreciseTime) {
        // DateFormat.format treats the boxed long as milliseconds.
        return format(isPreciseTime ? DATE_TIME_PATTERN : DATE_PATTERN).format(timestamp);
    }

    /**
     * 字符串转时间戳，无法解析时返回 0
     */
    public static long str2Long(String dateStr, boolean isPreciseTime) {
        try {
            return format(isPreciseTime ? DATE_TIME_PATTERN : DATE_PATTERN).parse(dateStr).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * toDisplay 为 true：yyyy-MM-dd 转 dd-MM-yyyy；为 false：dd-MM-yyyy 转 yyyy-MM-dd。
     * 不是来源格式的文字原样返回
     */
    public static String getTimeYMDType(String date, boolean toDisplay) {
        try {
            SimpleDateFormat from = format(toDisplay ? DATE_PATTERN : DISPLAY_PATTERN);
            // Example: with toDisplay true, 2024-03-05 becomes 05-03-2024; an impossible date such
            // as 2024-02-30 fails to parse and comes back unchanged.
            return format(toDisplay ? DISPLAY_PATTERN : DATE_PATTERN).format(from.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        // Strict parsing rejects out-of-range fields instead of rolling them into the next month.
        sdf.setLenient(false);
        return sdf;
    }
}
