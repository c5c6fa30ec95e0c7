/*
 * Shows a full-width popup of online artists, filtered by the genre and region taken from a
 * SongQuery. Artists are grouped into one row per initial letter, and a header strip holds twelve
 * hot artists. Building the window reads the query, creates the views and calls reload, which
 * checks SDK authorization and then requests the letters a to z one after another. Each response
 * goes to networkView, whose onSuccess listener passes pages to onArtistPageLoaded; after z, the
 * pages are sorted into pinyin sections and bound to ArtistListAdapter. Picking a letter on the
 * alphabet scroller fetches every 100-artist page for it and swaps the merged list into the
 * matching row.
 */
package com.lenovo.music.activity.pad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.MusicSectionIndexer;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.ArtistCallbacks;
import com.lenovo.music.onlinesource.model.AlbumList2;
import com.lenovo.music.onlinesource.model.Artist2;
import com.lenovo.music.onlinesource.model.ArtistList2;
import com.lenovo.music.onlinesource.model.SongList;
import com.lenovo.music.ui.XListView;
import com.lenovo.music.ui.pad.AlphabetScrollerView;
import com.lenovo.music.ui.pad.DetailedActionBar;
import com.lenovo.music.ui.pad.LeNetworkUnavailableView;
import com.lenovo.music.ui.pad.OnlineArtistlistListItem;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;
import com.lenovo.music.utils.PinyinIndexSorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The popup is also the letter listener of its alphabet scroller, so onLetterChanged runs on this
 * instance.
 */
public class OnlineArtistListWindow extends PopupWindow implements AlphabetScrollerView.OnLetterChangeListener {
	
	/**
	 * Lets each list row send a tapped artist back to the window, which opens the detail popup for
	 * that artist.
	 */
	public interface ArtistClickListener {
		public void onArtistClick(String artistId, String artistName);
	}
	
	private Context context;
	private DetailedActionBar actionBar;
	private String genre;
	private String region;
	/**
	 * Holds one ArtistList2 for each letter that returned at least one artist. It is the adapter's
	 * data, so each entry is one list row, and letters with no artists leave no row.
	 */
	private List<ArtistList2> artistPages;
	/**
	 * This is the page number shared by both request chains; the letter reload moves it forward
	 * and sets it back to 1 when a chain ends.
	 */
	private int pageNo = 1;
	private String title;
	
	/**
	 * These are walked in order by letterIndex during the initial load, one request per letter, 26
	 * in all.
	 */
	private String[] letters = {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
	private int letterIndex = 0;
	/**
	 * These count the pages fetched for the letter being reloaded; totalPages keeps its value from
	 * the last page that reported artists.
	 */
	private int pagesLoaded = 0;
	private int totalPages = 0;
	
	private View rootView;
	private View detailPane;
	private XListView listView;
	private ArtistListAdapter adapter;
	private PinyinIndexSorter sorter;
	/**
	 * These are the pinyin-sorted entries built after the last letter arrives; they stay null
	 * until then, and onLetterChanged returns early in that case.
	 */
	private ArrayList<PinyinIndexSorter.SortEntry> sections;
	private AlphabetScrollerView alphabetView;
	private View letterView;
	private TextView letterText;
	/**
	 * This is the letter last chosen on the scroller; the letter reload compares it against each
	 * response so that late pages for an older letter are dropped.
	 */
	private String currentLetter ;
	private int itemType;
	private View loadingView;
	private TextView emptyView; 
	private LeNetworkUnavailableView networkView;
	private View anchorView;
	
	private List<Artist2> currentArtists;
	/**
	 * The three maps are keyed by header slot 0 to 11, and they are filled once in initListView.
	 * Hot artists are placed by their index in the response.
	 */
	private Map<Integer, TextView> nameViews = new HashMap<Integer, TextView>();
	private Map<Integer, ImageView> coverViews = new HashMap<Integer, ImageView>();
	private Map<Integer, ImageView> playViews = new HashMap<Integer, ImageView>();
	/**
	 * Collects the artists from every page of the letter reload until they replace the row's list.
	 */
	private List<Artist2> letterArtists;
	private ImageLoadHelper imageLoader;
	private LayoutInflater inflater;
	private View headerView;
	
    /**
     * The order matters: applyInfo must set title and artistPages before initViews uses them, and
     * reload needs loadingView and alphabetView from initViews.
     */
    public OnlineArtistListWindow(Context context, SongQuery info, View mainView) {
		rootView = LayoutInflater.from(context).inflate(R.layout.online_artist_list_pop, null);
		this.context = context;
		this.anchorView = mainView;
		setContentView(rootView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		Rect frame = new Rect();  
		((Activity) this.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
		int statusBarHeight = frame.top;
		// The height adds the status-bar offset, taken as the top of the visible display frame, to
		// the popup height dimension.
		int height = (int) (statusBarHeight	+ context.getResources().getDimension(R.dimen.pop_window_height));
		setHeight(height);

		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setOutsideTouchable(false);

		ColorDrawable dw = new ColorDrawable(0xb01a1a1a);
		setBackgroundDrawable(dw);

		// A touch released to the left of the detail pane closes the window
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int width = v.findViewById(R.id.detailed_content).getLeft();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (x < width) {
						dismissWindow();
					}
				}
				// Every touch on the root is consumed, so touches inside the pane that no child
				// handles do not reach the list behind it.
				return true;
			}
		});
		rootView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					ret = true;
					dismissWindow();
					break;
				default:
					ret = false;
					break;
				}
				return ret;
			}
		});
		applyInfo(info);
		initViews();
		reload();
    }
    
    /**
     * Copies the filter fields from the query and starts an empty page list; the query is not
     * kept.
     */
    private void applyInfo(SongQuery info){
    	this.genre = info.getArtistSex();
    	this.region = info.getArtistArea();
    	this.title = info.getTitle();
    	this.itemType = info.getMode();
    	this.artistPages = new ArrayList<ArtistList2>();
    }
    
    private void initViews(){
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	imageLoader = new ImageLoadHelper(context);
    	loadingView = rootView.findViewById(R.id.loading_view);
    	emptyView = (TextView) rootView.findViewById(R.id.empty_view);
    	initDetailPane();
    	initListView();
    	networkView = (LeNetworkUnavailableView) rootView.findViewById(R.id.online_network_view);
		networkView.setOnlineLoadListener(new LeNetworkUnavailableView.LoadListener(){

			@Override
			public void onSuccess(Object data) {
				// Successful data is cast back to ArtistList2, so only area-artist responses may
				// reach this listener.
				ArtistList2 artistList = (ArtistList2) data;
				onArtistPageLoaded(artistList);
			}

			@Override
			public void onNetworkError(Object data) {
				loadingView.setVisibility(View.GONE);
			}

			@Override
			public void onNoData(Object data) {
				// A count of 0 shows the empty view along with the alphabet bar.
				updateLoadingState(false, 0);
			}

			@Override
			public void onRetryClicked() {
				reload();
			}

		});
    }
    
	private void initDetailPane() {
		detailPane = rootView.findViewById(R.id.detailed_content);
		// The detail pane slides in from the left each time the window is built.
		detailPane.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_left_in));
		actionBar = (DetailedActionBar) rootView.findViewById(R.id.detailed_action_bar);
		actionBar.setTitle(this.title);
		actionBar.getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissWindow();
			}
		});
	}    
	
	private void initListView(){
		listView = (XListView) rootView.findViewById(R.id.detailed_listview);
		OverScrollHelper.applyAbsListViewEdgeEffect(context, listView);
		listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
		// Pull-to-load and refresh are turned off because paging is driven by the letter chains,
		// not by scrolling.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setTextFilterEnabled(false);
		
		alphabetView = (AlphabetScrollerView) rootView.findViewById(R.id.alphabetView);
		letterView = rootView.findViewById(R.id.letterView);
		letterText = (TextView) rootView.findViewById(R.id.letter);
		alphabetView.attachListView(listView, letterText, letterView, (Activity)this.context);
		alphabetView.setVisibility(View.VISIBLE);
		letterView.setVisibility(View.GONE);
		alphabetView.setOnEventListener(this);
		
		headerView = LayoutInflater.from(this.context).inflate(R.layout.online_artist_pop_head_view, null);
		
		View mPicScrollView = headerView.findViewById(R.id.online_artist_pop_pic_scroll);
		OverScrollHelper.applyHorizontalEdgeEffect(this.context, mPicScrollView);
		
		LinearLayout artistPicView = (LinearLayout) headerView.findViewById(R.id.online_artist_pop_pic_view);
		
		if(artistPicView != null){
			// Builds exactly 12 slots, matching the page size of 12 that loadHeaderArtists
			// requests, and records each slot's views under its index.
			for (int i = 0; i < 12; i++) {
				LinearLayout artistPiclay = (LinearLayout) inflater.inflate(R.layout.online_artist_pop_head_view_item, null);
				ImageView headImage = (ImageView) artistPiclay.findViewById(R.id.artist_type_photo);
				TextView headText = (TextView) artistPiclay.findViewById(R.id.artist_type_pic_name);
				ImageView headPlayImage = (ImageView) artistPiclay.findViewById(R.id.online_gridview_play);
				nameViews.put(i, headText);
				coverViews.put(i, headImage);
				playViews.put(i, headPlayImage);
				artistPicView.addView(artistPiclay);
			}
		}
		
		// The header is added here, before onArtistPageLoaded sets any adapter, so it sits above
		// the first letter row.
		listView.addHeaderView(headerView);
	}
	
	/**
	 * Shows the spinner at once and starts the load; it also runs again when the retry button is
	 * pressed.
	 */
	private void reload() {
		updateLoadingState(true, 0);
		loadData();
	}
	
	private void loadHeaderArtists(){
		// Asks for page 1 of hot artists with 12 per page; only the hot-list callback does any
		// work.
		ManagerFactory.getInstance(context).getArtistManager(context).getHotArtistListAsync(this.context, 1, 12, new ArtistCallbacks.ArtistLoadCallbacks() {
			
			@Override
			public void onGetArtistAlbumList(AlbumList2 albumList) {
				
			}
			
			@Override
			public void onGetArtistMusicList(SongList musicList) {
				
			}
			
			@Override
			public void onGetHotArtistList(final ArtistList2 artistList) {
				if (artistList == null) {
					return;
				}
				switch (MusicUtils.mapResultCode(artistList.getErrorCode())) {
				case 0:
					// Filling starts only when the slots exist; the artist at index i goes into
					// slot i.
					if (artistList != null && artistList.getArtists()!=null && artistList.getArtists().size() > 0 && nameViews.size()>0) {
						currentArtists = artistList.getArtists();
						
						for (int index = 0; index < currentArtists.size(); index++) {
							String artistName;
							if(MusicUtils.isUnknownName(currentArtists.get(index).name)){
								artistName = context.getResources().getString(R.string.unknown_artist_name);								
							}else{
								artistName = currentArtists.get(index).name;
							}
							
							nameViews.get(index).setText(artistName);
							// Uses the middle avatar, or the small one when the middle URL is
							// empty, and shows the default singer cover while loading.
							String imageUrl = TextUtils.isEmpty(currentArtists.get(index).avatarMiddle) ? currentArtists.get(index).avatarSmall
									: currentArtists.get(index).avatarMiddle;
							imageLoader.displayArtistImage(coverViews.get(index), imageUrl,
									R.drawable.ic_singer_cover, ImageView.ScaleType.FIT_CENTER, null, true);
							
							final String artistId =  currentArtists.get(index).artistId;
							final String capturedName = artistName;
							coverViews.get(index).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									openArtistDetail(artistId, capturedName);
								}
							});			
							playViews.get(index).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// The artist id is kept as a string and parsed to an int only
									// when the play button is pressed.
									playArtistSongs(Integer.parseInt(artistId));
								}
							});
						}
					}
					break;
				}
			}
			@Override
			public void onGetArtist(Artist2 artRL) {
				
			}
		});
	}
	
	private void playArtistSongs(int mArtistId){
		// Fetches page 1 with up to 100 songs of the artist, then plays that list from its first
		// song.
		ManagerFactory.getInstance(context).getArtistManager(context).getArtistMusicListAsync(this.context, mArtistId, 1, 100, new ArtistCallbacks.ArtistLoadCallbacks() {
			
			@Override
			public void onGetArtistAlbumList(AlbumList2 albumList) {
				
			}
			
			@Override
			public void onGetArtistMusicList(final SongList musicList) {
				if (musicList == null) {
					return;
				}
				switch (MusicUtils.mapResultCode(musicList.getErrorCode())) {
				case 0:
					if (musicList != null && musicList.songs!=null && musicList.songs.size() > 0) {				
						PlayProxy.playOnlineWithCheck(context, musicList.songs, musicList.songs.get(0));
					}
					break;
				}
			}
			
			@Override
			public void onGetHotArtistList(ArtistList2 artRL) {
				
			}
			
			@Override
			public void onGetArtist(Artist2 artRL) {
				
			}
		});
	}

	/**
	 * With valid authorization, the letter chain and the header request start together; otherwise
	 * they wait for OAuth validation, and a failure is reported through networkView.
	 */
	private void loadData() {
		updateLoadingState(true, 0);
		if (BaiduSdkUtil.isAuthValid(context)) {
			loadLetterPage();
			loadHeaderArtists();
		} else {
			BaiduSdkUtil.validateOAuth(context,
					new BaiduSdkUtil.ValidateListener() {
						@Override
						public void onValidateResult(boolean isSuccess) {
							if (isSuccess) {
								loadLetterPage();
								loadHeaderArtists();
							} else {
								networkView.handleResultCode(-905, -1);
							}
						}
					});
		}
	}
	
	/**
	 * Requests pageNo for letters[letterIndex], with 20 artists per page and the same genre and
	 * region filters.
	 */
	private void loadLetterPage() {
		ManagerFactory.getInstance(context)
			.getArtistManager(context)
			.getArtistListInAreaAsync(context, pageNo,
				20, genre, region, letters[letterIndex], new ArtistCallbacks.ArtistLoadCallbacks.AreaArtistLoadCallback() {
					@Override
					public void onGetArtistInArea(ArtistList2 result) {
						// The error code and full result go to networkView, whose listener decides
						// between success, no data and network error.
						networkView.handleResultCode(result.getErrorCode(), result);
					}
				});
	}
	
	// Letters are requested one after another; the list is built once the last letter has arrived
	private void onArtistPageLoaded(ArtistList2 result) {
		
		// Empty letters are skipped, so a load where only a, b and d return artists leaves three
		// rows.
		if (result.artists != null && result.artists.size() > 0) {
			artistPages.add(result);
		}
		// The chain ends on z, at index 25; any earlier letter moves letterIndex forward and
		// requests the next one.
		if(letterIndex >= (letters.length-1)){
			sorter = new PinyinIndexSorter();				
			// Sections are rebuilt from all collected pages, and getView reads them by the same
			// position as artistPages.
			sections = sorter.sortArtists(artistPages, context);
			if(adapter == null){
				adapter = new ArtistListAdapter(sorter);
				listView.setAdapter(adapter);
			}			
			adapter.notifyDataSetChanged();
			updateLoadingState(false, artistPages.size());
			// letterIndex goes back to 0 so that a later reload starts again at a.
			letterIndex = 0;
		}else{
			letterIndex++;
			loadLetterPage();
		}
	}
	
	/**
	 * Opens a new detail popup over the same anchor view, carrying this list's title and the
	 * chosen artist id.
	 */
	private void openArtistDetail(String artistId, String artistName){
		SongQuery builder = new SongQuery();
		builder.setTitle(this.title);
		builder.setArtistId(artistId);
		builder.setMode(2);
		OnlineArtistDetailWindow pop = new OnlineArtistDetailWindow(context, builder, anchorView);
		pop.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
	}
	
	/**
	 * While loading, the alphabet bar is hidden so letters cannot be picked before sections exist.
	 */
	private void updateLoadingState(boolean isLoading, int count) {
		if (isLoading) {
			loadingView.setVisibility(View.VISIBLE);
			alphabetView.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
			alphabetView.setVisibility(View.VISIBLE);
			
			if (count == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}
	
	private void dismissWindow(){
		if (listView!=null) {
			// The adapter is detached before dismissing, so the list stops reading the pages held
			// by this window.
			listView.setAdapter(null);
		}
		dismiss();
	}
	
	/**
	 * Each row is one letter page, labelled by its section; the SectionIndexer calls pass through
	 * to a MusicSectionIndexer built from the sorter.
	 */
	private class ArtistListAdapter extends BaseAdapter implements SectionIndexer{
		private MusicSectionIndexer sectionIndexer;

		/**
		 * Without pages, no indexer is made, and the section methods fall back to one blank
		 * section and -1.
		 */
		public ArtistListAdapter(PinyinIndexSorter listCompare) {
			if (artistPages != null) {
				sectionIndexer = new MusicSectionIndexer(
						listCompare.getSectionIndex(),
						listCompare.getSections());
			} else {
				sectionIndexer = null;
			}
		}

		@Override
		public Object[] getSections() {
			if (sectionIndexer == null) {
				return new String[] { " " };
			} else {
				synchronized (sectionIndexer) {
					return sectionIndexer.getSections();
				}
			}
		}

		@Override
		public int getPositionForSection(int section) {
			if (sectionIndexer == null) {
				return -1;
			} else {
				synchronized (sectionIndexer) {
					return sectionIndexer.getPositionForSection(section);
				}
			}
		}

		@Override
		public int getSectionForPosition(int position) {
			if (sectionIndexer == null) {
				return -1;
			} else {
				synchronized (sectionIndexer) {
					return sectionIndexer.getSectionForPosition(position);
				}
			}
		}
		
		/**
		 * No row is selectable as a list item; taps reach artists only through each row's own
		 * ArtistClickListener.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
		@Override
		public int getCount() {
			return artistPages.size();
		}

		@Override
		public Object getItem(int position) {
			return artistPages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row gets the item type and click listener once; a recycled row is found again from
		 * its view and only rebound.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OnlineArtistlistListItem item;
			if (convertView == null) {
				item = new OnlineArtistlistListItem(context, itemType, artistPages.get(position),
						new ArtistClickListener() {
							@Override
							public void onArtistClick(String artistId,
									String artistName) {
								openArtistDetail(artistId, artistName);
							}
						});
				convertView = item.getRootView();
			} else {
				item = OnlineArtistlistListItem.fromView(convertView);
			}
			// The row label is the first pinyin part of the sorted entry at this position; the row
			// data is the page at the same position.
			item.bind(sections.get(position).pinyinParts.toArray()[0].toString(), artistPages.get(position));
			return convertView;
		}
	}

	@Override
	public void onLetterChanged() {
		// The letter is stored before the sections check, so it is recorded even when the list is
		// not ready.
		String  mCurrentLetter = alphabetView.getCurrentLetter();
		int mLetterLocation = -1;
		currentLetter = mCurrentLetter;
		if (sections == null) {
			return;
		}
		for(int i = 0; i < sections.size(); i++) {
			// This matches the letter against the start of the section's first pinyin part. The
			// section's order is then used as an index into artistPages.
			if(sections.get(i).pinyinParts.toArray()[0].toString().startsWith(mCurrentLetter)) {
				mLetterLocation = sections.get(i).order;
				break;
			}
		}
		
		// A letter with no matching section changes nothing; a match restarts paging from page 1
		// with an empty collector.
		if(mLetterLocation != -1) {
			letterArtists = new ArrayList<Artist2>();
			pageNo = 1;
			pagesLoaded = 0;
			loadArtistsForLetter(mCurrentLetter, mLetterLocation);
		}
	}

	// Loads every page of artists for the letter, then replaces that section's artists
	private synchronized void loadArtistsForLetter(final String currentLetter, final int letterLocation) {
		ManagerFactory.getInstance(context)
				.getArtistManager(context)
				.getArtistListInAreaAsync(context, pageNo, 100, genre, region, currentLetter,
						new ArtistCallbacks.ArtistLoadCallbacks.AreaArtistLoadCallback() {
							@Override
							public void onGetArtistInArea(ArtistList2 result) {
								// Drop the response when the user has moved to another letter.
								if(!OnlineArtistListWindow.this.currentLetter.equalsIgnoreCase(currentLetter)) {
									return ;
								}
								
								// A result code other than 0 resets the counters and ends the
								// chain, leaving the row unchanged.
								switch (MusicUtils.mapResultCode(result.getErrorCode())) {
								case 0:
									if (result.artists != null	&& result.artists.size() > 0) {
										// A page with artists but no positive total count resets
										// the counters; the break leaves the switch, so no next
										// page is requested.
										if(result.getCount() <= 0) {
											pageNo = 1;
											pagesLoaded = 0;
											break;
										}
										// With a count of 250, this gives 3 pages. Pages 1 to 4
										// are then requested, and the response to page 4 finds
										// pagesLoaded at 3 and takes the final branch.
										totalPages = (int)Math.ceil(result.getCount()/100d);
										letterArtists.addAll(result.artists);
									}

									// This asks for the next page recursively. pageNo and
									// pagesLoaded are shared fields, and they go back to 1 and 0
									// when the final branch runs with an adapter present, or when
									// a page fails or reports no count.
									if(pagesLoaded < totalPages){
										pagesLoaded++;
										pageNo++;
										loadArtistsForLetter(currentLetter, letterLocation);
									}else{
										// Without an adapter, the collected artists are not
										// applied and the counters keep their values.
										if(adapter != null) {
											pageNo = 1;
											pagesLoaded = 0;
											// The old list is cleared and replaced by the merged
											// one at the index taken from the section's order.
											artistPages.get(letterLocation).getArtists().clear();
											artistPages.get(letterLocation).setArtists(letterArtists);
											adapter.notifyDataSetChanged();
										}
									}
									break;
								default:
									pageNo = 1;
									pagesLoaded = 0;
									break;
								}
							}
						});
	}
}
