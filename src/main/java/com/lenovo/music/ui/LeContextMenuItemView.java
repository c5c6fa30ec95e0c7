/*
 * Inflates a fixed context-menu item layout into itself when built from XML, and stores a drawable
 * alignment setting that defaults to TOP. Two maps, of views and of buttons by integer key, start
 * out empty.
 */
package com.lenovo.music.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lenovo.music.R;

import java.util.HashMap;
import java.util.Map;

public class LeContextMenuItemView extends LinearLayout {
	private LayoutInflater inflater;
	private Context context;
	private Map<Integer, View> views = new HashMap<Integer, View>();
	private Map<Integer, Button> buttons = new HashMap<Integer, Button>();
	private GravityType drawableAlignType = GravityType.TOP;
	
	public enum GravityType {
		TOP,
		BOTTOM,
		LEFT,
		RIGHT
	}
	
	/**
	 * This is the only constructor, so the view must be created with an attribute set, as layout
	 * inflation does.
	 */
	public LeContextMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		inflater = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// attachToRoot is true, so the inflated children become direct children of this
		// LinearLayout.
		inflater.inflate(R.layout.local_context_menu_item, this ,true);
	}
	
	/**
	 * Only records the value; nothing here re-lays out the children or applies it.
	 */
	public void setDrawableAlignType(GravityType gravityType) {
		drawableAlignType = gravityType;
	}
}
