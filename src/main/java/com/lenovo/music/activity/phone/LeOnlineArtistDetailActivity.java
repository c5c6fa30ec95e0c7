/*
 * Shows an online artist's detail screen: a header with avatar, name, birthday with constellation
 * and location, above a two-tab pager of song and album fragments. onCreate binds the views,
 * restores the saved tab and posts a delayed message; its handler shows any cached artist and then
 * starts loading, which checks authorization first and then asks the artist manager
 * asynchronously. onComplete fills the header, stores the artist and refreshes the fragments and
 * tab titles. A broadcast receiver reloads when a different artist id arrives and reapplies the
 * main activity's sliding state on a go-back action. onListScrolled receives list scroll deltas
 * and moves the header block between an upper limit and the action bar, so the header scrolls away
 * with the list.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.onlinesource.callback.ArtistCallbacks;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.ui.phone.LeNetworkUnavailableView;
import com.lenovo.music.ui.phone.PagerSlidingTabStrip;
import com.lenovo.music.utils.CircleBitmapDisplayer;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

public class LeOnlineArtistDetailActivity extends Activity implements
		ArtistCallbacks.ArtistLoadCallbacks, LeNetworkUnavailableView.OnlineLoadListener {

	private Context context;

	private ImageLoadHelper imageLoader;
	private BitmapDisplayer displayer = new CircleBitmapDisplayer();
	/**
	 * Static, so every instance shares it; when the loaded bitmap fails MusicUtils.isBitmapValid
	 * and canDisplayUri accepts the view and uri, it puts back the default singer cover with
	 * FIT_CENTER scaling.
	 */
	static ImageLoadHelper.ImageLoadCompleteListener sCoverListener = new ImageLoadHelper.ImageLoadCompleteListener() {
		@Override
		public void onImageLoaded(ImageView imageView, String uri, String name,
				Bitmap bitmap) {
			if (!MusicUtils.isBitmapValid(bitmap)
					&& ImageLoadHelper.canDisplayUri(imageView, uri)) {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setImageResource(R.drawable.ic_singer_cover);
			}
		}
	};

	private View mainLayout, moveView, artistViews; // 整个界面内容，moveView 随列表滑动的view，artistViews 上半部分的view
	private LeNetworkUnavailableView networkUnavailableView;
	private ImageView coverImage;
	private TextView nameText, birthdayText, locationText;
	/**
	 * Stays null until the first onComplete, so the handler's first showArtist call takes the null
	 * branch and shows the name taken from the intent.
	 */
	private Artist2 artist;
	private int artistId;
	private String artistName;
	private TextView titleText;
	private MainActivity mainActivity;

	private ViewPager viewPager;
	private ArtistFragmentAdapter fragmentAdapter;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * The order of these tags fixes the page positions: getCount returns its length, getItem picks
	 * the fragment by the tag at a position, and tabTitleIds runs in parallel with it.
	 */
	private final String[] fragmentTags = new String[] {
			"LeArtistDetailOnlineSong",
			"LeArtistDetailOnlineAlbum" };
	private final int[] tabTitleIds = new int[] { R.string.tracks_menu,
			R.string.albums_title };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MusicUtils.pushActivity(this);
		MusicUtils.adjustOrientation(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_artist_detail_activity);
		context = this;
		mainActivity = MusicApp.getMainActivity();
		imageLoader = new ImageLoadHelper(this);
		readArtistArguments(getIntent());
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		bindViews();
		// The saved index is applied only when it falls in 0..getCount()-1; the default of -1
		// means nothing was saved, so the pager stays on its first page.
		if (savedInstanceState != null
				&& this.fragmentAdapter != null
				&& this.viewPager != null) {
			try{
				final int currentIndex = savedInstanceState.getInt(
						"mCurrentItemIndex", -1);
				if (currentIndex >= 0 && currentIndex < this.fragmentAdapter.getCount()) {
					this.viewPager.setCurrentItem(currentIndex);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}

		}

		// Must run after bindViews, because the delayed handler writes to the views bound there.
		scheduleLoad();
		registerReloadReceiver();
	}

	@Override
	public void onBackPressed() {
		if (mainActivity != null) {
			mainActivity
					.switchPageIfAllowed(MusicPageType.ONLINE_ARTIST_DETAIL);
			mainActivity.showPlayBar(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The key must match the one read back in onCreate.
		outState.putInt("mCurrentItemIndex",
				this.viewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		if (mainActivity != null) {
			mainActivity.showPlayBar(true);
		}
		// Drops a delayed load still pending, so handleMessage cannot touch views after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		unregisterReloadReceiver();
		if (artist != null) {
			artist.reset();
		}
		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader.clearMemoryCache();
			imageLoader.cancelDisplay(coverImage);
		}
		if (this.viewPager != null) {
			this.viewPager.removeAllViews();
		}
		if (this.fragmentAdapter != null) {
			this.fragmentAdapter.clearFragments();
		}
		// onPageSelected may have turned the main activity's sliding off, so it is turned back on
		// here.
		MusicApp.getMainActivity().setSlidingEnabled(true);
		MusicUtils.popActivity(this);
		super.onDestroy();
	}

	private void readArtistArguments(Intent intent) {
		// Bundle.getInt returns 0 when artist_id is absent, so a missing id is requested as artist
		// 0.
		artistId = intent.getExtras().getInt(
				"artist_id");
		artistName = intent.getExtras().getString(
				"artist_name");
	}

	private void bindViews() {
		mainLayout = findViewById(R.id.mainLayout);
		moveView = findViewById(R.id.movedeltaY);
		this.artistViews = findViewById(R.id.artist_views);
		coverImage = (ImageView) findViewById(R.id.artist_cover);
		// 默认背景透明。
		this.coverImage.setBackgroundResource(R.color.transparent);
		nameText = (TextView) findViewById(R.id.artist_name);
		birthdayText = (TextView) findViewById(R.id.artist_birthday);
		locationText = (TextView) findViewById(R.id.artist_location);
		initActionBar();
		networkUnavailableView = (LeNetworkUnavailableView) findViewById(R.id.online_network_view);
		networkUnavailableView.setOnlineLoadListener(this);
		// Needs mainLayout, which was bound at the top of this method.
		adjustMainLayoutHeight();
		initViewPager();
	}

	private void initActionBar() {
		findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);
		findViewById(R.id.online_logo).setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.action_bar_title_text);
		View backView = findViewById(R.id.action_bar_back_btn);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	private void initViewPager() {
		this.viewPager = (ViewPager) this.findViewById(R.id.artist_viewpager);
		this.fragmentAdapter = new ArtistFragmentAdapter(this, getFragmentManager());
		this.viewPager.setAdapter(this.fragmentAdapter);
		// A limit equal to the page count keeps both fragments alive, so refreshFragments can
		// reach each fragment that has been created.
		this.viewPager.setOffscreenPageLimit(this.fragmentAdapter.getCount());
		this.viewPager.setOnPageChangeListener(this.fragmentAdapter);
		this.tabStrip = (PagerSlidingTabStrip) this
				.findViewById(R.id.viewpager_strip);
		this.tabStrip.setTypeface(null, Typeface.NORMAL);
		this.tabStrip.setViewPager(this.viewPager);
		this.tabStrip.setOnPageChangeListener(this.fragmentAdapter);
		this.tabStrip.setDividerColor(0);
		this.tabStrip.setUnderlineColor(getResources().getColor(
				R.color.online_hot_underline));
		this.tabStrip.setIndicatorColor(getResources()
				.getColor(R.color.pink));
		this.tabStrip.setTextColor(getResources().getColor(R.color.pagerslidingtabstrip_text_color_unchecked));
	}

	/**
	 * true shows the loading text; false shows artistName, or an empty title when isBlank rejects
	 * it.
	 */
	private void updateTitle(boolean isVisiable) {
		if (isVisiable) {
			titleText.setText(R.string.loading);
		} else {
			String title = isBlank(artistName) ? "" : artistName;
			titleText.setText(title);
		}
	}

	// Delayed loading
	private void scheduleLoad() {
		final MusicApp app = ((MusicApp) getApplication());
		// The delay is the app's getAnimTotalDuration value; handleMessage ignores the what value
		// of -1 and treats any message as a load request.
		handler.sendEmptyMessageDelayed(-1, app.getAnimTotalDuration());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cached artist is shown first, then a fresh request is made.
			showArtist(artist);
			loadArtist();
		}
	};

	private void loadArtist() {
		updateTitle(true);
		// When authorization is not valid it is validated first; on failure the fixed code -905 is
		// handed to the network view, and no request is made.
		if (BaiduSdkUtil.isAuthValid(context)) {
			requestArtistDetail();
		} else {
			BaiduSdkUtil.validateOAuth(context, new BaiduSdkUtil.ValidateListener() {

				@Override
				public void onValidateResult(boolean isSuccess) {
					if (isSuccess) {
						requestArtistDetail();
					} else {
						networkUnavailableView.checkResultCode(-905, -1);
					}
				}
			});
		}
	}

	private void requestArtistDetail() {
		// This activity is passed as the ArtistLoadCallbacks receiver, so results arrive through
		// its callback methods.
		ManagerFactory.getInstance(context).getArtistManager(context)
				.getArtistAsync(context, artistId, this);
	}

	@Override
	public void onGetHotArtistList(ArtistList2 artistList) {
	}

	@Override
	public void onRetry() {
		// Called by the network view; it repeats the whole load, including the authorization
		// check.
		loadArtist();
	}

	@Override
	public void onGetArtistAlbumList(AlbumList2 albumList) {

	}

	@Override
	public void onGetArtistMusicList(SongList songList) {
	}

	@Override
	public void onComplete(Object obj) {
		// Order matters here: refreshFragments reads the artist field, so the field is assigned
		// before it, and the tab strip is notified last so getPageTitle formats the new counts.
		updateTitle(false);
		// The cast requires obj to be an Artist2; any other type throws ClassCastException.
		Artist2 mArtist = (Artist2) obj;
		showArtist(mArtist);
		this.artist = mArtist;
		this.fragmentAdapter.refreshFragments();
		this.tabStrip.notifyDataSetChanged();
	}

	private void showArtist(Artist2 mArtist) {
		if (mArtist != null) {
			String coverUri;
			// avatarBig is preferred and avatarMiddle is used when it is empty.
			if (TextUtils.isEmpty(mArtist.avatarBig)) {
				coverUri = mArtist.avatarMiddle;
			} else {
				coverUri = mArtist.avatarBig;
			}
			// 设置头像的宽高
			ViewGroup.LayoutParams iconParams = coverImage.getLayoutParams();
			int mArtistPhotoWidth = (int) getResources().getDimension(
					R.dimen.artist_photo_width);
			int mArtistPhotoHeight = (int) getResources().getDimension(
					R.dimen.artist_photo_height);
			iconParams.width = mArtistPhotoWidth;
			iconParams.height = mArtistPhotoHeight;
			coverImage.setLayoutParams(iconParams);
			imageLoader.displayImage(coverImage, coverUri,
					R.drawable.ic_singer_cover, ImageView.ScaleType.FIT_CENTER,
					displayer, sCoverListener);
			nameText.setText(mArtist.name);
			this.artistName = mArtist.name;
			// Example: constellation "X" becomes "X" plus the constellation suffix; if that result
			// contains the unknown string, only the raw "X" is kept. When birth and constellation
			// are both blank, the text is a lone "，".
			String birthday = isBlank(mArtist.birth) ? "" : mArtist.birth;
			String constellation = isBlank(mArtist.constellation) ? ""
					: mArtist.constellation
							+ getResources().getString(
									R.string.online_artist_detail_constellation);
			// 星座未知时，只显示原始的星座值
			if (constellation
					.contains(getResources()
							.getString(
									R.string.online_artist_detail_constellation_unknow))) {
				constellation = mArtist.constellation;
			}
			birthdayText.setText(birthday + "，" + constellation);
			String location = isBlank(mArtist.country) ? "" : mArtist.country;
			locationText.setText(location);
		} else {
			if (!isBlank(this.artistName)) {
				nameText.setText(this.artistName);
			}
			// Without an artist, the birthday and location lines are reset from format strings
			// with an empty argument.
			birthdayText.setText(getString(R.string.birthday, ""));
			locationText.setText(getString(R.string.location, ""));
		}
	}

	private boolean isBlank(String value) {
		// Also treats the literal text "null" in any case, e.g. "NULL", as blank, because such
		// values can appear in the artist fields.
		return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value);
	}

	@Override
	public void onNoNetwork(Object obj) {
		updateTitle(false);
	}

	@Override
	public void onNoData(Object obj) {
		updateTitle(false);
	}

	private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// A reload happens only when the incoming artist_id differs from the current one; the
			// same id is ignored, and a missing id reads as 0.
			if (intent != null && intent.getAction() != null) {
				if ("action.goback.pre".equals(intent.getAction())) {
					LeOnlineArtistDetailActivity.this.fragmentAdapter
							.restoreSlidingEnabled();
				} else if ("com.lenovo.music.action.reload".equals(intent.getAction())
						&& intent.getExtras() != null && intent
						.getExtras()
						.getInt("artist_id") != artistId) { // 切换到另一位歌手
					readArtistArguments(intent);
					loadArtist(); // 重新加载数据。
				}
			}
		}
	};

	private void registerReloadReceiver() {
		// Any exception during registration is swallowed, so the screen still opens without the
		// receiver.
		try {
			IntentFilter artistFilter = new IntentFilter();
			artistFilter.addAction("com.lenovo.music.action.reload");
			artistFilter.addAction("action.goback.pre");
			context.registerReceiver(reloadReceiver, artistFilter);
		} catch (Exception e) {
		}
	}

	private void unregisterReloadReceiver() {
		context.unregisterReceiver(reloadReceiver);
	}

	@Override
	public void onGetArtist(Artist2 artist) {
		// The title shows the name as soon as it is known; the error code and artist then go to
		// the network view, which handles the result code.
		if (artist.name != null) {
			titleText.setText(artist.name);
		}
		networkUnavailableView.checkResultCode(artist.getErrorCode(), artist);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		// On each finger lift the main activity's sliding is set back to the value stored for the
		// current page.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			this.fragmentAdapter.restoreSlidingEnabled();
		}
		try {
			// An exception from the normal dispatch is printed and the event is then reported as
			// handled, because result stays true.
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 调整主界面的高度：屏幕高度加上额外的高度，使上半部分可以随列表滑动。
	 */
	public void adjustMainLayoutHeight() {
		// Example: a 1920px-tall screen plus an extra dimension of 200px gives a 2120px layout, so
		// content taller than the screen leaves room to slide the header up.
		ViewGroup.LayoutParams moveParams = mainLayout.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		moveParams.height = (int) (dm.heightPixels + getResources()
				.getDimension(
						R.dimen.artist_detail_activity_new_add_height));
		// 重新布局
		mainLayout.setLayoutParams(moveParams);// 改变主界面布局参数
	}

	/**
	 * listview滚动回调。deltaY<0 时向上移动moveView，直到其到达上限；
	 * deltaY>0 且列表第一项位于顶部时向下移动moveView，最多移到 action bar 下方。
	 * 
	 * 返回值表示列表本身是否应继续滚动，为false时滑动由moveView消耗。
	 */
	public boolean onListScrolled(float deltaY, ListView mylistView) {

		// Example: action bar 48, artistViews 300 and extra 20 give an upper limit of 48-300-20 =
		// -272. Upward moves shift moveView by deltaY and consume the gesture while its y is above
		// -272; the first call at or past that y pins it to -272 and lets the list scroll.
		// Downward moves apply only while the list's first child is at the list top, and are
		// capped at y = 48. A deltaY of 0 moves nothing and returns true. The list must have at
		// least one child, because getChildAt(0) is read.
		float mActionBarHeight = getResources().getDimension(
				R.dimen.action_bar_height);
		float mMoreHeight = getResources().getDimension(
				R.dimen.online_artist_move_more_height);

		boolean listMove = true;
		// deltaY is finger y changed
		if (deltaY < 0) {
			// 是否已经移动到listview的顶部位，就是查看moveView 是否已经上滑了.
			if (moveView.getY() > mActionBarHeight
					- artistViews.getMeasuredHeight() - mMoreHeight) {
				// 向上滑，移动 moveView的高度。
				moveView.setY(moveView.getY() + deltaY);
				listMove = false;
			} else {
				// 上滑已经移动到listview的顶部
				// 把moveview移动到顶部
				moveView.setY(mActionBarHeight
						- artistViews.getMeasuredHeight() - mMoreHeight);

				listMove = true;
			}
		} else {
			// 判断listview的第一个子视图是否位于列表顶部
			if (deltaY > 0
					&& mylistView.getChildAt(0).getY() == mylistView.getY()) {
				// 下移时不超过 mActionBarHeight
				if (moveView.getY() + deltaY <= mActionBarHeight) {
					// 最大是移动到 mActionBarHeight
					moveView.setY(moveView.getY() + deltaY);
				} else {
					// 最大是移动到 mActionBarHeight
					moveView.setY(mActionBarHeight);
				}
				listMove = true;
			}

		}
		moveView.invalidate();

		return listMove;
	}

	public final class ArtistFragmentAdapter extends FragmentPagerAdapter implements
			ViewPager.OnPageChangeListener {
		/**
		 * Caches fragments by position, so getItem returns the same instance on later calls and
		 * refreshFragments can find it.
		 */
		private Map<Integer, Fragment> fragments = null;
		/**
		 * Holds the sliding state chosen by onPageSelected, which restoreSlidingEnabled applies
		 * again.
		 */
		boolean slidingEnabled = true;

		public ArtistFragmentAdapter(Activity activity, FragmentManager fm) {
			super(fm);
			this.fragments = new HashMap<Integer, Fragment>();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// A new fragment receives the current artist, which is null before loading finishes;
			// refreshFragments passes the loaded artist to it later.
			if (this.fragments.get(position) != null) {
				fragment = this.fragments.get(position);
			} else {
				if ("LeArtistDetailOnlineSong"
						.equalsIgnoreCase(fragmentTags[position])) {
					fragment = LeOnlineArtistDetailSong.newInstance(artist);
					this.fragments.put(position, fragment);
				} else if ("LeArtistDetailOnlineAlbum"
						.equalsIgnoreCase(fragmentTags[position])) {
					fragment = LeOnlineArtistDetailAlbum.newInstance(artist);
					this.fragments.put(position, fragment);
				}
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return fragmentTags.length;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Once the pager settles, the sliding state stored for the selected page is applied.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				restoreSlidingEnabled();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		public void restoreSlidingEnabled() {
			MusicApp.getMainActivity().setSlidingEnabled(this.slidingEnabled);
		}

		/**
		 * Main activity sliding is allowed only on the first page, so swipes on later pages go to
		 * the pager. The result is kept in slidingEnabled for restoreSlidingEnabled.
		 */
		@Override
		public void onPageSelected(int position) {
			if (getCount() <= 1) {
				MusicApp.getMainActivity().setSlidingEnabled(true);
			} else if (position > 0) {
				MusicApp.getMainActivity().setSlidingEnabled(false);
			} else {
				MusicApp.getMainActivity().setSlidingEnabled(true);
			}
			this.slidingEnabled = MusicApp.getMainActivity()
					.isSlidingEnabled();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getTabTitle(position);
		}

		/**
		 * Position 0 is the tracks tab and every other position the albums tab; before loading,
		 * plain titles are shown, and after it the format strings get the counts, e.g. musicCount
		 * 42 becomes artist_detail_track formatted with 42.
		 */
		private String getTabTitle(int position) {
			String tabTitle = null;
			if (position == 0) {
				if (artist == null) {
					tabTitle = getString(tabTitleIds[0]);
				} else {
					tabTitle = String
							.format(getString(R.string.artist_detail_track),
									artist.musicCount);
				}
			} else {
				if (artist == null) {
					tabTitle = getString(tabTitleIds[1]);
				} else {
					tabTitle = String
							.format(getString(R.string.artist_detail_album),
									artist.albumCount);
				}
			}
			return tabTitle;
		}

		public void refreshFragments() {

			// Only fragments already created through getItem get the new artist.
			for (Fragment fragment : this.fragments.values()) {
				if (fragment instanceof LeOnlineArtistDetailSong) {
					((LeOnlineArtistDetailSong) fragment).refreshData(artist);
				} else if (fragment instanceof LeOnlineArtistDetailAlbum) {
					((LeOnlineArtistDetailAlbum) fragment).refreshData(artist);
				}
			}
		}

		public void clearFragments() {
			// Empties the cache, so a later getItem call builds new fragments.
			if(this.fragments != null) {
				this.fragments.clear();
			}
		}
	}
}
