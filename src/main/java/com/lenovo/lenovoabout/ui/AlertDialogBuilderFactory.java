package com.lenovo.lenovoabout.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.lenovo.lenovoabout.api.AboutConfig;

/**
 * Dialog builders in the configured (dark or light) theme.
 */
public class AlertDialogBuilderFactory {

    public AlertDialog.Builder create(Context context, AboutConfig config) {
        int theme = AboutConfig.THEME_DARK.equals(config.getTheme())
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        return new AlertDialog.Builder(context, theme);
    }
}
