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
        MusicPreferences.putBoolean(app, "equalizer_enabled", true);
        MusicPreferences.putString(app, "audio_effect_preset", "ROCK");

        app.sendBroadcast(new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 7));
        shadowOf(Looper.getMainLooper()).idle();
        short[] expected = {500, 300, -100, 300, 500};
        short[] levels = new short[5];
        // The stored preset is applied on a thread of its own, which marks the effects initialized
        // when it is done; the levels are read after that, not while it writes them.
        java.lang.reflect.Field done = EqualizerHelper.class.getDeclaredField("effectsInitialized");
        done.setAccessible(true);
        for (int i = 0; i < 1000 && !done.getBoolean(null); i++) {
            Thread.sleep(10);
        }
        Equalizer eq = EqualizerHelper.getEqualizer(7);
        for (short band = 0; eq != null && band < 5; band++) {
            levels[band] = eq.getBandLevel(band);
        }
        assertNotNull(eq);
        assertArrayEquals(expected, levels);

        app.sendBroadcast(new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(EqualizerHelper.getEqualizer(7));
    }
}
