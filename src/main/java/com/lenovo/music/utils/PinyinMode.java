package com.lenovo.music.utils;

import android.provider.ContactsContract.FullNameStyle;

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
            return FullNameStyle.UNDEFINED;
        }
        int style = FullNameStyle.UNDEFINED;
        for (int i = 0; i < name.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(name.charAt(i));
            if (script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA) {
                return FullNameStyle.JAPANESE;
            } else if (script == Character.UnicodeScript.HANGUL) {
                return FullNameStyle.KOREAN;
            } else if (script == Character.UnicodeScript.HAN) {
                style = FullNameStyle.CJK;
            } else if (style == FullNameStyle.UNDEFINED && script == Character.UnicodeScript.LATIN) {
                style = FullNameStyle.WESTERN;
            }
        }
        return style;
    }

    /**
     * CJK and undefined names take the style of the current language; Chinese is the default.
     */
    public int resolveStyle(int style) {
        if (style != FullNameStyle.UNDEFINED && style != FullNameStyle.CJK) {
            return style;
        }
        String language = Locale.getDefault().getLanguage();
        if (Locale.JAPANESE.getLanguage().equals(language)) {
            return FullNameStyle.JAPANESE;
        } else if (Locale.KOREAN.getLanguage().equals(language)) {
            return FullNameStyle.KOREAN;
        }
        return FullNameStyle.CHINESE;
    }
}
