/*
 * Static helpers that turn Music2 and PlaylistDetail models into LeServer entities and keep the
 * local favorite and cache stores in step with them. bindClickListener downloads the Music2 held
 * in a clicked view's tag. collectPlaylist needs a refreshed user; it converts the songs through
 * toServerSongs and toServerSong, uploads the playlist, and in the callback records it in
 * FavoriteStore and broadcasts a success intent. cancelCollectPlaylist does the reverse and sends
 * a cancel intent. showPlaylistMenu shows a popup whose PlaylistMenuListener sends COLLECT to
 * cancelCollectPlaylist and CACHE to SongCacheManager. groupLabels buckets category entities by
 * their category string.
 */
package com.lenovo.music.activity.phone;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.lenovo.music.R;
import com.lenovo.music.business.online.OAuthCallbacks;
import com.lenovo.music.business.online.OnlineAccountManager;
import com.lenovo.music.business.online.cache.FavoriteStore;
import com.lenovo.music.business.online.cache.SongCacheManager;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.onlinesource.leserver.JsonCallback;
import com.lenovo.music.onlinesource.leserver.entity.LeServerCategoryEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerPlaylistEntity;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongEntity;
import com.lenovo.music.onlinesource.manager.LeServerRepository;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.PlaylistDetail;
import com.lenovo.music.plugin.dtlv.DragTapItemView;
import com.lenovo.music.plugin.dtlv.DragTapTouchListener;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.UserProfileManager;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineMusicUtils {


    /*
     * Convert music to serverSong
     * @param curMusic 
     * @return LeServerSongEntity
     */
    private static LeServerSongEntity toServerSong(Music2 curMusic) {

        // curMusic must not be null; its fields are copied as they are, except bitrate and picture
        // url, which get defaults.
        LeServerSongEntity songEntity = new LeServerSongEntity();
        songEntity.setId(curMusic.songId);
        songEntity.setTitle(curMusic.title);
        songEntity.setArtist(curMusic.artist);
        // Bitrate falls back to 128 when the list is null or empty; otherwise the first entry is
        // used, so a list of 320 and 128 gives 320.
        songEntity.setBitRate(curMusic.bitrates == null || curMusic.bitrates.isEmpty() ? "128" : curMusic.bitrates.get(0));
        songEntity.setAlbum(curMusic.albumTitle);
        songEntity.setPicUrl(curMusic.picSmall == null ? "" : curMusic.picSmall);
        // The same songId fills both the id and the Baidu id.
        songEntity.setBaiduId(curMusic.songId);
        return songEntity;
    }

    public static void bindClickListener(final Context context, View view, final View parentView) {
        // Without a context or a view no listener is attached, and the view is left as it was.
        if (context == null || view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The song comes from the clicked view's tag, so the caller must set a Music2 tag
                // first; an untagged view does nothing.
                if (view != null && view.getTag() != null) {
                    // When the row is a DragTapItemView, its open actions are closed before any
                    // download starts.
                    if (parentView instanceof DragTapItemView) {
                        ((DragTapItemView) parentView).onCloseClicked();
                    }
                    Music2 curMusic = (Music2) view.getTag();
                    // A song with an empty songId is not downloaded, but the row is still closed.
                    if (curMusic != null && !TextUtils.isEmpty(curMusic.songId)) {
                        DownloadProxy.getInstance().downloadMusic(context, curMusic);
                    }

                }

            }
        });
    }

    public static void collectPlaylist(final Context context, final PlaylistDetail playlistMusicList, List<Music2> musicList) {
        // If the user cannot be refreshed, a login starts and the method returns without
        // collecting; the login callback only logs, so collecting must be called again after
        // signing in.
        if (!UserProfileManager.getInstance().refreshUser(context)) {
            OnlineAccountManager.getInstance().login(context, null, new OAuthCallbacks.LoginCallback() {

                @Override
                public void onLoginResult(boolean isSuccess, String userName) {
                    LogHelper.info("", "isSuccess = " + isSuccess + "userName = " + userName);

                }

            });
            return;
        }

        ArrayList<LeServerSongEntity> songs = toServerSongs(musicList);
        //add playlistEntry
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // java.sql.Date extends java.util.Date, so SimpleDateFormat formats its full time value as
        // local yyyy-MM-dd HH:mm:ss.
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);

        LeServerPlaylistEntity playlistEntity = new LeServerPlaylistEntity(playlistMusicList.getListId(),
                playlistMusicList.getTitle(), playlistMusicList.getPic300(), time,
                playlistMusicList.getTag(), playlistMusicList.getDesc(), "0", songs);
        // The onCancel handler is where this code records the playlist as collected, as its log
        // text says; onFailure only logs, so FavoriteStore and the broadcast are untouched on
        // error.
        LeServerRepository.getInstance(context).uploadPlaylist(context, playlistEntity, new JsonCallback.CancelCallback() {

            @Override
            public void onCancel() {
                Log.v("LeOnlineMusicUtils", "collectPlaylistToLeServer success :" + playlistMusicList.getListId());
                FavoriteStore.collectPlayList(context, playlistMusicList.getListId());
                // Receivers learn which playlist changed from the playlistId extra.
                Intent intent = new Intent("com.lenovo.music.collecfavlist.success");
                intent.putExtra("playlistId", playlistMusicList.getListId());
                context.sendBroadcast(intent);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Log.v("LeOnlineMusicUtils", "collectPlaylistToLeServer error:" + errorCode + " " + errorMsg + "  " + playlistMusicList.getListId());
            }

        });
    }

    public static void cancelCollectPlaylist(final Context context, final String playListId) {
        // The local favorite is removed and the cancel broadcast sent in onStart, when the request
        // begins, not after the server answers; onFailure is empty, so nothing is restored on
        // failure.
        LeServerRepository.getInstance(context).removeSongIds(context, new JsonCallback.StartCallback() {

            @Override
            public void onFailure(String errorCode, String errorMsg) {

            }

            @Override
            public void onStart() {
                FavoriteStore.uncollectPlayList(context, playListId);
                Intent intent = new Intent("com.lenovo.music.collecfavlist.cancel");
                intent.putExtra("playlistId", playListId);
                context.sendBroadcast(intent);
            }
        }, playListId);
    }

    /*
     * Convert Music list to serverSong list 
     * @param musicList
     * @return List<LeServerSongEntity>
     */
    private static ArrayList<LeServerSongEntity> toServerSongs(List<Music2> musicList) {
        ArrayList<LeServerSongEntity> songs;
        // A null list gives null rather than an empty list; otherwise each song maps to one entity
        // in the same order, and no element may be null.
        if (musicList == null) {
            songs = null;
        } else {
            songs = new ArrayList<LeServerSongEntity>();
            for (int i = 0; i < musicList.size(); i++) {
                Music2 curMusic = musicList.get(i);
                LeServerSongEntity songEntity = toServerSong(curMusic);
                songs.add(songEntity);
            }

        }
        return songs;
    }

    /*
     * Group labels by category
     * @param labels List<LeServerCategoryEntity>
     * @return labels list
     */
    public static List<List<LeServerCategoryEntity>> groupLabels(List<LeServerCategoryEntity> labels) {
        // Each group keeps its labels in input order, but the groups come out in HashMap order,
        // not in order of first appearance: categories A, B, A give two groups, [A, A] and [B], in
        // either order. A null category forms its own group.
        Map<String, List<LeServerCategoryEntity>> labelGroups = new HashMap<String, List<LeServerCategoryEntity>>();
        List<List<LeServerCategoryEntity>> resLabelGroups = new ArrayList<List<LeServerCategoryEntity>>();
        // Null input gives an empty list, never null.
        if (labels != null) {
            for (LeServerCategoryEntity label : labels) {
                String keyStr = label.getCategory();
                List<LeServerCategoryEntity> itemLabels = null;
                if (labelGroups.containsKey(keyStr)) {
                    itemLabels = labelGroups.get(keyStr);
                } else {
                    itemLabels = new ArrayList<LeServerCategoryEntity>();
                }
                itemLabels.add(label);
                // The put is needed only for a new category; for an existing one it stores the
                // same list again.
                labelGroups.put(keyStr, itemLabels);
            }

            for (List<LeServerCategoryEntity> labelGroup : labelGroups.values()) {
                resLabelGroups.add(labelGroup);
            }
        }
        return resLabelGroups;
    }

    public static void showPlaylistMenu(final Context context, List<MusicUtils.MenuItem2> data, View mDropDownView, View actionBar, LeServerPlaylistEntity playListEntity) {
        // The listener keeps the playlist entity so that menu actions apply to it.
        MusicUtils.MenuItemListener listener = new PlaylistMenuListener(playListEntity);
        PopupWindow popupWindow = MusicUtils.showMenuPopup(context, listener, data, null, mDropDownView);
        int popMargin = (int) context.getResources().getDimension(R.dimen.pop_margin);
        try {
            // The popup's top right is placed at x equal to the right-margin dimension minus
            // pop_margin. Its y is the drop-down view's screen top plus its measured height minus
            // pop_margin: a view at 100 px that is 96 px tall, with an 8 px margin, gives 188.
            int actionBarHeight = mDropDownView.getMeasuredHeight();
            int[] actionBarLoc = new int[2];
            mDropDownView.getLocationOnScreen(actionBarLoc);
            popupWindow.showAtLocation(mDropDownView, Gravity.TOP | Gravity.RIGHT,
                    (int) context.getResources().getDimension(R.dimen.local_allsong_pop_magin_right)
                            - popMargin,
                    actionBarLoc[1] + actionBarHeight - popMargin);
        } catch (Exception ex) {
            // Any failure while positioning or showing the popup is only printed.
            ex.printStackTrace();
        }
    }

    private static class PlaylistMenuListener implements MusicUtils.MenuItemListener {
        private LeServerPlaylistEntity playlistEntry;

        public PlaylistMenuListener(LeServerPlaylistEntity playListEntity) {
            playlistEntry = playListEntity;
        }

        @Override
        public void onMenuItemClick(MusicUtils.MenuItem2 menu, final Context context, DragTapTouchListener dragTapTouchListener) {
            switch (menu) {
                case COLLECT:
                    // On this menu, COLLECT removes the playlist from the collection.
                    OnlineMusicUtils.cancelCollectPlaylist(context, playlistEntry.getId());
                    break;
                case CACHE:
                    // Downloads are cancelled before the playlist's cache is cleared.
                    SongCacheManager.cancelDownload(context);
                    SongCacheManager.clearPlaylistCache(context, playlistEntry);
                    break;
                // Any other menu item does nothing.
                default:
                    break;
            }

        }
    }
}
