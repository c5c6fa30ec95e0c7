/*
 * Turns recognized speech into player commands. getInstance builds one shared controller, and only
 * when the public client-credentials token validates; start then hands mVoiceRecognizeListener and
 * mConfig to m, and that listener's status callbacks drive everything else. On status 5 the result
 * strings are stored and checkOutCommand matches them first against the built-in keywords and then
 * against the extension list, calling the command listener at most once. A VolumeUpdater thread,
 * started on status 0 only after enableVoicePower, posts a volume callback to mHandler every 100
 * ms until status 5, 61440 or 65535 interrupts it. The lock flag persists across recognitions and
 * changes which commands match.
 */
package com.baidu.music.voice;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.music.oauth.OAuthHelper;
import com.baidu.utils.CollectionUtils;
import com.baidu.utils.LogUtil;
import com.baidu.voicerecognition.android.m;
import com.baidu.voicerecognition.android.n;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音控制
 */
public class VoiceController {
    private static final String TAG = "VoiceController";
    /**
     * 服务器URL
     */
    private static final String SERVER_URL = "http://vse.baidu.com/echo.fcgi";
    /**
     * 统计信息中 APP Key 的前缀
     */
    private static final String STATISTIC_KEY = "app_key=";
    /**
     * 音量更新间隔(单位:ms)
     */
    private static final int POWER_UPDATE_INTERVAL = 100;

    /**
     * Each keyword is checked with String.contains, so it matches anywhere inside a recognized
     * string; branch order in checkCommand decides which one wins when several appear.
     */
    private final String COMMAND_PLAY = "播放";
    private final String COMMAND_PAUSE = "暂停";
    private final String COMMAND_STOP = "停止";
    private final String COMMAND_PREV = "上一首";
    private final String COMMAND_NEXT = "下一首";
    private final String COMMAND_LOCK = "锁定";
    private final String COMMAND_UNLOCK = "解锁";

    /**
     * 语音引擎配置类
     */
    private n mConfig;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 扩展命令列表
     */
    private ArrayList<String> mExtendCommandList;
    /**
     * 用于投递音量更新的Handler
     */
    private Handler mHandler;
    /**
     * 状态监听器
     */
    private IVoiceControllerStateListener mVoiceControllerStateListener;
    /**
     * 命令监听器
     */
    private IVoiceCommandListener mVoiceCommandListener;
    /**
     * 更新音量的线程
     */
    private VolumeUpdater mVolumeUpdateThread;

    /**
     * Holds the strings from the latest status-5 callback; it is cleared and refilled each time
     * and read only by checkOutCommand.
     */
    private ArrayList<String> mResultList;

    /**
     * 识别结果监听器
     */
    private VoiceRecognizeListener mVoiceRecognizeListener;

    /**
     * Set by a lock command and cleared only by an unlock command. While it is true, lock is no
     * longer matched and PlayCommand.parse accepts any non-empty text as a play request.
     */
    private boolean mLocked = false;

    /**
     * Set only by enableVoicePower and never reset; status 0 checks it to decide whether to start
     * a VolumeUpdater.
     */
    private boolean mVoicePowerEnabled = false;

    /**
     * 是否正在识别
     */
    private boolean mIsRecognizing = false;

    private VoiceController() {

    }

    /**
     * 初始化
     * 
     * @param context
     *            Context
     * @param productId
     *            产品ID
     */

    private VoiceController(Context context, int productId) {
        mContext = context;
        mConfig = new n(productId);
        mConfig.a(SERVER_URL);

        // getInstance calls this constructor only after OAuthHelper.validate returned a positive
        // value for the same token name.
        String statisticInfo = STATISTIC_KEY +
                OAuthHelper.getToken(mContext, "public_client_credentials_token").getClientId();

        mConfig.b(statisticInfo);

        mExtendCommandList = new ArrayList<String>();
        mResultList = new ArrayList<String>();

        // One listener instance is reused for every start call, so all of its callbacks write the
        // same controller fields.
        mVoiceRecognizeListener = new VoiceRecognizeListener();
        // The no-argument Handler binds to the Looper of the thread that first calls getInstance,
        // so every onUpdateVolume call runs on that thread.
        mHandler = new Handler();
    }

    /**
     * volatile so the unsynchronized first check in getInstance sees a fully constructed
     * controller.
     */
    private static volatile VoiceController instance;

    /**
     * Later calls return the existing controller and ignore their context and productId. If token
     * validation fails, nothing is stored and null is returned, so the next call tries again.
     */
    public static VoiceController getInstance(Context context, int productId) {
        if (null != instance) {
            return instance;
        }

        synchronized (VoiceController.class) {
            if (null == instance) {
                if ((OAuthHelper.validate(context, "public_client_credentials_token") > 0L)) {
                    instance = new VoiceController(context, productId);
                }
            }
        }

        return instance;
    }

    /**
     * 可扩展命令列表
     * 
     * @param commandList
     *            命令列表
     */
    public void setExtendCommands(ArrayList<String> commandList) {
        // A null or empty argument leaves the previous extension commands in place.
        if (null == commandList || commandList.isEmpty()) {
            return;
        }
        // Copies the entries, so later changes to the caller's list do not affect matching.
        mExtendCommandList.clear();
        mExtendCommandList.addAll(commandList);
    }

    /**
     * 设置状态点监听器
     * 
     * @param l
     *            监听器
     */
    public void setVoiceControllerStateListener(
            IVoiceControllerStateListener l) {
        this.mVoiceControllerStateListener = l;
    }

    /**
     * 设置指令点监听器
     * 
     * @param l
     *            监听器
     */
    public void setVoiceCommandListener(IVoiceCommandListener l) {
        this.mVoiceCommandListener = l;
    }

    /**
     * 开启音量更新
     */
    public void enableVoicePower() {
        mConfig.a(true);
        // Takes effect only at the next status 0 callback; a recognition that is already running
        // gets no volume thread.
        mVoicePowerEnabled = true;
    }

    /**
     * 初始化完成后调用，启动录音识别
     */
    public void start() {
        // onStart is reported only for result 0; any other result reaches no listener.
        int result = m.a(mContext).a(mVoiceRecognizeListener, mConfig);
        if (result == 0) {
            if (null != mVoiceControllerStateListener) {
                mVoiceControllerStateListener.onStart();
            }
        }
    }

    /**
     * 取消本次识别
     */
    public void cancel() {
        m.a(mContext).c();
    }

    /**
     * 销毁语音引擎实例
     */
    public void destroy() {
        m.a();
    }

    /**
     * Non-static inner class that maps numeric client statuses to controller state. Statuses
     * without a case are ignored.
     */
    class VoiceRecognizeListener implements m.b {

        @Override
        public void onClientStatusChange(int status, Object object) {
            switch (status) {
            case 0:
                // 识别开始，按需启动音量更新线程
                mIsRecognizing = true;
                if (mVoicePowerEnabled) {
                    // Replaces the reference without stopping an earlier VolumeUpdater; each
                    // updater is stopped only by status 5, 61440 or 65535.
                    mVolumeUpdateThread = new VolumeUpdater();
                    mVolumeUpdateThread.start();
                }
                break;
            case 4:
                if (null != mVoiceControllerStateListener) {
                    mVoiceControllerStateListener.onRecognizeStarted();
                }
                break;
            case 5:
                // 识别完成，object 为识别结果列表
                if (mVolumeUpdateThread != null) {
                    mVolumeUpdateThread.interrupt();
                }
                mIsRecognizing = false;
                mResultList.clear();
                // Assumes status 5 delivers a List<String> and copies it before checkOutCommand
                // reads mResultList.
                mResultList.addAll((List<String>) object);
                LogUtil.debug(TAG , "mResultList : " + mResultList);
                // Commands are dispatched before onFinish is called.
                checkOutCommand();
                if (null != mVoiceControllerStateListener) {
                    mVoiceControllerStateListener.onFinish();
                }

                break;
            case 61440:
                // 识别被取消
                if (mVolumeUpdateThread != null) {
                    mVolumeUpdateThread.interrupt();
                }
                mIsRecognizing = false;
                if (null != mVoiceControllerStateListener) {
                    mVoiceControllerStateListener.onCancel();
                }
                if (null != mVoiceControllerStateListener) {
                    mVoiceControllerStateListener.onFinish();
                }
                break;
            case 65535:
                // 错误状态
                if (mVolumeUpdateThread != null) {
                    mVolumeUpdateThread.interrupt();
                }
                // Only stops volume updates and clears the flag; the state listener gets no
                // callback for this status.
                mIsRecognizing = false;
                break;

            default:
                break;
            }
        }

        @Override
        public void onNetworkStatusChange(int status, Object object) {
        }

        @Override
        public void onError(int errType, int errCode) {
            // Reports the error and then onFinish, so onFinish ends a session after errors,
            // results and cancels alike.
            if (null != mVoiceControllerStateListener) {
                mVoiceControllerStateListener.onError(errType, errCode);
            }
            if (null != mVoiceControllerStateListener) {
                mVoiceControllerStateListener.onFinish();
            }
        }
    }

    /**
     * 音量更新的线程
     */
    private class VolumeUpdater extends Thread {
        /**
         * Checked by the loop and set by interrupt(); super.interrupt also wakes a sleeping loop
         * through InterruptedException, so the thread exits either way.
         */
        private boolean isInterrupted = false;

        @Override
        public void interrupt() {
            isInterrupted = true;
            super.interrupt();
        }

        @Override
        public void run() {
            while (!isInterrupted) {
                try {
                    // m.a(mContext).d() is called inside the posted Runnable, so it runs on
                    // mHandler's thread rather than on this one; there is one post per sleep.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            long volume = m.a(
                                    mContext).d();
                            if (null != mVoiceControllerStateListener) {
                                mVoiceControllerStateListener.onUpdateVolume(volume);
                            }
                        }
                    });
                    Thread.sleep(POWER_UPDATE_INTERVAL);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /**
     * Built-in commands take priority: every result string is tried against them before any string
     * is tried against extensions. For example, with the controller unlocked, results ["下一首",
     * "收藏"] and extension "收藏" call onNext only. Without a command listener it returns early and
     * mLocked stays unchanged.
     */
    private void checkOutCommand() {
        if (null == mVoiceCommandListener || CollectionUtils.isEmpty(mResultList)) {
            return;
        }
        for (String result : mResultList) {
            if (checkCommand(result)) {
                return;
            }
        }
        for (String result : mResultList) {
            if (checkExtendCommand(result)) {
                return;
            }
        }
    }

    /**
     * 检查识别结果是否为内置命令
     * 
     * @param recognize
     *            识别到的文字
     * @return 是否匹配到命令
     */
    private boolean checkCommand(String recognize) {
        if (TextUtils.isEmpty(recognize)) {
            return false;
        }
        boolean parsed = true;

        PlayCommand playCommand = new PlayCommand(); // 播放命令单独处理，因为要获取歌曲名称

        // Branch order sets precedence. While locked, only unlock changes the lock state, and
        // pause, stop, prev and next still fire. Lock is matched only when unlocked.
        if (mLocked && recognize.contains(COMMAND_UNLOCK)) {
            mVoiceCommandListener.onUnlock();
            mLocked = false;
        } else if (!mLocked && recognize.contains(COMMAND_LOCK)) {
            mLocked = true;
            mVoiceCommandListener.onLock();
        } else if (recognize.contains(COMMAND_PAUSE)) {
            mVoiceCommandListener.onPause();
        } else if (recognize.contains(COMMAND_STOP)) {
            mVoiceCommandListener.onStop();
        } else if (recognize.contains(COMMAND_PREV)) {
            mVoiceCommandListener.onPrev();
        } else if (recognize.contains(COMMAND_NEXT)) {
            mVoiceCommandListener.onNext();
        } else if (playCommand.parse(recognize, mLocked)) {
            mVoiceCommandListener.onPlay(playCommand.mMusic);
        } else {
            parsed = false;
        }

        return parsed;
    }

    private boolean checkExtendCommand(String recognize) {
        // Returns at the first extension contained in the text, so list order picks the winner
        // when several match.
        if (TextUtils.isEmpty(recognize) || mExtendCommandList.isEmpty()) {
            return false;
        }

        boolean parsed = false;
        for (String command : mExtendCommandList) {
            if (recognize.contains(command)) {
                parsed = true;
                mVoiceCommandListener.onExtend(command);
                break;
            }
        }
        return parsed;
    }

    private class PlayCommand {
        private String mMusic;

        /**
         * Sets mMusic to the text after the first 播放, or to the whole text when locked and 播放 is
         * absent. For example, "我想播放晴天" finds index 2 and takes substring(4), giving "晴天"; "播放"
         * alone gives "", which onPlay then receives.
         */
        public boolean parse(String recognize, boolean isLock) {
            int index = recognize.indexOf(COMMAND_PLAY);
            boolean parsed = isLock || index >= 0;

            if (parsed) {
                mMusic = index < 0 ? recognize : recognize.substring(index
                        + COMMAND_PLAY.length());
                if (!TextUtils.isEmpty(recognize) && null == mMusic) {
                    mMusic = "";
                }
            }

            return parsed;
        }
    }

    /**
     * True from status 0 until status 5, 61440 or 65535; onError alone does not clear it.
     */
    public boolean isRecognizing() {
        return mIsRecognizing;
    }

}
