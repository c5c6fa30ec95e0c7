/*
 * Places the button image as the top compound drawable. Each image gets its intrinsic size as
 * bounds, because setCompoundDrawables uses bounds as given. The resource and bitmap setters both
 * end in setImageDrawable, where a 0 id or a null bitmap clears the image.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Button text with its image above it (menu buttons, the sign-in button, list header buttons).
 */
public class DrawableTextView extends TextView {

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageResource(int resId) {
        // The getDrawable overload that takes a theme requires API 21 or later.
        setImageDrawable(resId == 0 ? null : getResources().getDrawable(resId, null));
    }

    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }

    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        setCompoundDrawables(null, drawable, null, null);
    }

    /** Shows the text within the given width, cut with an ellipsis when longer. */
    public void setText(String text, int width) {
        // The END ellipsis only cuts single-line text. The width is a maximum, so short text keeps
        // its own width.
        setSingleLine(true);
        setEllipsize(android.text.TextUtils.TruncateAt.END);
        setMaxWidth(width);
        setText(text);
    }
}
