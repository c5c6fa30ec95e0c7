/*
 * A dialog with no window title, made by its nested Builder from a layout with a title row, a
 * message area and one positive button. The Builder's setters only store values. create inflates
 * the layout, shows or hides each part depending on which values are set, and wires the button to
 * the stored listener, or to dismissing the dialog when there is none.
 */
package com.lenovo.music.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;

public class ReminderDialog extends Dialog {

    public ReminderDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String positiveText;
        private String title;
        private String message;
        private View customView;
        private OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Stores the text; it takes effect only when create runs.
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource is resolved to text at this call and stored together with the listener for
         * create to attach.
         */
        public Builder setPositiveButton(int positiveButtonText,
                OnClickListener listener) {
            positiveText = (String) context.getText(positiveButtonText);
            positiveListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the current builder fields. A non-null message is
         * written into the message view and takes precedence; customView replaces the content
         * area's children only when message is null, and fills it with MATCH_PARENT.
         */
        public ReminderDialog create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ReminderDialog dialog = new ReminderDialog(context,
                    R.style.dialog_device_theme);
            // The window feature must be requested before any content is added, as the next lines
            // do, because requesting it afterwards throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = inflater.inflate(R.layout.reminder_dialog_layout,null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView text_title = (TextView) layout.findViewById(R.id.title);
            // An empty or null title hides the title text's parent row together with the first
            // divider line; otherwise both are shown.
            if (!TextUtils.isEmpty(title)) {
                text_title.setText(title);
                ((View) text_title.getParent()).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.dialog_horizontal_line_1).setVisibility(
                        View.VISIBLE);
            } else {
                ((View) text_title.getParent()).setVisibility(View.GONE);
                layout.findViewById(R.id.dialog_horizontal_line_1).setVisibility(
                        View.GONE);
            }
            // set the positive button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // With a listener, a tap only calls it with BUTTON_POSITIVE and leaves dismissing
                // to the listener; without one, a tap dismisses the dialog.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                } else {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // With no positive text set, the button is hidden and takes no space.
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (customView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }

            dialog.setContentView(layout);
            return dialog;
        }


    }
}
