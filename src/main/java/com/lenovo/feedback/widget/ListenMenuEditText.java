package com.lenovo.feedback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that tells a listener which context-menu item (cut, copy, paste, ...) was chosen.
 */
public class ListenMenuEditText extends EditText {
    public interface TextContextMenuItemListener {
        void onTextContextMenuItem(int id);
    }

    private TextContextMenuItemListener listener;

    public ListenMenuEditText(Context context) {
        super(context);
    }

    public ListenMenuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextContextMenuItemListener(TextContextMenuItemListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (listener != null) {
            listener.onTextContextMenuItem(id);
        }
        return super.onTextContextMenuItem(id);
    }
}
