/*
 * Click handler that toggles a song's favorite state on the server and mirrors it in two layouts
 * inside the row view. Without a logged-in user it only opens the login flow. Otherwise it
 * switches the layouts first and reverts them through the handler if the server call fails. On
 * success it updates FavoriteStore and sends a collecfav broadcast.
 */
package com.lenovo.music.business.online.cache;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.lenovo.music.R;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.leserver.JsonCallback.CancelCallback;
import com.lenovo.music.onlinesource.leserver.JsonCallback.StartCallback;
import com.lenovo.music.onlinesource.leserver.entity.LeServerSongEntity;
import com.lenovo.music.business.online.OAuthCallbacks;
import com.lenovo.music.business.online.OnlineAccountManager;
import com.lenovo.music.onlinesource.manager.LeServerRepository;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.UserProfileManager;

import java.util.ArrayList;

public class FavSongCollectionListener implements View.OnClickListener {
    private Context context;
    private Music2 music;
    private View view;
    private LinearLayout unselectedLayout,selectedLayout;

    /**
     * Message 0 shows the selected layout and 1 the unselected one; posting here runs the switch
     * on the looper of the thread that created the listener.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch(msg.what) {
                case 0:
                    unselectedLayout.setVisibility(View.GONE);
                    selectedLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    unselectedLayout.setVisibility(View.VISIBLE);
                    selectedLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }
    };

    public static final String TAG = FavSongCollectionListener.class.getName();
    public FavSongCollectionListener(Context mContext, Music2 curMusic, View convertView) {
        this.context = mContext;
        this.music = curMusic;
        this.view = convertView;
    }

    @Override
    public void onClick(View v) {
        // A missing context, music, song id or row view makes the click a no-op.
        if (context == null || music == null || TextUtils.isEmpty(music.songId) || view == null) {
            return;
        }

        // When refreshUser reports no user, the click only starts login; the callback just logs,
        // so the user must tap again after signing in.
        if (!UserProfileManager.getInstance().refreshUser(context)) {
            OnlineAccountManager.getInstance().login(context, null, new OAuthCallbacks.LoginCallback() {
                @Override
                public void onLoginResult(boolean isSuccess, String userName) {
                    LogHelper.info("", "isSuccess = " + isSuccess + "userName = " + userName);
                }
            });
        } else {
            // Layouts are looked up once and cached; menu7 holds the not-favorited state and menu9
            // the favorited one.
            if (unselectedLayout == null) {
                unselectedLayout = (LinearLayout) view.findViewById(R.id.menu7);
            }
            if (selectedLayout == null) {
                selectedLayout = (LinearLayout) view.findViewById(R.id.menu9);
            }
            LogHelper.info(TAG, "layoutUnselected " + unselectedLayout + "layoutSelected:" + selectedLayout);
            ArrayList<LeServerSongEntity> songslist = new ArrayList<LeServerSongEntity>();
            LeServerSongEntity songEntity = toSongEntity(music);
            songslist.add(songEntity);

            // The visible layout decides the action: an unselected layout on screen means add, and
            // anything else, including a layout that was not found, means remove.
            if (unselectedLayout != null && unselectedLayout.isShown()) {
                LogHelper.info(TAG, "layoutUnselected show:" + unselectedLayout.isShown());
                // The layouts switch to selected before the upload; onFailure switches them back.
                handler.sendEmptyMessage(0);
                LeServerRepository.getInstance(context).uploadSongs(context, songslist, new CancelCallback() {

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        LogHelper.verbose(FavSongCollectionListener.TAG, "onerror -----1-------");
                        handler.sendEmptyMessage(1);

                    }

                    // onCancel is the callback this code treats as a finished upload, so the local
                    // favorite is recorded only here.
                    @Override
                    public void onCancel() {
                        LogHelper.verbose(FavSongCollectionListener.TAG, "onfinish --1--");
                        FavoriteStore.addFavSong(context, music.songId);
                        context.sendBroadcast(new Intent("com.lenovo.music.collecfav"));
                    }

                });
            } else {
                // The layouts switch to unselected before the removal; a failed removal restores
                // the selected one.
                handler.sendEmptyMessage(1);
                LeServerRepository.getInstance(context).removeSongIds(context, new StartCallback() {

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        LogHelper.verbose(FavSongCollectionListener.TAG, "onerror -------2-----");
                        handler.sendEmptyMessage(0);
                    }

                    // The removal is committed locally here: the favorite flag is dropped, the
                    // offline record for the song is deleted with "-1", and a collecfav broadcast
                    // is sent.
                    @Override
                    public void onStart() {
                        FavoriteStore.removeFavSong(context, music.songId);
                        LogHelper.verbose(FavSongCollectionListener.TAG, "onfinishu ----2--------");
                        OfflineMusicDao.deleteOfflineMusic(context, music.songId , "-1");
                        context.sendBroadcast(new Intent("com.lenovo.music.collecfav"));
                    }


                },new String[] {music.songId});
            }

        }
    }

    /**
     * Builds the single upload entity: bit rate defaults to "128" when extraInfo is null, the
     * picture url defaults to an empty string, and the song id fills both id setters.
     */
    private LeServerSongEntity toSongEntity(Music2 curMusic) {
        LeServerSongEntity songEntity = new LeServerSongEntity();
        songEntity.setId(curMusic.songId);
        songEntity.setTitle(curMusic.title);
        songEntity.setArtist(curMusic.artist);
        songEntity.setBitRate(curMusic.extraInfo == null ? "128" : curMusic.extraInfo);
        songEntity.setAlbum(curMusic.albumTitle);
        songEntity.setPicUrl(curMusic.picBig == null ? "" : curMusic.picBig);
        songEntity.setBaiduId(curMusic.songId);
        return songEntity;
    }

}
