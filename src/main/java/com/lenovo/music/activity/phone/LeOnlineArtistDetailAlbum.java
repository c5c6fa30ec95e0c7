/*
 * Shows one artist's online albums in a paged list, ten per request, and opens an album page when
 * a row is tapped. refreshData sets the artist and calls loadOnlineData, which shows the loading
 * view, checks authorization through BaiduSdkUtil and then calls requestAlbums. The async reply
 * reaches onGetArtistAlbumList and is passed to the network view; this fragment, as that view's
 * listener, handles onComplete, onNoData, onNoNetwork and onRetry. The scroll listener, the touch
 * listener and those callbacks share pageNumber, hasLoaded, loadingMore and pullUpReady to drive
 * pull-up loading of the next page into albums, which backs AlbumAdapter.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.BaseFragment;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.onlinesource.callback.ArtistCallbacks.ArtistLoadCallbacks;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.model.Album2;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.model.BaseObject2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.ui.phone.LeNetworkUnavailableView;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment listing the online albums of an artist.
 */
public class LeOnlineArtistDetailAlbum extends BaseFragment implements ArtistLoadCallbacks, LeNetworkUnavailableView.OnlineLoadListener{
	
	private View loadingView;
	private TextView emptyView;
	private TextView footerText;
	private LeNetworkUnavailableView networkView;
	private View bottomView;

	private ListView listView;
	private BaseAdapter adapter;
	/**
	 * One-based page sent with each request; a reply for page 1 replaces albums, while any later
	 * page is appended to it.
	 */
	private int pageNumber = 1;

	private ImageLoadHelper imageLoader;
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Backing list for AlbumAdapter; its items are cast to Album2 in openAlbum and getView.
	 */
	private List<BaseObject2> albums = new ArrayList<BaseObject2>();
	private Artist2 artist;
	private int artistId;
	/**
	 * True from the moment the scroll listener arms a pull-up until a load callback arrives or the
	 * pull is cancelled, so the same pull cannot be armed twice.
	 */
	private boolean loadingMore = false;
	/**
	 * Set after a page returned albums and cleared on no data or no network; pageNumber only
	 * advances past a page that loaded, so after a failure the same page is asked for again.
	 */
	private boolean hasLoaded = false;

	/**
	 * Set when the list rests on its footer with albums still missing; the next touch release then
	 * requests the page.
	 */
	private boolean pullUpReady = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new ImageLoadHelper(getActivity());
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			// artist is set only through newInstance; if it is missing or its id does not parse,
			// artistId stays 0 and loadOnlineData requests nothing.
			artistId=Integer.parseInt(artist.artistId);
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View mAlbumRootView = inflater.inflate(R.layout.online_artist_detail_album_fragment, container, false);
		bottomView = mAlbumRootView.findViewById(R.id.song_bottom_view);
		// initialize the list view
		listView = (ListView) mAlbumRootView.findViewById(R.id.song_listview);
		listView.setTextFilterEnabled(false);
		// The footer shows either the pull-up prompt or the loaded album count, as chosen by
		// updateFooter.
		footerText = MusicUtils.addCountFooter(activity, listView, -1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (MusicUtils.handleNoNetwork(getActivity())) {
					return;
				}
				openAlbum(position);
			}
		});
		listView.setOnScrollListener(scrollListener);
		listView.setOnTouchListener(new View.OnTouchListener() {
			private float lastRawY = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						lastRawY = event.getRawY();
						if (pullUpReady) {
							footerText.setText(R.string.loosen_load_more);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						float y = event.getRawY();
						float dy = y - lastRawY;
						if (pullUpReady) {
							// Every vertical move is forwarded to the activity; while a pull-up is
							// armed, a false return cancels it and undoes the page increment the
							// scroll listener made when hasLoaded was set.
							pullUpReady = ((LeOnlineArtistDetailActivity) getActivity()).onListScrolled(dy, listView);
							if (!pullUpReady) {
								loadingMore = false;
								if (hasLoaded) {
									pageNumber--;
								}
								updateFooter(false);
							}
						} else {
							((LeOnlineArtistDetailActivity) getActivity()).onListScrolled(dy, listView);
						}
						lastRawY = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						if (pullUpReady) {
							footerText.setText(R.string.online_pull_up_loading);
							// The request uses the pageNumber already advanced by the scroll
							// listener, and pullUpReady is cleared so one release sends only one
							// request.
							requestAlbums();
							pullUpReady = false;
						}
						break;
				}
				// Returning false leaves the list's own scrolling and click handling untouched.
				return false;
			}
		});
		loadingView = mAlbumRootView.findViewById(R.id.song_loading_view);
		networkView = (LeNetworkUnavailableView) mAlbumRootView.findViewById(R.id.song_network_view);
		networkView.setOnlineLoadListener(this); 
		emptyView = (TextView) mAlbumRootView.findViewById(R.id.empty_view);
		return mAlbumRootView;
	}
	
	
 @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 if (savedInstanceState != null) {
			 // Restores the page saved in onSaveInstanceState so paging resumes where it stopped.
			 pageNumber = savedInstanceState.getInt("pageNumber");
		 }
	}

	/**
     * Save current page number
     *
     * @param outcicle The bundle in which we place our temporary state
     */
    @Override
    public void onSaveInstanceState(Bundle outcicle) {
    	outcicle.putInt("pageNumber",pageNumber);
    	super.onSaveInstanceState(outcicle);
    }


	@Override
	public void onDestroy() {
		if (listView != null) {
			// The adapter is detached before the album objects are reset below, so the list no
			// longer reads them.
			listView.setAdapter(null);
		}	
		BaseObject2.resetAll(albums);	
		// Release the image loader's caches
		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader.clearMemoryCache();
		}
		super.onDestroy();
	}
	
	
	public static LeOnlineArtistDetailAlbum newInstance(Artist2 artist){
		LeOnlineArtistDetailAlbum fragment = new LeOnlineArtistDetailAlbum();
		fragment.artist = artist;
		return fragment;
	}

	private void openAlbum(int arg2) {
	    MainActivity main = MusicApp.getMainActivity();
	    if (main != null) {
	        Album2 album = (Album2) albums.get(arg2);
	        if (album != null) {
	            Bundle bundle = new Bundle();
	            bundle.putInt("albumId", Integer.valueOf(album.albumId));
	            bundle.putString("albumName", album.title);
	            main.replacePage(MusicPageType.ONLINE_ARTIST_ALBUM_LIST, bundle);
	        }
	    }
	}

	/**
	 * Shows the loading view, the network error view, the list or the empty view.
	 */
	private void showState(final boolean loading, final boolean errorNetwork, final int errorCode) {
		// errorCode carries the number of albums received: a positive value shows the list, while
		// zero or a negative value, when not loading and without a network error, shows the empty
		// view. Only the last two branches hide bottomView.
		if (loading) {
			loadingView.setVisibility(View.VISIBLE);
			networkView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else if (errorNetwork) {
			loadingView.setVisibility(View.GONE);
			networkView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			
		} else if(errorCode > 0) {
			loadingView.setVisibility(View.GONE);
			networkView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
			networkView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.GONE);
		}
	}
	
	private void updateFooter(boolean loadingMore) {
		if (loadingMore) {
			footerText.setText(R.string.online_pull_up_load_more);
		} else {
			// With loadingMore false the footer shows the plural album count, for example the
			// count of twenty albums after two full pages.
			int count = albums == null ? 0 : albums.size();
			footerText.setText(MusicUtils.getPluralString(activity, R.plurals.online_count_albums, count));
		}
	}
	
	private void loadOnlineData() {
		// Without a valid id the method returns before showing the loading view, so the current
		// views stay as they are.
		if (artistId <= 0) {
        Log.i("LeOnlineArtistDetailAlbum", "[loadOnlineData()] --- Warnning!!! --- <mArtistId=" + artistId + "> invalidate artist id.");
			return; // Wrong parameters
		}
		showState(true, false, -1);
		if (BaiduSdkUtil.isAuthValid(activity)) {
			requestAlbums();
		} else {
			// When authorization is not yet valid, validation runs first and requestAlbums follows
			// only a positive result; a negative one is handed to the network view as a result
			// code.
			BaiduSdkUtil.validateOAuth(activity, new BaiduSdkUtil.ValidateListener() {
				@Override
				public void onValidateResult(boolean isAuthValida) {
					if (isAuthValida) {
						requestAlbums();
					} else {
						networkView.checkResultCode(-905, -1);
					}
				}
			});
		}
	}

	/**
	 * Reloads the albums of the given artist.
	 * 
	 * @param artist the new artist 
	 */
	public void refreshData(Artist2 artist) {
    Log.i("LeOnlineArtistDetailAlbum", "[ArtistDetailAlbumFragment.refreshData()] <--- 3 --->");
		int albumCount=0;
		// A null artist throws inside this try, so albumCount stays 0 and the empty view is shown
		// instead of a request.
		try {
			albumCount=Integer.parseInt(artist.albumCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (artist != null && albumCount > 0) {
			// Paging restarts only for a different artist id; the same artist keeps pageNumber and
			// hasLoaded, for example after a restored state.
			if (this.artist == null || !TextUtils.equals(this.artist.artistId, artist.artistId)) {
				pageNumber = 1;
				hasLoaded = false;
			}
			this.artist = artist;
			artistId = Integer.parseInt(this.artist.artistId);
			loadOnlineData();
		} else {
			showState(false, false, 0);
		}
	}

	private void requestAlbums() {
			// Page size is fixed at 10, and this fragment is passed as the callbacks object that
			// receives the reply.
			ManagerFactory.getInstance(activity).getArtistManager(activity).getArtistAlbumListAsync(activity, artistId, pageNumber, 10, this);
	}

	@Override
	public void onGetArtist(Artist2 artist) {

	}
	
	@Override
    public void onGetArtistAlbumList(AlbumList2 songs) {
		// The reply goes to the network view together with its error code; this fragment,
		// registered as that view's listener, then handles the outcome.
		networkView.checkResultCode(songs.getErrorCode(), songs);
    }

	@Override
	public void onGetArtistMusicList(SongList songs) {
	}

	@Override
	public void onGetHotArtistList(ArtistList2 artists) {

	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
	        // A pull-up is armed only when the list is idle, no load is pending, fewer albums are
	        // loaded than the artist's albumCount, and the last visible position equals
	        // albums.size(), the footer row after the last album. Example: albumCount 25, ten
	        // albums loaded, footer at position 10 visible, so pageNumber goes from 1 to 2 if page
	        // 1 loaded.
	        if (scrollState == SCROLL_STATE_IDLE && !loadingMore && artist != null) {
		        int count = Integer.parseInt(artist.albumCount);
		        if (albums != null && albums.size() < count &&
			            listView.getLastVisiblePosition() == albums.size()) {
			        // load more when loading done, and there are more items
			        if (hasLoaded) {
			        	pageNumber++;
			    	}
			        pullUpReady = true;
	                updateFooter(true);
			        loadingMore = true;
		        }
	        }
        }
		@Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
	};

	private class ViewHolder {
		private TextView line1;
		private TextView line2;
		private ImageView icon;
	}

	private class AlbumAdapter extends BaseAdapter {
		/**
		 * Taken from the first inflated icon and reused for every image load.
		 */
		private ImageView.ScaleType scaleType;

		@Override
        public int getCount() {
        	return albums.size();
        }
        @Override
    	public Object getItem(int position) {
            return albums.get(position);
        }
        @Override
    	public long getItemId(int position) {
            return position;
        }
        @Override
    	public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder item;
            Album2 current = (Album2) albums.get(position);
    		if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_for_double_line_mysongs, parent, false);

            	item = new ViewHolder();
            	item.icon = (ImageView)convertView.findViewById(R.id.icon);
            	item.icon.setVisibility(View.VISIBLE);
            	ViewGroup.LayoutParams params = item.icon.getLayoutParams();
            	// Each new row's icon is resized to the list photo dimensions before it is reused
            	// for any album.
            	final int mListPhotoWidth = (int) activity.getResources().getDimension(R.dimen.list_photo_width);
            	final int mListPhotoHeight = (int) activity.getResources().getDimension(R.dimen.list_photo_height);
            	params.width =  mListPhotoWidth;
            	params.height = mListPhotoHeight;
            	item.icon.setLayoutParams(params);
            	if (scaleType == null) {
            		scaleType = item.icon.getScaleType();
            	}
                item.line1 = (TextView) convertView.findViewById(R.id.line1);
                item.line1.setTextColor(getResources().getColor(R.color.list_item_line1_color));
                item.line2 = (TextView) convertView.findViewById(R.id.line2);
                item.line2.setVisibility(View.GONE);
                convertView.setTag(item);
    		} else {
                item = (ViewHolder) convertView.getTag();
            }

            String name;
            // Titles that MusicUtils treats as unknown are shown with a placeholder string
            // instead.
            if (MusicUtils.isUnknownName(current.title)) {
                name = getString(R.string.online_hot_unknown_song);
            } else {
            	name = current.title;                    
            }
			item.line1.setText(name);
            item.icon.setBackgroundResource(R.color.transparent);
			// The small picture is preferred, with a fallback to the big one when the small URI is
			// empty; the chosen URI is also stored in the icon's tag under R.id.imageUri.
			String imageUri = TextUtils.isEmpty(current.picSmall) ? current.picBig : current.picSmall;
			item.icon.setTag(R.id.imageUri, imageUri);
			   //Set Image
            imageLoader.displayArtistImage(item.icon,
            					imageUri, R.drawable.vibe_music_local_music_all_cover,
            					scaleType, null, true);
            return convertView;
        }
	}
	
	/**
	 * Display handle the Album response with the correct status
	 */
	private void handleAlbumList(AlbumList2 response) {
		if (null != response
		        && null != response.getAlbums()
		        && response.getAlbums().size() > 0) {
			hasLoaded = true;
			showState(false, false, response.getAlbums().size());
			// Page 1 replaces any earlier albums, such as those of a previous artist, and every
			// later page is appended.
			if (pageNumber == 1) {
				albums.clear();
				albums.addAll(response.getAlbums());
			} else {
				albums.addAll(response.getAlbums());
			}
			// Set the adapter
			if(null == listView.getAdapter()){
				adapter = new AlbumAdapter();
				listView.setAdapter(adapter);				
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Free the Memory
			response.reset();
			// Resets the footer from the pull-up prompt to the new album count.
			updateFooter(false);
		} else {	
			// No album returned
			showState(false, false, 0);
		}
	}

	@Override
	public void onRetry() {
		// A retry starts over from loadOnlineData, including the id and authorization checks, with
		// the current pageNumber.
		loadOnlineData();
	}

	@Override
	public void onComplete(Object songList) {
		// Every outcome clears loadingMore so the scroll listener can arm the next pull-up.
		loadingMore = false;
		AlbumList2 response = (AlbumList2) songList;
		handleAlbumList(response);
	}

	@Override
	public void onNoData(Object songList) {
		loadingMore = false;
		hasLoaded = false;
		// When a later page brings no data, the albums already shown stay and only the footer
		// returns to the count; on page 1 the empty view is shown.
		if (pageNumber > 1) {
			updateFooter(false);
		} else {
			showState(false, false, 0);
		}
	}

	@Override
	public void onNoNetwork(Object songList) {
		loadingMore = false;
		hasLoaded = false;
		// A network failure on a later page likewise keeps the list and resets the footer, while
		// on page 1 the network error view replaces everything.
		if (pageNumber > 1) {
			updateFooter(false);
		} else {
			showState(false, true, -1);
		}
	}

}
