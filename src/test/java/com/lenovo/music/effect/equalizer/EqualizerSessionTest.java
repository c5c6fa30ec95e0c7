package com.lenovo.music.effect.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Looper;

import com.lenovo.music.utils.MusicPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A player opening an audio session gets the stored preset on it; closing releases it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EqualizerSessionTest {

    @Test
    public void openSessionAppliesStoredPresetAndCloseReleasesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicPreferences.putBoolean2(app, "equalizer_enabled", true);
        MusicPreferences.putString2(app, "audio_effect_preset", "ROCK");

        app.sendBroadcast(new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 7));
        shadowOf(Looper.getMainLooper()).idle();
        Equalizer eq = null;
        for (int i = 0; i < 1000 && (eq == null || eq.getBandLevel((short) 4) == 0); i++) {
            Thread.sleep(10);
            eq = EqualizerHelper.getEqualizer(7);
        }
        assertNotNull(eq);
        short[] levels = new short[5];
        for (short band = 0; band < 5; band++) {
            levels[band] = eq.getBandLevel(band);
        }
        assertArrayEquals(new short[] {500, 300, -100, 300, 500}, levels);

        app.sendBroadcast(new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(EqualizerHelper.getEqualizer(7));
    }
}
