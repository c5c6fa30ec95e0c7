/*
 * Fingerprint engine backed by the Baidu AudioFP library. identify looks up a track from a file
 * path and its tags, then converts the result with DataConverter.
 */
package com.lenovo.music.onlinesource.fingerprint;

import android.content.Context;

import com.baidu.music.audiofp.AudioFP;
import com.baidu.music.audiofp.AudioFPException;
import com.baidu.music.model.Music;
import com.lenovo.music.onlinesource.manager.converter.DataConverter;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.utils.LogHelper;

public class BaiduFingerprint implements FingerprintEngine {

    public BaiduFingerprint() {
    }

    @Override
    public Music2 identify(Context context, String path, String title,
                           String album, String artist) throws FingerprintException {

        AudioFP audioFp = new AudioFP(context);
        Music music = null;

        try {
            music = audioFp.getMusicFromTitle(context,path,title,
                    album, artist);
            LogHelper.info("BaiduAudioFp", "music : " + music);
        } catch (AudioFPException e) {
            // The exception is printed and swallowed, leaving music null. Failures therefore reach
            // convertMusic as null rather than as a FingerprintException.
            e.printStackTrace();
        }
        return DataConverter.convertMusic(music);
    }

}
