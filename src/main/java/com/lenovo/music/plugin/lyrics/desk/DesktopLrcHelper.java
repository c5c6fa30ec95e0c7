/*
 * Loads lyric text from disk, guesses its character encoding, parses it through an LrcParser into
 * rows, and keeps per-path timing offsets, falling back to an offset taken from the most recently
 * parsed lyric. loadLrc first tries a .lrc file beside the song and otherwise calls
 * loadLrcForTrack, which asks LyricFiles for a path built from the current track's metadata. Both
 * reset and then set the shared defaultLrcTime, which getLrcTime returns for paths with no saved
 * offset. The helper also posts an ongoing lock notification, stores values in the DesktopLrc
 * preferences, and runs a tip popup whose show and hide steps are posted to the MusicUtils handler
 * and which hides itself two seconds after the last showTip.
 */
package com.lenovo.music.plugin.lyrics.desk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.manager.RadioServiceHolder;
import com.lenovo.music.plugin.lyrics.BomDetector;
import com.lenovo.music.plugin.lyrics.LrcParser;
import com.lenovo.music.plugin.lyrics.LrcRow;
import com.lenovo.music.utils.LyricFiles;
import com.lenovo.music.utils.MusicUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

public final class DesktopLrcHelper {

    private static boolean lrcLocked = false;
    /**
     * Rows from the last load; loadLrc sets this to null first, so a load that throws before
     * parsing returns null rather than the previous song's rows.
     */
    private static volatile List<LrcRow> lrcRows = null;

    private static PopupWindow tipPopup;
    private static TextView tipText;
    private static View tipView;
    /**
     * Context the current popup was built for; showTip rebuilds the popup whenever a different
     * context asks.
     */
    private static Context tipContext;
    private static final int MSG_HIDE_TIP = 0x101;
    /**
     * Runs on the MusicUtils handler's looper; any message it receives, including MSG_HIDE_TIP,
     * calls hideTip, which posts the dismiss to that handler.
     */
    private static Handler handler = new Handler(MusicUtils.getHandler().getLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            hideTip();
        };
    };
    //用于记录歌词偏移量，键值为当前歌词文件的路径
    private static Map<String,Integer> lrcTimes = new HashMap<String,Integer>();

    //从当前歌词中获取的默认歌词偏差值
    private static int defaultLrcTime = 0;

    /**
     * Also used as the PendingIntent request code, and posting again with this id replaces the
     * shown notification instead of adding a second one.
     */
    public static final int LOCK_LRC_NOTIFICATION_ID = 1212;
    //判断歌词是否被锁住
    public static boolean isLrcLocked() {
        return lrcLocked;
    }
    //设置歌词是否锁住
    public static void setLrcLocked(boolean isLockLrc) {
        lrcLocked = isLockLrc;
    }


    /**
     * 显示锁定提示Notification
     */
    public static void showLockNotification(Context mContext) {
        NotificationManager openLrcNotiManager =(NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        // Ongoing plus no-clear keeps the notification from being swiped away; only
        // cancelLockNotification removes it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.icon = R.drawable.ic_lock;
        RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.desktop_notify_locklrc);
        notification.contentView = remoteView;
        // Tapping the notification sends the "com.music.openlrc" broadcast.
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext,
                LOCK_LRC_NOTIFICATION_ID, new Intent("com.music.openlrc"), PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = contentIntent;
        openLrcNotiManager.notify(LOCK_LRC_NOTIFICATION_ID, notification);
    }


    /**
     * 取消锁定提示Notification
     */
    public static void cancelLockNotification(Context mContext) {
        NotificationManager openLrcNotiManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        openLrcNotiManager.cancel(LOCK_LRC_NOTIFICATION_ID);
    }


    /**
     * 保存int值
     */
    public static void saveInt(Context context, String key, int val){
        if (context != null) {
            // Mode 0 is private mode; commit writes synchronously. A null context makes this a
            // silent no-op.
            SharedPreferences mPrefs = context.getSharedPreferences("DesktopLrc", 0);
            if (mPrefs != null) {
                SharedPreferences.Editor ed = mPrefs.edit();
                ed.putInt(key, val);
                ed.commit();
            }
        }
    }


    /**
     * 获得int值
     */
    public static int getInt(Context context, String key, int defaultVal){
        // A null context or a missing key both return defaultVal unchanged.
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences("DesktopLrc", 0);
            if (mPrefs != null) {
                defaultVal = mPrefs.getInt(key, defaultVal);
            }
        }
        return defaultVal;
    }

    /**
     * 保存float值
     */
    public static void saveFloat(Context context, String key, float val){
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences("DesktopLrc", 0);
            if (mPrefs != null) {
                SharedPreferences.Editor ed = mPrefs.edit();
                ed.putFloat(key, val);
                ed.commit();
            }
        }
    }

    /**
     * 获得float值
     */
    public static float getFloat(Context context, String key, float defaultVal) {
        if (context != null) {
            SharedPreferences mPrefs = context.getSharedPreferences("DesktopLrc", 0);
            if (mPrefs != null) {
                defaultVal = mPrefs.getFloat(key, defaultVal);
            }
        }
        return defaultVal;
    }

    /**
     * Returns null when the path is not a regular file or on any exception; otherwise returns the
     * non-blank lines, each ended by "\r\n". For example, lines "[00:01]a", "", "  ", "[00:02]b"
     * give "[00:01]a\r\n[00:02]b\r\n", and an all-blank file gives "". The encoding is probed on
     * separate streams so mStream is still read from the first byte.
     */
    public static String readLrcFile(String fileName){
        String lrc_str  = null;
        InputStreamReader inputreader;
        BufferedReader buffreader;

        try {
            File saveFile = new File(fileName);
            if (saveFile.isFile()) {
                FileInputStream mStream = new FileInputStream(saveFile);
                FileInputStream probe = new FileInputStream(saveFile);
                String coding = detectCharset(probe);
                probe.close();
                // "None" means detectCharset could not decide; the UTF-8 round-trip test then
                // chooses between utf-8 and gbk.
                if ("None".equals(coding)) {
                    boolean isUtf8 = isUtf8(new FileInputStream(saveFile));
                    if (isUtf8) {
                        coding = "utf-8";
                    } else {
                        coding = "gbk";
                    }
                }

                inputreader = new InputStreamReader(mStream, coding);
                buffreader = new BufferedReader(inputreader);
                lrc_str = "";
                String line;
                while ((line = buffreader.readLine()) != null) {
					if (!line.trim().equals("")) {
                        lrc_str =lrc_str + line +"\r\n";
					}
                }

                mStream.close();
                buffreader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            lrc_str = null;
        }
        return lrc_str;
    }

    /**
     * Reads up to 512 bytes and combines the first two big-endian into p, so bytes 0x12 0x34 give
     * 0x1234, which is 4660. Two values of p map straight to UTF-8, while 65534 and every other
     * value consult BomDetector on the buffer. The result is a charset name or the "None" marker
     * that readLrcFile checks.
     */
    private static String detectCharset(InputStream lyric_stream){
        String code = "None";

        DataInputStream dis = new DataInputStream(lyric_stream);
        int p = 0;
        byte[] buf = new byte[512];
        try {
            dis.read(buf);
            p = ((buf[0] & 0xFF) << 8) + (buf[1] & 0xFF);
        } catch (IOException e) {
            e.printStackTrace();
        }
        switch (p) {
            case 61371:
            case 65279:
                code = "UTF-8";
                break;
            case 65534:
                code = BomDetector.isUtf8(buf) ? "UTF-8" : "Unicode";
                break;
            default:
                if (BomDetector.isUtf8(buf)) {
                    code = "UTF-8";
                } else {
                    code = "None";
                }
                break;
        }
        return code;
    }


    /**
     * Decodes the stream as UTF-8, skips leading blank lines until the first non-blank line or
     * until ten have been skipped, and then tests that line. The result is true when the end of
     * the stream is reached first or when the line survives a GBK encode and decode unchanged; any
     * exception gives false.
     */
    private static boolean isUtf8(InputStream stream) {
        boolean result = false;
        String charset = "utf-8";
        try {
            InputStreamReader inputreader = new InputStreamReader(stream, charset);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            int n = 0, max = 10;
            while ((line = buffreader.readLine()) != null && TextUtils.isEmpty(line.trim()) && n<max) {
                ++n;
            }
            if (line == null) {
                result = true;
            } else if (line.equals(new String(line.getBytes("gbk"), "gbk"))) {
            	result = true;
            }
            buffreader.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 从文件名中获得歌词,若找不到则按照歌曲信息查询歌词
     * @param lrcPath 歌曲文件路径
     * @param builder 歌词解析的实体类
     * @param isRidao 判断是否为电台
     * @return 歌词行
     */
    public static List<LrcRow> loadLrc(String lrcPath,LrcParser builder,boolean isRidao) {
        lrcRows = null;
        defaultLrcTime = 0;
        String lrcfile = null;
        String lrc=null;
        try {
            Scanner scn = new Scanner(lrcPath);

            // The greedy pattern matches from the start of the path through its last dot, so
            // "/sdcard/music/song.mp3" gives "/sdcard/music/song." and then
            // "/sdcard/music/song.lrc". A path with no slash or no dot yields null and skips the
            // sibling file.
            String tmp = scn.findInLine(Pattern.compile(".*/.*\\."));
            if(tmp != null) {
                lrcfile = new StringBuilder(tmp).append("lrc").toString();
                lrc = readLrcFile(lrcfile);
            }

            if (lrcfile != null && lrc != null) {
                // The offset is parsed from the same text so getLrcTime has a fallback for this
                // lyric even before any offset is saved.
                defaultLrcTime = builder.parseOffset(lrc);
                lrcRows = builder.parseLrc(lrc);
            }
            // An empty or missing sibling lyric falls back to a metadata lookup for whatever track
            // the player reports now, which is not necessarily the one named by lrcPath.
            if (lrcRows == null || lrcRows.size()<=0) {
                lrcRows = loadLrcForTrack(builder, isRidao);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return lrcRows;
    }


    /**
     * 按照歌曲信息查找并解析歌词
     * @param builder   歌词解析的实体类
     * @param isRidao   判断是否为电台
     * @return 歌词行
     */
    public static List<LrcRow> loadLrcForTrack(LrcParser builder, boolean isRidao) {
        //初始化歌词
        List<LrcRow> mLrcRows = new ArrayList<LrcRow>();
        String trackName;
        String artistName;
        String albumName;
        String _data = null;

        // Radio items have no file path, so _data stays null for the lookup.
        if(isRidao) {
            //电台歌曲信息
            trackName = RadioServiceHolder.getTitle();
            artistName = RadioServiceHolder.getArtistName();
            albumName = RadioServiceHolder.getAlbumName();
        } else {
            trackName = MusicProxy.getTrackName();
            artistName = MusicProxy.getKnownArtistName();
            albumName = MusicProxy.getAlbumName();
            _data = MusicProxy.getFilePath();
        }

        // If no path is found and null comes back, new File(null) throws inside readLrcFile's try,
        // which returns null and leads to offset 0.
        String lrcfile = LyricFiles.findLrcPath(trackName,albumName,
                artistName,_data);
        String lrc = readLrcFile(lrcfile);
        if (lrc != null) {
            defaultLrcTime = builder.parseOffset(lrc);
            mLrcRows = builder.parseLrc(lrc);
        } else {
            // Clears the offset left by an earlier song so getLrcTime does not apply it to this
            // one.
            defaultLrcTime = 0;
        }


        return mLrcRows;
    }
    /**
     * All work is posted to the MusicUtils handler, and nothing happens when that handler is null.
     * The popup is reused for the same context and rebuilt for a new one, shown centred and
     * shifted by actionBarPos[0] and actionBarPos[1] (at least two entries needed), and each call
     * restarts the two-second hide timer, so repeated tips keep it visible.
     */
    public static void showTip(final Context context,
                               final View parentView, final String msg, final int[] actionBarPos, final int layoutResId) {
        if (MusicUtils.getHandler() != null) {
            MusicUtils.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    if(tipContext != null && tipContext.equals(context)) {
                        if (tipPopup == null) {
                            createTip(context, layoutResId, parentView, msg);
                        }

                    } else {
                        // dismissTip keeps the old popup object; createTip then replaces all of
                        // the tip fields.
                        dismissTip();
                        tipContext = context;
                        createTip(context,layoutResId,parentView,msg);
                    }
                    if(tipText!=null){
                        tipText.setText(msg);
                    }


                    if (tipPopup != null && !tipPopup.isShowing()) {
                        try {
                            tipPopup.showAtLocation(parentView,
                                    Gravity.CENTER, actionBarPos[0],
                                    actionBarPos[1]);
                            tipPopup.update();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    handler.removeMessages(MSG_HIDE_TIP);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_TIP, 2000);

                }
            });


        }
    }

    private static void createTip(Context context, int layoutResId, View parentView, String msg) {
        // Inflated with no root, so the layout's own root parameters are ignored; the layout must
        // contain a TextView with id tip_text or the next lines fail.
        tipView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, null);
        tipText = (TextView) tipView.findViewById(R.id.tip_text);
        tipText.setText(msg);
        // The last argument makes the popup non-focusable, and together with the touchable
        // settings below, touches pass to the views underneath.
        tipPopup = new PopupWindow(parentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        tipPopup.setContentView(tipView);
        tipPopup.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.transparent));

        tipPopup.setAnimationStyle(R.style.tip_anim_style);
        tipPopup.setTouchable(false);
        tipPopup.setOutsideTouchable(false);
    }

    public static void hideTip() {
        if (MusicUtils.getHandler() != null) {
            MusicUtils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    dismissTip();
                }
            });
        }
    }

    /**
     * Only dismisses, so showTip can reuse the same popup for the same context; exceptions from
     * dismiss are swallowed.
     */
    private static void dismissTip() {
        try {
            if (tipPopup != null && tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
        } catch (Exception e) {
        }
    }


    /**
     * 将SP值转化为PX值，保证文字大小不变（使用DisplayMetrics类中属性scaledDensity）
     */
    public static float spToPx(Context context,float pxValue) {
        // Multiplies by the font scale density, so a value of 16 with scaledDensity 2.0 returns 32
        // pixels and follows the user's font size setting.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (pxValue * fontScale);
    }



    /**
     * Returns the offset saved for this path, or defaultLrcTime from the last parsed lyric when
     * the path is null or has none saved.
     */
    public static synchronized int getLrcTime(String path) {
        if(lrcTimes == null) {
            lrcTimes = new HashMap<String, Integer>();
        }
        return (path != null && lrcTimes.containsKey(path)) ?
                lrcTimes.get(path) : defaultLrcTime;
    }

    public static synchronized void setLrcTime(String path, int time) {
        if(lrcTimes == null) {
             lrcTimes = new HashMap<String, Integer>();
        }
        // Offsets are kept in memory only and are not written to the DesktopLrc preferences.
        lrcTimes.put(path, time);
    }


    /**
     * 返回当前歌词文件的偏移量
     */
    public static int getCurrentLrcTime(){
        // Always uses the local player's metadata, never radio, and resolves the path with the
        // same lookup as loadLrcForTrack so the key matches the one offsets are saved under.
        String trackName = MusicProxy.getTrackName();
        String artistName = MusicProxy.getKnownArtistName();
        String albumName = MusicProxy.getAlbumName();
        String _data = MusicProxy.getFilePath();

        String lrcfile = LyricFiles.findLrcPath(trackName,albumName,
                artistName,_data);
        return getSavedLrcTime(lrcfile);

    }

    /**
     * 根据歌词路径返回保存的歌词偏移量
     */
    public static int getSavedLrcTime(String curLrcSavePath){
        return getLrcTime(curLrcSavePath);
    }
}
