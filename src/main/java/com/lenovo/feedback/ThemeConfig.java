package com.lenovo.feedback;

/**
 * The theme the caller asked for ("dark" or "light", from the "theme" extra); read by
 * BaseActivity.configTheme() and the dialogs.
 */
public class ThemeConfig {
    public static String theme;

    public static boolean isDark() {
        return "dark".equals(theme);
    }
}
