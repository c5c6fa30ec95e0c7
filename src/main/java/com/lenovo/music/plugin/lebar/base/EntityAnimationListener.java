/*
 * Forwards an Android animation's start and end to an EntityCallback, passing the ActionEntity
 * given at construction. A null callback turns both events into no-ops.
 */
package com.lenovo.music.plugin.lebar.base;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

public class EntityAnimationListener implements AnimationListener
{
	ActionEntity entity;
	EntityCallback listener;

	public EntityAnimationListener(ActionEntity entity, EntityCallback listener)
	{
		this.entity = entity;
		this.listener = listener;
	}

	public void onAnimationStart(Animation animation)
	{
		if (listener != null) {
			listener.onStart(entity);
		}
	}

	public void onAnimationEnd(Animation animation)
	{
		// Any exception thrown by onDone is swallowed here, so it never propagates into the
		// animation framework.
		try {
			if (listener != null) {
				listener.onDone(entity);
			}
		} catch (Exception e) {
		}
	}

	public void onAnimationRepeat(Animation animation)
	{
	}

}
