package com.talnorex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {
    public static final String DAY_FORMAT = "yyyy-MM-dd";

    /**
     * 今天之后第days天的日期，如 2026-12-16
     */
    public static String getNewData(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(DAY_FORMAT, Locale.US).format(calendar.getTime());
    }
}
