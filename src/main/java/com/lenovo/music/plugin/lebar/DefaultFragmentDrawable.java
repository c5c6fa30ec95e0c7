/*
 * A FrameBase that answers value queries with a pixel offset taken from a dimension resource.
 * Event "22" action "2" gets value_dy = offset, and event "23" action "2" gets value_fy = offset
 * and value_dy = -offset. Any other query leaves the entity untouched.
 */
package com.lenovo.music.plugin.lebar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.lenovo.music.R;
import com.lenovo.music.plugin.lebar.base.ActionEntity;
import com.lenovo.music.plugin.lebar.base.FrameBase;

public class DefaultFragmentDrawable extends FrameBase {

	private Resources resources;

	private int offset = 0;

	public DefaultFragmentDrawable(Context context, AttributeSet attrs) {
		super(context, attrs);
		resources = context.getResources();
		offset = resources.getDimensionPixelSize(R.dimen.default_fragment_drawable_dis);
	}

	@Override
	public void onQueryValue(ActionEntity entity, String destKey) {
		String eventID = entity.getString("eventid");
		if ("22".equals(eventID)) {
			
			// The action id is compared as a string here, not read with getInt.
			String actionID = entity.getString("actionid");
			
			if ("2".equals(actionID)) {
				if ("key_dy".equals(destKey)) {
					entity.put("value_dy", offset);
				}
			}
		} else if ("23".equals(eventID)) {
			
			String actionID = entity.getString("actionid");
			if ("2".equals(actionID)) {
				if ("key_fy".equals(destKey)) {
					entity.put("value_fy", offset);
				} else if ("key_dy".equals(destKey)) {
					// With an offset of 30, event "22" answers value_dy 30, while event "23"
					// answers value_fy 30 and value_dy -30.
					entity.put("value_dy", -offset);
				}
			}
		}
	}
}
