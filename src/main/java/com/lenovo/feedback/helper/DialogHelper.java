/*
 * Builds themed alert and progress dialogs and runs a confirm flow whose answer reaches the caller
 * through ChoiceListener. On API levels 14 and 15 both builders pick the Holo dark or light theme
 * from ThemeConfig.theme; other levels use the platform default. confirmIfCmcc decides whether a
 * prompt is needed at all, and showConfirmDialog skips it for keys that BugTypeManager has marked
 * ignored, so onConfirm may run at once without any dialog.
 */
package com.lenovo.feedback.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.lenovo.feedback.ThemeConfig;
import com.lenovo.feedback.feedback.BugTypeManager;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.music.R;

/**
 * 封装 Dialog
 */
public class DialogHelper {

    private Context context;

    // 构造函数
    public DialogHelper(Context mContext) {
        this.context = mContext;
    }

    public AlertDialog.Builder newAlertBuilder() {
        AlertDialog.Builder builder;
        // Only the exact value "dark" selects the dark theme; any other value, including null,
        // gets the light one.
        if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15) {
            if ("dark".equals(ThemeConfig.theme)) {
                builder = new AlertDialog.Builder(context,
                        AlertDialog.THEME_HOLO_DARK);
            } else {
                builder = new AlertDialog.Builder(context,
                        AlertDialog.THEME_HOLO_LIGHT);
            }

        } else {
            builder = new AlertDialog.Builder(context);
        }

        return builder;
    }

    public AlertDialog.Builder newTitledAlertBuilder(String title) {
        AlertDialog.Builder builder = newAlertBuilder();
        builder.setTitle(title);
        return builder;
    }

    public ProgressDialog newProgressDialog() {
        ProgressDialog dialog;
        if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15) {
            // 4.0判断
            if ("dark".equals(ThemeConfig.theme)) {
                dialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_DARK);
            } else {
                dialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
            }

        } else {
            dialog = new ProgressDialog(context);
        }

        return dialog;
    }

    /**
     * 只有cmcc才提示
     */
    public void confirmIfCmcc(String key, final ChoiceListener listener) {

        AboutConfig config = new AboutConfig(context);
        // When the check fails, the listener is confirmed at once, on the calling thread.
        if (config.isCmcc()) {
            showConfirmDialog(key, listener);
        } else {
            listener.onConfirm();
        }
    }

    /**
     * 选择对话框，用于提醒
     */
    public void showConfirmDialog(
            String key, final ChoiceListener listener) {

        // A key marked ignored earlier skips the dialog and confirms straight away.
        if (!BugTypeManager.getInstance(context).isIgnored(
                key)) {
            AlertDialog.Builder builder = newAlertBuilder();
            builder.setTitle(R.string.fb_tip);
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.fb_dialog_choice, null);
            builder.setView(view);
            final CheckBox warnCheck = (CheckBox) view.findViewById(R.id.warn_check);

            // These final copies let the anonymous click handlers reach the values.
            final Context pContext = context;
            final String pKey = key;
            final ChoiceListener pListener = listener;

            builder.setPositiveButton(R.string.fb_sure,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Ticking the box before confirming marks the key ignored, so later
                            // calls with the same key confirm without asking; cancelling never
                            // marks it.
                            if (warnCheck.isChecked()) {

                                BugTypeManager.getInstance(pContext)
                                        .markIgnored(pKey);
                            }
                            pListener.onConfirm();
                        }
                    });
            builder.setNegativeButton(R.string.fb_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Dismissing the dialog any other way, such as with the back key,
                            // calls neither listener method.
                            pListener.onCancel();
                            dialog.dismiss();
                        }
                    });
            builder.show();

        } else {
            listener.onConfirm();
        }

    }

    /**
     * 选择结果
     */
    public static interface ChoiceListener {

        /**
         * onCancel runs only from the negative button; onConfirm runs from the positive button or
         * whenever no prompt is shown.
         */
        public void onCancel();

        public void onConfirm();
    }
}
