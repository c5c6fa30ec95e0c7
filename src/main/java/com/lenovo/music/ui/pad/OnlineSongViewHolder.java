/*
 * Builds and refreshes one row of an online song list. The constructor inflates the row layout,
 * looks up its text views, play indicator and download button, and stores itself as the row view's
 * tag so from() can get the holder back from the view alone. bind() fills the row from a Music2
 * record, stores that record on the download button, and sets the button's icon and clickability
 * from the download state. The shared click listener reads the record back from the button's tag
 * to start a download and show a toast, so it only acts after bind() has run at least once.
 */
package com.lenovo.music.ui.pad;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.MusicProxy;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.ui.FrameView;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.ToastManager;

public class OnlineSongViewHolder {
	private TextView songNameText;
	private TextView artistText;
	private TextView albumText;
	private ImageButton downloadButton;
	private FrameView playIndicator;
	private View view;
	private Context context;

	private OnClickListener downloadClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Music2 that bind() last stored on this button, or null if bind() has
			// not been called yet.
			Music2 music = (Music2)v.getTag();
			// A record with a null or empty songId is ignored: there is no download and no toast.
			if(music != null && !TextUtils.isEmpty(music.songId)) {
				DownloadProxy.getInstance().downloadMusic(context, music);
				ToastManager.getInstance().showToast(context, context.getString(R.string.online_download_tip_download, music.title));
			}
		}
	};

	public OnlineSongViewHolder(Context context, int mode) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.online_song_list_item, null);
		// from() casts this tag back, so the tag must stay this holder.
		view.setTag(this);
		songNameText = (TextView) view.findViewById(R.id.online_songlist_song_name_text);
		playIndicator  = (FrameView) view.findViewById(R.id.play_indicator_frame);
		artistText = (TextView) view.findViewById(R.id.online_songlist_artist_text);
		albumText = (TextView) view.findViewById(R.id.online_songlist_album_text);
		downloadButton = (ImageButton) view.findViewById(R.id.online_songlist_download_button);
		downloadButton.setOnClickListener(downloadClickListener);
	}

	public static final OnlineSongViewHolder from(View view) {
		return (OnlineSongViewHolder) view.getTag();
	}

	public final View getView() {
		return view;
	}

	public void bind(Music2 music) {
		if (MusicUtils.isUnknownName(music.title)) {
			songNameText.setText(R.string.online_hot_unknown_song);
		} else {
			songNameText.setText(music.title);
		}

	    // An unknown artist or album shows as empty text, while an unknown title gets a string
	    // resource instead.
	    String arname = MusicUtils.isUnknownName(music.artist) ? "" : music.artist;
		SpannableString artist = new SpannableString(arname);
		artistText.setText(artist);

		String alname = MusicUtils.isUnknownName(music.albumTitle) ? "" : music.albumTitle;
		SpannableString album = new SpannableString(alname);
		albumText.setText(album);

		downloadButton.setTag(music);
		// A download in progress is checked before a finished one, and only in that case is the
		// button made unclickable.
		if (DownloadProxy.getInstance().isDownloading(music)) {
			downloadButton.setClickable(false);
			downloadButton.setImageResource(R.drawable.ic_songlist_download_downloading);
		} else if (DownloadProxy.getInstance().isDownloaded(music)) {
			downloadButton.setClickable(true);
			downloadButton.setImageResource(R.drawable.ic_songlist_download_check);

		} else {
			downloadButton.setClickable(true);
			downloadButton.setImageResource(R.drawable.ic_songlist_download_downloading);
		}

		// An empty song id maps to -1. A non-numeric id makes Long.parseLong throw
		// NumberFormatException. For example, "42" parses to 42.
		long audioId = TextUtils.isEmpty(music.songId) ? -1 : Long.parseLong(music.songId);
		// The indicator shows only on the row whose id equals MusicProxy's current audio id; every
		// other row hides it.
		if (audioId == MusicProxy.getAudioId()) {
			playIndicator.setVisibility(View.VISIBLE);
			if (MusicProxy.isPlaying()) {
				playIndicator.startAnimations();
			} else {
				playIndicator.startAnimations();
				playIndicator.stopAnimations();
			}
		} else {
			// bind() can run many times on the same holder, so animations started for an earlier
			// song are stopped before the indicator is hidden.
			playIndicator.stopAnimations();
			playIndicator.setVisibility(View.GONE);
		}
	}
}
