/*
 * Shows the download manager as two pager tabs, one for downloads in progress and one for finished
 * downloads, and tracks storage mount state. On create it restores the saved tab index and builds
 * the action bar. If the SD card is mounted it shows a loading view and builds the pager after a
 * delay; otherwise it shows the storage-unavailable view. A media broadcast receiver hides or
 * rebuilds the pager as storage is unmounted or mounted. The adapter caches one fragment per tab
 * and toggles MainActivity's sliding menu so it is enabled only on the first tab, re-applying that
 * choice when scrolling settles and on each touch release.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.ui.phone.PagerSlidingTabStrip;
import com.lenovo.music.utils.MusicUtils;

import java.util.HashMap;
import java.util.Map;

public class LocalDownloadActivity extends Activity {

	private static final String TAG = "LocalDownloadActivity";

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private DownloadFragmentAdapter adapter;
	/**
	 * Order defines tab positions; getItem maps these names to fragment classes and updateTitle
	 * compares against the same strings.
	 */
	private final String[] fragmentTypes = {
			"LocalDownloadingFragment",
			"LocalDownloadedFragment"};
	/**
	 * Parallel to fragmentTypes; each entry is a format string that getPageTitle fills with that
	 * tab's item count.
	 */
	private final int[] titleResIds = { R.string.download_manager_current_download_new, R.string.download_manager_complete_new};
	/**
	 * Shown in place of the tabs and pager while storage is unmounted or shared.
	 */
	private View sdcardView;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		MusicUtils.pushActivity(this);
		MusicUtils.adjustOrientation(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_download_activity);
		if (paramBundle != null){
			try {
				// Missing keys give -1, and any index outside 0..1 is ignored, so currentPageIndex
				// keeps its default of 0; a saved 1 reopens the finished-downloads tab.
				int idx = paramBundle.getInt("mCurrentItemIndex", -1);
				if (idx>=0 && idx<fragmentTypes.length){
					currentPageIndex = idx;
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Must run before the receiver is registered, because updateForStorageState uses
		// sdcardView, tabStrip and viewPager, which initViews assigns.
		initViews();
		registerMediaReceiver();
	}
	
	@Override
	protected void onDestroy() {
		// Sliding is re-enabled on the way out because the adapter disables it while the second
		// tab is selected.
		unregisterMediaReceiver();
		MainActivity main = MusicApp.getMainActivity();
		if (main != null) {
			main.setSlidingEnabled(true);
		}
		MusicUtils.popActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		MainActivity main = MusicApp.getMainActivity();
		if (main != null) {
			// super.onBackPressed is not called, so MainActivity decides what back does for this
			// page type.
			main.switchPageIfAllowed(MusicPageType.LOCAL_DOWNLOAD);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle){
		// Read back under the same key in onCreate to reselect the tab.
		bundle.putInt("mCurrentItemIndex", this.viewPager.getCurrentItem());
		super.onSaveInstanceState(bundle);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 521:
				// Only a RESULT_OK with extras is handled; a non-empty "result_string" extra is
				// shown as a toast.
				if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
					String tipStr = data.getExtras().getString(
							"result_string", null);
					if (!TextUtils.isEmpty(tipStr)) {
						ToastUtils.showToast(this, tipStr);
					}
				}
				break;
		}
	}

	private void initViews() {
		
		initActionBar();
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.viewpager_strip);
		// When the card is mounted the pager is built later by preLoadHandler; otherwise the
		// loading view is hidden and the current storage state picks the view.
		if (MusicUtils.isSdCardMounted()){
			preLoadData();
		}else{
			setLoadingVisible(false);
			String status = Environment.getExternalStorageState();
			updateForStorageState(status);
		}
	}

	private void initActionBar() {
		TextView mTitle = (TextView) findViewById(R.id.action_bar_title_text);
		mTitle.setText(R.string.local_music_downloadmanager);
		View mSliding = findViewById(R.id.action_bar_slide_btn);
		mSliding.setVisibility(View.GONE);

		ImageButton mBackButton = (ImageButton) findViewById(R.id.action_bar_back_btn);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		sdcardView = this.findViewById(R.id.sdcard_view);
	}

	/**
	 * Created on the UI thread, so handleMessage runs there; the message content is ignored and
	 * any message builds the pager and selects currentPageIndex.
	 */
	private Handler preLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(TAG, "mPreLoadDataHandler.handleMessage()");
			setLoadingVisible(false);
			setupViewPager();
			viewPager.setCurrentItem(currentPageIndex);
		}
	};

	private void setupViewPager(){
		if (this == null || isFinishing()){
			return;
		}
		// A new adapter is created on every call, which happens from preLoadHandler and on each
		// MOUNTED update.
		adapter = new DownloadFragmentAdapter(this, getFragmentManager());		
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(adapter);
		// The limit equals the tab count, so both fragments stay alive while either tab is shown.
		viewPager.setOffscreenPageLimit(adapter.getCount());

		tabStrip.setTypeface(null, Typeface.NORMAL);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(adapter);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setUnderlineColor(getResources().getColor(R.color.online_hot_underline));
		tabStrip.setIndicatorColor(getResources().getColor(R.color.pink));
		tabStrip.setTextColor(getResources().getColor(R.color.pagerslidingtabstrip_text_color_unchecked));
	}
	
	public final class DownloadFragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
		/**
		 * Keyed by position so getItem returns the same fragment instance when asked again.
		 */
		private Map<Integer, Fragment> fragmentCache = null;
		/**
		 * Last sliding state chosen by onPageSelected; restoreSlidingEnabled re-applies it.
		 */
		boolean slidingEnabled = true;
		
		public DownloadFragmentAdapter(Activity activity, FragmentManager fm) {
			super(fm);
			fragmentCache = new HashMap<Integer, Fragment>();
			MusicApp.getMainActivity().setSlidingEnabled(true);
		}		

		@Override
		public Fragment getItem(int position) {
			Fragment result = null;
			if (fragmentCache.get(position) != null){
				result = fragmentCache.get(position);
				return result;
			}
			// A name that matches neither type yields null and nothing is cached.
			if ("LocalDownloadingFragment".equalsIgnoreCase(fragmentTypes[position])){
				result = LocalDownloadingFragment.newInstance(LocalDownloadActivity.this);
				fragmentCache.put(position, result);
			}else if ("LocalDownloadedFragment".equalsIgnoreCase(fragmentTypes[position])){
				result = LocalDownloadedFragment.newInstance(LocalDownloadActivity.this);
				fragmentCache.put(position, result);
			}
			return result;

		}
		
		@Override
		public int getCount() {
			return fragmentTypes.length;
		}
	
		@Override
		public void onPageScrollStateChanged(int state) {
			// Once a scroll settles, the state chosen for the selected page is applied again.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				restoreSlidingEnabled();
			}
		}
		
		public void restoreSlidingEnabled() {
			MusicApp.getMainActivity().setSlidingEnabled(slidingEnabled);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPageIndex = position;
			// With two tabs, position 1 disables sliding and position 0 enables it; with a single
			// tab sliding is always on.
			if (this.getCount() <= 1) {
				MusicApp.getMainActivity().setSlidingEnabled(true);
			} else if (position > 0) {
				MusicApp.getMainActivity().setSlidingEnabled(false);
			} else {
				MusicApp.getMainActivity().setSlidingEnabled(true);
			}
			// Stores the value MainActivity now reports, not the branch result directly.
			slidingEnabled = MusicApp.getMainActivity().isSlidingEnabled();
		}

		@Override
		public CharSequence getPageTitle(int position){
			String fragmentTitle = "";
			if (position == 0){
				// Position 0 is formatted with downloadingCount and every other position with
				// downloadedCount; both counts are set by updateTitle.
				fragmentTitle = getString(titleResIds[position], downloadingCount);
			}else{
				fragmentTitle = getString(titleResIds[position], downloadedCount);
			}
			Log.i(TAG, "[getPageTitle()] <fragmentTitle="+fragmentTitle+">");
			return fragmentTitle;
		}
	}	
	
	private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String status = Environment.getExternalStorageState();
			Log.i(TAG, "[onReceive()] <action="+action+", status = "+status+">");
			if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)) {
				Log.i(TAG, "[onReceive() <--- UNMOUNTED --->");
				updateForStorageState(status);
			} else if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
				// ScanType defaults to 0 when absent; a value of 1 leaves the views unchanged.
				int scanType = intent.getIntExtra("ScanType", 0);
				Log.i(TAG, "[onReceive() <--- MOUNTED ---> [scanType="+scanType+"]");
				if (scanType != 1)
					updateForStorageState(status);
			}
			
			
		}
	};
	
	private void registerMediaReceiver(){
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry a file URI as their data, and a filter without a data scheme
		// would not match them.
		iFilter.addDataScheme("file");
		this.registerReceiver(mediaReceiver, iFilter);
	}
	
	private void unregisterMediaReceiver(){
		try {
			// IllegalArgumentException, thrown when the receiver is not registered, is swallowed.
			this.unregisterReceiver(mediaReceiver);
		} catch (IllegalArgumentException e) {
		}
	}
	/**
	 * Shared tab index: restored in onCreate, updated by onPageSelected, and applied whenever the
	 * pager is rebuilt.
	 */
	private int currentPageIndex;
	
	private void updateForStorageState(String status) {
		// Unmounted or shared storage hides the pager behind sdcardView, mounted storage rebuilds
		// it, and any other state leaves the views as they are.
		if (status.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)
				|| status.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
			sdcardView.setVisibility(View.VISIBLE);
			tabStrip.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
		} else if (Environment.MEDIA_MOUNTED.equals(status)) {
			sdcardView.setVisibility(View.GONE);
			setupViewPager();
			viewPager.setCurrentItem(currentPageIndex);
			tabStrip.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
		}
	}
	
	private int downloadingCount;
	private int downloadedCount;
	/**
	 * Fragment type names match fragmentTypes; an unknown type only logs. Refreshing the strip
	 * makes it read the titles again through getPageTitle.
	 */
	protected void updateTitle(String fragmentType, int number) {
		if ("LocalDownloadingFragment".equals(fragmentType)){
			downloadingCount = number;
		}else if ("LocalDownloadedFragment".equals(fragmentType)) {
			downloadedCount = number;
		}
		Log.i(TAG, "[updateTitle()] <fragmentType="+fragmentType+", count="+number);
		// tabStrip is null until initViews assigns it.
		if (tabStrip != null){
			this.tabStrip.notifyDataSetChanged();
		}
	}
	
	private void preLoadData(){
		Log.i(TAG, "preLoadData()");
		setLoadingVisible(true);
		// build the pager only after the entry animation has finished
		MusicApp musa = (MusicApp) this.getApplication();
		// The delay is the application's total animation duration; the message what value of -1
		// carries no meaning for the handler.
		this.preLoadHandler.sendEmptyMessageDelayed(-1, musa.getAnimTotalDuration());
	}
	/**
	 * The loading view and the pager with its tab strip are shown in turn, never together; null
	 * checks cover calls made before the views are assigned.
	 */
	private void setLoadingVisible(boolean isVisiable){
		if (isVisiable){
			this.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
			if(viewPager != null){
				viewPager.setVisibility(View.GONE);
			}
			if (tabStrip != null) {
				tabStrip.setVisibility(View.GONE);
			}
		}else{
			this.findViewById(R.id.loading_view).setVisibility(View.GONE);
			if(viewPager != null){
				viewPager.setVisibility(View.VISIBLE);
			}
			if (tabStrip != null) {
				tabStrip.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// On each finger release the adapter's remembered sliding state is re-applied; adapter
			// stays null until the pager is built.
			if (MusicUtils.isSdCardMounted() && adapter != null) {
				adapter.restoreSlidingEnabled();
			}
			break;
		default:
			break;
		}
		boolean result = true;
		// If dispatch throws, the exception is logged and the event is reported as consumed.
		try {
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
