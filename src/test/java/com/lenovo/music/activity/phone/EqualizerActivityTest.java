/*
 * Checks the preset list that the menus open. It is started with audio session 7 and has one row
 * per EffectPreset. Tapping ROCK stores that preset, which is read back through EqualizerHelper.
 * Tapping CUSTOM starts the band editor with the same session.
 */
package com.lenovo.music.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.widget.ListView;

import com.lenovo.music.R;
import com.lenovo.music.effect.equalizer.EqualizerHelper;
import com.lenovo.music.effect.equalizer.EqualizerHelper.EffectPreset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The preset screen that the menus open: a tap applies a preset, CUSTOM opens the band editor. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    @Test
    public void tapStoresThePresetAndCustomOpensTheEditor() {
        Intent start = new Intent().putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 7);
        EqualizerActivity page = Robolectric.buildActivity(EqualizerActivity.class, start).setup().get();
        ListView list = (ListView) page.findViewById(R.id.list);
        // The list has one row per enum value, so each row's position equals its preset's ordinal.
        assertEquals(EffectPreset.values().length, list.getAdapter().getCount());

        // No row view is passed, so the click handler must depend only on the position.
        list.performItemClick(null, EffectPreset.ROCK.ordinal(), 0);
        assertEquals(EffectPreset.ROCK, EqualizerHelper.getEffectType(page));

        list.performItemClick(null, EffectPreset.CUSTOM.ordinal(), 0);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(EqualizerCustomActivity.class.getName(), next.getComponent().getClassName());
        // The editor must receive the session the screen was started with, 7 here, rather than the
        // default of 0.
        assertEquals(7, next.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0));
    }
}
