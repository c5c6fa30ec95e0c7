/*
 * An icon-and-title button inflated from a layout, with a red BadgeView attached to the icon to
 * show positive counts. Selection is forwarded to the icon and title so their own selected states
 * change.
 */
package com.lenovo.music.ui.pad;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;

public class NavigationButton extends LinearLayout {
	private BadgeView badge = null;
	
	private ImageView icon;
	private TextView title;
	
	public NavigationButton(Context context)
	{
		super(context);
		setup(context);
		
		setClickable(true);
		setFocusable(true);
	}
	
	private void setup(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.navigation_button, this);
		
		icon = (ImageView)findViewById(R.id.nav_item_icon);
		title = (TextView)findViewById(R.id.nav_item_title);

		// The badge is attached to the icon, so it is drawn at the icon rather than the title.
		badge = new BadgeView(mContext, icon);
		badge.setBackgroundResource(R.drawable.num_red_bg);
		badge.setBadgePosition(1);
		badge.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Example: 3 shows "3"; zero or a negative count hides the badge.
	 */
	public void setBadgeCount(int count) {
		if (count > 0) {
			badge.setText(String.valueOf(count));
			badge.show();
		} else {
			badge.hide();
		}
	}
	
	public void setImageResource(int resId)
	{
		icon.setImageResource(resId);
	}
	
	public void setText(int resId)
	{
		title.setText(resId);
	}
	
	public void setText(CharSequence buttonText)
	{
		title.setText(buttonText);
	}
	
	public void setTextColor(int color)
	{
		title.setTextColor(color);
	}
	
	/**
	 * Does not call super, so this container's own selected state never changes; only the icon and
	 * title get it.
	 */
	@Override
	public void setSelected(boolean selected)
	{
		icon.setSelected(selected);
		title.setSelected(selected);
	}
}
