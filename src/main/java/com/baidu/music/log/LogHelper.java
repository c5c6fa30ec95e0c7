/*
 * Builds statistics query strings made of key=value pairs joined by "&", stores them encrypted in
 * a local log table up to a fixed cap, and later decrypts and sends them as HTTP GET requests on a
 * low-priority thread pool. A single instance comes from createInstance and holds the Context,
 * device info and the cached UID and model strings that the getters reuse. Callers assemble a URL
 * from getCommonUrl plus the per-event getters, then hand it to writeUrltoDb with an action type.
 * sendStartLog drains every stored row, submits each for sending and clears the table.
 * mPendingSize mirrors the stored row count so that writeUrltoDb can refuse rows once the cap is
 * reached.
 */
package com.baidu.music.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;

import com.baidu.music.Config;
import com.baidu.music.manager.Job;
import com.baidu.music.manager.MinPriorityThreadPool;
import com.baidu.music.net.HttpHelper;
import com.baidu.music.oauth.OAuthHelper;
import com.baidu.security.cipher.StringCipher;
import com.baidu.utils.AndroidVersion;
import com.baidu.utils.FileUtils;
import com.baidu.utils.LogUtil;
import com.baidu.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LogHelper {

    /**
     * Action type codes that getAction maps to short names. The numbers are not in declaration
     * order: settings is 7, search is 8 and share is 9.
     */
    public static final int ACTION_START_TYPE = 0;

    public static final int ACTION_PLAY_TYPE = 1;

    public static final int ACTION_DOWNLOAD_TYPE = 2;

    public static final int ACTION_LYRIC_TYPE = 3;

    public static final int ACTION_IMAGE_TYPE = 4;

    public static final int ACTION_ADD_FAV_TYPE = 5;

    public static final int ACTION_CANCEL_FAV_TYPE = 6;

    public static final int ACTION_SHARE_TYPE = 9;

    public static final int ACTION_SEARCH_TYPE = 8;

    public static final int ACTION_SETTINGS_TYPE = 7;

    /**
     * Name sent for ACTION_INSTALL_TYPE (10).
     */
    private static final String ACTION_INSTALL = "install";

    public static final int ACTION_INSTALL_TYPE = 10;

    public static final String TAG_ACTION = "action";

    private static final String ACTION_CANCEL_FAV = "cf";

    private static final String ACTION_ADD_FAV = "af";

    private static final String ACTION_IMAGE = "img";

    private static final String ACTION_LYRIC = "lrc";

    private static final String ACTION_START = "start";

    private static final String ACTION_PLAY = "play";

    private static final String ACTION_DOWNLOAD = "dl";

    private static final String ACTION_SETTINGS = "setting";

    public static final String ACTION_SEARCH = "search";

    public static final String ACTION_SHARE = "share";

    public static final String TAG_DEVICE_MODEL = "dm";

    public static final String TAG_FIRST_LAUNCHER = "fl";

    public static final String TAG_SDK_VERSION = "v";

    public static final String TAG_SONG_UID = "suid";

    public static final String TAG_SONG_VERSION = "svs";

    public static final String TAG_SINGER = "singer";

    public static final String TAG_ALBUM = "album";

    public static final String TAG_PLAYED_TIME = "pt";

    public static final String TAG_SONG_IN_LIST = "list";

    public static final String TAG_SONG_FROM = "from";

    public static final String TAG_SONG_FROM2 = "from2";

    public static final String TAG_SUCCESS = "s";

    public static final String TAG_CONNECT_TIME = "ct";

    public static final String TAG_BEGIN_TIME = "st";

    public static final String TAG_SONG_IS_LOSSLESS = "ndq";

    public static final String TAG_TRACK_TITLE = "title";

    public static final String TAG_TOTAL_TIME = "tt";

    // 连接超时时间
    public static final long MAX_CONNECT_TIME = 1000 * 30;

    /**
     * Twenty minutes in milliseconds: 1000 * 60 * 20 = 1,200,000.
     */
    public static final long MAX_PLAY_TIME = 1000 * 60 * 20;

    /**
     * Name of a marker file whose existence means the app has already launched. Its path is built
     * by appending it straight to the getFilesDir() string.
     */
    private static final String FILE = "first_launch";

    private static final String PARAM_IMEI = "IMEI";

    private static final String PARAM_MEID = "MEID";

    /**
     * Joins key=value pairs in a URL. SEPARATE_DOT, despite its name, is the "=" between a key and
     * its value.
     */
    public static final String PARAM_SEP = "&";

    public static final String SEPARATE_DOT = "=";

    private static DefaultHttpClient mHttpClient;

    /**
     * Static and set by the constructor. Used for the log table, the connectivity service, the
     * OAuth token and the first-launch marker.
     */
    private static Context mContext;

    /**
     * -1 means the stored rows have not been counted yet. writeUrltoDb loads the count on first
     * use, and sendStartLog resets it to 0 after clearing the table.
     */
    private int mPendingSize = -1;

    /**
     * Upper bound on rows kept in the log table. writeUrltoDb refuses new rows at this count.
     */
    private static final int MAX_CACHE_COUNT = 20;

    /**
     * Sent as the pid value, giving "pid=121".
     */
    private int mDefaultPid = 121;

    /**
     * Value of the "type" key written by getProduct.
     */
    private static final String PRODUCT_TING = "7";

    public static final String TAG_CARRIOR = "carrier";

    public static final String TAG_UID = "uid";

    public static final String TAG_PID = "pid";

    public static final String TAG_PRODUCT = "type";

    public static final String TAG_DEVICE = "mod";

    public static final String TAG_FACTORY = "fac";

    public static final String TAG_SYSTEM_VERSION = "sv";

    public static final String TAG_NETWORK_STATE = "ns";

    public static final String TAG_LAUNCHER_TIME = "lt";

    public static final String TAG_MODEL_TYPE = "mt";

    // 总的运行时长
    public static final String TAG_RUNNING_DURATION = "rd";

    public static final String TAG_MARKET_CHANNEL = "mc";

    public static final String TAG_MARKET_CHANNEL_ENCODE = "mcs";

    private static LogHelper mInstance;

    private static final String TAG = "LogHelper";

    /**
     * Cached by getDeviceUID once it is non-blank, so the phone type and device id are read only
     * on the first successful call.
     */
    private String mUid = "";

    private String mDeviceModel = "";

    private static final String DEVICE_ANDROID = "android";

    private static final String FROM_SDK = "SDK";

    /**
     * Key for StringCipher. The methods below pass the same literal directly rather than this
     * constant.
     */
    private static final String KEY = "<log-cipher-key>";

    private static final String BASE_URL = "http://stats.music.example/v.gif?";

    /* 网络状况 */
    private static final int NETWORK_STATE_UNKNOWN = 0;

    private static final int NETWORK_STATE_CELL = 1;

    private static final int NETWORK_STATE_WIFI = 2;

    public int mFirstLauncher = -1;

    private AndroidVersion mDeviceInfo;

    /**
     * Sent by getSongInList. While it is empty the pair is just "list=".
     */
    private String mSongInList = "";

    /**
     * Private, so instances come only from createInstance.
     */
    private LogHelper(Context context) {
        mContext = context;
        mDeviceInfo = new AndroidVersion(context);
        mHttpClient = HttpHelper.createHttpClient();
    }

    /**
     * Synchronized so concurrent first calls create one instance. Only the first caller's Context
     * is kept; contexts passed later are ignored.
     */
    public synchronized static LogHelper createInstance(Context context) {
        if (null == mInstance) {
            mInstance = new LogHelper(context);
        }
        return mInstance;
    }

    /**
     * Returns without doing anything on a null context or a null cursor. Each row is handed to
     * sendLog, which only queues a job, so the table is cleared before any request has finished.
     */
    public void sendStartLog(Context context) {
        if (context == null) {
            return;

        }
        Cursor c = LogDatabaseHelper.queryAllLog(context);
        if (c == null) {
            return;
        }
        LogUtil.debug(TAG, "+++send start log , count is >>>" + c.getCount());
        try {
            while (c.moveToNext()) {
                try {
                    // Column 1 holds the encrypted URL. A row that fails to decrypt is skipped
                    // here but is still removed by clearLog below.
                    String url = StringCipher.decrypt("<log-cipher-key>", c.getString(1));
                    sendLog(url, "start");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Runs after the cursor is closed. It clears every row whether or not each was decrypted
        // or sent, and the pending count is reset to match.
        LogDatabaseHelper.clearLog(context);
        mPendingSize = 0;
    }

    /**
     * Returns true for a blank URL without sending anything. Otherwise it returns false only when
     * execution throws, in which case the request is aborted. The HTTP status is only logged, so a
     * 404 or 500 still counts as success. Spaces are escaped first, so "a b" is requested as
     * "a%20b".
     */
    public static boolean executeSend(DefaultHttpClient httpClient, String url) {
        boolean res = true;
        if (!StringUtils.isBlank(url)) {
            HttpGet request = new HttpGet(url.replace(" ", "%20"));
            try {
                HttpResponse resposne = httpClient.execute(request);
                int status = resposne.getStatusLine().getStatusCode();
                LogUtil.debug(TAG, "+++sendUrl,statuscode:" + status + ",url:" + url);
            } catch (IllegalArgumentException ex) {
                LogUtil.debug(TAG, "+++Arg exception trying to execute request for  : " + ex);
                request.abort();
                res = false;
            } catch (IOException ex) {
                LogUtil.debug(TAG, "IOException trying to execute request for " + ex);
                request.abort();
                res = false;
            } catch (Exception ioex) {
                LogUtil.debug(TAG, "Exception trying to execute request for " + ioex);
                request.abort();
                res = false;
            }
        }
        return res;
    }

    /**
     * The job creates a fresh client on every send and shuts it down afterwards. The shared static
     * client is set only by the constructor.
     */
    public void sendLog(final String url, String action) {
        // The job runs on MinPriorityThreadPool, off the caller's thread. Failures are printed and
        // dropped, with no retry and no write back to the log table.
        Job job = new Job() {

            @Override
            protected void run() {
                if (!StringUtils.isBlank(url)) {
                    try {
                        DefaultHttpClient client = HttpHelper.createHttpClient();
                        try {
                            executeSend(client, url);
                        } finally {
                            client.getConnectionManager().shutdown();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        MinPriorityThreadPool.submit(job);
    }

    /**
     * Returns false only when the cap is reached; the other paths return true. getAction always
     * yields at least "action=", so an unknown type is stored with that value and is not skipped.
     * A blank URL is ignored and true is returned.
     */
    public boolean writeUrltoDb(int action_type, String url) {
        boolean res = true;
        if (!StringUtils.isBlank(url)) {
            String action = getAction(action_type);
            if (!StringUtils.isBlank(action)) {
                LogUtil.debug(TAG, "+++writeUrltoDb..");
                // Counts the stored rows only once per instance and tracks them in memory
                // afterwards. Rows written by other code are not noticed until sendStartLog resets
                // the count.
                if (mPendingSize < 0) {
                    Cursor c = LogDatabaseHelper.queryAllLog(mContext);
                    mPendingSize = c == null ? 0 : c.getCount();
                    if (c != null) {
                        c.close();
                    }
                }
                // With 20 pending rows the URL is refused. With 19 it is inserted and the count
                // becomes 20, so the next call is refused.
                if (mPendingSize >= MAX_CACHE_COUNT) {
                    res = false;
                } else {
                    ContentValues cv = new ContentValues();
                    try {
                        // If encryption throws, the row is still inserted without log_data and the
                        // pending count still rises.
                        cv.put("log_data", StringCipher.encrypt("<log-cipher-key>", url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cv.put("action", action);
                    LogDatabaseHelper.insertLog(mContext, cv);
                    mPendingSize++;
                }
            }
        }
        return res;
    }

    /**
     * Returns the whole pair, not just the name: 1 gives "action=play" and 10 gives
     * "action=install". A code with no mapping gives "action=".
     */
    public String getAction(int actionType) {
        String action = "";
        if (actionType == ACTION_START_TYPE) {
            action = ACTION_START;
        } else if (actionType == ACTION_PLAY_TYPE) {
            action = ACTION_PLAY;
        } else if (actionType == ACTION_DOWNLOAD_TYPE) {
            action = ACTION_DOWNLOAD;
        } else if (actionType == ACTION_LYRIC_TYPE) {
            action = ACTION_LYRIC;
        } else if (actionType == ACTION_IMAGE_TYPE) {
            action = ACTION_IMAGE;
        } else if (actionType == ACTION_ADD_FAV_TYPE) {
            action = ACTION_ADD_FAV;
        } else if (actionType == ACTION_CANCEL_FAV_TYPE) {
            action = ACTION_CANCEL_FAV;
        } else if (ACTION_SETTINGS_TYPE == actionType) {
            action = ACTION_SETTINGS;
        } else if (ACTION_SEARCH_TYPE == actionType) {
            action = ACTION_SEARCH;
        } else if (ACTION_SHARE_TYPE == actionType) {
            action = ACTION_SHARE;
        } else if (ACTION_INSTALL_TYPE == actionType) {
            action = ACTION_INSTALL;
        }
        return getKeyAndValue(TAG_ACTION, action);
    }

    /**
     * Appends to the base URL, in order, the pid, the type/mc/mcs triple, mod, uid, dm and ns
     * pairs. The result looks like
     * "...pid=121&type=7&mc=<id>&mcs=<enc>&mod=android&uid=...&dm=...&ns=2".
     */
    public String getCommonUrl() {
        StringBuilder str = new StringBuilder(BASE_URL);
        str.append(getPid()).append(PARAM_SEP);
        str.append(getProduct()).append(PARAM_SEP);
        str.append(getDevice()).append(PARAM_SEP);
        str.append(getDeviceUID()).append(PARAM_SEP);
        str.append(getDeviceModel()).append(PARAM_SEP);
        str.append(getNetworkState());
        return str.toString();
    }

    /**
     * A "GSM" phone type with device id 123 gives "uid=[IMEI]123", and "CDMA" gives
     * "uid=[MEID]123". Any other type gives the bare id. If the result is blank it is recomputed
     * on the next call.
     */
    public String getDeviceUID() {
        if (StringUtils.isBlank(mUid)) {
            String deviceType = mDeviceInfo.getPhoneType();
            String deviceId = mDeviceInfo.getDeviceId();
            StringBuilder sb = new StringBuilder();
            if (deviceType.equalsIgnoreCase("GSM")) {
                sb.append("[");
                sb.append(PARAM_IMEI);
                sb.append("]");
            } else if (deviceType.equalsIgnoreCase("CDMA")) {
                sb.append("[");
                sb.append(PARAM_MEID);
                sb.append("]");
            }
            sb.append(deviceId);
            mUid = sb.toString();
        }
        return getKeyAndValue(TAG_UID, mUid);
    }

    /**
     * The int pid widens to the long overload, which gives "pid=121".
     */
    public String getPid() {
        return getKeyAndValue(TAG_PID, mDefaultPid);
    }

    /**
     * Encrypts the client id of the public client-credentials token. It returns null when
     * encryption throws, and the string concatenation in getProduct then writes "null" after the
     * last "&".
     */
    private String getMCEncode() {
        String mcStr = OAuthHelper.getToken(mContext, "public_client_credentials_token").getClientId();
        try {
            return getKeyAndValue(TAG_MARKET_CHANNEL_ENCODE, StringCipher.encrypt("<log-cipher-key>", mcStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Produces three pairs at once: "type=7&mc=<client id>&mcs=<encrypted client id>".
     */
    public String getProduct() {
        String mc = getMarketChannel();
        return TAG_PRODUCT + SEPARATE_DOT + PRODUCT_TING + PARAM_SEP + mc + PARAM_SEP + getMCEncode();
    }

    // android
    public String getDevice() {
        return getKeyAndValue(TAG_DEVICE, DEVICE_ANDROID);
    }

    /**
     * Reads the model once and then reuses the cached value while it stays non-empty.
     */
    public String getDeviceModel() {
        if (mDeviceModel == null || mDeviceModel.length() == 0) {
            mDeviceModel = AndroidVersion.getModel();
        }
        return getKeyAndValue(TAG_DEVICE_MODEL, mDeviceModel);
    }

    public String getSystemVersion() {
        return getKeyAndValue(TAG_SYSTEM_VERSION, AndroidVersion.getSystemVersion());
    }

    /**
     * Always gives "carrier=" with no value.
     */
    public String getCarrior() {
        return getKeyAndValue(TAG_CARRIOR, "");
    }

    public String getMarketChannel() {
        String mcStr = OAuthHelper.getToken(mContext, "public_client_credentials_token").getClientId();
        return getKeyAndValue(TAG_MARKET_CHANNEL, mcStr);
    }

    /**
     * The first call returns "fl=1" and creates the marker file, so later calls return "fl=0". If
     * creating the file throws, the error is only printed and the next call again reports a first
     * launch.
     */
    public String getFirstLauncher() {
        StringBuilder sb = new StringBuilder();
        sb.append(TAG_FIRST_LAUNCHER).append(SEPARATE_DOT);
        if (isFirstLauch()) {
            sb.append("1");

            // write file
            try {
                String path = mContext.getFilesDir() + FILE;
                File destFile = new File(path);
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            sb.append("0");
        }
        return sb.toString();
    }

    /**
     * True exactly when the marker file does not exist. This method does not create it.
     */
    public boolean isFirstLauch() {
        boolean res = false;
        String path = mContext.getFilesDir() + FILE;
        File destFile = new File(path);
        if (!destFile.exists()) {
            res = true;
        }
        return res;
    }

    /**
     * Creates the marker without building a string, so later getFirstLauncher calls report "fl=0".
     */
    public void setFirstLaunch() {
        // write file
        String path = mContext.getFilesDir() + FILE;
        File destFile = new File(path);
        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A blank id collapses to "suid=". getKeyAndValue would drop a blank value anyway, so both
     * branches give the same shape.
     */
    public String getSongUid(String suid) {
        if (StringUtils.isBlank(suid)) {
            return getKeyAndValue(TAG_SONG_UID, "");
        } else {
            return getKeyAndValue(TAG_SONG_UID, suid);
        }

    }

    public String getSongVersion(String version) {
        if (StringUtils.isBlank(version)) {
            return getKeyAndValue(TAG_SONG_VERSION, "");
        } else {
            return getKeyAndValue(TAG_SONG_VERSION, version);
        }

    }

    /**
     * The name is URL-encoded with Config.ENCODING, so "A B" becomes "singer=A+B". Returns null if
     * that encoding is unsupported.
     */
    public String getSinger(String name) {
        try {
            if (StringUtils.isBlank(name)) {
                return getKeyAndValue(TAG_SINGER, "");
            } else {
                return getKeyAndValue(TAG_SINGER, URLEncoder.encode(name, Config.ENCODING));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same scheme as getSinger but under the "title" key.
     */
    public String getTrackTitle(String name) {
        try {
            if (StringUtils.isBlank(name)) {
                return getKeyAndValue(TAG_TRACK_TITLE, "");
            } else {
                return getKeyAndValue(TAG_TRACK_TITLE, URLEncoder.encode(name, Config.ENCODING));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same scheme as getSinger but under the "album" key.
     */
    public String getAlbum(String album) {
        try {
            if (StringUtils.isBlank(album)) {
                return getKeyAndValue(TAG_ALBUM, "");
            } else {
                return getKeyAndValue(TAG_ALBUM, URLEncoder.encode(album, Config.ENCODING));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the same "pt" key as getPlayTime but through the long overload, so -5 gives "pt="
     * here but "pt=-5" from getPlayTime.
     */
    public String getDuration(long duration) {
        return getKeyAndValue(TAG_PLAYED_TIME, duration);
    }

    /**
     * Always sends "from=SDK" whatever argument is given. getFrom2 does the same under "from2".
     */
    public String getFrom(String from) {
        return getKeyAndValue(TAG_SONG_FROM, FROM_SDK);
    }

    public String getFrom2(String from2) {
        return getKeyAndValue(TAG_SONG_FROM2, FROM_SDK);
    }

    public String getSuccess(boolean isSuc) {
        return getKeyAndValue(TAG_SUCCESS, isSuc);
    }

    public String getBeginTime(long time) {
        return getKeyAndValue(TAG_BEGIN_TIME, time);
    }

    /**
     * Clamps to the range 0 to 30000 ms, so -3 gives "ct=0" and 45000 gives "ct=30000".
     */
    public String getConnectTime(long duration) {
        if (duration < 0) {
            duration = 0;
        } else if (duration > MAX_CONNECT_TIME) {
            duration = MAX_CONNECT_TIME;
        }
        return getKeyAndValue(TAG_CONNECT_TIME, duration);
    }

    /**
     * Goes through the String overload, so a negative time is kept rather than dropped.
     */
    public String getPlayTime(long playedTime) {
        return getKeyAndValue(TAG_PLAYED_TIME, "" + playedTime);
    }

    public String getTotalTime(long totaltime) {
        return getKeyAndValue(TAG_TOTAL_TIME, totaltime);
    }

    public String getSongInList() {
        return getKeyAndValue(TAG_SONG_IN_LIST, mSongInList);
    }

    /**
     * A blank source falls back to "from=SDK". Otherwise the given value is appended unencoded.
     */
    public String getSongFrom(String from) {
        StringBuilder sb = new StringBuilder();
        sb.append(TAG_SONG_FROM).append(SEPARATE_DOT);
        if (StringUtils.isBlank(from)) {
            sb.append(FROM_SDK);
        } else {
            sb.append(from);
        }
        return sb.toString();
    }

    /**
     * Gives "ndq=1" for lossless and "ndq=0" otherwise.
     */
    public String isLossless(boolean isIt) {
        return getKeyAndValue(TAG_SONG_IS_LOSSLESS, isIt ? 1 : 0);
    }

    public String getFactory() {
        return getKeyAndValue(TAG_FACTORY, Build.MANUFACTURER);
    }

    /**
     * The reported version is fixed in code, not read from the build.
     */
    public String getSdkVersion() {
        return getKeyAndValue(TAG_SDK_VERSION, "1.2.1");
    }

    /**
     * Writes true as 1 and false as 0, e.g. "s=1".
     */
    public String getKeyAndValue(String key, boolean value) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append(SEPARATE_DOT);
        if (value) {
            sb.append(1);
        } else {
            sb.append(0);
        }

        return sb.toString();
    }

    /**
     * Negative values are left out, so -1 gives "st=" while 0 gives "st=0".
     */
    public String getKeyAndValue(String key, long value) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append(SEPARATE_DOT);
        if (value >= 0) {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Blank values are left out, so the key is still sent with an empty value, e.g. "carrier=".
     */
    public String getKeyAndValue(String key, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append(SEPARATE_DOT);
        if (!StringUtils.isBlank(value)) {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Gives ns=2 for wifi and ns=1 for mobile, both matched by type name ignoring case. It gives
     * ns=0 when there is no active network or the type is something else.
     */
    public String getNetworkState() {
        int networkState = NETWORK_STATE_UNKNOWN;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if ("wifi".equalsIgnoreCase(info.getTypeName())) {
                networkState = NETWORK_STATE_WIFI;
            } else if ("mobile".equalsIgnoreCase(info.getTypeName())) {
                networkState = NETWORK_STATE_CELL;
            }
        }
        return TAG_NETWORK_STATE + SEPARATE_DOT + networkState;
    }

    /**
     * True as soon as any network reports CONNECTED. False when the connectivity service is
     * unavailable or no network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            LogUtil.debug(TAG, "+++couldn't get connectivity manager");
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        LogUtil.debug(TAG, "+++network is available");
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Does nothing unless debug logging is on. It appends to a file under the external storage
     * root, creating parent directories if needed. Each call writes two lines: a timestamp
     * followed by the action, then the content.
     */
    private static void writeToSdcard(String fileName, String content, String action) {
        if (LogUtil.isDebugEnabled()) {
            LogUtil.debug(TAG, "writeToSdcard: action " + action + " url:>>" + content);
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName;
            File destFile = new File(filepath);
            FileUtils.ensureDirectory(destFile.getParent());
            FileOutputStream fos = null;
            try {
                if (!destFile.exists()) {
                    destFile.createNewFile();
                }
                String newline = "\n";
                fos = new FileOutputStream(destFile, true);
                long time = System.currentTimeMillis();
                String dtime = DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
                fos.write(dtime.getBytes());
                fos.write(("  " + action).getBytes());
                fos.write(newline.getBytes());
                fos.write(content.getBytes());
                fos.write(newline.getBytes());
            } catch (IOException e) {
                LogUtil.debug(TAG, "writeToSdcard,IOException");
            } catch (NumberFormatException e) {
                LogUtil.debug(TAG, "writeToSdcard,NumberFormatException");
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
