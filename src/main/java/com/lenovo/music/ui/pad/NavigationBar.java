/*
 * Builds a row of NavigationButtons, one per NavItem passed to addItem. A click asks the optional
 * OnItemChangedListener whether to switch, then highlights that button and stores its index.
 * Construction registers with the DownloadReceiver singleton, so download events refresh the count
 * badge on items with a hint; stopListening unregisters.
 */
package com.lenovo.music.ui.pad;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lenovo.music.business.DownloadReceiver;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.utils.NavigationItems;

public class NavigationBar extends LinearLayout implements View.OnClickListener,
	DownloadReceiver.DownloadListener
{
	private Context context = null;
	/**
	 * One shared params object: weight 1 gives each button an equal share of extra width on top of
	 * its content width, and height fills the bar.
	 */
	private static final LayoutParams buttonParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
	private OnItemChangedListener itemChangedListener = null;
	/**
	 * Updated only by onClick; selectItem moves the highlight but leaves this index unchanged.
	 */
	private int currentIndex = 0;
	
	public interface OnItemChangedListener
	{
		boolean shouldChangeItem(NavigationItems.NavItem itemInfo);
	}
	
	public NavigationBar(Context context)
	{
		super(context);
		setup(context);
	}
	
	public NavigationBar(Context context, AttributeSet attr)
	{
		super(context, attr);
		setup(context);
	}
	
	private void setup(Context context)
	{
		this.context = context;
		DownloadReceiver.getInstance().addListener(this);
	}
	
	public void stopListening()
	{
		DownloadReceiver.getInstance().removeListener(this);
	}
	
	public void setOnItemChangedListener(OnItemChangedListener listener)
	{
		itemChangedListener = listener;
	}
	
	/**
	 * Example: with three children, index 3 or -1 returns false and nothing changes. The listener
	 * is not consulted.
	 */
	public boolean selectItem(int index)
	{
		if (getChildCount() > index && index >= 0) {
			selectView(getChildAt(index));
			return true;
		}
		return false;
	}
	
	public int getCurrentItem()
	{
		return currentIndex;
	}
	
	public void addItem(NavigationItems.NavItem itemInfo)
	{
		NavigationButton itemButton = new NavigationButton(context);
		itemButton.setText(itemInfo.getTextResId());
		itemButton.setImageResource(itemInfo.getIconResId());
		addView(itemButton, buttonParams);
		// The NavItem tag is read back in onClick and in the download callbacks.
		itemButton.setTag(itemInfo);
		itemButton.setOnClickListener(this);
		
		if(itemInfo.hasHint() == true) {
			itemButton.setBadgeCount(DownloadProxy.getInstance().getDownloadingCount());
		}
	}
	
	/**
	 * The listener can veto a change by returning false; then neither the highlight nor
	 * currentIndex moves.
	 */
	public void onClick(View item)
	{
		int itemIndex = indexOfChild(item);
		NavigationItems.NavItem itemInfo = (NavigationItems.NavItem)item.getTag();
		boolean doChange = true;
		if(itemChangedListener != null)
			doChange = itemChangedListener.shouldChangeItem(itemInfo);
		if(doChange) {
			selectView(item);
			currentIndex = itemIndex;
		}
	}
	
	/**
	 * Clears every child, so only one button stays highlighted.
	 */
	private void selectView(View item)
	{
		for(int index=0;index < getChildCount();index++)
			getChildAt(index).setSelected(false);
		item.setSelected(true);
	}
	
	/**
	 * Casts every child to NavigationButton, so children must come only from addItem. Hinted items
	 * get the current downloading count.
	 */
	public void onItemAdded(Intent intent) {
		for(int i=0; i<this.getChildCount(); i++) {
			NavigationButton itemButton = (NavigationButton) this.getChildAt(i);
			NavigationItems.NavItem itemInfo = (NavigationItems.NavItem)itemButton.getTag();
			if(itemInfo.hasHint() == true) {
				itemButton.setBadgeCount(DownloadProxy.getInstance().getDownloadingCount());
			}
		}
	}
	
	public void onItemUpdated(Intent intent) {
	}
	
	public void onStatusChanged(Intent intent) {
		for (int i = 0; i < this.getChildCount(); i++) {
			NavigationButton itemButton = (NavigationButton) this.getChildAt(i);
			NavigationItems.NavItem itemInfo = (NavigationItems.NavItem) itemButton.getTag();
			if (itemInfo.hasHint() == true) {
				itemButton.setBadgeCount(DownloadProxy.getInstance().getDownloadingCount());
			}
		}
	}
	
	public void onDownloadError(Intent intent) {
	}
}
