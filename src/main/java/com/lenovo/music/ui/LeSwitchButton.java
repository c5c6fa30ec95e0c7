/*
 * A CompoundButton with no behaviour of its own; each constructor passes straight to the
 * superclass, the one-argument form with null attributes.
 */
package com.lenovo.music.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class LeSwitchButton extends CompoundButton {
	public LeSwitchButton(Context context) {
		this(context, null);
	}

	public LeSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeSwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
