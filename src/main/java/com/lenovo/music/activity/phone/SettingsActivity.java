/*
 * Shows the music player's settings screen and lets the user work out and clear the space used by
 * songs, cover pictures and lyrics. Each row either toggles an option stored through
 * MusicApp.getSettings() or opens another screen or dialog. initViews builds every row in onCreate
 * and hides the rows the app environment does not support. Three worker threads gather the storage
 * figures, add them into shared size fields and post numbered messages to a main-looper Handler,
 * which rewrites the summary texts. Clearing runs on another worker thread behind a progress
 * dialog and reports back through the same messages, so initHandler must run before any scan or
 * clear starts.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lenovoabout.LenovoAboutActivity;
import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.activity.FileLogger;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.ui.CommonDialog;
import com.lenovo.music.ui.LeProgressDialog;
import com.lenovo.music.ui.LeSwitchButton;
import com.lenovo.music.ui.pad.MarqueeTextViewPad;
import com.lenovo.music.ui.SimpleDialog;
import com.lenovo.music.ui.ToastUtils;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Most toggle rows follow one pattern. Tapping the row sets the switch to the opposite of the
 * stored setting, and the switch's change listener writes the new value back. So the stored
 * setting and the switch stay in step whichever of the two the user touches.
 */
public class SettingsActivity extends BaseActivity {

	/**
	 * Holds this activity itself. It is set in onCreate before initViews because the handler, the
	 * listeners and the size helpers all read it.
	 */
	private Context context = null;
	private TextView totalSpaceSummary = null;

	/**
	 * Switches for the toggle rows. Each is looked up in its own setup method and stays null when
	 * that method is skipped or the layout lacks the view.
	 */
	private LeSwitchButton lineControlSwitch = null, lockScreenSwitch = null, switchSongsSwitch = null, pauseWhenEarphoneOffSwitch = null,
			audioBtShareSwitch = null, syncLyricsCoverSwitch = null, downloadWhileListenSwitch = null, onlineListenOnlyWifiSwitch = null;
	private View clearCacheView = null;
	private TextView downloadFolderText = null;

	private LeSwitchButton desktopLyricsSwitch = null, showCoverSwitch = null, autoCorrectSongInfoSwitch = null,
			keepScreenBrightSwitch = null,remLastPosSwitch = null,gradientSwitchSongSwitch = null;

	/**
	 * Both folder paths are copied from MusicUtils once, when the activity instance is built.
	 */
	private String lyricsPath = MusicUtils.lyricPath;
	private String photoPath = MusicUtils.cachePath;

	/**
	 * Byte sizes and the song count, written by the scan threads and the clear methods. totalSize
	 * is built up as the sum of the three category sizes.
	 */
	private long lyricsSize = 0, photoSize = 0, songCount = 0, songSize = 0, totalSize = 0;
	/**
	 * Each flag is cleared when its scan starts and set when it ends. The clear methods return
	 * early until the matching flag is true, and the summary texts show the scanning string until
	 * then.
	 */
	private boolean lyricsScanned = false, songsScanned = false, photosScanned = false;

	/**
	 * Built once in setupTotalSpace and shown again on each tap of the total space row.
	 */
	private SimpleDialog totalSpaceDialog = null;
	private TextView totalSpaceSongsText = null, totalSpaceAlbumPicsText = null, totalSpaceLyricsText = null;

	/**
	 * Main-looper handler created in initHandler. Worker threads post codes 1000 to 1003 to it so
	 * that views are only changed on the UI thread.
	 */
	private Handler handler = null;

	/**
	 * The most recently created confirmation dialog from showClearSpaceDialog; its positive button
	 * dismisses it through this field.
	 */
	SimpleDialog clearSpaceDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MusicUtils.adjustOrientation(this);
		MusicUtils.pushActivity(this);
		this.context = this;
		// requestWindowFeature has to come before setContentView, because the framework rejects
		// window features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_layout);

		// context is assigned above first because initViews and its helpers dereference it
		// straight away, starting with initHandler's getMainLooper call.
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Pairs with pushActivity in onCreate, so the activity leaves the same stack it joined.
		MusicUtils.popActivity(this);
		super.onDestroy();
	}

	private void initViews() {
		// The handler must exist before setupTotalSpace starts the scan threads, which post to it
		// as soon as they finish.
		initHandler();

		setupActionBar();


		// The Bluetooth sharing row is only set up when the environment reports audio sharing
		// support; otherwise its views keep the state the layout gives them.
		if (MusicApp.getAppEnvironment().isAudioShareSupported())
			setupAudioBtShare();
		setupScrollView();
		setupTotalSpace();
		setupWelcomePage();
		setupAbout();
		setupLineControl();
		setupLockScreen();
		setupSwitchSongs();
		setupPauseWhenEarphoneOff();

		// Without online support the whole download block is hidden and its five setup methods are
		// skipped. The switches, clearCacheView and downloadFolderText they would set stay null.
		if (!MusicApp.getAppEnvironment().isOnlineSupported()) {
			LinearLayout download_ll = (LinearLayout) findViewById(R.id.setting_dowload_ll);
			download_ll.setVisibility(View.GONE);
		} else {
			setupOnlineListenOnlyWifi();
			setupSyncLyricsCover();
			setupDownloadWhileListen();
			setupDownloadFolder();
			setupClearCache();
		}

		setupDesktopLyrics();
		setupShowCover();
		setupAutoCorrectSongInfo();
		setupKeepScreenBright();
		setupRemLastPos();
		setupGradientSwitchSong();
		setupFloating();
	}

	private void setupPauseWhenEarphoneOff() {
		View mPauseMusicWhenEarphoneOff = findViewById(R.id.pause_music_when_earphone_off);
		pauseWhenEarphoneOffSwitch = (LeSwitchButton) findViewById(R.id.switch_pause_music_when_earphone_off);
		if (mPauseMusicWhenEarphoneOff != null) {
			mPauseMusicWhenEarphoneOff.setClickable(true);
			mPauseMusicWhenEarphoneOff.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (context != null) {
						boolean isPauseMusicWhenEarphoneOffOn = MusicApp.getSettings().isPauseWhenEarphoneOff();
						pauseWhenEarphoneOffSwitch.setChecked(!isPauseMusicWhenEarphoneOffOn);
					}
				}
			});
		}
		if (pauseWhenEarphoneOffSwitch != null) {
			pauseWhenEarphoneOffSwitch.setChecked(MusicApp.getSettings().isPauseWhenEarphoneOff()); // 给开关设置默认值
			// The listener is attached after the initial setChecked, so loading the stored value
			// into the switch does not write it back. Every toggle setup below keeps this order.
			pauseWhenEarphoneOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (context != null) {
						// Reads the switch's state rather than isChecked; both hold the same value
						// inside this callback.
						MusicApp.getSettings().setPauseWhenEarphoneOff(pauseWhenEarphoneOffSwitch.isChecked());
					}
				}
			});
		}
	}

	/**
	 * Shows the Bluetooth sharing row and binds it to the system setting
	 * "share_music_a2dp_headphones". Only the stored string "true" reads as on; any other string
	 * reads as off.
	 */
	private void setupAudioBtShare() {
		View mAudioShareWithBT = findViewById(R.id.audio_bt_share);

		audioBtShareSwitch = (LeSwitchButton) findViewById(R.id.switch_audio_bt_share);
		if (mAudioShareWithBT != null) {
			mAudioShareWithBT.setVisibility(View.VISIBLE);

			mAudioShareWithBT.setClickable(true);
			mAudioShareWithBT.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (context != null) {
						// The row flips the switch relative to the system setting, not the
						// switch's own state, just as the other rows do with app settings.
						audioBtShareSwitch.setChecked(!(Settings.System.getString(getContentResolver(), "share_music_a2dp_headphones").equals("true")));
					}
				}
			});
		}

		if (audioBtShareSwitch != null) {
			audioBtShareSwitch.setChecked((Settings.System.getString(getContentResolver(), "share_music_a2dp_headphones").equals("true"))); // 给开关设置默认值
			audioBtShareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (context != null) {
						setBtShareEnabled(isChecked);
					}
				}
			});
		}
	}

	/**
	 * Writes the choice to Settings.System and passes the same key and value to
	 * AudioManager.setParameters, so the audio layer and the stored setting agree. If no
	 * AudioManager is returned, neither is written.
	 */
	private void setBtShareEnabled(boolean isAudioShareWithBT) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (am != null) {
			if (isAudioShareWithBT) {
				Settings.System.putString(getContentResolver(), "share_music_a2dp_headphones", "true");
				am.setParameters("share_music_a2dp_headphones=true");
			} else {
				Settings.System.putString(getContentResolver(), "share_music_a2dp_headphones", "false");
				am.setParameters("share_music_a2dp_headphones=false");
			}
		}
	}

	/**
	 * Unlike several other rows, this one's listeners do not check context before acting.
	 */
	private void setupLineControl() {
		View mLineCtrl = findViewById(R.id.linecontrol_on);
		lineControlSwitch = (LeSwitchButton) findViewById(R.id.switch_linecontrol_on);
		if (mLineCtrl != null) {
			mLineCtrl.setClickable(true);
			mLineCtrl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lineControlSwitch.setChecked(!MusicApp.getSettings().isLineControlOn());
				}
			});
		}

		if (lineControlSwitch != null) {

			lineControlSwitch.setChecked(MusicApp.getSettings().isLineControlOn()); // 给开关设置默认值
			lineControlSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					MusicApp.getSettings().setLineControlOn(isChecked);
				}
			});
		}
	}

	private void setupLockScreen() {
		View mLockScreen = findViewById(R.id.lockscreen_by_music);
		lockScreenSwitch = (LeSwitchButton) findViewById(R.id.switch_lockscreen_by_music);
		if (mLockScreen != null) {
			mLockScreen.setClickable(true);
			mLockScreen.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (context != null) {
						lockScreenSwitch.setChecked(!MusicApp.getSettings().isLockScreenByMusic());
					}
				}
			});
		}

		if (lockScreenSwitch != null) {
			lockScreenSwitch.setChecked(MusicApp.getSettings().isLockScreenByMusic()); // 给开关设置默认值
			lockScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (context != null) {
						MusicApp.getSettings().setLockScreenByMusic(isChecked);
					}
				}
			});
		}
	}

	private void setupSwitchSongs() {
		View mSwitchSongsWhenShake = findViewById(R.id.switch_songs);
		switchSongsSwitch = (LeSwitchButton) findViewById(R.id.switch_switch_songs);
		if (mSwitchSongsWhenShake != null) {
			mSwitchSongsWhenShake.setClickable(true);
			mSwitchSongsWhenShake.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					switchSongsSwitch.setChecked(!MusicApp.getSettings().isShakeToSwitchSongs());
				}
			});
		}

		if (switchSongsSwitch != null) {
			switchSongsSwitch.setChecked(MusicApp.getSettings().isShakeToSwitchSongs()); // 给开关设置默认值
			switchSongsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					MusicApp.getSettings().setShakeToSwitchSongs(isChecked);
				}
			});
		}
	}

	/**
	 * Without online support the welcome row and its separator are hidden. Otherwise the row and
	 * its icon share one listener that opens WelcomePageActivity with a fade.
	 */
	private void setupWelcomePage() {
		View mWelcomePage = findViewById(R.id.welcome);
		if (!MusicApp.getAppEnvironment().isOnlineSupported()) {
			mWelcomePage.setVisibility(View.GONE);
			findViewById(R.id.sep_welcome).setVisibility(View.GONE);
		} else {
			View.OnClickListener mWelcomeListener = new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, WelcomePageActivity.class);
					// If the activity cannot be started, the exception is only printed and the
					// settings screen stays as it is.
					try {
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			};
			if (mWelcomePage != null) {
				mWelcomePage.setClickable(true);
				mWelcomePage.setOnClickListener(mWelcomeListener);
			}
			ImageView mIvWelcome = (ImageView) findViewById(R.id.iv_welcome);
			if (mIvWelcome != null) {
				mIvWelcome.setOnClickListener(mWelcomeListener);
			}
		}
	}

	/**
	 * The row and its icon share one listener that opens the about screen with a fade transition;
	 * a failed start is only logged.
	 */
	private void setupAbout() {
		View mAbout = findViewById(R.id.about);
		View.OnClickListener mAboutListener = new View.OnClickListener() {
			public void onClick(View v) {
				try {
					context.startActivity(new Intent(context, LenovoAboutActivity.class));
					((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		};
		if (mAbout != null) {
			mAbout.setClickable(true);
			mAbout.setOnClickListener(mAboutListener);
		}
		ImageView mIvAbout = (ImageView) findViewById(R.id.iv_about);
		if (mIvAbout != null) {
			mIvAbout.setOnClickListener(mAboutListener);
		}
	}

	/**
	 * The floating settings view is inflated once and placed in a fresh SimpleDialog on each tap.
	 * The open-cloud switch therefore keeps its listener and state across dialogs.
	 */
	private void setupFloating() {
		View floating = findViewById(R.id.float_ll);

		final View subView = getLayoutInflater().inflate(R.layout.setting_sub_floating, null);
		View openCloud_ll = subView.findViewById(R.id.item_open_cloud);
		final LeSwitchButton openSwitch = (LeSwitchButton) subView.findViewById(R.id.switch_open_cloud);

		View.OnClickListener floatingListener = new View.OnClickListener() {
			public void onClick(View v) {
				// A view can have only one parent. Detaching subView from the previous dialog's
				// container first avoids the IllegalStateException that adding an attached view
				// would throw.
				ViewGroup vParent = (ViewGroup) subView.getParent();
				if (vParent != null)
					vParent.removeView(subView);

				SimpleDialog.Builder builder = new SimpleDialog.Builder(context);
				builder.setContentView(subView);
				builder.setPositiveButton(R.string.dialog_ok_button_text, null);
				builder.setTitle(R.string.setting_title_float);

				SimpleDialog dialog = builder.create();
				dialog.show();
			}
		};

		if (floating != null) {
			floating.setClickable(true);
			floating.setOnClickListener(floatingListener);
		}

		ImageView ivFloat = (ImageView) findViewById(R.id.iv_float);
		if (null != ivFloat) {
			ivFloat.setOnClickListener(floatingListener);
		}

		// The open-cloud row inside the dialog uses the same flip-from-stored-setting pattern as
		// the rows on the main screen.
		if (openCloud_ll != null) {
			openCloud_ll.setClickable(true);
			openCloud_ll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (context != null) {
						openSwitch.setChecked(!MusicApp.getSettings().isOpenCloud());
					}
				}
			});
		}

		if (openSwitch != null) {
			openSwitch.setChecked(MusicApp.getSettings().isOpenCloud());
			openSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					MusicApp.getSettings().setOpenCloud(isChecked);
				}
			});
		}
	}

	/**
	 * The clear cache row runs clearPhotoCache directly on the UI thread and blocks further clicks
	 * on the row while it runs.
	 */
	private void setupClearCache() {
		clearCacheView = findViewById(R.id.clear_cache);
		View.OnClickListener mClearCacheListener = new View.OnClickListener() {
			public void onClick(View v) {
				clearCacheView.setClickable(false);
				clearPhotoCache();
				// Only photoSize is reset here. totalSize and the summary texts keep their values
				// until a later scan or clear updates them.
				photoSize = 0;
				ToastUtils.show(SettingsActivity.this,R.string.clear_cache);
				clearCacheView.setClickable(true);
			}
		};
		if (clearCacheView != null) {
			clearCacheView.setClickable(true);
			clearCacheView.setOnClickListener(mClearCacheListener);
		}
	}

	/**
	 * The same view id is read both as a TextView, to show the folder, and as a
	 * MarqueeTextViewPad, to act as the click target.
	 */
	private void setupDownloadFolder() {
		downloadFolderText = (TextView) findViewById(R.id.content_select_download_folder);
		if (downloadFolderText != null)
			downloadFolderText.setText(DownloadProxy.getInstance().getDownloadDir(this));

		MarqueeTextViewPad mBtnDownloadFolder = (MarqueeTextViewPad) findViewById(R.id.content_select_download_folder);
		View.OnClickListener mDowdloadFolderListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, LocalDownloadFolderActivity.class);
				// Request code 10 is the one onActivityResult matches.
				startActivityForResult(intent, 10);
			}
		};
		if (mBtnDownloadFolder != null) {
			mBtnDownloadFolder.setOnClickListener(mDowdloadFolderListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10 is handled here; results for other codes are ignored.
		if (requestCode == 10) {
			if (resultCode == RESULT_OK && null != data) {
				// The chosen path arrives under the "download_path_key" extra. The label is then
				// refreshed from DownloadProxy rather than from the raw extra.
				String downloadFolder = data.getExtras().getString("download_path_key");
				MusicApp.getSettings().setDownloadFolder(downloadFolder);
				downloadFolderText.setText(DownloadProxy.getInstance().getDownloadDir(this));
			}
		}
	}

	private void setupDownloadWhileListen() {
		View mViewDownloadWhileListen = findViewById(R.id.download_while_listen);
		downloadWhileListenSwitch = (LeSwitchButton) findViewById(R.id.switch_download_while_listen);
		if (mViewDownloadWhileListen != null) {
			mViewDownloadWhileListen.setClickable(true);
			mViewDownloadWhileListen.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					downloadWhileListenSwitch.setChecked(!MusicApp.getSettings().isDownloadWhileListen());
				}
			});
		}

		if (downloadWhileListenSwitch != null) {
			downloadWhileListenSwitch.setChecked(MusicApp.getSettings().isDownloadWhileListen());
			downloadWhileListenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					MusicApp.getSettings().setDownloadWhileListen(isChecked);
				}
			});
		}
	}

	/**
	 * Sync lyrics and covers toggle, with a traffic alert when the user turns it off.
	 */
	private void setupSyncLyricsCover() {
		View mSyncLyricsCovers = findViewById(R.id.sync_lyrics_cover);
		syncLyricsCoverSwitch = (LeSwitchButton) findViewById(R.id.switch_sync_lyrics_cover);
		if (mSyncLyricsCovers != null) {
			mSyncLyricsCovers.setClickable(true);
			mSyncLyricsCovers.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (context != null) {
						syncLyricsCoverSwitch.setChecked(!MusicApp.getSettings().isSyncLyricsCover());
					}
				}
			});
		}

		if (syncLyricsCoverSwitch != null) {
			syncLyricsCoverSwitch.setChecked(MusicApp.getSettings().isSyncLyricsCover());
			syncLyricsCoverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (context != null) {
						MusicApp.getSettings().setSyncLyricsCover(isChecked);
						// Turning the option off stores false at once and then shows the alert. OK
						// keeps it off. Cancel sets the switch back to true, which re-enters this
						// listener with isChecked true, stores true, and shows no further dialog.
						if (!isChecked) {
							new CommonDialog.Builder(SettingsActivity.this.context).setTitle(R.string.network_traffic_alert_title).setMessage(R.string.network_traffic_alert_message)
									.setPositiveButton(R.string.dialog_ok_button_text, null).setNegativeButton(R.string.dialog_cancel_button_text, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											syncLyricsCoverSwitch.setChecked(true);
										}
									}).create().show();
						}
					}
				}
			});
		}
	}

	/**
	 * The Wi-Fi-only toggle uses the same confirm-and-revert flow: switching off stores false, and
	 * Cancel in the alert restores true through the listener.
	 */
	private void setupOnlineListenOnlyWifi() {
		View mOnlineListenOnlyWifi = findViewById(R.id.online_listen_only_wifi);
		onlineListenOnlyWifiSwitch = (LeSwitchButton) findViewById(R.id.switch_online_listen_only_wifi);
		if (mOnlineListenOnlyWifi != null) {
			mOnlineListenOnlyWifi.setClickable(true);
			mOnlineListenOnlyWifi.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (context != null) {
						onlineListenOnlyWifiSwitch.setChecked(!MusicApp.getSettings().isOnlineListenOnlyWifi());
					}
				}
			});
		}

		if (onlineListenOnlyWifiSwitch != null) {
			onlineListenOnlyWifiSwitch.setChecked(MusicApp.getSettings().isOnlineListenOnlyWifi());
			onlineListenOnlyWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (context != null) {
						MusicApp.getSettings().setOnlineListenOnlyWifi(isChecked);
						if (!isChecked) {
							CommonDialog.Builder builder = new CommonDialog.Builder(context);
							builder.setTitle(R.string.network_traffic_alert_title);
							builder.setMessage(R.string.network_traffic_alert_message);
							builder.setPositiveButton(R.string.dialog_ok_button_text, null);
							builder.setNegativeButton(R.string.dialog_cancel_button_text, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									onlineListenOnlyWifiSwitch.setChecked(true);
								}
							});
							builder.create().show();
						}
					}
				}
			});
		}
	}

	/**
	 * Code 1002 refreshes the song line and 1003 the totals. The messages are sent from worker
	 * threads and handled on the main looper.
	 */
	private void sendSongSpaceUpdate() {
		Message m = handler.obtainMessage(1002);
		m.sendToTarget();

		m = handler.obtainMessage(1003);
		m.sendToTarget();
	}

	/**
	 * Runs on a worker thread. It asks MediaStore for the row count and the summed _size of
	 * external audio flagged as music with a non-empty title.
	 */
	private void computeSongSpace() {
		songsScanned = false;
		ContentResolver resolver = context.getContentResolver();
		if (resolver != null) {
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

			StringBuilder where = new StringBuilder();
			where.append(MediaStore.Audio.AudioColumns.TITLE + " != ''");
			where.append(" AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + "=1");

			Cursor cursor = null;
			try {
				// The projection uses SQL aggregates, so the cursor holds at most one row. For
				// example, 120 songs totalling 600 MB give count 120 and sum 629145600.
				cursor = resolver.query(uri, new String[] { "count(*)", "sum(_size)" }, where.toString(), null, null);
				if (cursor != null && cursor.moveToNext()) {
					songCount = cursor.getInt(0);
					songSize = cursor.getLong(1);

					// Three scan threads add into totalSize, so each addition is made while
					// holding the activity's lock.
					synchronized (this) { totalSize += songSize; }
				} else {
					songCount = 0;
					songSize = 0;

					synchronized (this) { totalSize += songSize; }
				}
			} catch (SQLiteDiskIOException ex) { // don't crash the player
				ex.printStackTrace();
			} finally {
				MusicUtils.closeCursor(cursor);
			}
		}
		// The flag is set even when the query failed or no resolver was found, so the clear action
		// and the texts treat the scan as finished.
		songsScanned = true;
		sendSongSpaceUpdate();
	}

	private void notifyPhotoSpaceChanged() {
		Message m = handler.obtainMessage(1000);
		m.sendToTarget();

		m = handler.obtainMessage(1003);
		m.sendToTarget();
	}

	/**
	 * Photo space is the size of jpg and jpeg files under photoPath plus every file, of any type,
	 * under the image loader's cache directory.
	 */
	private void computePhotoSpace() {
		photosScanned = false;
		photoSize = getFolderSize(photoPath, "jpg|jpeg");

		// This local variable shadows the field, and the field is then increased by it. With 3 MB
		// of covers and 2 MB of loader cache, the field ends at 5 MB.
		long photoSize = getFolderSize(StorageUtils.getCacheDirectory(context).getAbsolutePath(), null);
		this.photoSize += photoSize;

		synchronized (this) { totalSize += this.photoSize; }

		photosScanned = true;
		notifyPhotoSpaceChanged();
	}

	private void notifyLyricsSpaceChanged() {
		Message m = handler.obtainMessage(1001);
		m.sendToTarget();

		m = handler.obtainMessage(1003);
		m.sendToTarget();
	}

	/**
	 * The lyrics walk is bracketed by a FileLogger named "scanLyrics". When checkAndDeleteOnExit
	 * returns true, the walk is skipped and the lyrics size is taken as zero. Otherwise a line is
	 * written, the .lrc files under lyricsPath are summed, and the logger is deleted.
	 */
	private void computeLyricsSpace() {
		lyricsScanned = false;
		FileLogger checker = new FileLogger("scanLyrics");
		if (checker.checkAndDeleteOnExit() == true) {
			lyricsSize = 0;
		} else {
			checker.write("scanLyrics Error!");
			lyricsSize = getFolderSize(lyricsPath, "lrc");
			checker.delete();
		}
		synchronized (this) { totalSize += lyricsSize; }

		lyricsScanned = true;
		notifyLyricsSpaceChanged();
	}

	/**
	 * Starts one named thread per category. They run in parallel and may finish in any order; each
	 * posts its own category message plus the total message.
	 */
	private void startSpaceScans() {
		new Thread("getTotalSpaceOfSongs") {
			@Override
			public void run() {
				computeSongSpace();
			}
		}.start();

		new Thread("scanPhotosOfAlbumsAndArtists") {
			@Override
			public void run() {
				computePhotoSpace();
			}
		}.start();

		new Thread("scanLyrics") {
			@Override
			public void run() {
				computeLyricsSpace();
			}
		}.start();
	}

	private String formatTotalSize() {
		return formatSize(context, totalSize);
	}

	private String formatSongSize() {
		return formatSize(context, songSize);
	}

	private String buildTotalSpaceTitle() {
		String sRet = context.getString(R.string.space_summary_title) + formatTotalSize();
		return sRet;
	}

	/**
	 * Joins the count, the song label string and the formatted size, for example 120, then the
	 * label, then "600.00" with the megabyte unit.
	 */
	private String buildSongSpaceText() {
		String sRet = songCount + context.getString(R.string.space_summary_song) + formatSongSize();
		return sRet;
	}

	private String buildLyricsSpaceText() {
		String sRet = context.getString(R.string.space_summary_lyrics) + formatSize(context, lyricsSize);
		return sRet;
	}

	private String buildAlbumPicSpaceText() {
		String sRet = context.getString(R.string.space_summary_album_pic) + formatSize(context, photoSize);
		return sRet;
	}

	/**
	 * Flag 0 means songs, 1 cover pictures and 2 lyrics; the same values pick the clear routine in
	 * startClearSpace. Any other flag leaves the title null, and confirming then clears nothing.
	 */
	void showClearSpaceDialog(final int clearSpaceFlag) {
		String title = null;
		switch (clearSpaceFlag) {
		case 0:
			title = context.getString(R.string.title_clear_songs, songCount, formatSize(context, songSize));
			break;
		case 1:
			title = context.getString(R.string.title_clear_pics, formatSize(context, photoSize));
			break;
		case 2:
			title = context.getString(R.string.title_clear_lyrics, formatSize(context, lyricsSize));
			break;
		default:
			break;
		}

		SimpleDialog.Builder builder = new SimpleDialog.Builder(context);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.space_clear, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				clearSpaceDialog.dismiss();
				startClearSpace(clearSpaceFlag);
			}
		});
		clearSpaceDialog = builder.create();
		clearSpaceDialog.show();
	}

	/**
	 * Shows a progress dialog, runs the chosen clear on a new thread, and dismisses the dialog
	 * from that thread once the clear returns. Each clear posts its own view updates through the
	 * handler.
	 */
	void startClearSpace(final int clearSpaceFlag) {
		final LeProgressDialog progressDialog = LeProgressDialog.create(context, R.string.progress_dialog_clearing, false);
		progressDialog.show();

		new Thread("ClearSpace") {
			@Override
			public void run() {
				switch (clearSpaceFlag) {
				case 0:
					clearSongs();
					break;
				case 1:
					clearPhotos();
					break;
				case 2:
					clearLyrics();
					break;
				default:
					break;
				}
				progressDialog.dismiss();
			}
		}.start();
	}

	private void setupScrollView() {
		View scrollView = findViewById(R.id.setting_scrollview);
		OverScrollHelper.applyScrollViewEdgeEffect(this, scrollView);
	}

	/**
	 * Starts the scans first and then builds the total space dialog. If the dialog already exists,
	 * the method returns early, but the scans have still been restarted.
	 */
	private void setupTotalSpace() {
		startSpaceScans();

		View mTotalSpace = findViewById(R.id.total_space);
		totalSpaceSummary = (TextView) findViewById(R.id.summary_total_space);

		if (totalSpaceDialog != null) {
			return;
		}
		View view = getLayoutInflater().inflate(R.layout.space_summary, null);

		ViewGroup vParent = (ViewGroup) view.getParent();
		if (vParent != null)
			vParent.removeView(view);

		totalSpaceSongsText = (TextView) view.findViewById(R.id.total_space_songs);
		// If the song scan has already finished, its figure is shown now; otherwise the scanning
		// string stays until message 1002 replaces it. The picture and lyrics lines below follow
		// the same rule.
		if (totalSpaceSongsText != null) {
			if (songsScanned)
				totalSpaceSongsText.setText(buildSongSpaceText());
			else
				totalSpaceSongsText.setText(R.string.space_summary_scanning);
		}

		View vTotalSpaceSongs = view.findViewById(R.id.item_total_space_songs);
		// Tapping a category row or its icon closes the summary and opens the confirmation for
		// that category; songs use flag 0.
		vTotalSpaceSongs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalSpaceDialog.dismiss();
				showClearSpaceDialog(0);
			}
		});

		View ivTotalSpaceSongs = view.findViewById(R.id.iv_total_space_songs);
		ivTotalSpaceSongs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalSpaceDialog.dismiss();
				showClearSpaceDialog(0);
			}
		});

		totalSpaceAlbumPicsText = (TextView) view.findViewById(R.id.total_space_album_pics);
		if (totalSpaceAlbumPicsText != null) {
			if (photosScanned)
				totalSpaceAlbumPicsText.setText(buildAlbumPicSpaceText());
			else
				totalSpaceAlbumPicsText.setText(R.string.space_summary_scanning);
		}

		// Cover pictures use flag 1, both for the row and for its icon below.
		View vTotalSpacePhotosOfAlbumsAndArtists = view.findViewById(R.id.item_total_space_album_pics);
		vTotalSpacePhotosOfAlbumsAndArtists.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalSpaceDialog.dismiss();
				showClearSpaceDialog(1);
			}
		});

		View ivTotalSpacePhotosOfAlbumsAndArtists = view.findViewById(R.id.iv_total_space_album_pics);
		ivTotalSpacePhotosOfAlbumsAndArtists.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalSpaceDialog.dismiss();
				showClearSpaceDialog(1);
			}
		});

		totalSpaceLyricsText = (TextView) view.findViewById(R.id.total_space_lyrics);
		if (totalSpaceLyricsText != null) {
			if (lyricsScanned)
				totalSpaceLyricsText.setText(buildLyricsSpaceText());
			else
				totalSpaceLyricsText.setText(R.string.space_summary_scanning);
		}

		// Lyrics use flag 2, both for the row and for its icon below.
		View vTotalSpaceLyrics = view.findViewById(R.id.item_total_space_lyrics);
		vTotalSpaceLyrics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalSpaceDialog.dismiss();
				showClearSpaceDialog(2);
			}
		});

		View ivTotalSpaceLyrics = view.findViewById(R.id.iv_total_space_lyrics);
		ivTotalSpaceLyrics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				totalSpaceDialog.dismiss();
				showClearSpaceDialog(2);
			}
		});

		final SimpleDialog.Builder builder = new SimpleDialog.Builder(context);
		builder.setContentView(view);
		builder.setPositiveButton(R.string.dialog_ok_button_text, null);

		// Reopens the dialog only when it is not already showing, and sets the title through the
		// builder each time before showing it.
		View.OnClickListener mTotalSpaceListener = new View.OnClickListener() {
			public void onClick(View v) {
				if ((totalSpaceDialog != null) && !totalSpaceDialog.isShowing()) {
					if (songsScanned)
						builder.setTitle(buildTotalSpaceTitle());
					else
						builder.setTitle(R.string.space_summary_scanning);
					totalSpaceDialog.show();
				}
			}
		};
		// totalSpaceDialog is assigned after the listener is created but before any tap can reach
		// the listener.
		totalSpaceDialog = builder.create();
		if (mTotalSpace != null) {
			mTotalSpace.setClickable(true);
			if (songsScanned)
				totalSpaceSummary.setText(formatTotalSize());
			else
				totalSpaceSummary.setText(R.string.space_summary_scanning);
			mTotalSpace.setOnClickListener(mTotalSpaceListener);
		}
		ImageView mIvTotalSpace = (ImageView) findViewById(R.id.iv_total_space);
		if (mIvTotalSpace != null) {
			mIvTotalSpace.setOnClickListener(mTotalSpaceListener);
		}
	}

	/**
	 * When the environment lacks desktop lyrics support the row is hidden and its switch is never
	 * looked up; otherwise it is an ordinary toggle.
	 */
	private void setupDesktopLyrics() {
		View mShowDesktopLyric = findViewById(R.id.show_desktop_lyrics);
		if (!MusicApp.getAppEnvironment().isDesktopLyricsSupported()) {
			if (mShowDesktopLyric != null)
				mShowDesktopLyric.setVisibility(View.GONE);
		} else {
			desktopLyricsSwitch = (LeSwitchButton) findViewById(R.id.switch_show_desktop_lyrics);
			if (mShowDesktopLyric != null) {
				mShowDesktopLyric.setVisibility(View.VISIBLE);
				mShowDesktopLyric.setClickable(true);
				mShowDesktopLyric.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						desktopLyricsSwitch.setChecked(!MusicApp.getSettings().isShowDesktopLyrics());
					}
				});
			}

			if (desktopLyricsSwitch != null) {
				desktopLyricsSwitch.setChecked(MusicApp.getSettings().isShowDesktopLyrics());
				desktopLyricsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (context != null) {
							MusicApp.getSettings().setShowDesktopLyrics(isChecked);
						}
					}
				});
			}
		}
	}

	private void setupShowCover() {
		View mShowCover = findViewById(R.id.show_cover);
		showCoverSwitch = (LeSwitchButton) findViewById(R.id.switch_show_cover);
		if (mShowCover != null) {
			mShowCover.setClickable(true);
			mShowCover.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showCoverSwitch.setChecked(!MusicApp.getSettings().isShowCover());
				}
			});
		}

		if (showCoverSwitch != null) {
			showCoverSwitch.setChecked(MusicApp.getSettings().isShowCover());
			showCoverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					MusicApp.getSettings().setShowCover(isChecked);
				}
			});
		}
	}

	/**
	 * Auto-correcting song info is offered only with online support; otherwise the row is hidden
	 * and the switch stays null.
	 */
	private void setupAutoCorrectSongInfo() {
		View mAutoCorrectSongInfo = findViewById(R.id.auto_correct_song_info);
		if (!MusicApp.getAppEnvironment().isOnlineSupported()) {
			if (mAutoCorrectSongInfo != null)
				mAutoCorrectSongInfo.setVisibility(View.GONE);
		} else {
			autoCorrectSongInfoSwitch = (LeSwitchButton) findViewById(R.id.switch_auto_correct_song_info);
			if (mAutoCorrectSongInfo != null) {
				mAutoCorrectSongInfo.setClickable(true);
				mAutoCorrectSongInfo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (context != null) {
							autoCorrectSongInfoSwitch.setChecked(!MusicApp.getSettings().isAutoCorrectSongInfo());
						}
					}
				});
			}

			if (autoCorrectSongInfoSwitch != null) {
				autoCorrectSongInfoSwitch.setChecked(MusicApp.getSettings().isAutoCorrectSongInfo());
				autoCorrectSongInfoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (context != null) {
							MusicApp.getSettings().setAutoCorrectSongInfo(isChecked);
						}
					}
				});
			}
		}
	}

	private void setupKeepScreenBright() {
		View mKeepScreenBright = findViewById(R.id.screen_keep_bright);
		keepScreenBrightSwitch = (LeSwitchButton) findViewById(R.id.switch_screen_keep_bright);
		// Sends a "keep_screen_bright" broadcast each time this setup runs, before the switch is
		// wired. Toggling the switch afterwards only stores the setting.
		Intent intent = new Intent("keep_screen_bright");
		context.sendBroadcast(intent);
		if (mKeepScreenBright != null) {
			mKeepScreenBright.setClickable(true);
			mKeepScreenBright.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (context != null) {
						keepScreenBrightSwitch.setChecked(!MusicApp.getSettings().isKeepScreenBright());
					}
				}
			});
		}

		if (keepScreenBrightSwitch != null) {
			keepScreenBrightSwitch.setChecked(MusicApp.getSettings().isKeepScreenBright());
			keepScreenBrightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					MusicApp.getSettings().setKeepScreenBright(isChecked);
				}
			});
		}
	}

	private void setupRemLastPos() {
		View mRemLastPos = findViewById(R.id.rem_last_pos);
		remLastPosSwitch = (LeSwitchButton) findViewById(R.id.switch_rem_last_pos);
		if (mRemLastPos != null) {
			mRemLastPos.setClickable(true);
			mRemLastPos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (context != null) {
						remLastPosSwitch.setChecked(!MusicApp.getSettings().isRememberLastPos());
					}
				}
			});
		}

		if (remLastPosSwitch != null) {
			remLastPosSwitch.setChecked(MusicApp.getSettings().isRememberLastPos());
			remLastPosSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (context != null) {
						MusicApp.getSettings().setRememberLastPos(isChecked);
					}
				}
			});
		}
	}

	private void setupGradientSwitchSong() {
		View mGradientSwitchSong = findViewById(R.id.gradient_switch_song);
		gradientSwitchSongSwitch = (LeSwitchButton) findViewById(R.id.switch_gradient_switch_song);
		if (mGradientSwitchSong != null) {
			mGradientSwitchSong.setClickable(true);
			mGradientSwitchSong.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (context != null) {
						gradientSwitchSongSwitch.setChecked(!MusicApp.getSettings().isGradientSwitchSong());
					}
				}
			});
		}

		if (gradientSwitchSongSwitch != null) {
			gradientSwitchSongSwitch.setChecked(MusicApp.getSettings().isGradientSwitchSong());
			gradientSwitchSongSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (context != null) {
						MusicApp.getSettings().setGradientSwitchSong(isChecked);
					}
				}
			});
		}
	}

	/**
	 * Returns the total byte size of the files under folder, recursing into subfolders. filter is
	 * a '|'-separated list of extensions such as "jpg|jpeg"; null counts every file, and a null
	 * folder gives 0.
	 */
	public static long getFolderSize(String folder, String filter) {
		if (null == folder) {
			return 0;
		}
		String[] filters = null;
		if (null != filter) {
			// split takes a regular expression, so the bar is escaped; "jpg|jpeg" becomes ["jpg",
			// "jpeg"].
			filters = filter.split("\\|");
		}
		return getFilteredFolderSize(folder, filters);
	}

	private static long getFilteredFolderSize(String folder, String[] filters) {
		long size = 0;
		File file = new File(folder);
		// A missing path, a plain file and an empty folder all give 0.
		if (file.exists() && file.isDirectory() && file.listFiles().length > 0) {
			File[] files = file.listFiles();
			for (File f : files) {
				if (f.isDirectory()) {
					size += getFilteredFolderSize(f.getAbsolutePath(), filters);
				} else {
					if (filters == null) {
						size += f.length();
					} else {
						String filename = f.getName();
						// The extension is the text after the last dot, compared
						// case-insensitively. "Cover.JPG" matches "jpg", "a.tar.gz" yields "gz",
						// and a name with no dot is skipped whenever filters are given.
						int lastIndex = filename.lastIndexOf('.');
						if (lastIndex == -1) {
							continue;
						}
						String ext = filename.substring(lastIndex + 1);
						for (String filter : filters) {
							if (ext.equalsIgnoreCase(filter)) {
								size += f.length();
								break;
							}
						}
					}
				}
			}
		}
		return size;
	}

	/**
	 * Picks the unit by steps of 1024 and prints two decimals for anything above bytes. For
	 * example, 1536 bytes gives value 1.5 with the kilobyte plural, printed as "1.50" followed by
	 * the unit text.
	 */
	public static String formatSize(Context context, long size) {
		final int resId;
		final float value;
		if (size < 1024) {
			value = size;
			resId = R.plurals.bytes;
		} else if (size < 1024 * 1024) {
			value = size / (1024f);
			resId = R.plurals.kilobytes;
		} else if (size < 1024 * 1024 * 1024) {
			value = size / (1024f * 1024f);
			resId = R.plurals.megabytes;
		} else {
			value = size / (1024f * 1024f * 1024f);
			resId = R.plurals.gigabytes;
		}

		// The plural form is chosen from the integer part of value, so 2.75 MB uses quantity 2.
		String unit = context.getResources().getQuantityString(resId, (int) value);
		String ret;
		// Sizes under 1024 are printed as whole numbers with %d, taken from size itself.
		if (size < 1024) {
			ret = String.format("%d" + unit, size);
		} else {
			ret = String.format("%.2f" + unit, value);
		}
		return ret;
	}

	/**
	 * Deletes files under folder with the same filter rules as getFolderSize and returns how many
	 * deletions it attempted. The folders themselves are kept.
	 */
	public static long deleteFolderFiles(String folder, String filter) {
		if (null == folder) {
			return 0;
		}
		String[] filters = null;
		if (null != filter) {
			filters = filter.split("\\|");
		}
		return deleteFilteredFolderFiles(folder, filters);
	}

	private static long deleteFilteredFolderFiles(String folder, String[] filters) {
		long count = 0;
		File file = new File(folder);
		if (file.exists()) {
			// If folder names a plain file, that file is deleted and counted without checking the
			// filters.
			if (!file.isDirectory()) {
				count++;
				file.delete();
			} else if (file.listFiles().length != 0) {
				File[] files = file.listFiles();
				for (File f : files) {
					if (f.isDirectory()) {
						count += deleteFilteredFolderFiles(f.getAbsolutePath(), filters);
					} else {
						if (filters == null) {
							// Counts each delete attempt; File.delete's result is not checked, so
							// the count can include files that remained.
							count++;
							f.delete();
						} else {
							String filename = f.getName();
							int lastIndex = filename.lastIndexOf('.');
							if (lastIndex == -1) {
								continue;
							}

							String ext = filename.substring(lastIndex + 1);
							for (String filter : filters) {
								if (ext.equalsIgnoreCase(filter)) {
									count++;
									f.delete();
									break;
								}
							}
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Deletes every file under MusicUtils.cachePath, whatever its extension, then clears the image
	 * loader's memory and disk caches.
	 */
	private void clearPhotoCache() {
		File f = new File(MusicUtils.cachePath);
		if (f.exists()) {
			deleteFolderFiles(MusicUtils.cachePath, null);
		}
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
	}

	/**
	 * Runs on the clear thread and does nothing until the song scan has finished. It then gathers
	 * the ids of the same rows computeSongSpace counted and passes them to
	 * PlaylistUtils.deleteTracks.
	 */
	private void clearSongs() {
		if (!songsScanned)
			return;
		ContentResolver resolver = context.getContentResolver();
		if (resolver != null) {
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

			StringBuilder where = new StringBuilder();
			where.append(MediaStore.Audio.AudioColumns.TITLE + " != ''");
			where.append(" AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + "=1");

			Cursor cursor = null;
			try {
				cursor = resolver.query(uri, new String[] { MediaStore.Audio.AudioColumns._ID }, where.toString(), null, null);
				// moveToNext puts the cursor on the first row, so the do-while reads that row
				// before advancing. The check index < count stops at the array length.
				if (cursor != null && cursor.moveToNext()) {
					if (cursor.getCount() > 0) {
						int count = cursor.getCount();
						long[] ids = new long[count];
						int index = 0;
						do {
							ids[index++] = cursor.getLong(0);
						} while (cursor.moveToNext() && index < count);
						PlaylistUtils.deleteTracks(context, ids);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				MusicUtils.closeCursor(cursor);
			}

			// The song figures and the total are reset after the attempt even if the query or
			// deletion threw. The song and total messages are then posted.
			songCount = 0;
			songSize = 0;
			totalSize = lyricsSize + photoSize;

			sendSongSpaceUpdate();
		}
	}

	/**
	 * Deletes only jpg and jpeg files under cachePath. The size reset and the messages happen only
	 * when that folder exists. Once the scan check passes, the loader caches are cleared either
	 * way.
	 */
	private void clearPhotos() {
		if (!photosScanned)
			return;

		File f = new File(MusicUtils.cachePath);
		if (f.exists()) {
			deleteFolderFiles(MusicUtils.cachePath, "jpg|jpeg");
			photoSize = 0;
			totalSize = lyricsSize + songSize;
			notifyPhotoSpaceChanged();
		}

		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
	}

	private void clearLyrics() {
		if (!lyricsScanned)
			return;

		File f = new File(MusicUtils.lyricPath);
		if (f.exists()) {
			FileLogger checker = new FileLogger("scanLyrics");
			// Uses the same FileLogger bracket as computeLyricsSpace. When checkAndDeleteOnExit
			// returns true, the .lrc files are left in place, yet lyricsSize still drops to zero
			// and the message is posted.
			if (checker.checkAndDeleteOnExit() != false) {
				checker.delete();
			} else {
				checker.write("clearLyrics Error!");
				deleteFolderFiles(MusicUtils.lyricPath, "lrc");
				checker.delete();
			}
			lyricsSize = 0;
			totalSize = photoSize + songSize;
			notifyLyricsSpaceChanged();
		}
	}

	/**
	 * Message codes are 1000 for cover pictures, 1001 for lyrics, 1002 for songs, 1003 for totals
	 * and 1004 for a completion toast. Each text is rebuilt from the current fields, so a late
	 * message shows the newest values.
	 */
	private void initHandler() {
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default:
					break;
				case 1000: // photo
					if (totalSpaceAlbumPicsText != null) {
						totalSpaceAlbumPicsText.setText(buildAlbumPicSpaceText());
					}
					break;
				case 1001: // lyrics
					if (totalSpaceLyricsText != null) {
						totalSpaceLyricsText.setText(buildLyricsSpaceText());
					}
					break;
				case 1002: // songs
					if (totalSpaceSongsText != null) {
						totalSpaceSongsText.setText(buildSongSpaceText());
					}
					break;
				case 1003: // total
					// Here the dialog title becomes just the formatted total, without the
					// space_summary_title prefix used when the dialog is opened.
					if (totalSpaceDialog != null) {
						totalSpaceDialog.setTitle(formatTotalSize());
					}
					if (totalSpaceSummary != null) {
						totalSpaceSummary.setText(formatTotalSize());
					}
					break;
				case 1004: // clearcache
					ToastUtils.show(SettingsActivity.this, R.string.clear_complete);
					break;
				}
			}
		};
	}

	/**
	 * Hides the slide button and shows a back button that routes through onBackPressed, so the
	 * closing animation applies there too.
	 */
	private void setupActionBar() {
		View mActionBarSlideButton = findViewById(R.id.action_bar_slide_btn);
		mActionBarSlideButton.setVisibility(View.GONE);

		ImageButton mActionBarBackBtn = (ImageButton) findViewById(R.id.action_bar_back_btn);
		mActionBarBackBtn.setVisibility(View.VISIBLE);
		mActionBarBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				((Activity) context).onBackPressed();
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.action_bar_title_text);
		if (tvTitle != null) {
			tvTitle.setText(R.string.menu_settings);
		}
	}

	@Override
	public void onBackPressed() {
		// overridePendingTransition only takes effect when called right after the screen is
		// finished, which is why it follows super.onBackPressed. The screen leaves with
		// slide_down_out and no enter animation.
		super.onBackPressed();

		((Activity) context).overridePendingTransition(0, R.anim.slide_down_out);
	}
}
