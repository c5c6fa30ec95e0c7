/*
 * Inflates the pad play bar into itself, wires its buttons to MusicProxy and redraws the title,
 * artist and play icon in updateViews. While attached it listens to MediaChangedReceiver, so
 * changes of track and play state redraw it, and its own button taps redraw it at once as well.
 * The playlist button opens a PlaylistDetailedWindow that holds windowCallback. That callback
 * swaps the button icon and clears the window reference on close.
 */
package com.lenovo.music.ui.pad;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.pad.MediaPlayerActivity;
import com.lenovo.music.activity.pad.PlaylistDetailedWindow;
import com.lenovo.music.business.MediaChangedReceiver;
import com.lenovo.music.business.manager.MusicProxy;

/**
 * Play bar of the pad screens (navigation_activity): title and artist of the current track, play
 * or pause, next and the play queue window (PlaylistDetailedWindow). A tap on the track opens
 * MediaPlayerActivity.
 */
public class PlayBar extends LinearLayout implements MediaChangedReceiver.MediaChangedListener {

	/**
	 * Told when the play queue window opened from the bar opens and closes.
	 */
	public interface PlayBarCallback {
		void onPlaylistOpened();

		void onPlaylistClosed();
	}

	private TextView titleText;
	private TextView artistText;
	private ImageView pauseButton;
	private ImageView playlistButton;
	/**
	 * Non-null only from the tap that opens the window until onPlaylistClosed.
	 */
	private PlaylistDetailedWindow playlistWindow;

	private final PlayBarCallback windowCallback = new PlayBarCallback() {
		@Override
		public void onPlaylistOpened() {
			playlistButton.setImageResource(R.drawable.pad_playlist_cover_close);
		}

		@Override
		public void onPlaylistClosed() {
			playlistButton.setImageResource(R.drawable.pad_playlist_cover_open);
			playlistWindow = null;
		}
	};

	public PlayBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attached to this bar, so findViewById below finds the inflated children.
		LayoutInflater.from(context).inflate(R.layout.pad_play_bar, this, true);
		titleText = (TextView) findViewById(R.id.pad_play_bar_title);
		artistText = (TextView) findViewById(R.id.pad_play_bar_artist);
		pauseButton = (ImageView) findViewById(R.id.pad_play_bar_pause);
		playlistButton = (ImageView) findViewById(R.id.pad_play_bar_playlist);

		findViewById(R.id.pad_play_bar_info).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(getContext(), MediaPlayerActivity.class));
			}
		});
		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles by the current state, and updateViews follows so the icon changes
				// without waiting for a broadcast.
				if (MusicProxy.isPlaying()) {
					MusicProxy.pause();
				} else {
					MusicProxy.play();
				}
				updateViews();
			}
		});
		findViewById(R.id.pad_play_bar_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicProxy.next();
				updateViews();
			}
		});
		playlistButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while the window is open only asks it to close. The field is cleared in
				// onPlaylistClosed, not here, so a tap before that callback makes no new window.
				if (playlistWindow != null) {
					playlistWindow.dismissWindow();
					return;
				}
				playlistWindow = new PlaylistDetailedWindow(getContext(), windowCallback, getRootView());
				playlistWindow.showAtLocation(PlayBar.this, Gravity.NO_GRAVITY, 0, 0);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Added on attach and removed on detach, so the receiver redraws only an attached bar.
		MediaChangedReceiver.getInstance().addListener(this);
		// Redraws on attach, since changes made while the bar was detached were not heard.
		updateViews();
	}

	@Override
	protected void onDetachedFromWindow() {
		MediaChangedReceiver.getInstance().removeListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onMetaChanged() {
		updateViews();
	}

	@Override
	public void onPlayStateChanged() {
		updateViews();
	}

	private void updateViews() {
		// MusicProxy.getTrackName gives the track name and getKnownArtistName the artist name.
		String title = MusicProxy.getTrackName();
		// With no track name the idle text shows, and with no artist the artist line is empty.
		titleText.setText(title != null ? title : getResources().getString(R.string.pad_play_bar_idle));
		String artist = MusicProxy.getKnownArtistName();
		artistText.setText(artist != null ? artist : "");
		pauseButton.setImageResource(MusicProxy.isPlaying() ? R.drawable.pad_pause_icon
				: R.drawable.pad_play_icon);
	}
}
