/*
 * Drives a playbar panel that offers a grid of actions for the track now playing, together with a
 * slider for music-stream volume. On attach it copies the current track from MusicProxy into
 * currentMusic and registers receivers for track changes, artist/album info and volume changes; on
 * detach it unregisters them. The grid's items come from getMenuList and are rebuilt on every
 * notifyDataSetChanged, and a tap runs the action for the MenuType stored in that cell's holder.
 * Search either asks the user to turn on cover opening or shows a song/artist dialog that starts
 * SearchResultActivity.
 */
package com.lenovo.music.plugin.lebar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.activity.phone.MainActivity;
import com.lenovo.music.activity.phone.MusicPageType;
import com.lenovo.music.business.PlayControlReceiver.PlayControlListener;
import com.lenovo.music.business.manager.AlbumCoverManager;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.SongInfo;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.ui.CommonDialog.CommonDialogBuilder;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.ui.phone.DrawableTextView;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Of the PlayControlListener callbacks, only onVolumeChanged does any work here.
 */
public class PlaybarMenuView extends LinearLayout implements PlayControlListener {

    protected static final String logTag = PlaybarMenuView.class.getSimpleName();

    /**
     * Read only in initViews and not assigned anywhere in this class, so while it is false the
     * mute icon gets a static image and no click listener, and volumeClickListener is never
     * attached.
     */
    private static boolean volumeControlEnabled = false;

    /**
     * Each constant pairs a label string with a selector drawable; getView reads both through the
     * getters to draw a cell.
     */
    public static enum MenuType {
        SEARCH("SEARCH", R.string.playbar_menu_type_search, R.drawable.playbar_menu_search_sel),
        ADD("ADD", R.string.track_menu_item_add, R.drawable.playbar_menu_add_sel),
        INFO("INFO", R.string.track_menu_item_songinfo, R.drawable.playbar_menu_info_sel),
        RING("RING", R.string.track_menu_item_ring, R.drawable.playbar_menu_ring_sel),
        ARTIST("ARTIST", R.string.playbar_menu_type_artist, R.drawable.playbar_menu_artist_sel),
        ALBUM("ALBUM", R.string.playbar_menu_type_album, R.drawable.playbar_menu_album_sel),
        DOWNLOAD("DOWNLOAD", R.string.playbar_menu_type_download, R.drawable.playbar_menu_download_sel);

        private String key;

        private int textResId;

        private int iconResId;

        MenuType(String sKey, int strResId, int drawableResId) {
            key = sKey;
            textResId = strResId;
            iconResId = drawableResId;
        }

        public int getTextResId() {
            return textResId;
        }

        public int getIconResId() {
            return iconResId;
        }
    }

    private MenuAdapter menuAdapter;

    private GridView menuGrid;

    private ImageView volumeIcon;

    private SeekBar volumeSeekBar;

    private AudioManager audioManager;

    /**
     * Snapshot of the playing track, rebuilt by updateCurrentMusicEntry on attach and on each
     * track broadcast; it stays null until the first attach, which the click handler checks for.
     */
    private MusicItem currentMusic;

    /**
     * Set only for online tracks and null for local ones; startDownload hands it to DownloadProxy.
     */
    private Music2 onlineInfo;

    /**
     * Written only by artistUpdateReceiver, so it is 0 until a matching broadcast arrives; while
     * it is not positive, the ARTIST cell is drawn disabled and openArtistDetail does nothing.
     */
    private int artistId;

    /**
     * Same rule as artistId, but for the ALBUM cell and openAlbumList.
     */
    private int albumId;

    @Override
    public void onNowPlayingThumbnail() {
    }

    /**
     * Moves the slider to the current music-stream volume; the slider range was set to that
     * stream's maximum, so the volume maps onto progress one to one.
     */
    @Override
    public void onVolumeChanged() {
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    @Override
    public void onPositionChanged() {
    }

    @Override
    public void onPlayModeChanged() {
    }

    /**
     * Before the panel is shown, the adapter's notifyDataSetChanged rebuilds the list through
     * getMenuList, so a switch between online and local since the last show is picked up. GONE
     * also removes the panel from layout.
     */
    public void setVisiable(boolean visiable) {
        if (visiable) {
            menuAdapter.notifyDataSetChanged();
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Lets an outside view start a search; the listener first asks the hub to hide the panel.
     */
    public View.OnClickListener getSearchListener() {
        return searchClickListener;
    }

    public PlaybarMenuView(Context context) {
        super(context);
        initViews();
    }

    public PlaybarMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public PlaybarMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Guarded by menuGrid == null, so a second call does nothing. The layout is inflated straight
     * into this LinearLayout, which is why the children can be found on this view.
     */
    private void initViews() {
        if (menuGrid == null) {
            View v = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.playbar_menu_view, this);
            menuGrid = (GridView)v.findViewById(R.id.gridview);
            OverScrollHelper.applyAbsListViewEdgeEffect(getContext(), menuGrid);
            volumeSeekBar = (SeekBar)v.findViewById(R.id.volume_seekbar);
            volumeIcon = (ImageView)findViewById(R.id.silent_view);

            if (volumeControlEnabled) {
                volumeIcon.setOnClickListener(volumeClickListener);
                volumeIcon.setImageResource(R.drawable.playbar_volume_sel);
            } else {
                volumeIcon.setImageResource(R.drawable.ic_volume);
            }

            // Must run after volumeSeekBar is found, since it sets the slider's range and
            // listener.
            initVolumeControl();

            // setMenus supplies only the first list; later refreshes come from the adapter's
            // notifyDataSetChanged override.
            menuAdapter = new MenuAdapter();
            menuAdapter.setMenus(getMenuList());
            menuGrid.setAdapter(menuAdapter);
            menuGrid.setOnItemClickListener(menuItemClickListener);
        }
    }

    /**
     * Sets the slider to 0..max of the music stream, so progress is the volume index itself; for
     * example, a maximum of 15 gives a slider from 0 to 15, and a current volume of 6 places the
     * thumb at 6.
     */
    private void initVolumeControl() {
        audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        int MaxSound = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int CurrentSound = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(MaxSound);
        volumeSeekBar.setProgress(CurrentSound);
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener());
        volumeSeekBar.setFocusable(true);

    }

    /**
     * The menu depends on whether the current track is online (isCurrentOnline). An online track shows
     * SEARCH, ARTIST, ALBUM and DOWNLOAD only when online support is on; otherwise the list is
     * empty. A local track shows ADD, INFO and RING, with SEARCH first when online is supported.
     */
    private List<MenuType> getMenuList() {
        List<MenuType> menuList = new ArrayList<MenuType>();
        boolean isSupportOnline = MusicApp.getAppEnvironment().isSupportOnline();
        boolean isOnline = MusicProxy.isCurrentOnline();

        if (isOnline) {
            if (isSupportOnline) {
                menuList.add(MenuType.SEARCH);
                menuList.add(MenuType.ARTIST);
                menuList.add(MenuType.ALBUM);
                menuList.add(MenuType.DOWNLOAD);
            }
        } else {
            if (isSupportOnline) {
                menuList.add(MenuType.SEARCH);
            }
            menuList.add(MenuType.ADD);
            menuList.add(MenuType.INFO);
            menuList.add(MenuType.RING);
        }
        return menuList;
    }

    /**
     * When the hub reports a locked state, a lock-off request goes to the lock dispatcher before
     * the dialog opens; showSearchDialog may instead show the enable-cover prompt.
     */
    private void performSearch() {
        if (PlaybackEventHub.isLocked()) {
            LebarEventRequester.requestLockOff(PlaybackEventHub.getLockDispatcher());
        }
        showSearchDialog();
    }

    /**
     * Sends the single current audio id as a one-element long array under "song_ids" to the
     * activity named by the action string. Request code 521 lets the host Activity's
     * onActivityResult recognise the reply, and the context must be an Activity or the cast fails.
     */
    private void addToPlaylist() {
        if (PlaybackEventHub.isLocked()) {
            LebarEventRequester.requestLockOff(PlaybackEventHub.getLockDispatcher());
        }

        Bundle arg = new Bundle();
        arg.putLongArray("song_ids", new long[] {
            currentMusic.getAudioId()
        });
        Intent intent = new Intent();
        intent.setAction("com.lenovo.music.activity.phone.LocalPlaylistAddActivity");
        intent.putExtras(arg);
        ((Activity)getContext()).startActivityForResult(intent, 521);
    }

    private void showSongInfo() {
        if (PlaybackEventHub.isLocked()) {
            LebarEventRequester.requestLockOff(PlaybackEventHub.getLockDispatcher());
        }
        PlaylistUtils.showSongInfo((Activity)getContext(), currentMusic.getAudioId());
    }

    private void showRingtoneTip() {
        if (PlaybackEventHub.isLocked()) {
            LebarEventRequester.requestLockOff(PlaybackEventHub.getLockDispatcher());
        }
        // setAsRingtone returns a message for the user; a toast appears only when that message is
        // non-empty.
        String tip = PlaylistUtils.setAsRingtone(getContext(), currentMusic.getAudioId());
        if (!TextUtils.isEmpty(tip)) {
            ToastUtils.showToast(getContext(), tip);
        }
    }

    /**
     * With no network the user sees a toast. With no artist id yet, or no main activity, the
     * method does nothing. Otherwise playback is paused if it is running, the main page is
     * replaced by the artist detail page, and the play bar stays shown.
     */
    private void openArtistDetail() {
        if (!MusicUtils.isNetworkAvailable(mContext)) {
            com.lenovo.music.ui.ToastUtils.showToast(mContext, R.string.online_no_network);
        } else if (artistId > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("artist_id", artistId);
            bundle.putString("artist_name", currentMusic.getArtistName());

            MainActivity mainActivity = MusicApp.getMainActivity();
            if (mainActivity != null) {
                if (PlaybackEventHub.isPlaying()) {
                    LebarEventRequester.requestPause(PlaybackEventHub.getStatusDispatcher());
                }
                mainActivity.replacePage(MusicPageType.ONLINE_ARTIST_DETAIL, bundle);
                mainActivity.showPlayBar(true);
            }
        }
    }

    /**
     * Mirrors openArtistDetail but opens the album list with albumId and the album name.
     */
    private void openAlbumList() {
        if (!MusicUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(mContext, R.string.online_no_network);
        } else if (albumId > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("albumId", albumId);
            bundle.putString("albumName", currentMusic.getAlbumName());

            MainActivity mainActivity = MusicApp.getMainActivity();
            if (mainActivity != null) {
                if (PlaybackEventHub.isPlaying()) {
                    LebarEventRequester.requestPause(PlaybackEventHub.getStatusDispatcher());
                }
                mainActivity.replacePage(MusicPageType.ONLINE_ARTIST_ALBUM_LIST, bundle);
                mainActivity.showPlayBar(true);
            }
        }
    }

    /**
     * The gate is currentMusic's audio id, which for an online track is the parsed songId, so a
     * track without a numeric song id cannot be downloaded. The download itself is driven by
     * onlineInfo.
     */
    private void startDownload() {
        if (PlaybackEventHub.isLocked()) {
            LebarEventRequester.requestLockOff(PlaybackEventHub.getLockDispatcher());
        }

        if (currentMusic.getAudioId() > 0) {
            DownloadProxy.getInstance().downloadMusic(getContext(), onlineInfo);
        }
    }

    /**
     * The snapshot is taken before the receivers are registered, so the menu and any early
     * broadcast see the current track.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateCurrentMusicEntry();
        registerReceivers();
    }

    /**
     * Must stay paired with unregisterReceivers, which onDetachedFromWindow calls; each
     * register/unregister pair has to match one to one.
     */
    private void registerReceivers() {
        // music info changed
        IntentFilter iFilter;
        iFilter = new IntentFilter();
        iFilter.addAction("com.lenovo.music.metachanged_action");
        iFilter.addAction("com.lenovo.music.getrealmusic_action");
        getContext().registerReceiver(mediaChangeReceiver, iFilter);

        // music info update
        iFilter = new IntentFilter();
        iFilter.addAction("com.lenovo.music.plugin.lebar.aritst_info");
        getContext().registerReceiver(artistUpdateReceiver, iFilter);

        // music volume change
        registerVolumeReceiver();
    }

    /**
     * Kept apart from the other receivers so volumeClickListener can drop it and add it back
     * around its own volume change.
     */
    private void registerVolumeReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        getContext().registerReceiver(volumeChangeReceiver, iFilter);
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so this must only follow registerVolumeReceiver.
     */
    private void unregisterVolumeReceiver() {
        getContext().unregisterReceiver(volumeChangeReceiver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unregisterReceivers();
    }

    /**
     * Undoes all three registrations made in registerReceivers.
     */
    private void unregisterReceivers() {
        getContext().unregisterReceiver(mediaChangeReceiver);
        getContext().unregisterReceiver(artistUpdateReceiver);
        unregisterVolumeReceiver();
    }

    /**
     * Builds a fresh MusicItem each time, with audio id -1 meaning unknown. For an online track
     * the id is the parsed songId, which must be decimal digits or Long.parseLong throws; for
     * example, "12345" gives 12345, while a missing or empty songId leaves -1 and disables
     * DOWNLOAD. A local track takes MusicProxy's audio id.
     */
    private void updateCurrentMusicEntry() {
        currentMusic = new MusicItem();
        currentMusic.setAudioId(-1l);
        onlineInfo = MusicProxy.isCurrentOnline() ? MusicProxy.getCurrentMusic() : null;

        if (MusicProxy.isCurrentOnline()) {
            if (onlineInfo != null && !TextUtils.isEmpty(onlineInfo.songId)) {
                currentMusic.setAudioId(Long.parseLong(onlineInfo.songId));
            }
        } else {
            currentMusic.setAudioId(MusicProxy.getAudioId());
        }
        currentMusic.setTrackName(MusicProxy.getTrackName());
        currentMusic.setArtistName(MusicProxy.getKnownArtistName());
        currentMusic.setAlbumName(MusicProxy.getAlbumName());
        currentMusic.setOnline(MusicProxy.isCurrentOnline());

        LogHelper
                .info(
                        logTag,
                        "[updateCurrentMusicEntry()] <isOnline="
                                + MusicProxy.isCurrentOnline()
                                + ", audioId="
                                + currentMusic.getAudioId()
                                + ",, songName="
                                + currentMusic.getTrackName()
                                + // track
                                ", artistName="
                                + currentMusic.getArtistName()
                                + // artist
                                ", albumName="
                                + currentMusic.getAlbumName() + ">"); // album
    }

    /**
     * Serves the grid cells. Its item list is recomputed on every notifyDataSetChanged rather than
     * kept from setMenus.
     */
    class MenuAdapter extends BaseAdapter {

        private LayoutInflater inflater = (LayoutInflater)PlaybarMenuView.this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        private List<MenuType> menus;

        public MenuAdapter() {
        }

        public void setMenus(List<MenuType> menus) {
            this.menus = menus;
        }

        /**
         * Re-querying getMenuList before super means that any refresh, from setVisiable or from
         * the receivers, updates both the set of items and the drawing of each cell.
         */
        @Override
        public void notifyDataSetChanged() {
            menus = getMenuList();

            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Guards against getView being asked for items before any list is set.
            return menus == null ? 0 : menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click handler identifies items by the holder tag, not by id.
            return 0;
        }

        /**
         * Uses the holder pattern, so a recycled convertView keeps its holder in its tag. ARTIST,
         * ALBUM and DOWNLOAD are then enabled only when their id is positive; for example, an
         * online track whose artistId is still 0 shows ARTIST disabled.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MenuType menuType = menus.get(position);

            MenuItemHolder viewItem = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.playbar_menu_item_view, parent, false);
                viewItem = new MenuItemHolder();
                viewItem.menuText = (DrawableTextView)convertView.findViewById(R.id.menuView);
                convertView.setTag(viewItem);
            } else {
                viewItem = (MenuItemHolder)convertView.getTag();
            }

            viewItem.menuText.setImageResource(menuType.getIconResId());
            viewItem.menuText.setText(menuType.getTextResId());
            // Reset first because a recycled view may still be disabled from the item type it
            // showed before.
            viewItem.menuText.setEnabled(true);
            // The click listener reads the action from this holder, so the type must be stored on
            // every bind.
            viewItem.setMenuType(menuType);

            switch (menuType) {
                case ARTIST:
                    if (artistId > 0) {
                        viewItem.menuText.setEnabled(true);
                    } else {
                        viewItem.menuText.setEnabled(false);
                    }   
                    break;
                case ALBUM:
                    if (albumId > 0) {
                        viewItem.menuText.setEnabled(true);
                    } else {
                        viewItem.menuText.setEnabled(false);
                    }      
                    break;
                case DOWNLOAD:
                    if (currentMusic.getAudioId() > 0) {
                        viewItem.menuText.setEnabled(true);
                    } else {
                        viewItem.menuText.setEnabled(false);
                    }
                    break;

                default:
                    break;
            }
            return convertView;
        }

        /**
         * Carries the cell's text view and its MenuType; it is the tag on each cell's view.
         */
        public class MenuItemHolder {
            private MenuType menuType;

            private DrawableTextView menuText;

            public void setMenuType(MenuType menuType) {
                this.menuType = menuType;
            }

            public MenuType getMenuType() {
                return menuType;
            }
        }
    }

    /**
     * Runs the action for a tapped cell, taken from the holder in the view's tag. ARTIST, ALBUM
     * and DOWNLOAD also check their own ids inside their methods.
     */
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (view != null && view.getTag() != null
                    && view.getTag() instanceof MenuAdapter.MenuItemHolder) {
                // currentMusic is null until the first onAttachedToWindow, and every action reads
                // it.
                if (currentMusic == null) {
                    return;
                }

                MenuAdapter.MenuItemHolder viewItem = (MenuAdapter.MenuItemHolder)view.getTag();
                MenuType menuType = viewItem.getMenuType();
                switch (menuType) {
                    case SEARCH:
                        PlaybarMenuView.this.performSearch();
                        break;
                    case ADD:
                        PlaybarMenuView.this.addToPlaylist();
                        break;
                    case INFO:
                        PlaybarMenuView.this.showSongInfo();
                        break;
                    case RING:
                        PlaybarMenuView.this.showRingtoneTip();
                        break;
                    case ARTIST:
                        PlaybarMenuView.this.openArtistDetail();
                        break;
                    case ALBUM:
                        PlaybarMenuView.this.openAlbumList();
                        break;
                    case DOWNLOAD:
                        PlaybarMenuView.this.startDownload();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Mutes or unmutes the music stream. The volume receiver is removed while this runs and added
     * back at the end. When unmuting, the slider's progress is the level restored; if that is 0,
     * half the maximum rounded up is used instead, for example (15 + 1) / 2 = 8.
     */
    private View.OnClickListener volumeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.silent_view) {
                PlaybarMenuView.this.unregisterVolumeReceiver();

                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (currentVolume <= 0) { // Muted: restore a volume
                    volumeIcon.setImageResource(R.drawable.ic_volume);
                    if (volumeSeekBar.getProgress() > 0) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeSeekBar.getProgress(), 0);
                    } else {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (volumeSeekBar.getMax() + 1) / 2, 0);
                    }
                    // The stream volume is read back rather than copied from the request, so the
                    // slider shows what the AudioManager actually applied.
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    volumeSeekBar.setProgress(currentVolume);
                } else {
                    volumeIcon.setImageResource(R.drawable.ic_volume_press);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }

                PlaybarMenuView.this.registerVolumeReceiver();
            }
        }
    };

    /**
     * Hides the playback panel through the hub, if it is visible, before starting the search flow.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (PlaybackEventHub.isPanelVisible()) {
                LebarEventRequester.requestPanelHide(PlaybackEventHub.getPanelDispatcher());
            }
            PlaybarMenuView.this.performSearch();
        }
    };

    /**
     * Handles the track-change and real-music broadcasts: it refreshes the snapshot, then rebuilds
     * the grid while the queue is non-empty and the audio id is positive, and hides the panel
     * otherwise.
     */
    private BroadcastReceiver mediaChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper
                    .info(logTag, "[mMediaChangeReceiver.onReceive()] <audioId=" + MusicProxy.getAudioId() + ">");

            updateCurrentMusicEntry();

            if (MusicProxy.getQueueSize() > 0 && MusicProxy.getAudioId() > 0) {
                menuAdapter.notifyDataSetChanged();
            } else {
                setVisiable(false);
            }
        }
    };

    /**
     * Accepts artist and album ids only while an online track is playing and only when the
     * broadcast's artist and song names match the snapshot. The snapshot's names are trimmed and
     * compared ignoring case; for example, "Foo " matches "foo". A missing int extra reads as 0,
     * which keeps the cell disabled.
     */
    private BroadcastReceiver artistUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                LogHelper.info(
                        logTag,
                        "[mArtistUpdateReceiver.onReceive()] <isOnlineMusic="
                                + MusicProxy.isCurrentOnline() + ">");
                if (MusicProxy.isCurrentOnline()) {
                    Bundle bundle = intent.getExtras();
                    String artistName = bundle.getString("artistName");
                    String songName = bundle.getString("songName");
                    // These locals shadow the fields, so the fields are written below through
                    // PlaybarMenuView.this.
                    int artistId = bundle.getInt("artistId");
                    int albumId = bundle.getInt("albumId");

                    LogHelper.info(logTag, "[mArtistUpdateReceiver.onReceive()] <artistName="
                            + artistName + ", artistId=" + artistId + ", songName=" + songName
                            + ", albumId=" + albumId + ">");
                    if (currentMusic != null) {
                        boolean isTheOne = currentMusic.getArtistName().trim()
                                .equalsIgnoreCase(artistName)
                                && currentMusic.getTrackName().trim().equalsIgnoreCase(songName);
                        if (isTheOne && onlineInfo != null) {
                            PlaybarMenuView.this.artistId = artistId;
                            PlaybarMenuView.this.albumId = albumId;
                            menuAdapter.notifyDataSetChanged();
                            LogHelper.info(logTag,
                                    "[mArtistUpdateReceiver.onReceive()] <mArtistId="
                                            + PlaybarMenuView.this.artistId + ", mAlbumId="
                                            + PlaybarMenuView.this.albumId + ">");
                        }
                    }
                }
            }
        }
    };

    /**
     * On each volume broadcast, whatever stream it concerns, the slider is set from the music
     * stream's current volume.
     */
    private BroadcastReceiver volumeChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume >= 0 || currentVolume <= volumeSeekBar.getMax()) {
                volumeSeekBar.setProgress(currentVolume);
            }
        }
    };

    /**
     * Writes the volume only for user drags. Programmatic setProgress calls from the receivers
     * arrive with fromUser false, so they don't write the volume back and loop.
     */
    private class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                int SeekPosition = seekBar.getProgress();
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, SeekPosition, 0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }

    /**
     * One watcher is shared by the song and artist fields, and either field's edit re-checks the
     * positive button.
     */
    private SearchTextWatcher searchTextWatcher = new SearchTextWatcher();

    private SearchDialogListener searchDialogListener = new SearchDialogListener();

    /**
     * Kept so that showSearchDialog does not open a second dialog while one is still showing.
     */
    private CommonDialog searchDialog;

    private EditText songNameEdit;

    private EditText artistNameEdit;

    /**
     * Kept because the positive button is taken from the builder after the dialog is created, both
     * at show time and on later text changes.
     */
    private CommonDialogBuilder dialogBuilder;

    /**
     * Holds the track's original metadata, captured when the dialog opens. On the positive button,
     * and only when handleNoNetwork returns false, it starts SearchResultActivity with both the
     * edited texts (trimmed) and the original values.
     */
    class SearchDialogListener implements DialogInterface.OnClickListener {
        private String songName;
        private String artistName;
        private String albumName;
        private String searchKey;
        private String searchData;

        public void setSongName(String songName) {
            this.songName = songName;
        }

        public void setArtistName(String artistName) {
            this.artistName = artistName;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        public void setSearchKey(String searchKey) {
            this.searchKey = searchKey;
        }

        public void setSearchData(String searchData) {
            this.searchData = searchData;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // Runs for either button, so the keyboard is closed however the dialog ends.
            hideSoftInput();
            if (which == DialogInterface.BUTTON_POSITIVE && !MusicUtils.handleNoNetwork(PlaybarMenuView.this.getContext())) {
                String songText = songNameEdit.getText().toString().trim();
                String artistText = artistNameEdit.getText().toString().trim();
                Intent intent = new Intent();
                intent.setClass(PlaybarMenuView.this.getContext(), SearchResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("search_song_name", songText);
                bundle.putString("search_artist_name", artistText);
                bundle.putString("search_src_songname", songName);
                bundle.putString("search_src_artistname", artistName);
                bundle.putString("search_album_name", albumName);
                bundle.putString("search_key", searchKey);
                bundle.putString("search_data", searchData);
                intent.putExtras(bundle);
                PlaybarMenuView.this.getContext().startActivity(intent);
                ToastUtils.showToast(PlaybarMenuView.this.getContext(), R.string.media_play_search_cover_tips);
            }
        }
    }

    /**
     * The positive button is enabled only when the song field is non-empty; the artist field may
     * stay empty. It does nothing before a dialog has been created.
     */
    private void updateSearchButton() {
        if (searchDialog != null) {
            Button button = dialogBuilder.getPositiveButton();
            if (button != null) {
                String str = songNameEdit.getText().toString();
                if (TextUtils.isEmpty(str)) {
                    button.setEnabled(false);
                } else {
                    button.setEnabled(true);
                }
            }
        }
    }

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSearchButton();
        }

    }

    /**
     * When cover opening is off, a confirm dialog appears instead, and its OK turns the setting on
     * and calls performSearch again. Otherwise a new dialog is built only when none exists or the
     * old one is no longer showing, and it is prefilled from currentMusic.
     */
    public void showSearchDialog() {
        if (!(MusicApp.getSettings().isOpenCoverEnabled())) {
            String tipsText = PlaybarMenuView.this.getResources().getString(
                    R.string.media_player_open_cover);
            showOpenPlayerDialog(tipsText);
        } else if (searchDialog == null || !searchDialog.isShowing()) {
            dialogBuilder = new CommonDialogBuilder(PlaybarMenuView.this.getContext());
            View searchLayout = View.inflate(PlaybarMenuView.this.getContext(),
                    R.layout.search_dialog, (ViewGroup)findViewById(R.id.search_dialog));
            TextView songnameText = (TextView)searchLayout
                    .findViewById(R.id.search_dialog_songname_text);
            TextView songTipText = (TextView)searchLayout.findViewById(R.id.song_tip_view);
            songTipText.setVisibility(View.VISIBLE);
            songnameText.setText(PlaybarMenuView.this.getResources().getString(
                    R.string.search_dialog_songname));
            dialogBuilder.setTitle(R.string.playbar_menu_type_search);
            dialogBuilder.setView(searchLayout);
            songNameEdit = (EditText)searchLayout.findViewById(R.id.search_dialog_songname_edit);
            songNameEdit.setText(currentMusic.getTrackName());
            songNameEdit.addTextChangedListener(searchTextWatcher);
            artistNameEdit = (EditText)searchLayout.findViewById(R.id.search_dialog_artistname_edit);
            artistNameEdit.addTextChangedListener(searchTextWatcher);
            artistNameEdit.setText(currentMusic.getArtistName());
            if (searchDialogListener != null) {
                searchDialogListener.setArtistName(currentMusic.getArtistName());
                searchDialogListener.setSongName(currentMusic.getTrackName());
                searchDialogListener.setAlbumName(currentMusic.getAlbumName());
                // The search key comes from AlbumCoverManager's current item and is left unchanged
                // when that item is null.
                SongInfo songInfo = AlbumCoverManager.getInstance(mContext).buildCurrentItem();
                if (songInfo != null) {
                    searchDialogListener.setSearchKey(songInfo.getKey());
                }
                searchDialogListener.setSearchData(currentMusic.getPath());
            }
            dialogBuilder.setPositiveButton(PlaybarMenuView.this.getResources().getString(
                    R.string.dialog_ok_button_text), searchDialogListener);
            dialogBuilder.setNegativeButton(
                    PlaybarMenuView.this.getResources().getString(R.string.dialog_cancel_button_text),
                    null);
            searchDialog = dialogBuilder.create();
            searchDialog.setCanceledOnTouchOutside(false);
            searchDialog.setCancelable(true);
            searchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    hideSoftInput();
                }
            });
            searchDialog.show();
            // The button's first state is set here because the watcher reacts only to later edits,
            // and the button is looked up only after show().
            Button button = dialogBuilder.getPositiveButton();
            if (button != null) {
                if (TextUtils.isEmpty(songNameEdit.getText().toString())) {
                    button.setEnabled(false);
                } else {
                    button.setEnabled(true);
                }
            }
            // The song field is focused first, so the keyboard normally opens for it; the artist
            // branch covers the case where focus ends up there.
            songNameEdit.setFocusable(true);
            songNameEdit.requestFocus();
            if (songNameEdit.isFocused()) {
                toggleSoftInput(songNameEdit, songNameEdit.isFocused());
            } else if (artistNameEdit.isFocused()) {
                toggleSoftInput(artistNameEdit, artistNameEdit.isFocused());
            }
        }
    }

    /**
     * Posts the show or hide to a Handler with a 500 ms delay, which gives the dialog window time
     * to attach before the input method is asked to act on the field. new Handler() binds to the
     * calling thread's looper, so this must be called from a thread that has one.
     */
    private void toggleSoftInput(final EditText editText, final boolean hasFocus) {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    inputManager.showSoftInput(editText, 1);
                } else {
                    inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }, 500);
    }

    /**
     * Uses the artist field's window token, which belongs to the dialog window shared by both
     * fields, so the keyboard closes whichever field has focus. Any exception is printed and not
     * rethrown.
     */
    private void hideSoftInput() {
        try {
            if (artistNameEdit != null) {
                artistNameEdit.clearFocus();
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(artistNameEdit.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a one-off confirm dialog that is not kept in a field; only its positive button has an
     * action, confirmOpenListener, while cancel and outside touches just close it.
     */
    private void showOpenPlayerDialog(String tipsString) {
        CommonDialog playDialog = null;
        CommonDialogBuilder playBuilder;

        playBuilder = new CommonDialogBuilder(PlaybarMenuView.this.getContext());
        playBuilder.setPositiveButton(PlaybarMenuView.this.getResources().getString(
                R.string.media_player_open_sure), confirmOpenListener);
        playBuilder.setNegativeButton(
                PlaybarMenuView.this.getResources().getString(R.string.media_player_open_no), null);
        playBuilder.setTitle(R.string.playbar_menu_type_search);
        playBuilder.setMessage(tipsString);
        playDialog = playBuilder.create();

        playDialog.setCanceledOnTouchOutside(true);
        playDialog.setCancelable(true);
        playDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        playDialog.show();
    }

    /**
     * Turns on both the enable and confirmed settings before calling performSearch, so the second
     * pass through showSearchDialog skips this prompt and opens the search dialog.
     */
    private DialogInterface.OnClickListener confirmOpenListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                MusicApp.getSettings().setOpenCoverEnabled(true);
                MusicApp.getSettings().setOpenCoverConfirmed(true);
                PlaybarMenuView.this.performSearch();
            }
        }
    };

}
