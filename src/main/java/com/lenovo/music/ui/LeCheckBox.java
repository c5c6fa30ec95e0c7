/*
 * Adds no behaviour to CompoundButton, so checked state and toggling come from the base class; the
 * one-argument constructor passes a null attribute set.
 */
package com.lenovo.music.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class LeCheckBox extends CompoundButton {

	public LeCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LeCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LeCheckBox(Context context) {
		this(context,null);
	}
}
