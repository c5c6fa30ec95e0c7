/*
 * Shows a list of online Music2 songs with an optional play-all header, a song-count footer, order
 * numbers, favorite and cache markers, and a highlight on the song the player is on.
 * setAdapterData stores the caller's list, and the inner adapter reads it directly for every row,
 * so later changes to that list appear after notifyDataSetChanged or refresh. Tapping a row runs
 * the main activity's icon animation and plays the song once it ends, while the play-all header
 * plays from the first song. After new data is set, a delayed message scrolls the list so the
 * playing song is visible.
 */
package com.lenovo.music.activity.phone;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.online.cache.FavSongCollectionListener;
import com.lenovo.music.business.online.cache.FavoriteStore;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.plugin.dtlv.DragTapOnlinSongsListView;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.ui.FrameView;
import com.lenovo.music.ui.LeArrowView;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.ui.XListView;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List of online songs with a drag/tap touch listener.
 */

public class OnlineSongsListView extends LinearLayout {

  /**
   * Play-all control row; its title TextView is reused as countValue to show the song count.
   */
  private View playAllHeader;
  private View countFooterView;
  private TextView countText;
  private TextView countValue;
  private DragTapOnlinSongsListView listView;
  private Context context;
  /**
   * When true, each row shows a zero-padded order number built by createOrderText.
   */
  private boolean orderVisible;
  /**
   * With countFooterAdded, keeps setEnablePlayAllHeader and setEnableCountFooter from adding a
   * view twice or removing one that is not attached.
   */
  private boolean playAllHeaderAdded;
  private boolean countFooterAdded;
  /**
   * When true, rows show the cache icon for songs FavoriteStore reports as cached.
   */
  private boolean offlineFlag;
  private SongListAdapter songAdapter;
  /**
   * The same list object the caller passed to setAdapterData, or a new empty list for null; the
   * adapter, the play actions and release all work on it.
   */
  private List<Music2> songs;

    /**
     * Code 4097 is sent only by setAdapterData, and delays the scroll to the playing song by 100
     * ms.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case 4097:
              updatePlayingPosition();
              break;

            default:
              break;
          }
        }
      };

  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Positions include header rows, so header taps are dropped and the song index is the
      // position minus the header count.
      int headerSize = listView.getHeaderViewsCount();
      if (position < headerSize) {
        return;
      }
      final int mPosition = position;
      final View mView = view;
      // Playback waits until the main activity's icon animation ends, with the tapped row passed
      // to startIconAnimation; the header count is read again at that time.
      MainActivity.AnimationEndListener pendingAction = new MainActivity.AnimationEndListener() {
        @Override
        public void onAnimationEnd() {
          playSongAt(mPosition - listView.getHeaderViewsCount());
        }
      };
      MusicApp.getMainActivity().startIconAnimation(pendingAction, mView);
    }
  };

  public DragTapOnlinSongsListView getListView() {
    return listView;
  }

  /**
   * A null list becomes an empty one so the adapter and count texts never see null. The adapter is
   * created and attached only on the first call, and later calls just notify it. Example: 12 songs
   * set the header title to "12" and the footer to the plural string for 12.
   */
  public void setAdapterData(List<Music2> musicList) {
    songs = musicList;
    if (songs == null) {
      songs = new ArrayList<Music2>();
    }

    if (songAdapter == null) {
      songAdapter = new SongListAdapter();
      listView.setAdapter(songAdapter);
    }
    songAdapter.notifyDataSetChanged();
    // Gives the list 100 ms before updatePlayingPosition checks which rows are visible.
    handler.sendEmptyMessageDelayed(4097, 100L);
    countText.setText(MusicUtils.getPluralString(
            context, R.plurals.local_count_songs, songs.size()));
    countValue.setText("" + songs.size());
  }

  public int getHeaderViewsCount() {
    return listView == null ? 0 : listView.getHeaderViewsCount();
  }

  public int getFooterViewsCount() {
    return listView == null ? 0 : listView.getFooterViewsCount();
  }

  /**
   * Adds a non-selectable header, so it gives no item click, and every song's list position moves
   * down by one.
   */
  public void addHeader(View view) {
    if (listView != null) {
      listView.addHeaderView(view, null, false);
      if (songAdapter != null) {
        songAdapter.notifyDataSetChanged();
      }
    }
  }

  public View getCountFooterView() {
    return countFooterView;
  }

  /**
   * Repeated calls with the same value do nothing, because the flag records whether the header is
   * attached.
   */
  public void setEnablePlayAllHeader(boolean isEnable) {
    if (isEnable) {
      if (!playAllHeaderAdded) {
        listView.addHeaderView(playAllHeader);
        playAllHeaderAdded = true;
        if (songAdapter != null) {
          songAdapter.notifyDataSetChanged();
        }
      }
    } else {
      if (playAllHeaderAdded) {
        listView.removeHeaderView(playAllHeader);
        playAllHeaderAdded = false;
        if (songAdapter != null) {
          songAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * The footer is added as non-selectable; as with the header toggle, repeated calls with the same
   * value do nothing.
   */
  public void setEnableCountFooter(boolean isEnable) {
    if (isEnable) {
      if (!countFooterAdded) {
        listView.addFooterView(countFooterView, null, false);
        countFooterAdded = true;
        if (songAdapter != null) {
          songAdapter.notifyDataSetChanged();
        }
      }
    } else {
      if (countFooterAdded) {
        listView.removeFooterView(countFooterView);
        countFooterAdded = false;
        if (songAdapter != null) {
          songAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  public void setOrderVisible(boolean orderVisible) {
    this.orderVisible = orderVisible;
  }

  public void setXListViewListener(XListView.XListViewListener xListener) {
    listView.setXListViewListener(xListener);
  }

 /**
 * this API may be invoked in the List rendering operation
 */
  public void setEnableOfflineFlag(boolean isEnable) {
    // Only sets the flag; rows already drawn change on their next getView, for example after
    // refresh.
    offlineFlag = isEnable;
  }

  public void refresh() {
    if (songAdapter != null) {
      songAdapter.notifyDataSetChanged();
    }
  }

  public OnlineSongsListView(Context context) {
    super(context);
    initView(context);
  }

  public OnlineSongsListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public OnlineSongsListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  DragTapTouchListener touchListener;

  /**
   * Every constructor calls this, so listView, touchListener, playAllHeader and countFooterView
   * are set before any public method runs.
   */
  private void initView(Context context) {
    this.context = context;

    LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Attaches the inflated layout directly to this LinearLayout, so findViewById below searches
    // it.
    inflater.inflate(R.layout.online_songs_list_view, this, true);
    listView = (DragTapOnlinSongsListView) findViewById(R.id.online_list_view);
    touchListener = new DragTapTouchListener(listView);
    touchListener.setMode(1);
    listView.setOnDragTapTouchListener(touchListener);
    listView.setOnItemClickListener(itemClickListener);
    // Pull-to-load and pull-to-refresh are turned off for this list.
    listView.disablePullLoadAndRefresh(listView);

    playAllHeader = MusicUtils.createOnlinePlayControlHeader(
            context, listView, false, new OnClickListener() {

              @Override
              public void onClick(View arg0) {

                // Plays the whole list starting with the adapter's first item, passing the list
                // view's id; does nothing while the list is empty.
                if (songs != null && !songs.isEmpty()
                        && songAdapter != null && songAdapter.getCount() > 0) {
                  Music2 rcs = (Music2) songAdapter
                          .getItem(0);
                  PlayProxy.playOnlineWithViewId(
                          OnlineSongsListView.this.context, songs, rcs, listView.getId());
                }
              }
            });

    countValue = (TextView) playAllHeader.findViewById(R.id.play_control_title);

    // Created while songs is still null, so it starts with a count of 0; setAdapterData sets the
    // real text later.
    countFooterView = MusicUtils.createCountFooterView(
            context, songs == null ? 0 : songs.size());

    countText = (TextView) countFooterView.findViewById(R.id.text1);
  }

  /**
   * Forwards to the touch listener, which initView set to mode 1.
   */
  public void setMode(int mode) {
      touchListener.setMode(mode);
  }

  /**
   * Takes a song index with headers already removed; an out-of-range index does nothing, and a
   * song with no songId shows a toast instead of playing.
   */
  private void playSongAt(int position) {
    if (songs != null && !songs.isEmpty() && (position >= 0 && position < songs.size())) {
      Music2 curMusic = songs.get(position);
      if (curMusic != null && !TextUtils.isEmpty(curMusic.songId)) {
        PlayProxy.playOnline(context, songs, curMusic, 0);
      } else {
        ToastUtils.show(context, R.string.online_unsupport_play);
      }
    }
  }

  /**
   * Builds the zero-padded order number shown for a list position.
   * @param trackOrder
   * @param totalCount
   * @return
   */
  private SpannableString createOrderText(int trackOrder, int totalCount) {
    // Pads trackOrder + 1 with leading zeros up to the digit count of totalCount, and to at least
    // two digits. Example: trackOrder 4 and totalCount 120 give "5" padded to "005"; trackOrder 2
    // and totalCount 7 give "03". An index above totalCount gives an empty string.
    SpannableString res = null;
    if (trackOrder > totalCount) {
      res = new SpannableString("");
    } else {
      String order = "" + (trackOrder + 1);
      String strSum = "" + totalCount;
      StringBuffer resOrderStr = new StringBuffer(order);
      if (strSum.length() > 1) {
        for (int i = order.length(); i < strSum.length(); i++) {
          resOrderStr.insert(0, "0");
        }
      } else if (strSum.length() == 1) {
        resOrderStr.insert(0, "0");
      }
      res = new SpannableString(resOrderStr);
    }
    return res;
  }

  /**
   * Drops the touch listener reference, releases the list view, then calls reset on every song and
   * clears the list. Because songs is the caller's list object, the caller's list is emptied too,
   * and the adapter then reports zero rows.
   */
  public void release() {
    if (touchListener != null) {
        touchListener = null;
    }
    if (listView != null) {
        listView.release();
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }
    if (songs != null) {
        for (Music2 mMusic : songs) {
            mMusic.reset();
        }
        songs.clear();
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }
  }

  public void updatePlayingPosition() {
    // Nothing scrolls when no song matches the player's current audio id.
    int position = findPlayingPosition(songs);
    if (position > -1) {
      ensureVisible(position);
    }
  }

  /**
   * Linear search comparing each songId, parsed as a long, with MusicProxy.getAudioId; an empty
   * songId counts as -1. Returns the first match, or -1 when nothing matches or the list is null.
   */
  private int findPlayingPosition(List<Music2> list) {
    int position = -1;
    if (list != null) {
      long id = MusicProxy.getAudioId();
      for (int i = 0; i < list.size(); i++) {
        long t_id = TextUtils.isEmpty(list.get(i).songId) ? -1 : Long
                .parseLong(list.get(i).songId);
        if (id == t_id) {
          position = i;
          break;
        }
      }

    }

    return position;
  }

  private void ensureVisible(int position) {
    // Turns the song index into a list position by adding the header rows, since the visible
    // positions count headers.
    position += listView.getHeaderViewsCount();
    int fistVisibleIndex = listView.getFirstVisiblePosition();
    int lastVisibleIndex = listView.getLastVisiblePosition();
    boolean isAtScreen = position >= fistVisibleIndex
            && position <= lastVisibleIndex;
    if (isAtScreen) {
      // no need to scroll if the position is already visible
      return;
    }
    // Focus is requested before setSelection jumps the list to that row.
    listView.requestFocus();
    listView.setSelection(position);
  }

  /**
   * Reads songs directly, so it is only attached after setAdapterData has set a non-null list;
   * item ids are just positions.
   */
  private class SongListAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return songs.size();
    }

    @Override
    public Object getItem(int position) {
      return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row is reused through its ViewHolder tag; a new row is inflated and its child
      // views are looked up once.
      Music2 item = songs.get(position);
      ViewHolder viewItem;
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.local_list_drag_tap_item_mysongs,
                parent, false);
        viewItem = new ViewHolder();
        viewItem.orderText = (TextView) convertView.findViewById(R.id.order);
        viewItem.titleText = (TextView) convertView.findViewById(R.id.line1);
        viewItem.subtitleText = (TextView) convertView.findViewById(R.id.line2);
        viewItem.cacheIcon = (ImageView) convertView.findViewById(R.id.cache_icon);
        viewItem.playIndicator = (FrameView) convertView
                .findViewById(R.id.play_indicator_frame);
        viewItem.addButton = convertView.findViewById(R.id.menu7);
        viewItem.cachedButton = convertView.findViewById(R.id.menu9);
        viewItem.menuView = convertView.findViewById(R.id.menu8);
        // The menu view and arrow are always made visible, and bindClickListener is wired only
        // when the row is first inflated; per-song data goes into tags further down.
        viewItem.menuView.setVisibility(View.VISIBLE);
        OnlineMusicUtils.bindClickListener(context, viewItem.menuView,
                convertView);
        viewItem.arrowView = (LeArrowView) convertView
                .findViewById(R.id.arrow_view);
        viewItem.arrowView.setVisibility(View.VISIBLE);
        convertView.setTag(viewItem);
      } else {
        viewItem = (ViewHolder) convertView.getTag();
      }
      if (orderVisible) {
        viewItem.orderText.setText(createOrderText(
                position, songs.size()));
        viewItem.orderText.setVisibility(View.VISIBLE);
      } else {
        viewItem.orderText.setVisibility(View.GONE);
      }
      // A missing artist or album becomes an empty string, so a song with neither shows just "-".
      SpannableString singer = new SpannableString(TextUtils.isEmpty(item.artist) ? ""
              : item.artist);
      SpannableString album = new SpannableString(TextUtils.isEmpty(item.albumTitle) ? ""
              : item.albumTitle);
      if (TextUtils.isEmpty(item.title)) {
        viewItem.titleText.setText(R.string.online_hot_unknown_song);
      } else {
        viewItem.titleText.setText(item.title);
      }
      viewItem.subtitleText.setText(singer + "-" + album);
      // The row matching the player's current audio id is drawn in indicator colors with the play
      // indicator, whose animation runs only while MusicProxy reports playing.
      long id = MusicProxy.getAudioId();
      long t_id = TextUtils.isEmpty(item.songId) ? -1 : Long
              .parseLong(item.songId);
      if (t_id == id) {
        viewItem.titleText.setTextColor(getResources().getColor(
                R.color.list_item_line1_indicator_color));
        viewItem.subtitleText.setTextColor(getResources().getColor(
                R.color.list_item_line2_indicator_color));
        viewItem.playIndicator.setVisibility(View.VISIBLE);
        if (MusicProxy.isPlaying()) {
          viewItem.playIndicator.startAnimations();
        } else {
          viewItem.playIndicator.startAnimations();
          viewItem.playIndicator.stopAnimations();
        }
      } else {
        viewItem.titleText.setTextColor(getResources().getColor(
                R.color.list_item_line1_normal_color));
        viewItem.subtitleText.setTextColor(getResources().getColor(
                R.color.list_item_line2_normal_color));
        viewItem.playIndicator.stopAnimations();
        viewItem.playIndicator.setVisibility(View.GONE);
      }
      // Favorite state is looked up by the id string, so a song with no songId is looked up as
      // "-1". Collected songs show cachedButton instead of addButton.
      if (FavoriteStore.isSongCollected(context, "" + t_id)) {
        viewItem.addButton.setVisibility(View.GONE);
        viewItem.cachedButton.setVisibility(View.VISIBLE);
      } else {
        viewItem.addButton.setVisibility(View.VISIBLE);
        viewItem.cachedButton.setVisibility(View.GONE);
      }

      if (offlineFlag) {
        if (FavoriteStore.isSongCached(context, "" + t_id)) {
          viewItem.cacheIcon.setVisibility(View.VISIBLE);
        } else {
          viewItem.cacheIcon.setVisibility(View.GONE);
        }
      }

      // The tags carry this row's song and holder, and new click listeners are created on every
      // bind, so a recycled row acts on the song it now shows.
      viewItem.menuView.setTag(item);
      viewItem.addButton.setTag(viewItem);
      viewItem.addButton.setOnClickListener(new FavSongCollectionListener(context, item, convertView));
      viewItem.cachedButton.setOnClickListener(new FavSongCollectionListener(context, item, convertView));
      return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
      super.notifyDataSetChanged();
    }


    /**
     * Reduce findViewById calls..
     */
    private class ViewHolder {

      private TextView orderText;
      private LeArrowView arrowView;
      private TextView titleText;
      private TextView subtitleText;
      private ImageView cacheIcon;
      private View addButton;
      private View cachedButton;
      private View menuView;
      private FrameView playIndicator;

    }
  }

  }
