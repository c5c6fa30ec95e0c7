/*
 * Shows a single list of new online albums. onCreate builds the views and posts a delayed message
 * to loadHandler, whose handler calls loadAlbums. loadAlbums checks authorization through
 * BaiduSdkUtil, then asks the album manager for 30 albums with this activity as the callback. The
 * result is handed to networkView.checkResultCode; this activity is that view's
 * OnlineLoadListener, so onComplete, onNoData, onNoNetwork and onRetry decide what appears.
 * showState switches among four exclusive panels (loading, network error, list, empty text), and
 * AlbumAdapter reads the shared albums field that bindAlbums sets and onDestroy clears.
 */
package com.lenovo.music.activity.phone;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.AlbumCallbacks;
import com.lenovo.music.onlinesource.model.Album2;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.ui.phone.LeNetworkUnavailableView;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.List;

/**
 * 在线新专辑列表界面
 */
public class LeOnlineNewAlbumActivity extends ListActivity
		implements AlbumCallbacks.AlbumLoadCallbacks, LeNetworkUnavailableView.OnlineLoadListener {
	/**
	 * Set to this activity in onCreate before initViews, which needs it to obtain the inflater.
	 */
	private Context context;
	
	private TextView titleView;
	private TextView headerCountView;
	private BaseAdapter adapter;

	/**
	 * Created in initViews and used by AlbumAdapter.getView, so it exists before any adapter is
	 * built.
	 */
	private LayoutInflater inflater;
	
	/**
	 * Stays null until the first bindAlbums with at least one album, and AlbumAdapter is only
	 * created after this field is assigned, so the adapter never reads it while null.
	 */
	private List<Album2> albums;
	
	private View loadingView;
	private LeNetworkUnavailableView networkView;
	private TextView emptyView;
	
	private ImageLoadHelper imageLoader;
	
	/**
	 * The message content is never read: any message delivered here starts a full load. In the
	 * shown code only scheduleLoad posts to it and only onDestroy cancels it.
	 */
	private Handler loadHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadAlbums();
		}
		
	};
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Paired with MusicUtils.popActivity in onDestroy.
		MusicUtils.pushActivity(this);
		MusicUtils.adjustOrientation(this);
		// Must run before setContentView, because Android rejects window feature requests after
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.online_album_activity);
		
		context=this;
		imageLoader=new ImageLoadHelper(this);
		initViews();
		// Comes last because loadAlbums calls showState, which touches the views that initViews
		// looks up.
		scheduleLoad();
	}
	
	@Override
	protected void onDestroy() {
		// Drops a load still waiting for its delay, so loadAlbums cannot run on a destroyed
		// activity.
		loadHandler.removeCallbacksAndMessages(null);
		ListView mListView = getListView();
		if (mListView != null)
			mListView.setAdapter(null);

		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader.clearMemoryCache();
		}

		// Each album is reset before the shared list is emptied; null entries are skipped.
		if (albums != null) {
			for (Album2 mAlbum : albums) {
				if (mAlbum != null)
					mAlbum.reset();
			}
			albums.clear();
		}

		MusicUtils.popActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Navigation happens only when MusicUtils.isActivityNotStacked returns false, and the
		// album page then opens inside MainActivity through replacePage rather than as a new
		// activity.
		if (!MusicUtils.isActivityNotStacked(this)) {
			MainActivity mainActivity = MusicApp.getMainActivity();
			if (mainActivity != null) {
				Album2 rcs = (Album2) getListView().getAdapter().getItem(position);
				if (rcs != null) {
					Bundle extras = new Bundle();
					// albumId is held as a string in Album2 and parsed to int here; the target
					// page receives it as the int extra "albumId".
					extras.putInt("albumId", Integer.parseInt(rcs.albumId));
					extras.putString("albumName", rcs.title);
					mainActivity.replacePage(MusicPageType.ONLINE_ARTIST_ALBUM_LIST, extras);
				}
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// super is not called, so the default finish is skipped and MainActivity decides which
		// page to show.
		MainActivity mainActivity = MusicApp.getMainActivity();
		if (mainActivity != null) {
			mainActivity.switchPageIfAllowed(MusicPageType.ONLINE_NEW_ALBUM);
		}
	}

	private void initViews(){
		inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);

		ListView mListView = getListView();
		mListView.setTextFilterEnabled(false);

		findViewById(R.id.online_logo).setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.action_bar_title_text);
		findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);
		View backView = findViewById(R.id.action_bar_back_btn);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// The footer text set here is replaced with the real album count in bindAlbums.
		headerCountView = MusicUtils.addCountFooter(context, getListView(), -1);

		loadingView = findViewById(R.id.online_loading_view);
		networkView = (LeNetworkUnavailableView) findViewById(R.id.online_network_view);
		networkView.setOnlineLoadListener(this);
		emptyView = (TextView) findViewById(R.id.empty_view);
	}
	
	/**
	 * loading wins over networkError, and listCount matters only when both are false: a positive
	 * count shows the list, while zero or a negative count shows emptyView. Only the loading
	 * branch changes the title; onComplete, onNoData and onNoNetwork set it back.
	 */
	private void showState(boolean loading, boolean networkError, int listCount) {
		if (loading) {
			titleView.setText(R.string.loading);
			loadingView.setVisibility(View.VISIBLE);
			networkView.setVisibility(View.GONE);
			getListView().setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else if (networkError) {
			loadingView.setVisibility(View.GONE);
			networkView.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else {
			if (listCount > 0) {
				loadingView.setVisibility(View.GONE);
				networkView.setVisibility(View.GONE);
				getListView().setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				loadingView.setVisibility(View.GONE);
				networkView.setVisibility(View.GONE);
				getListView().setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void loadAlbums(){
		showState(true,false,-1);

		// With valid stored authorization the request goes out at once; otherwise validateOAuth
		// runs first, and requestAlbums is called only on a true result.
		if (BaiduSdkUtil.isAuthValid(context)) {
			requestAlbums();
		} else {
			BaiduSdkUtil.validateOAuth(context, new BaiduSdkUtil.ValidateListener() {

				@Override
				public void onValidateResult(boolean result) {
					if (result) {
						requestAlbums();
					} else {
						// 授权校验失败
						networkView.checkResultCode(-905,-1);
					}
				}

			});
		}
	}

	private void requestAlbums(){
		// Asks for 30 new albums and passes this activity as the AlbumLoadCallbacks receiver.
		ManagerFactory.getInstance(context)
				.getAlbumManager(context).getNewAlbumList(context,30,this);
	}
	
	@Override
	public void onGetAlbum(Album2 arg0) {
	
	}

	@Override
	public void onGetAlbumList(AlbumList2 arg0) {
	
	}

	@Override
	public void onGetNewAlbumList(AlbumList2 resultAlbumList) {
		// Hands the error code and the whole list to networkView; onComplete later casts that same
		// data back to AlbumList2.
		networkView.checkResultCode(resultAlbumList.getErrorCode(),resultAlbumList);
	}

	private void bindAlbums(AlbumList2 temAlbumList) {
		// A null result, a null album list and an empty album list all end in the empty state; for
		// example, a result with 0 albums calls showState(false, false, 0).
		if(temAlbumList!=null && temAlbumList.getAlbums()!=null && temAlbumList.getAlbums().size()>0){
			showState(false,false,temAlbumList.getAlbums().size());
			albums=temAlbumList.getAlbums();
			// A fresh adapter is set on every successful bind, so the list reads the newly
			// assigned albums.
			adapter = new AlbumAdapter();
			getListView().setAdapter(adapter);
			// The footer shows a plural count string for the number of albums, for example the
			// plural form for 30.
			headerCountView.setText(MusicUtils.getPluralString(this, R.plurals.local_count_albums, albums.size()));
		}else{
			showState(false,false,0);
		}
		
	}
	
	@Override
	public void onRetry() {
		// Reruns the whole flow, including the loading state and the authorization check.
		loadAlbums();
	}
	
	@Override
	public void onComplete(Object data)	{
		titleView.setText(R.string.new_album_online);
        AlbumList2 temAlbumList=(AlbumList2)data;
		bindAlbums(temAlbumList);
	}

	@Override
	public void onNoData(Object data) {
		titleView.setText(R.string.new_album_online);
		showState(false,false,0);
	}

	@Override
	public void onNoNetwork(Object data) {
		titleView.setText(R.string.new_album_online);
		showState(false,true,-1);
	}

	private void scheduleLoad() {
		MusicApp musicApp = (MusicApp) getApplication();
		// Loading waits MusicApp.getAnimTotalDuration() milliseconds; the message code passed here
		// is not read by loadHandler.
		loadHandler.sendEmptyMessageDelayed(-1, musicApp.getAnimTotalDuration());
	}
	
	private class AlbumAdapter extends BaseAdapter {
		/**
		 * Taken from the first inflated icon and reused for every image request, so all rows use
		 * the layout's original scale type.
		 */
		private ImageView.ScaleType scaleType;

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int i) {
			return albums.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Prefers albumId and falls back to artistUid. For example, albumId "123" gives 123;
			// an empty albumId with artistUid "45" gives 45; a null album, or both fields empty,
			// gives -1.
			Album2 realAlbum = albums.get(i);
			long id = -1;
			if(realAlbum == null){
				return id;
			}
			if(!TextUtils.isEmpty(realAlbum.albumId)){
				id = Long.parseLong(realAlbum.albumId);
			}else if(!TextUtils.isEmpty(realAlbum.artistUid)){
				id = Long.parseLong(realAlbum.artistUid);
			}
			return id;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			Album2 realAlbum = albums.get(i);
			ViewHolder viewItem;
			// Only a new row is inflated and sized; a recycled row reuses the ViewHolder stored in
			// its tag.
			if (view == null) {
				view = inflater.inflate(R.layout.list_item_for_double_line_mysongs, viewgroup, false);

				viewItem = new ViewHolder();
				viewItem.icon = (ImageView) view.findViewById(R.id.icon);
				viewItem.icon.setVisibility(View.VISIBLE);

				ViewGroup.LayoutParams layoutParams = viewItem.icon.getLayoutParams();
				// getDimension returns pixels as a float, and the cast truncates them.
				int mListPhotoWidth = (int) context.getResources().getDimension(R.dimen.list_photo_width);
				int mListPhotoHeight = (int) context.getResources().getDimension(R.dimen.list_photo_height);
				layoutParams.width = mListPhotoWidth;
				layoutParams.height = mListPhotoHeight;
				viewItem.icon.setLayoutParams(layoutParams);

				if (scaleType == null) {
					scaleType = viewItem.icon.getScaleType();
				}

				viewItem.titleView = (TextView) view.findViewById(R.id.line1);
				viewItem.titleView.setTextColor(getResources().getColor(R.color.list_item_line1_normal_color));
				viewItem.subtitleView = (TextView) view.findViewById(R.id.line2);
				viewItem.subtitleView.setTextColor(getResources().getColor(R.color.list_item_line2_normal_color));

				view.setTag(viewItem);
			} else {
				viewItem = (ViewHolder) view.getTag();
			}

			// A null album or missing fields render as empty strings, so a null album shows an
			// empty title and hides the subtitle.
			String artistName=(realAlbum!=null && !TextUtils.isEmpty(realAlbum.artistName))?realAlbum.artistName:"";
			String albumName=(realAlbum!=null && !TextUtils.isEmpty(realAlbum.title))?realAlbum.title:"";
			
			viewItem.titleView.setText(albumName);
			if (TextUtils.isEmpty(artistName)) {
				viewItem.subtitleView.setVisibility(View.GONE);
			} else {
				viewItem.subtitleView.setText(artistName);
				viewItem.subtitleView.setVisibility(View.VISIBLE);
			}
			
			viewItem.icon.setBackgroundResource(R.color.transparent);
			
			// Prefers picSmall and falls back to picBig; a null album passes null together with
			// the default cover resource.
			String extraImage=(realAlbum == null) ? null : (TextUtils.isEmpty(realAlbum.picSmall) ? realAlbum.picBig :realAlbum.picSmall);
			// The requested URI is stored on the icon under R.id.imageUri before the image load is
			// started.
			viewItem.icon.setTag(R.id.imageUri, extraImage);
			imageLoader.displayArtistImage(viewItem.icon, extraImage,
					R.drawable.vibe_music_local_music_all_cover, scaleType,
					null, true);
			return view;
		}
		
		private class ViewHolder {
			private ImageView icon;
			private TextView titleView;
			private TextView subtitleView;
		}
		
	}
}
