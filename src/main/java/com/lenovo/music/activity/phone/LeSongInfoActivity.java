/*
 * Shows a detail screen for one local track, whose id arrives as the long extra "songId". onCreate
 * binds the row views, then loadSongInfo either closes the screen when no id was passed or hands
 * the id to populateViews. populateViews takes a string array from PlaylistUtils.getTrackInfo and
 * sets each row to a localized label followed by its value. It formats the length with
 * formatDuration and the file size with formatSize.
 */
package com.lenovo.music.activity.phone;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.utils.MusicUtils;

import java.text.DecimalFormat;

public class LeSongInfoActivity extends BaseActivity {

	private TextView nameView;
	private TextView artistView;
	private TextView albumView;
	private TextView styleView;
	private TextView timeView;
	private TextView formatView;
	private TextView bitRateView;
	private TextView simpleRateView;
	private TextView sizeView;
	private TextView yearView;
	private TextView trackView;
	private TextView channelView;
	private TextView pathView;
	private TextView remarkView;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		MusicUtils.adjustOrientation(this);
		// Paired with popActivity in onDestroy, so the two calls must stay together.
		MusicUtils.pushActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.track_info_activity);
		findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.action_bar_title_text)).setText(R.string.trackinfo_title);
		View backBtn = findViewById(R.id.action_bar_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LeSongInfoActivity.this.onBackPressed();
				// Called right after onBackPressed so the screen closes with a fade instead of the
				// default transition.
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
        nameView = (TextView) findViewById(R.id.name);
        artistView = (TextView) findViewById(R.id.artist_view);
        albumView = (TextView) findViewById(R.id.album_view);
        styleView = (TextView) findViewById(R.id.style);
        timeView = (TextView) findViewById(R.id.time);
        formatView = (TextView) findViewById(R.id.format);
        bitRateView = (TextView) findViewById(R.id.bit_rate);
        simpleRateView = (TextView) findViewById(R.id.simple_rate);
        sizeView = (TextView) findViewById(R.id.size);
        yearView = (TextView) findViewById(R.id.year);
        trackView = (TextView) findViewById(R.id.track);
        channelView = (TextView) findViewById(R.id.channel);
        pathView = (TextView) findViewById(R.id.path);
        remarkView = (TextView) findViewById(R.id.remark);
		// Runs last because populateViews writes into every row view bound above.
		loadSongInfo();
	}

	private void loadSongInfo() {
		long mCurrentMusicID = -1;
		// -1 is both the default for a missing "songId" extra and the value treated as "no track".
		mCurrentMusicID = getIntent().getLongExtra("songId",-1);
		Log.i("LocalMusicUtils", "mCurrentMusicID is:"+mCurrentMusicID);
		if (mCurrentMusicID == -1) {
			// With no id the screen closes at once and the rows keep their layout text.
			onBackPressed();
		} else {
			populateViews(mCurrentMusicID);
		}
	}

	/**
	 * Plain concatenation with no separator, so any spacing or colon has to come from the label
	 * resource.
	 */
	private String joinLabel(String title, String label) {
		return title + label;
	}

	/**
	 * Splits milliseconds into days, hours, minutes and seconds and pads each to two digits. Whole
	 * days are taken off first and never shown. Example: 3,725,000 gives 01:02:05, 65,000 gives
	 * 01:05, and 90,000,000 (25 hours) gives 01:00:00.
	 */
	private static String formatDuration(long mDuration) {

		String mHOUR, mMIN, mSEC;
		long mms = (long) (1000);
		long mss = mms * 60;
		long mmi = mss * 60;
		long mdd = mmi * 24;

		long day = mDuration / mdd;
		long hour = (mDuration - day * mdd) / mmi;
		long min = (mDuration - day * mdd - hour * mmi) / mss;
		long sec = (mDuration - day * mdd - hour * mmi - min * mss) / mms;

		if (hour < 10)
			mHOUR = "0" + hour;
		else
			mHOUR = "" + hour;

		if (min < 10)
			mMIN = "0" + min;
		else
			mMIN = "" + min;

		if (sec < 10)
			mSEC = "0" + sec;
		else
			mSEC = "" + sec;

		// Hours appear only when non-zero; minutes always appear, as "00" when both are zero
		// (5,000 gives 00:05).
		String mTIME = hour > 0 ? mHOUR + ":" + mMIN + ":" + mSEC : min > 0 ? mMIN + ":" + mSEC
				: "00:" + mSEC;

		return mTIME;
	}

	/**
	 * Divides a byte count by 1024 at most twice and prints up to two decimals, dropping trailing
	 * zeros. Example: 1536 gives 1.5KB and 2,097,152 gives 2MB. Exactly 1024 stays 1024B because
	 * each step needs a value strictly above 1024.
	 */
	private static String formatSize(float f) {
		DecimalFormat df = new DecimalFormat("####.##");
		String s;
		if (f > 1024) {
			f = f / 1024;
			if (f > 1024)
				s = df.format(f / 1024) + "MB";
			else
				s = df.format(f) + "KB";
		} else
			s = df.format(f) + "B";

		return s;
	}

	/**
	 * Array layout: 0 title, 1 artist, 2 album, 3 duration in ms, 4 format, 5 size in bytes, 6
	 * year, 7 track number, 8 path, 9 remark. A null or empty array leaves every row as laid out.
	 */
	private void populateViews(long id ) {
		String[] projectionString = PlaylistUtils.getTrackInfo(this, id);
		if (projectionString != null && projectionString.length>0) {
			// Both start as "--" and are replaced by formatted text from entries 3 and 5. A
			// non-numeric entry there makes the parse throw.
			String mTime = "--", mSize = "--";
			if (projectionString[3] != mTime)
				mTime = formatDuration(Long.parseLong(projectionString[3]));
			if (projectionString[5] != mSize)
				mSize = formatSize(Float.parseFloat(projectionString[5]));

			nameView.setText(joinLabel(getResources().getString(R.string.trackinfo_name),
					projectionString[0]));

			// Unknown artist or album names are overwritten in the array with localized text
			// before the rows are built.
			if (MusicUtils.isUnknownName(projectionString[1])) {
				projectionString[1] = getResources().getString(R.string.unknown_artist_name);
			}
			if (MusicUtils.isUnknownName(projectionString[2])) {
				projectionString[2] = getResources().getString(R.string.unknown_album_name);
			}
			artistView.setText(joinLabel(getResources().getString(R.string.trackinfo_artist),
					projectionString[1]));

			albumView.setText(joinLabel(getResources().getString(R.string.trackinfo_album),
					projectionString[2]));

			// The style, bit rate, sample rate and channel rows show fixed text, not values from
			// the track record.
			styleView.setText(joinLabel(getResources().getString(R.string.trackinfo_style),
					"Pop"));

			timeView.setText(joinLabel(getResources().getString(R.string.trackinfo_time), mTime));

			formatView.setText(joinLabel(getResources().getString(R.string.trackinfo_format),
					projectionString[4]));

			bitRateView.setText(joinLabel(getResources().getString(R.string.trackinfo_bit_rate),
					"128kbps"));

			simpleRateView.setText(joinLabel(
					getResources().getString(R.string.trackinfo_simple_rate), "44.1kHZ"));

			sizeView.setText(joinLabel(getResources().getString(R.string.trackinfo_size), mSize));

			yearView.setText(joinLabel(getResources().getString(R.string.trackinfo_year),
					projectionString[6]));

			trackView.setText(joinLabel(getResources().getString(R.string.trackinfo_track),
					projectionString[7]));

			channelView.setText(joinLabel(getResources().getString(R.string.trackinfo_channel),
					"0"));

			pathView.setText(joinLabel(getResources().getString(R.string.trackinfo_path),
					projectionString[8]));

			remarkView.setText(joinLabel(getResources().getString(R.string.trackinfo_remark),
					projectionString[9]));
		}
	}

	@Override
	protected void onDestroy() {
		MusicUtils.popActivity(this);
		super.onDestroy();
	}
}
