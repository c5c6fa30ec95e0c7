/*
 * Lets the user edit the five bands of the custom equalizer preset for the audio session named in
 * the launching intent, using one vertical seek bar per band. onCreate reads the session id, sets
 * up the action bar with back and reset buttons, and then loads the stored custom levels into the
 * bars. Each bar's progress is a level shifted by the helper's minimum band level. A user drag
 * applies the level to the session's equalizer, reads the level back, and saves it into the CUSTOM
 * preset through EqualizerHelper. Reset restores the effect through the helper and redraws the
 * bars from the stored preset.
 */
package com.lenovo.music.activity.phone;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.effect.equalizer.EqualizerHelper;
import com.lenovo.music.ui.phone.VerticalSeekBar;
import com.lenovo.music.utils.MusicUtils;

public class EqualizerCustomActivity extends BaseActivity implements VerticalSeekBar.OnProgressChangeListener {

	/**
	 * Session id from the intent, or AudioEffect.ERROR_BAD_VALUE when the extra is absent; it is
	 * passed to every helper call that touches the equalizer.
	 */
	private int audioSessionId;

	/**
	 * Bars for bands 0 to 4 in this order; bandIndexOf and getSeekBar map between these fields and
	 * band indexes.
	 */
	private VerticalSeekBar seekBar60;
	private VerticalSeekBar seekBar230;
	private VerticalSeekBar seekBar910;
	private VerticalSeekBar seekBar4k;
	private VerticalSeekBar seekBar14k;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MusicUtils.adjustOrientation(this);
		MusicUtils.pushActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equalizer_custom_activity);
		// The session id is read before the listeners are installed, so the reset and drag
		// handlers see the real id.
		readAudioSessionId();
		initActionBar();
		initSeekBars();
	}

	@Override
	protected void onDestroy() {
		// The caller always receives RESULT_OK when this screen is torn down, whether or not any
		// band changed.
		setResult(RESULT_OK);
		MusicUtils.popActivity(this);
		super.onDestroy();
	}

	private void readAudioSessionId() {
		audioSessionId = getIntent().getIntExtra(
				AudioEffect.EXTRA_AUDIO_SESSION, AudioEffect.ERROR_BAD_VALUE);
	}


	private void initActionBar() {

		findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);

		ImageButton backButton = ((ImageButton) findViewById(R.id.action_bar_back_btn));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView custEffectPage = ((TextView) findViewById(R.id.action_bar_title_text));
		custEffectPage.setText(R.string.audio_effect_custom_new);

		TextView resetTxt = (TextView) findViewById(R.id.action_bar_reset_btn);
		resetTxt.setVisibility(View.VISIBLE);
		resetTxt.setText(R.string.audio_effect_reset);

		resetTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After the helper resets the effect, showCustomLevels reads the stored custom
				// levels again so the bars match the reset values.
				EqualizerHelper.resetEffect(EqualizerCustomActivity.this,
						audioSessionId);

				showCustomLevels();
			}
		});

	}



	private void initSeekBars() {

		seekBar60 = (VerticalSeekBar) findViewById(R.id.seekbar_60);
		seekBar230 = (VerticalSeekBar) findViewById(R.id.seekbar_230);
		seekBar910 = (VerticalSeekBar) findViewById(R.id.seekbar_910);
		seekBar4k = (VerticalSeekBar) findViewById(R.id.seekbar_4k);
		seekBar14k = (VerticalSeekBar) findViewById(R.id.seekbar_14k);
		// Progress runs from 0 to the span of the band level range. For a range of [-1500, 1500],
		// each bar's max is 3000.
		int levelRange = EqualizerHelper.bandLevelRange[1]
				- EqualizerHelper.bandLevelRange[0];
		seekBar60.setMax(levelRange);
		seekBar230.setMax(levelRange);
		seekBar910.setMax(levelRange);
		seekBar4k.setMax(levelRange);
		seekBar14k.setMax(levelRange);
		seekBar60.setOnSeekBarChangeListener(this);
		seekBar230.setOnSeekBarChangeListener(this);
		seekBar910.setOnSeekBarChangeListener(this);
		seekBar4k.setOnSeekBarChangeListener(this);
		seekBar14k.setOnSeekBarChangeListener(this);

		showCustomLevels();
	}


	@Override
	public void onProgressChanged(VerticalSeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags are applied. setProgress calls from showCustomLevels arrive with
		// fromUser false, so redrawing the bars never writes levels back.
		if (fromUser) {
			int b = bandIndexOf(seekBar);
			// Progress is turned back into a level by adding the range minimum. With a minimum of
			// -1500, progress 1500 becomes level 0.
			int effectLevel = progress
					+ EqualizerHelper.bandLevelRange[0];
			// bandIndexOf returns -1 for a bar that is not one of the five, and such changes are
			// dropped.
			if (b >= 0) {
				updateBandLevel(b, effectLevel);
			}
		}
	}


	@Override
	public void onStartTrackingTouch(VerticalSeekBar seekBar) {
		// ignore
	}


	@Override
	public void onStopTrackingTouch(VerticalSeekBar seekBar) {
		// ignore
	}


	private void updateBandLevel(int band, int level) {
		Log.i("CustomEffectActivity", "[updateEffectBandLevel()] " + "<band=" + band + ", level=" + level + ">");
		final Equalizer equalizer = EqualizerHelper
				.getOrCreateEqualizer(audioSessionId);

		// Nothing is applied when the helper has no equalizer for the session or the band is past
		// the five bars.
		if (equalizer == null || band >= 5)
			return;

		short b = (short) band;
		// Levels come from the range span plus its minimum, so they stay within the equalizer's
		// short level range.
		short l = (short) level;
		try {
			// 设置band对应level
			equalizer.setBandLevel(b, l);
			// 从系统获取最新的bandLevel[band]的音效等级
			final short dstLevel = equalizer.getBandLevel(b);

			// The level read back from the equalizer, not the requested one, is written into the
			// CUSTOM preset copy and then persisted with setCustomEffect, so the stored preset
			// records what the equalizer reports.
			int[] lastLevels = EqualizerHelper.EffectPreset.CUSTOM
					.getBandLevels();
			lastLevels[band] = dstLevel;
			EqualizerHelper.EffectPreset.CUSTOM.setBandLevels(lastLevels);
			EqualizerHelper.setCustomEffect(EqualizerCustomActivity.this,
					EqualizerHelper.EffectPreset.CUSTOM.getBandLevels(),
					audioSessionId);
		} catch (Exception e) {
			// If setBandLevel or the read-back throws, the exception is printed and the preset is
			// not updated.
			e.printStackTrace();
		}
	}

	private void showCustomLevels() {

		int[] bandLevels = EqualizerHelper
				.getCustomEffect(EqualizerCustomActivity.this);

		// Inverse of the drag mapping: level minus range minimum gives progress. This assumes
		// getCustomEffect returns at least five levels.
		for (short band = 0; band < 5; band++) {
			// Update the progress of each band's seek bar
			int progress = bandLevels[band]
					- EqualizerHelper.bandLevelRange[0];

			VerticalSeekBar currentSeekBar = getSeekBar(band);
			if (currentSeekBar != null)
				currentSeekBar.setProgress(progress);
		}

	}

	/**
	 * Maps a bar's view id to its band index 0 to 4, or -1 for any other id.
	 */
	private int bandIndexOf(VerticalSeekBar seekBar) {
		int b = -1;
		switch (seekBar.getId()) {
		case R.id.seekbar_60:
			b = 0;
			break;
		case R.id.seekbar_230:
			b = 1;
			break;
		case R.id.seekbar_910:
			b = 2;
			break;
		case R.id.seekbar_4k:
			b = 3;
			break;
		case R.id.seekbar_14k:
			b = 4;
			break;
		default:
			break;
		}

		return b;
	}

	/**
	 * Inverse of bandIndexOf: band index to bar field, or null outside 0 to 4.
	 */
	private VerticalSeekBar getSeekBar(int i) {
		VerticalSeekBar mCurrentSeekBar = null;

		switch (i) {
		case 0:
			mCurrentSeekBar = seekBar60;
			break;
		case 1:
			mCurrentSeekBar = seekBar230;
			break;
		case 2:
			mCurrentSeekBar = seekBar910;
			break;
		case 3:
			mCurrentSeekBar = seekBar4k;
			break;
		case 4:
			mCurrentSeekBar = seekBar14k;
			break;
		default:
			break;
		}

		return mCurrentSeekBar;

	}

}
