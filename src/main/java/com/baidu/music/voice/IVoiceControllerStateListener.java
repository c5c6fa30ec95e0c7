package com.baidu.music.voice;

/**
 * The states of a voice command session.
 */
public interface IVoiceControllerStateListener {
    void onStart();

    void onRecognizeStarted();

    void onUpdateVolume(long volume);

    void onFinish();

    void onCancel();

    void onError(int errorType, int errorCode);
}
