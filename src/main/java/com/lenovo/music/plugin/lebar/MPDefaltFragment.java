/*
 * Default now-playing page that shows the artist and album names over a cover drawable and turns
 * taps into lock on or lock off requests. onCreate registers two broadcast receivers and a
 * playback listener, and onDestroy removes them. Playback events show or hide the playbar menu and
 * the panel's circle indicator. contentPanel is set only through newInstance.
 */
package com.lenovo.music.plugin.lebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.MediaPlayerFragment;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.QueueManager;
import com.lenovo.music.plugin.lebar.base.PlayStateCallback;
import com.lenovo.music.utils.MusicUtils;

public class MPDefaltFragment extends MediaPlayerFragment {
    protected static final String TAG = MPDefaltFragment.class.getSimpleName();
    private View rootView;
    /**
     * Null unless the fragment came from newInstance, in which case setIndicatorVisible does
     * nothing.
     */
    ContentPanel contentPanel;
    PlaybarMenuView playbarMenu;
    View coverPane;
    View textPane;
    private TextView songNameView;
    private TextView artistNameView;
    private DefaultCoverDrawable coverDrawable;

    public static MPDefaltFragment newInstance(ContentPanel contentPanel, int position) {
        MPDefaltFragment gf = new MPDefaltFragment();
        gf.contentPanel = contentPanel;
        return gf;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter metaChangeFilter = new IntentFilter();
        metaChangeFilter.addAction("com.lenovo.music.metachanged_action");
        metaChangeFilter.addAction("com.lenovo.music.getrealmusic_action");
        getActivity().registerReceiver(metaChangedReceiver, metaChangeFilter);

        IntentFilter coverUdateFilter = new IntentFilter();
        coverUdateFilter.addAction("ACTION_UPDATE_NOWPLAYING_THUMNAIL");
        getActivity().registerReceiver(coverUpdateReceiver, coverUdateFilter);
        PlaybackEventHub.addLockListener(eventListener);
        PlaybackEventHub.addStatusListener(eventListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(metaChangedReceiver);
        getActivity().unregisterReceiver(coverUpdateReceiver);
        PlaybackEventHub.removeLockListener(eventListener);
        PlaybackEventHub.removeStatusListener(eventListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both the cover and the name area use coverClickListener, and the texts and cover are
        // reset as soon as the views exist.
        rootView = inflater.inflate(R.layout.media_player_defalt_fragment, container, false);
        coverPane = rootView.findViewById(R.id.cover_content_pane_drawable);
        textPane = rootView.findViewById(R.id.cover_content_pane_text);
        songNameView = (TextView) rootView.findViewById(R.id.c_songname);
        artistNameView = (TextView) rootView.findViewById(R.id.c_artistname);
        coverDrawable = (DefaultCoverDrawable) rootView.findViewById(R.id.c_cover);
        playbarMenu = (PlaybarMenuView) rootView.findViewById(R.id.cover_menu_pane);
        coverDrawable.setOnClickListener(coverClickListener);
        rootView.findViewById(R.id.c_name_parent).setOnClickListener(coverClickListener);
        updateTexts();
        resetCover();
        return rootView;
    }

    /**
     * Returns null until onCreateView has found the menu view.
     */
    public View.OnClickListener getSearchListener() {
        return playbarMenu == null ? null : playbarMenu.getSearchListener();

    }

    /**
     * Does nothing with an empty queue; otherwise it requests the opposite of the current lock
     * state.
     */
    View.OnClickListener coverClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (MusicProxy.getQueueSize() > 0) {
                if (PlaybackEventHub.isLocked()) {
                    LebarEventRequester.requestLockOff(PlaybackEventHub.getLockDispatcher());
                } else {
                    LebarEventRequester.requestLockOn(PlaybackEventHub.getLockDispatcher());
                }
            }
        }
    };

    private void resetCover() {
        if (coverDrawable != null) {
            coverDrawable.setDefaultDrawable();
        }
    }

    private void showCover() {
        if (coverDrawable != null) {
            coverDrawable.clearPath();
        }
    }

    /**
     * songNameView shows the getKnownArtistName() value and artistNameView the getAlbumName() value.
     * Each falls back to the unknown-name string.
     */
    private void updateTexts() {
        if (MusicUtils.isUnknownName(MusicProxy.getKnownArtistName())) {
            songNameView.setText(R.string.unknown_artist_name);
        } else {
            songNameView.setText(MusicProxy.getKnownArtistName());
        }
        if (MusicUtils.isUnknownName(MusicProxy.getAlbumName())) {
            artistNameView.setText(R.string.unknown_album_name);
        } else {
            artistNameView.setText(MusicProxy.getAlbumName());
        }
    }

    /**
     * Runs for both registered actions. An empty queue releases any lock before the texts refresh.
     * The cover resets only when QueueManager reports no entries.
     */
    private BroadcastReceiver metaChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MusicProxy.getQueueSize() <= 0) {
                if (PlaybackEventHub.isLocked()) {
                    LebarEventRequester.requestLockOff(PlaybackEventHub.getLockDispatcher());
                }
            }
            updateTexts();
            if (QueueManager.getInstance(context).getSize() <= 0) {
                resetCover();
            }
        }
    };

    /**
     * A from_search extra of true clears the drawable's path, and resetCover then runs in every
     * case.
     */
    private BroadcastReceiver coverUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean formSearch = intent.getBooleanExtra("from_search", false);
                if (formSearch) {
                    showCover();
                }
            }
            resetCover();
        }
    };

    /**
     * On start, the root is clickable only while the queue has entries, and event 22 shows the
     * menu and hides the indicator. On end, events 23, 2 and 6 hide the menu and show the
     * indicator, and events 2 and 6 also scroll both panes back to the origin. The end of 22
     * changes nothing.
     */
    PlayStateCallback eventListener = new PlayStateCallback() {

        @Override
        public void notifyStart(String eventid) {
            if (MusicProxy.getQueueSize() <= 0) {
                rootView.setOnClickListener(null);
            } else {
                rootView.setOnClickListener(coverClickListener);
            }
            if ("22".equals(eventid)) {
                playbarMenu.setVisibility(View.VISIBLE);
                setIndicatorVisible(false);
            }

        }

        @Override
        public void notifyEnd(String eventid) {
            if ("22".equals(eventid)) {

            } else if ("23".equals(eventid) || "2".equals(eventid)
                    || "6".equals(eventid)) {
                playbarMenu.setVisibility(View.INVISIBLE);
                setIndicatorVisible(true);
                if ("2".equals(eventid) || "6".equals(eventid)) {
                    coverPane.scrollTo(0, 0);
                    textPane.scrollTo(0, 0);
                    rootView.postInvalidate();
                }
            }
        }

        @Override
        public void notifyCancel(String arg0) {
        }
    };

    /**
     * Has an effect only when a content panel was supplied.
     */
    public void setIndicatorVisible(boolean isvisible) {
        if (contentPanel != null) {
            contentPanel.setCircleIndicatorVisible(isvisible);
        }
    }
}
