package com.lenovo.music.business.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.music.R;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.analytics.ReaperAnalytics;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.DownloadUtils;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.UserProfileManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Proxy of DownloadService
 *
 */
public class DownloadProxy {
    /** If doesn't download hd song, which default bit rate should be used. */
    private String defaultBitRate = "128";

    /** Single instance */
    private static DownloadProxy instance = null;

    /** Reference to DownloadService. */
    private DownloadService service = null;

    /**
     * Constructor
     */
    private DownloadProxy() {
    }

    /**
     * Gets single instance of DownloadProxy.
     *
     * @return single instance of DownloadProxy.
     */
    public static DownloadProxy getInstance() {
        // The instance is created on first use. After release(), the next call builds a fresh
        // proxy with no service attached.
        if (instance == null) {
            instance = new DownloadProxy();
        }
        return instance;
    }

    /**
     * Releases resources and stops the DownloadService.
     */
    public static void release() {
        // The service is stopped and the singleton dropped only when a service is attached.
        // Without one, the existing instance is kept.
        if (instance != null && instance.service != null) {
            instance.service.stopSelf();
            instance.service = null;
            instance = null;
        }
    }

    /**
     * Sets DownloadService.
     *
     * @param service
     *            The service.
     */
    public void setService(DownloadService service) {
        // Until a service is set, the query methods below report false or 0 instead of failing.
        this.service = service;
    }

    /**
     * Checks whether the music is downloaded or not.
     *
     * @param song
     *            The music.
     * @return Returns true, if the music is downloaded. Otherwise returns
     *         false.
     */
    public boolean isDownloaded(Music2 song) {
        // A null song or an empty songId returns false. A non-numeric songId makes Long.parseLong
        // throw NumberFormatException.
        return song != null && !TextUtils.isEmpty(song.songId) ? isDownloaded(Long.parseLong(song.songId)) : false;
    }

    /**
     * Checks whether the music specified by songId is downloaded or not.
     *
     * @param songId
     *            Specifies the music.
     * @return Returns true, if the music is downloaded. Otherwise returns
     *         false.
     */
    public boolean isDownloaded(long songId) {
        return service == null ? false : service.isDownloaded(songId);
    }

    /**
     * Checks whether the song is queued.
     *
     * @param song
     *            The song.
     * @return Returns true, if the song is queued. Otherwise returns false.
     */
    public boolean isDownloading(Music2 song) {
        boolean result = false;
        // The service check comes first, so no id is parsed when the answer would be false anyway.
        // A non-numeric id still throws NumberFormatException.
        if (service != null && song != null && !TextUtils.isEmpty(song.songId)) {
            long songId = Long.parseLong(song.songId);
            result = isDownloading(songId);
        }

        return result;
    }

    /**
     * Checks whether the song specified by songId is queued.
     *
     * @param songId
     *            Specifies the song.
     * @return Returns true, if the song is queued. Otherwise returns false.
     */
    public boolean isDownloading(long songId) {
        return service == null ? false : service.isPending(songId);
    }

    /**
     * Check whether the song is able to be downloaded. This takes digits into
     * account:<br>
     * 1. Network must be available now.
     * <p>
     * 2. And then songId must be a valid value.
     * <p>
     * 3. Song must be not downloaded.
     * <p>
     * 4. Song must be not downloading.
     *
     * @param context
     *            The context.
     * @param songId
     *            Speicfies the song.
     * @return Returns true, if the song is able to be downloaded.
     */
    public boolean canDownload(Context context, long songId) {
        // The checks run left to right: network first, and the service is consulted only for
        // positive ids. Example: songId 0 returns false without any service lookup.
        return MusicUtils.isNetworkAvailable(context) && songId > 0 && !isDownloaded(songId) && !isDownloading(songId);
    }

    /**
     * Gets the download count now.
     *
     * @return The download count.
     */
    public int getDownloadingCount() {
        return service == null ? 0 : service.getDownloadCount();
    }

    /**
     * Gets the download path.
     *
     * @param context
     *            The context.
     * @return The download path.
     */
    public String getDownloadDir(Context context) {
        return DownloadUtils.getDownloadPath(context);
    }

    /**
     * Sets the download path.
     *
     * @param context
     *            The context.
     * @param dirPath
     *            The download path.
     */
    public void setDownloadDir(Context context, String dirPath) {
        DownloadUtils.setDownloadPath(context, dirPath);
    }

    /**
     * Checks the environment, including network and sdcard.
     *
     * @param context
     *            The context.
     * @return Returns true, if the environment is ok.
     */
    public boolean checkEnvironment(Context context) {
        // -1 means no error. The network is checked before the sdcard, so at most one toast is
        // shown, and it names the network when both are unavailable.
        int errStrResId = -1;
        boolean ret = true;
        if (!MusicUtils.isNetworkAvailable(context)) {
            errStrResId = R.string.download_error_network_unavailable;
            ret = false;
        } else if (!MusicUtils.isSdCardMounted()) {
            errStrResId = R.string.download_error_sdcard_unavailable;
            ret = false;
        }

        // With a null context the result is still returned, just without a toast.
        if (errStrResId != -1 && context != null) {
            ToastUtils.showToast(context, errStrResId);
        }

        return ret;
    }

    /**
     * Checks whether the song is able to be downloaded.<br>
     * This takes digits into account:<br>
     * 1. SongId must be a valid value.<br>
     * 2. And then whether the song is downloaded.<br>
     * 3. Finally whether the song is downloading.<br>
     *
     * @param context
     *            The context.
     * @param songId
     *            Speicfies the song.
     * @param musicName
     *            The music name.
     * @return Returns true, if the specified song is able to be downloaded.
     */
    public boolean canDownloadSong(Context context, long songId, String musicName) {
        int errStrResId = -1;
        boolean ret = true;
        // Non-positive ids are rejected silently. The downloaded and downloading cases each show a
        // message naming musicName when a context is given.
        if (songId <= 0) {
            ret = false;
        } else if (isDownloaded(songId)) {
            if (context != null) {
                ToastUtils.showMessage(context,
                        context.getString(R.string.online_download_tip_downloaded, musicName));
            }

            ret = false;
        } else if (isDownloading(songId)) {
            if (context != null) {
                ToastUtils.showMessage(context,
                        context.getString(R.string.online_download_tip_downloading, musicName));
            }
            ret = false;
        }

        if (errStrResId != -1 && context != null) {
            ToastUtils.showToast(context, errStrResId);
        }

        return ret;
    }

    /**
     * Each download request must be checked if it has available condition to
     * start downloading.<br>
     * 1. A valid songId and then the music is not downloaded, is not
     * downloading.<br>
     * 2. Network is available.<br>
     * 3. No sdcard, can't download.<br>
     *
     * @param context
     *            The context.
     * @param songId
     *            The music id.
     * @param musicName
     *            The music name.
     * @param showTip
     *            Whether to show an error tip.
     * @return Returns true, if all check items pass.
     */
    public boolean checkDownload(Context context, long songId, String musicName, boolean showTip) {
        int errStrResId = -1;
        boolean ret = true;
        // Song state is checked before the environment, so a song that is already downloaded or
        // downloading reports that instead of a network or sdcard error. The toasts from both
        // checks appear whatever showTip is.
        if (!canDownloadSong(context, songId, musicName)) {
            ret = false;
        } else if (!checkEnvironment(context)) {
            ret = false;
        }

        if (errStrResId != -1 && context != null && showTip) {
            ToastUtils.showToast(context, errStrResId);
        }

        return ret;
    }

    /**
     * Starts song downloading.<br>
     * 
     * @param context The context.<br>
     * @param musicId The music id.<br>
     * @param isHD Whether is hd.<br>
     * @param title Music name.<br>
     * @param artist Music artist.<br>
     * @param bitRate The bit rate, may be null.<br>
     * @param showTip Whether show the tip that "XX is added to download
     *            queue.".
     */
    public void downloadSong(Context context, long musicId, boolean isHD, String title, String artist,
            String bitRate, boolean showTip) {
        DownloadUtils.log("DownloadProxy", "downloadSong: musicId=" + musicId
                + ", isHD=" + isHD + ", title=" + title
                + ", artist=" + artist + ", bitRate=" + bitRate);

        // Check.
        if (context != null) {
            // With a null context nothing is checked, started or tracked.
            boolean canDownload = checkDownload(context, musicId, title, showTip);
            if (canDownload) {
                if (showTip) {
                    ToastUtils.showMessage(context,
                            context.getString(R.string.online_download_tip_download, title));
                }

                // start download service.
                Intent intent = new Intent(context, DownloadService.class);
                // The action string and the extra keys below form the request format for
                // DownloadService. Both sides must use the same literals.
                intent.setAction("com.lenovo.music.Downloadservice.download");

                intent.putExtra("music_id", musicId);
                intent.putExtra("is_hd", isHD);
                intent.putExtra("title", title);
                intent.putExtra("artist", artist);
                // When bitRate is null, "bit_rate" is left out entirely, so the service sees a
                // missing extra rather than a null value.
                if (bitRate != null) {
                    intent.putExtra("bit_rate", bitRate);
                }

                // Tracking happens only for requests that passed checkDownload, and only after the
                // service start has been requested.
                context.startService(intent);

                // track.
                ReaperAnalytics.trackDownload(context, musicId, title);
            }
        }
    }

    /**
     * Downloads the song. The download itself is done by the download service.
     *
     * @param context
     *            The context.
     * @param item
     *            The music.
     */
    public void downloadMusic(Context context, Music2 item) {
        // chooseBitRateAndDownload parses songId with Integer.parseInt, so a non-numeric id, or
        // one beyond int range, lands here as an invalid song. Example: "3000000000" fits a long
        // but not an int.
        try {
            chooseBitRateAndDownload(context, item);
        } catch (NumberFormatException e) {
            ToastUtils.showToast(context, R.string.error_invalid_song);
        }
    }

    /**
     * Downloads all songs of the music list.
     *
     * @param context
     *            The context.
     * @param musicList
     *            The music list.
     */
    public void downloadAll(Context context, List<Music2> musicList) {
        if (context != null && musicList != null) {
            // The environment is checked once for the whole list. Each song then goes through
            // downloadSong, which checks again and skips songs that are already downloaded or
            // downloading.
            if (checkEnvironment(context)) {
                for (int i = 0; i < musicList.size(); i++) {
                    Music2 curMusic = musicList.get(i);

                    // Null entries and entries without a songId are skipped.
                    if (curMusic != null && !TextUtils.isEmpty(curMusic.songId)) {
                        long mId;
                        try {
                            mId = TextUtils.isEmpty(curMusic.songId) ? -1 : Integer.parseInt(curMusic.songId);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        boolean mIsHD = MusicUtils.hasHdRate(curMusic);
                        String mTitle = curMusic.title;
                        String mArtist = curMusic.artist;
                            
                        ArrayList<String> rates = curMusic.bitrates;
                        String mDownRate = "128";
                        // The rate defaults to "128". "192" is chosen only when refreshUser
                        // returns true and the song lists "192" among its bitrates. refreshUser is
                        // called once for every song in the list.
                        if (rates != null && UserProfileManager.getInstance().refreshUser(context)
                                &&  rates.contains("192")) {
                        	mDownRate = "192";
                        }
                        DownloadUtils.log("DownloadProxy", "mTitle ='" + mTitle + "'  mDownRate =" + mDownRate);
                        // showTip is false, so there is no per-song "added" toast. The summary
                        // toast after the loop is shown however many songs were actually queued.
                        downloadSong(context, mId, mIsHD, mTitle,
                        		mArtist, mDownRate, false);
                    }
                }
                // send a toast message.
                ToastUtils.showToast(context, R.string.download_all_music);
            }
        }
    }

    /**
     * Uses the current user type's download policy to determine which bit rate
     * will be chose to download.
     *
     * @param context
     *            The context.
     * @param section
     *            The section.
     */
    private void chooseBitRateAndDownload(Context context, Music2 section) {
        if (context != null && section != null) {
            // An empty songId becomes -1, which canDownloadSong then rejects without a message.
            long mId = TextUtils.isEmpty(section.songId) ? -1 : Integer.parseInt(section.songId);
            boolean mIsHD = MusicUtils.hasHdRate(section);
            String mTitle = section.title;
            String mArtist = section.artist;
              
            // 先用个默认的值
            ArrayList<String> rates;
            rates = section.bitrates;
            String mDownRate = "128";
            // A null or empty bitrate list keeps "128" without consulting the user profile.
            if (rates != null) {
                if(!rates.isEmpty()){
                	// 登陆状态
                	if (UserProfileManager.getInstance().refreshUser(context)
                    	&&  rates.contains("192")) {
                		mDownRate = "192";
                	} 
                }
            }
            
            DownloadUtils.log("DownloadProxy", "chooseBitRateAndDownloadSong: musicId=" + mId
                    + ", mTitle='" + mTitle + "', mArtist=" + mArtist
                    + ", mDownRate =" + mDownRate);
            // showTip is true here, so a single download shows its "added to download queue"
            // toast, unlike downloadAll.
            downloadSong(context, mId,
                    mIsHD, mTitle, mArtist, mDownRate, true);
        }
    }
}
