package com.lenovo.music.utils;

import java.util.Locale;

/**
 * Guesses the name style of a string for NameConverter: 0 undefined, 1 western, 2 CJK, 3 Chinese,
 * 4 Japanese, 5 Korean.
 */
public class PinyinMode {

    private static PinyinMode instance;

    public static synchronized PinyinMode getInstance() {
        if (instance == null) {
            instance = new PinyinMode();
        }
        return instance;
    }

    /**
     * Kana gives 4 and Hangul 5; other CJK characters give 2, Latin letters alone 1, anything else 0.
     */
    public int detectStyle(String name) {
        if (name == null) {
            return 0;
        }
        int style = 0;
        for (int i = 0; i < name.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(name.charAt(i));
            if (script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA) {
                return 4;
            } else if (script == Character.UnicodeScript.HANGUL) {
                return 5;
            } else if (script == Character.UnicodeScript.HAN) {
                style = 2;
            } else if (style == 0 && script == Character.UnicodeScript.LATIN) {
                style = 1;
            }
        }
        return style;
    }

    /**
     * CJK and undefined names take the style of the current language; Chinese is the default.
     */
    public int resolveStyle(int style) {
        if (style != 0 && style != 2) {
            return style;
        }
        String language = Locale.getDefault().getLanguage();
        if (Locale.JAPANESE.getLanguage().equals(language)) {
            return 4;
        } else if (Locale.KOREAN.getLanguage().equals(language)) {
            return 5;
        }
        return 3;
    }
}
