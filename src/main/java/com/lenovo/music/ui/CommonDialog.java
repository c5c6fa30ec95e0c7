/*
 * Wraps AlertDialog in a fluent Builder that gathers a title, icon, message, custom view and two
 * buttons, then applies in create() only the parts that were set. The builder keeps the last
 * dialog it made, so getPositiveButton can reach that dialog's button after it is shown.
 * CommonDialogBuilder only passes its context through to Builder.
 */
package com.lenovo.music.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * The app's confirmation dialog: a title, an icon, a message or a custom view, and a positive
 * and a negative button. Builder and CommonDialogBuilder both build it.
 */
public class CommonDialog extends AlertDialog {

    public CommonDialog(Context context) {
        super(context);
    }

    public static class Builder {
        protected Context context;
        private CharSequence title;
        private CharSequence message;
        private int icon;
        private View view;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private CommonDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            // The int overloads read resource ids through context.getText, which keeps any styling
            // in the string resource.
            return setTitle(context.getText(title));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getText(message));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setContentView(View view) {
            // An alias of setView.
            return setView(view);
        }

        /** The positive button of the dialog last created, once it is shown; else null. */
        public Button getPositiveButton() {
            return dialog == null ? null : dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(text), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(text), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CommonDialog create() {
            // Each call makes a new dialog and replaces the one kept for getPositiveButton, so one
            // builder can create several dialogs.
            dialog = new CommonDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            // An icon of 0 means none is set.
            if (icon != 0) {
                dialog.setIcon(icon);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            // A button without a listener just closes the dialog.
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }
    }

    public static class CommonDialogBuilder extends Builder {
        /**
         * Adds nothing to Builder; only the type name differs.
         */
        public CommonDialogBuilder(Context context) {
            super(context);
        }
    }
}
