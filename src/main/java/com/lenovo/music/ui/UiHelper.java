package com.lenovo.music.ui;

import android.app.Activity;
import android.media.AudioManager;

/**
 * First set-up of a main screen (phone and pad): the volume keys control the music stream.
 */
public class UiHelper {

    public static void initialize(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public static void setupUi(Activity activity) {
        initialize(activity);
    }
}
