/*
 * Reads the audio session from the intent, lists the equalizer presets by their name resources in
 * enum order, and checks the stored preset only while the effect is enabled. A tap maps the row
 * position back to its preset through values(). It then enables the effect and stores that preset
 * for the session. The custom preset also opens the band editor with the same session.
 */
package com.lenovo.music.activity.phone;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lenovo.music.R;
import com.lenovo.music.effect.equalizer.EqualizerHelper;
import com.lenovo.music.effect.equalizer.EqualizerHelper.EffectPreset;

import java.util.ArrayList;
import java.util.List;

/**
 * The equalizer presets for the audio session in the intent (AudioEffect.EXTRA_AUDIO_SESSION).
 * A tap applies and stores the preset; CUSTOM also opens EqualizerCustomActivity to edit its
 * bands.
 */
public class EqualizerActivity extends PhoneListPage {

    /**
     * The intent's session, or AudioEffect.ERROR_BAD_VALUE when the extra is absent; it is passed
     * unchanged to EqualizerHelper and to the custom editor.
     */
    private int audioSessionId;

    @Override
    protected MusicPageType getPageType() {
        return null;
    }

    @Override
    protected int getTitleId() {
        return R.string.sliding_menu_title_effect;
    }

    @Override
    protected void load() {
        audioSessionId = getIntent().getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION,
                AudioEffect.ERROR_BAD_VALUE);
        List<String> names = new ArrayList<String>();
        // Rows follow enum order, so a row's position equals its preset's ordinal; both the
        // checked row below and onItemClick depend on that.
        for (EffectPreset preset : EffectPreset.values()) {
            names.add(getString(preset.getNameResId()));
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        showList(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                names), "");
        // With the effect off, no row is checked even though a preset may be stored.
        if (EqualizerHelper.isEffectEnabled(this)) {
            listView.setItemChecked(EqualizerHelper.getEffectType(this).ordinal(), true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EffectPreset preset = EffectPreset.values()[position];
        // The effect is enabled before the preset is stored, so a tap on any row turns the
        // equalizer on.
        EqualizerHelper.setEffectEnabled(this, true, audioSessionId);
        EqualizerHelper.setEffectType(this, preset, audioSessionId);
        if (preset == EffectPreset.CUSTOM) {
            Intent intent = new Intent(this, EqualizerCustomActivity.class);
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
