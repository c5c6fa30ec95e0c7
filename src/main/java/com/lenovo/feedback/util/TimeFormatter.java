package com.lenovo.feedback.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

    /** "yyyy-MM-dd HH:mm" of a time in ms. */
    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }
}
