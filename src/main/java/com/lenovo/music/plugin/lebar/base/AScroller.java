/*
 * Scroller that also carries the view and ActionEntity it animates. release drops both references,
 * after which getView and getEntity return null.
 */
package com.lenovo.music.plugin.lebar.base;

import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class AScroller extends Scroller {
	private View view;
	private ActionEntity entity;

	public AScroller(Context context, Interpolator interpolator, View view, ActionEntity entity) {
		super(context, interpolator);

		this.view = view;
		this.entity = entity;
	}
	
	public void release() {
		this.entity = null;
		this.view = null;
	}

	public ActionEntity getEntity() {
		return entity;
	}

	public View getView() {
		return view;
	}
}
