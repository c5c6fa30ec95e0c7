package com.lenovo.music.plugin.lockscreen;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The clock texts of the music lock screen: hour and minute (two digits each, 24 h) and the
 * date in the default locale.
 */
public class LockScreenText {

    public static String getHourText() {
        return String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    public static String getMinuteText() {
        return String.format(Locale.US, "%02d", Calendar.getInstance().get(Calendar.MINUTE));
    }

    public static String getDateText() {
        return DateFormat.getDateInstance(DateFormat.FULL).format(Calendar.getInstance().getTime());
    }
}
