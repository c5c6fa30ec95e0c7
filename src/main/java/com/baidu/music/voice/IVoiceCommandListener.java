package com.baidu.music.voice;

/**
 * The player commands VoiceController recognises in speech.
 */
public interface IVoiceCommandListener {
    void onPlay(String music);

    void onPause();

    void onStop();

    void onPrev();

    void onNext();

    void onLock();

    void onUnlock();

    /** A command the app added with its extend list. */
    void onExtend(String command);
}
