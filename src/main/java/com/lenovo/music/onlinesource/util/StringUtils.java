package com.lenovo.music.onlinesource.util;

public class StringUtils {

    /**
     * Returns true if the string is null, blank or equals "null" after trimming.
     * @param str the string to be examined
     * @return true if str is null, blank or "null"
     */
    public static boolean isBlank(String str) {
        if(str == null){
            return true;
        } else {
            // The string is trimmed first, so " null " also counts as blank.
            str = str.trim();
            return str.length() == 0 || str.equals("null");
        }
    }

}
