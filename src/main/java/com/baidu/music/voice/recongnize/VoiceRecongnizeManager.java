/*
 * Runs song-recognition sessions and turns the status and error callbacks received through m.b
 * into three outcomes for a single VoiceRecongnizeListener. getInstance creates one shared
 * manager, whose constructor builds config from the product id, SERVER_URL, false and
 * MAX_RECORD_TIME; start then passes config and MyVoiceClientStatusChangeListener to m. Status 0
 * reports onRecongnizing. Status 5 parses the result object's text into a SongRecognitionResult
 * and reports it or null, while status 65535 and onError report small integer codes.
 * setVoiceClientStatusChangeListener must be called before start, because these callbacks
 * dereference listener without a null check.
 */
package com.baidu.music.voice.recongnize;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.baidu.utils.LogUtil;
import com.baidu.utils.NetworkUtils;
import com.baidu.voicerecognition.android.m;
import com.baidu.voicerecognition.android.n;

/**
 * 歌曲识别管理器。
 */
public class VoiceRecongnizeManager {

    public static final String SERVER_URL = "http://mse.baidu.com/echo.fcgi";

    private static final String TAG = VoiceRecongnizeManager.class
            .getSimpleName();

    private static final int MAX_RECORD_TIME = 15;

    private Context context;

    private VoiceRecongnizeListener listener;

    private n config;

    private m.b statusChangelistener;

    private static volatile VoiceRecongnizeManager instance;

    private VoiceRecongnizeManager(Context context, int productID) {
        this.context = context;
        statusChangelistener = new MyVoiceClientStatusChangeListener();
        initRecognition(productID);
    }

    public void setVoiceClientStatusChangeListener(
            VoiceRecongnizeListener listener) {
        this.listener = listener;
    }

    /**
     * Double-checked locking on a volatile field; later calls return the first instance and ignore
     * their context and productID.
     */
    public static VoiceRecongnizeManager getInstance(Context context,
                                                     int productID) {
        if (null != instance) {
            return instance;
        }
        synchronized (VoiceRecongnizeManager.class) {
            if (null == instance) {
                instance = new VoiceRecongnizeManager(context, productID);
            }
        }
        return instance;
    }

    /**
     * 初始化识别配置。
     *
     * @param productID 产品ID。
     */
    private void initRecognition(int productID) {
        config = new n(productID);
        config.a(SERVER_URL);
        config.a(false);
        config.a(MAX_RECORD_TIME);
    }

    /**
     * 启动识别。
     */
    public void start() {
        // Without a network, reports -1 and returns before m is called.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            listener.onError(-1);
            return;
        }
        int code = m.a(context).a(statusChangelistener,
                config);
        LogUtil.debug(TAG, "in start code = " + code);
        // Return codes 0 and 4 both count as started. Any other code reports 10, the same value
        // onError uses for unmapped error codes.
        switch (code) {
            case 0:
            case 4:
                // nothing to do
                break;
            default:
                // everything go wrong, call error callback
                listener.onError(10);
        }
    }

    /**
     * 停止录音。
     */
    public void stop() {
        // stop and cancel make the same call, so they behave identically here.
        m.a(context).c();
    }

    /**
     * 取消语音识别。
     */
    public void cancel() {
        m.a(context).c();
    }

    /**
     * 释放语音识别资源。
     */
    public void release() {
        m.a();
    }

    private final class MyVoiceClientStatusChangeListener implements
            m.b {

        @Override
        public void onClientStatusChange(int status, Object obj) {
            LogUtil.debug(TAG, "onClientStatusChange status = " + status);
            switch (status) {
                case 0:
                    listener.onRecongnizing();
                    break;
                case 5:
                    // 得到识别结果后调用
                    SongRecognitionResult songInfo = null;
                    try {
                        if (null == obj) {
                            break;
                        }
                        Gson gson = new Gson();
                        songInfo = gson.fromJson(obj.toString(),
                                SongRecognitionResult.class);
                    } catch (JsonSyntaxException e) {
                    } finally {
                        if (null != songInfo && null != songInfo.songId
                                && 0l != songInfo.songId) {
                            listener.onFinished(songInfo);
                        } else {
                            listener.onFinished(null);
                        }
                    }
                    break;
                case 65535:
                    LogUtil.debug(TAG, "onClientStatusChange error = " + status);
                    // Reports 1, the same code onError gives for errorCode 262146.
                    listener.onError(1);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNetworkStatusChange(int status, Object object) {
        }

        @Override
        public void onError(int errorType, int errorCode) {
            LogUtil.debug(TAG, "onError, errorType=" + errorType
                    + ", errorCode=" + errorCode);
            // Only errorCode is mapped; errorType is logged but does not affect the result. For
            // example, errorCode 327681 reports 2, and any unlisted code reports 10.
            int error = 10;
            switch (errorCode) {
                case 331781:
                    error = 9;
                    break;
                case 327681:
                    error = 2;
                    break;
                case 262146:
                    error = 1;
                    break;
                default:
                    error = 10;
                    break;
            }
            listener.onError(error);
        }
    }

    /**
     * 语音识别监听结果。
     */
    public interface VoiceRecongnizeListener {

        /**
         * 正在识别中
         */
        void onRecongnizing();

        /**
         * 识别完成
         *
         * @param info 歌曲信息
         */
        void onFinished(SongRecognitionResult info);

        /**
         * 识别出错
         *
         * @param errorType 错误码
         */
        void onError(int errorType);
    }
}
