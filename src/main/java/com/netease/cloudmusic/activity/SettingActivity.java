/*
 * Drives the settings screen: each settings row is wired to a stored preference, a dialog or
 * another screen, and the screen keeps those rows in step with stored values. onCreate runs the
 * init helpers and then registers a SharedPreferences listener. onStart and onResume then copy the
 * stored values back into the switches and summary texts. Switch changes are written to
 * SharedPreferences, some only after a confirm dialog, and setSwitchChecked or toggleSwitch move a
 * switch without firing its listener. Turning the floating lyric on goes through an overlay
 * permission request with code 90, which comes back through onActivityResult or
 * onPermissionGranted. Logout, changing the domain and changing the download directory go through
 * their own dialogs, and logout and a domain change restart the app.
 */
package com.netease.cloudmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.g;
import com.afollestad.materialdialogs.j;
import com.lenovo.music.R;
import com.netease.cloudmusic.ActionConstants;
import com.netease.cloudmusic.AppConstants;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.data.api.CloudClient;
import com.netease.cloudmusic.manager.AccountManager;
import com.netease.cloudmusic.module.floatlyric.FloatLyricUtil;
import com.netease.cloudmusic.network.ApiConfig;
import com.netease.cloudmusic.service.download.DownloadService;
import com.netease.cloudmusic.task.BackgroundExecutor;
import com.netease.cloudmusic.theme.ThemeManager;
import com.netease.cloudmusic.theme.ThemeUtils;
import com.netease.cloudmusic.ui.dialog.DialogUtils;
import com.netease.cloudmusic.ui.dialog.SingleChoiceCallback;
import com.netease.cloudmusic.ui.dialog.SortOptionAdapter;
import com.netease.cloudmusic.ui.dialog.SortOptionItemBuilder;
import com.netease.cloudmusic.utils.AccountPrefs;
import com.netease.cloudmusic.utils.DeviceUtils;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.OverlayPermissionUtils;
import com.netease.cloudmusic.utils.SongIdentifyListener;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.push.PushClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Of SongIdentifyListener, only onPermissionGranted and onPermissionDenied are overridden here.
 * Both are used by the overlay permission flow of the floating lyric row.
 */
public class SettingActivity extends BaseActivity2 implements SongIdentifyListener {

	/**
	 * Assigned in onCreate before the first handleScrollDistance call, which scrolls this view.
	 * onNewIntent may call handleScrollDistance again later.
	 */
	ScrollView scrollView;
	SwitchCompat lyricTranslateSwitch;
	SwitchCompat floatLyricSwitch;
    SwitchCompat floatLyricUnlockSwitch;
    View floatLyricUnlockView;
    /**
     * Created in onCreate and cleared in onStop. The delayed scroll in handleScrollDistance posts
     * to a fresh Handler, not this one, so onStop does not cancel that scroll.
     */
    private Handler handler;
    private View remoteControlContainer;
    private TextView domainChangeView;
    private TextView monthlyPaymentView;
    private TextView dlnaSwitchText;
    private TextView remoteControlSwitchText;

	@Override
	protected boolean isThemeSupported() {
		return true;
	}

	/**
	 * Both stay null until initListeners runs, which is last in onCreate. initWifiSwitches runs
	 * earlier and therefore attaches null. The real listeners are attached by setSwitchChecked in
	 * onStart.
	 */
	CompoundButton.OnCheckedChangeListener playOnlyWifiListener = null;
	CompoundButton.OnCheckedChangeListener downloadOnlyWifiListener = null;
    /**
     * Also null when initFloatLyricViews attaches it to the unlock switch. onStart attaches the
     * real listener through setSwitchChecked.
     */
    private CompoundButton.OnCheckedChangeListener floatLyricUnlockListener = null;

    TextView notificationBackgroundName;

    SwitchCompat connectOnlyWifiSwitch;
    SwitchCompat playOnlyWifiSwitch;
    SwitchCompat downloadOnlyWifiSwitch;
    /**
     * Never attached in onCreate; onStart installs it on floatLyricSwitch. The row click and
     * onPermissionGranted also call it directly with a null button, so it must not use its
     * buttonView argument.
     */
    CompoundButton.OnCheckedChangeListener floatLyricListener = null;
    /**
     * Read once when the activity is constructed. It receives the writes from the switch listeners
     * and carries preferenceChangeListener from onCreate until onDestroy.
     */
    final SharedPreferences prefs= NeteaseMusicUtils.getPreferences();

    /**
     * Scrolls only for a positive "scrollDistance" extra; a missing extra reads as 0 and leaves
     * the scroll position alone. The 300 ms post runs the scroll after the current call has
     * returned.
     */
    private void handleScrollDistance() {
        final int scrollDistance = getIntent().getIntExtra("scrollDistance", 0);
        if (scrollDistance > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, scrollDistance);
                }
            }, 300);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Without setIntent, getIntent would still return the intent that created the activity,
        // and handleScrollDistance would read the old scroll extra.
        setIntent(intent);
        handleScrollDistance();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitle(R.string.headerTitleSetting);
        // Must exist before onStop can run, because onStop clears it unconditionally.
        handler = new Handler();
        initWifiSwitches();
        initFloatLyricViews();
        initDlnaAndTones();
        initDownloadDirectory();
        initAccountItems();
        initNewAttrAndAbout();
        initListeners();
        // Paired with the unregister in onDestroy. Until then, any change to "showFloatLyric"
        // moves the floating lyric switch.
        prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        // Looked up after the init helpers but before handleScrollDistance at the end of onCreate,
        // which needs it to be non-null.
        scrollView = (ScrollView) findViewById(R.id.preferenceScrollView);
        ThemeUtils.tintScrollView(scrollView, NeteaseMusicApplication.getInstance().getThemeManager().getThemeColor());
		findViewById(R.id.pfFeedback).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StatUtils.logClick("f1118");
				// The checks short-circuit: when offline, only the offline toast shows and the
				// login check is skipped.
				if (ToastUtils.showIfOffline(SettingActivity.this) || ToastUtils.showIfNotLoggedIn(SettingActivity.this)) {
					return;
				}
				FeedAndCommonProblemActivity.start(SettingActivity.this);

			}
		});
        domainChangeView = (TextView) findViewById(R.id.pfDomainChange);
        domainChangeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDomainChangeDialog(SettingActivity.this);
            }
        });
        // The click handler is wired but the row is hidden straight away, so
        // showDomainChangeDialog cannot be reached from this row unless its visibility changes.
        domainChangeView.setVisibility(View.GONE);
		final View pfLogout = findViewById(R.id.pfLogout);
		// Guest mode removes the logout row entirely, so the confirm dialog below is only built
		// for logged-in users.
		if (NeteaseMusicUtils.isGuestMode()) {
			pfLogout.setVisibility(View.GONE);
		} else {
            pfLogout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    StatUtils.logClick("f1111");
                    DialogUtils.showConfirm(
                            SettingActivity.this,
                            Integer.valueOf(R.string.confirmLogout),
                            Integer.valueOf(R.string.quit),
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Takes the value of the first cookie named MUSIC_U or
                                    // MUSIC_A. If neither cookie exists, null is passed to logout.
                                    String cookieMusicU = null;
                                    for (Cookie cookie : ApiConfig.getCookies()) {
                                        if (cookie.getName().equals("MUSIC_U") || cookie.getName().equals("MUSIC_A")) {
                                            cookieMusicU = cookie.getValue();
                                            break;
                                        }
                                    }
                                    NeteaseMusicApplication.getInstance().logout(cookieMusicU);

                                    // The import threads are kept in AccountManager under
                                    // "importThreadsKey". Each one is interrupted before the
                                    // import state is dropped, and a missing list is skipped.
                                    List<Thread> threadList = (List<Thread>) AccountManager.getInstance().get("importThreadsKey");
                                    if (threadList != null) {
                                        for (Thread thread : threadList) {
                                            thread.interrupt();
                                        }
                                    }
                                    AccountManager.getInstance().remove("importState");
                                    // The app is restarted before this screen finishes, so the
                                    // user never returns to a settings screen from the old
                                    // session.
                                    NeteaseMusicUtils.restartApp(SettingActivity.this);
                                    finish();
                                }
                            });
                }
            });
        }
		// INVISIBLE, unlike GONE, keeps the row's space in the layout while hiding it.
		findViewById(R.id.pfAboutApp).setVisibility(NeteaseMusicUtils.isAboutVisible() ? View.VISIBLE : View.INVISIBLE);

        handleScrollDistance();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the connect-only switch always mirrors the stored value.
        // Its listener is already attached, so it fires only when the stored value differs from
        // the switch.
        updateConnectOnlyState(NeteaseMusicUtils.isConnectOnlyInWifi());
        updateQualityText();
        updateLineControlText();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops every pending callback and message on handler so none runs while the screen is
        // stopped.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops preference changes from reaching this activity's views after it is destroyed.
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-reads every stored toggle whenever the screen becomes visible. setSwitchChecked sets
        // each switch without firing its listener, so syncing logs no clicks and opens no dialogs,
        // and it also attaches the listener.
        setSwitchChecked(floatLyricListener, floatLyricSwitch, FloatLyricUtil.isEnabled());
        // The stored preference defaults to true, so the switch is off by default. A checked
        // switch means the wifi-only restriction is off, for example a stored false gives a
        // checked switch.
        setSwitchChecked(downloadOnlyWifiListener, downloadOnlyWifiSwitch, !NeteaseMusicUtils.getPreferences().getBoolean("donwloadPlayListOnlyInWiFI", true));
        setSwitchChecked(playOnlyWifiListener, playOnlyWifiSwitch, !NeteaseMusicUtils.getPreferences().getBoolean("playPlayListOnlyInWiFI", true));

        // The unlock row only makes sense while the floating lyric is enabled. The unlock switch
        // is checked only when the lyric is both enabled and unlocked.
        floatLyricUnlockView.setVisibility(FloatLyricUtil.isEnabled() ? View.VISIBLE : View.GONE);
        setSwitchChecked(floatLyricUnlockListener, floatLyricUnlockSwitch, FloatLyricUtil.isEnabled() && FloatLyricUtil.isUnlocked());

        dlnaSwitchText.setText(AccountPrefs.isDlnaEnabled() ? R.string.switchOn : R.string.switchOff);
        int remoteControl = AccountPrefs.getLockScreenControlMode();
        // The lock-screen mode maps as follows: 0 or 1 shows off, 2 shows cloudLock, and 3 or more
        // shows systemLock.
        remoteControlSwitchText.setText(remoteControl > 1
                ? (remoteControl == 2 ? R.string.cloudLock : R.string.systemLock)
                : R.string.switchOff);
    }

	private void showDomainChangeDialog(final Context context) {
		// The current domain text is matched against the array by linear search. If no entry
		// matches, index stays 0 and the first entry is preselected.
		final String curText = AccountPrefs.getDomainText();
		String[] texts = context.getResources().getStringArray(R.array.autoDomainChangeText);
		int index = 0;
		for (int i = 0; i < texts.length; i++) {
			if (curText.equals(texts[i])) {
				index = i;
				break;
			}
		}
		final int selectedIndex = index;
		DialogUtils.showSingleChoice(context, Integer.valueOf(R.string.pfDomainChange),
				Integer.valueOf(R.array.autoDomainChangeText), null, index, new SingleChoiceCallback() {
					@Override
					public void a(MaterialDialog dialog, View view, int which, CharSequence text) {
						super.a(dialog, view, which, text);
						// Picking the entry that was already current does nothing. Any other pick
						// stores the new text, resets the API domain and restarts the app so the
						// new domain takes effect.
						if (selectedIndex != which) {
							AccountPrefs.setDomainText(context.getResources().getStringArray(R.array.autoDomainChangeText)[which]);
							ApiConfig.resetDomain();
							NeteaseMusicUtils.restartApp(context);
						}
					}
				});
	}

	/**
	 * Only the "showFloatLyric" key is acted on. After onStart has installed floatLyricListener,
	 * setChecked here also runs that listener whenever the state actually changes.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if ("showFloatLyric".equals(key)) {
				floatLyricSwitch.setChecked(FloatLyricUtil.isEnabled());
			}
		}
	};

    /**
     * 仅wifi连接下激活switch与随之相关的选项
     */
    public void updateConnectOnlyState(boolean enabled) {
        // When called from the connect switch's own listener, the value already matches the
        // switch, so setChecked does not fire the listener again.
        connectOnlyWifiSwitch.setChecked(enabled);
        // While connect-only-in-wifi is on, both the play and download rows and their switches are
        // disabled. When it is off, they are enabled again.
        findViewById(R.id.pfPlayOnlyInWIFIContainer).setEnabled(!enabled);
        findViewById(R.id.pfPlayOnlyInWIFI).setEnabled(!enabled);
        findViewById(R.id.pfDownloadOnlyInWIFI).setEnabled(!enabled);
        findViewById(R.id.pfDownloadOnlyInWIFIContainer).setEnabled(!enabled);

        // In the night theme, only the download container's background is swapped by enabled
        // state. Both labels use nightY7 when the rows are disabled and nightY4 otherwise.
        if (this.getThemeManager().isNightTheme()) {
            // 夜间模式
            if (findViewById(R.id.pfDownloadOnlyInWIFIContainer).isEnabled())
                findViewById(R.id.pfDownloadOnlyInWIFIContainer).setBackgroundResource(R.drawable.list_selector_white_night);
            else
                findViewById(R.id.pfDownloadOnlyInWIFIContainer).setBackgroundColor(getResources().getColor(R.color.nightY0));

            ((TextView) findViewById(R.id.pfPlayOnlyInWIFIText)).setTextColor(
                    enabled ? getResources().getColor(R.color.nightY7)
                            : getResources().getColor(R.color.nightY4));
            ((TextView) findViewById(R.id.pfDownloadOnlyInWIFIText)).setTextColor(
                    enabled ? getResources().getColor(R.color.nightY7)
                            : getResources().getColor(R.color.nightY4));
        } else {
            ((TextView) findViewById(R.id.pfPlayOnlyInWIFIText)).setTextColor(
                    enabled ? getResources().getColor(R.color.disableColor)
                            : getResources().getColor(R.color.normalColor));
            ((TextView) findViewById(R.id.pfDownloadOnlyInWIFIText)).setTextColor(
                    enabled ? getResources().getColor(R.color.disableColor)
                            : getResources().getColor(R.color.normalColor));
        }
    }

    /**
     * Maps the stored quality values to labels by their position in playQualityValue, indexes 0 to
     * 4. A value that matches no entry leaves the previous text in place.
     */
    private void updateQualityText() {
        final int[] qualities = getResources().getIntArray(R.array.playQualityValue);
        int playQuality = NeteaseMusicUtils.getPlayQuality();
        if (playQuality == qualities[0]) {
            ((TextView) findViewById(R.id.pfOnLineToneContent)).setText(R.string.QualityAutoNodesc);
        } else if (playQuality == qualities[1]) {
            ((TextView) findViewById(R.id.pfOnLineToneContent)).setText(R.string.QualityNormalNodesc);
        } else if (playQuality == qualities[2]) {
            ((TextView) findViewById(R.id.pfOnLineToneContent)).setText(R.string.QualityHighNodesc);
        } else if (playQuality == qualities[3]) {
            ((TextView) findViewById(R.id.pfOnLineToneContent)).setText(R.string.QualityHigherNodesc);
        } else if (playQuality == qualities[4]) {
            ((TextView) findViewById(R.id.pfOnLineToneContent)).setText(R.string.QualityLosslessNodesc);
        }
        // The download quality is never compared with qualities[0], so the auto label cannot
        // appear for downloads. A value that matches none of entries 1 to 4 leaves the text
        // unchanged.
        int dnQuality = NeteaseMusicUtils.getDownloadQuality();
        if (dnQuality == qualities[1]) {
            ((TextView) findViewById(R.id.pfDnToneContent)).setText(R.string.QualityNormalNodesc);
        } else if (dnQuality == qualities[2]) {
            ((TextView) findViewById(R.id.pfDnToneContent)).setText(R.string.QualityHighNodesc);
        } else if (dnQuality == qualities[3]) {
            ((TextView) findViewById(R.id.pfDnToneContent)).setText(R.string.QualityHigherNodesc);
        } else if (dnQuality == qualities[4]) {
            ((TextView) findViewById(R.id.pfDnToneContent)).setText(R.string.QualityLosslessNodesc);
        }
    }

    private void updateLineControlText() {
        SharedPreferences prefs = NeteaseMusicUtils.getPreferences();
        // A missing "lineControl" key counts as on.
        boolean lineControlOn = prefs.getBoolean("lineControl", true);
        ((TextView) findViewById(R.id.pfCtrlSwitchContent)).setText(
                lineControlOn ? R.string.switchOn : R.string.switchOff);
    }

	/**
	 * The extra is only added for a positive distance, which matches the check in
	 * handleScrollDistance.
	 */
	public static void start(Context context, int scrollDistance) {
        Intent intent = new Intent(context, SettingActivity.class);
        if (scrollDistance > 0) {
            intent.putExtra("scrollDistance", scrollDistance);
        }
        // REORDER_TO_FRONT brings an existing instance forward instead of creating a new one. The
        // new intent then arrives through onNewIntent rather than onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

    private void initListeners() {
        // Turning the switch on needs confirmation, but turning it off is written at once. Turning
        // it on reverts the switch silently and shows a dialog. On confirm, the switch is still
        // off, so false is stored and the switch is flipped on again.
        playOnlyWifiListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatUtils.logClick("f119");
                // By the time the listener runs, the switch already holds the new state, so this
                // tests whether the user just turned it on.
                if (playOnlyWifiSwitch.isChecked()) {
                    // Reverts the switch without re-entering this listener, so the switch stays
                    // off while the dialog is open and stays off if the user cancels.
                    toggleSwitch(playOnlyWifiListener, playOnlyWifiSwitch);
                    DialogUtils.showConfirmWithTitle(
                            SettingActivity.this,
                            Integer.valueOf(R.string.playNetWorkSwitcherTitle),
                            Integer.valueOf(R.string.playNetWorkSwitcherPrompt),
                            Integer.valueOf(R.string.confirmUse),
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // At this point the switch is unchecked, so isChecked() gives
                                    // false and the wifi-only preference is stored as false. The
                                    // following toggle then shows the switch as on.
                                    prefs.edit().putBoolean("playPlayListOnlyInWiFI", playOnlyWifiSwitch.isChecked()).commit();
                                    toggleSwitch(playOnlyWifiListener, playOnlyWifiSwitch);
                                }
                            });
                } else {
                    // Turning the switch off stores !false, which is true, so wifi-only play is
                    // restored immediately with no dialog.
                    prefs.edit().putBoolean("playPlayListOnlyInWiFI", !playOnlyWifiSwitch.isChecked()).commit();
                }
            }
        };

        // Follows the same confirm-then-toggle sequence as the play listener, using the download
        // key that onStart reads.
        downloadOnlyWifiListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatUtils.logClick("f1110");
                if (downloadOnlyWifiSwitch.isChecked()) {
                    toggleSwitch(downloadOnlyWifiListener, downloadOnlyWifiSwitch);
                    DialogUtils.showConfirmWithTitle(
                            SettingActivity.this,
                            Integer.valueOf(R.string.downloadNetWorkSwitcherTitle),
                            Integer.valueOf(R.string.downloadNetWorkSwitcherPrompt),
                            Integer.valueOf(R.string.confirmUse),
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The switch was reverted to unchecked before the dialog
                                    // opened, so false is stored here before the switch is flipped
                                    // back on.
                                    prefs.edit().putBoolean("donwloadPlayListOnlyInWiFI", downloadOnlyWifiSwitch.isChecked()).commit();
                                    toggleSwitch(downloadOnlyWifiListener, downloadOnlyWifiSwitch);
                                }
                            });
                } else {
                    prefs.edit().putBoolean("donwloadPlayListOnlyInWiFI", !downloadOnlyWifiSwitch.isChecked()).commit();
                }
            }
        };

        floatLyricUnlockListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Follows the new switch state: checked unlocks the floating lyric and unchecked
                // locks it.
                if (b) {
                    FloatLyricUtil.getInstance().unlock();
                } else {
                    FloatLyricUtil.getInstance().lock();
                }
            }
        };

        // Serves three callers: the switch itself after onStart, the row click with false, and the
        // permission-granted path with true. For each it enables or disables the lyric, shows or
        // hides the unlock row and resyncs the unlock switch.
        floatLyricListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatUtils.logEvent("desklrc", "f11c2", "setting", isChecked ? "on" : "off", null);
                FloatLyricUtil.setEnabled(isChecked);
                floatLyricUnlockView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // If this changes the unlock switch and floatLyricUnlockListener is attached, that
                // listener also runs and calls unlock() or lock().
                floatLyricUnlockSwitch.setChecked(FloatLyricUtil.isUnlocked());
                // The device-specific hints only appear when the lyric is being turned on. Only
                // MIUI/Xiaomi devices and Huawei devices running EMUI get a dialog that opens
                // their own permission settings.
                if (isChecked && Build.VERSION.SDK_INT >= 9) {
                    if (DeviceUtils.isXiaomi() || DeviceUtils.isMiui()) { // 小米的设置
                        DialogUtils.showConfirm(SettingActivity.this, Integer.valueOf(R.string.xiaomiFloatLyricSettingHint)
                                , Integer.valueOf(R.string.floatLyricGoSetting), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DeviceUtils.openMiuiPermissionSettings(SettingActivity.this, NeteaseMusicApplication.getInstance().getPackageName());
                            }
                        });
                    } else if (DeviceUtils.isHuawei() && DeviceUtils.isEmui()) { // 华为的设置
                        DialogUtils.showConfirm(SettingActivity.this, Integer.valueOf(R.string.huaweiFloatLyricSettingHint)
                                , Integer.valueOf(R.string.floatLyricGoSetting), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DeviceUtils.openHuaweiPermissionSettings(SettingActivity.this);
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Flips the switch to the opposite of its current state, without running the listener.
     */
    private void toggleSwitch(CompoundButton.OnCheckedChangeListener listener, SwitchCompat switchWidget) {
        setSwitchChecked(listener, switchWidget, !switchWidget.isChecked());
    }

    /**
     * The listener is detached during setChecked so the change cannot call it. The given listener
     * is then attached, which is also how the wifi and lyric listeners first reach their switches.
     */
    private void setSwitchChecked(CompoundButton.OnCheckedChangeListener listener, SwitchCompat switchWidget, boolean checked) {
        switchWidget.setOnCheckedChangeListener(null);
        switchWidget.setChecked(checked);
        switchWidget.setOnCheckedChangeListener(listener);
    }

    private void initFloatLyricViews() {
        findViewById(R.id.pfFloatLyric).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A checked switch turns the lyric off by calling the listener directly.
                        // Turning it on first requests the overlay permission with request code
                        // 90.
                        if (floatLyricSwitch.isChecked()) {
                            // The switch itself is not set here. It only changes through
                            // preferenceChangeListener or the next onStart.
                            floatLyricListener.onCheckedChanged(null, false);
                        } else {
                            OverlayPermissionUtils.request(SettingActivity.this, 90);
                        }
                    }
                });
        floatLyricUnlockView = findViewById(R.id.pfFloatLyricUnlock);
        floatLyricUnlockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row clicks the switch, which toggles it and runs whatever listener
                // is attached at the time.
                floatLyricUnlockSwitch.performClick();
            }
        });
        floatLyricUnlockSwitch = (SwitchCompat) findViewById(R.id.pfFloatLyricUnlockCb);
        floatLyricUnlockSwitch.setOnCheckedChangeListener(floatLyricUnlockListener);

        floatLyricSwitch = (SwitchCompat) findViewById(R.id.pfFloatLyricCb);
        // Starts from the stored "showFloatLyric" value, which defaults to off. onStart resyncs it
        // from FloatLyricUtil.isEnabled().
        floatLyricSwitch.setChecked(NeteaseMusicUtils.getPreferences().getBoolean(
                "showFloatLyric", false));
        // 拦截开关自身的触摸，抬起时交给整行的点击处理
        floatLyricSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP is passed on, as a click on the whole row, so the permission
                // check in the row's click handler also applies to taps on the switch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    findViewById(R.id.pfFloatLyric).performClick();
                }
                // Consuming every touch keeps the switch from toggling itself.
                return true;
            }
        });

        findViewById(R.id.pfLineControl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.logClick("f155");
                LineCtrlActivity.start(SettingActivity.this);
            }
        });
        remoteControlContainer = findViewById(R.id.pfRemoteControlContainer);
        remoteControlSwitchText = (TextView) findViewById(R.id.pfRemoteControlSwitch);
        remoteControlContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.logClick("f153");
                LockScreenCtrlActivity.start(SettingActivity.this);
            }
        });

        notificationBackgroundName = (TextView) findViewById(R.id.pfNotificationBackgroundName);
        final SharedPreferences preferences = NeteaseMusicUtils.getPreferences();
        // Only 0 means system color; any other stored value is shown as white.
        notificationBackgroundName.setText(preferences.getInt("notificationBackground", 0) == 0 ? R.string.systemColor : R.string.whiteColor);
        findViewById(R.id.pfNotificationBackgroundBlock).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                g builder = new g(SettingActivity.this);

                SortOptionAdapter adapter = new SortOptionAdapter(SettingActivity.this);
                adapter.addItem(new SortOptionItemBuilder(SettingActivity.this).setTitle(R.string.useSystemColor).build());
                adapter.addItem(new SortOptionItemBuilder(SettingActivity.this).setTitle(R.string.useWhiteColor).build());
                // The stored int is used directly as the selected index, so it has to stay within
                // the two items added above.
                adapter.setSelectedIndex(Integer.valueOf(preferences.getInt("notificationBackground", 0)));

                builder.a(adapter, new j() {
                    @Override
                    public void a(MaterialDialog dialog, View v, int which, CharSequence c) {
                        // The chosen position is saved as the preference value, so 0 means system
                        // color and 1 means white. apply() writes asynchronously, unlike the
                        // commit() calls elsewhere.
                        preferences.edit().putInt("notificationBackground", which).apply();
                        notificationBackgroundName.setText(which == 0 ? R.string.systemColor : R.string.whiteColor);
                    }
                });

                // The dialog uses the dark theme when the night theme is active.
                builder.a(R.string.selectNotificationColor)
                        .a(ThemeManager.from(SettingActivity.this).isNightTheme() ? Theme.DARK : Theme.LIGHT).c();
            }
        });

        monthlyPaymentView = (TextView) findViewById(R.id.colorRingMonthlyPayment);
        // The row is only visible when getColorRingStatus() returns 1.
        monthlyPaymentView.setVisibility(NeteaseMusicUtils.getColorRingStatus() == 1 ? View.VISIBLE : View.GONE);
        monthlyPaymentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address is built from the current ApiConfig.baseUrl each time the row
                // is clicked.
                String url = ApiConfig.baseUrl + "/m/ringtone/product";
                EmbedBrowserActivity.start(SettingActivity.this, url, R.string.colorRingMonthlyPayment);
            }
        });

        ((TextView) findViewById(R.id.pfNewAttr)).setText(prefs.getString("functionIntroductionAlias", getResources().getString(R.string.pfNewAttr)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay permission request (code 90) is handled here, and only on devices where
        // DeviceUtils says the permission is required. Otherwise the result is ignored.
        if (requestCode == 90 && DeviceUtils.isOverlayPermissionRequired()) {
            // If the user granted the overlay permission, the lyric is turned on through
            // onPermissionGranted. If not, a global toast explains the missing permission and the
            // lyric stays off.
            if (Settings.canDrawOverlays(this)) {
                onPermissionGranted(requestCode);
            } else {
                ToastUtils.showGlobal(R.string.systemAlertWindowMessage);
            }
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Turns the lyric on through the same listener the switch uses, passing no button.
        floatLyricListener.onCheckedChanged(null, true);
    }

    @Override
    public void onPermissionDenied(int requestCode) {}

    private void initDlnaAndTones() {
        findViewById(R.id.pfDlnaArea).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.logClick("f154");
                DlnaSettingActivity.start(SettingActivity.this);
            }
        });

        dlnaSwitchText = (TextView) findViewById(R.id.pfDlnaSwitcher);
        findViewById(R.id.pfPlayOnLineTone).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.logClick("f151");
                MusicOnlineQualityActivity.start(SettingActivity.this);
            }
        });
        findViewById(R.id.pfDownloadTone).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.logClick("f152");
                MusicDnloadQualityActivity.start(SettingActivity.this);
            }
        });

        // The audio effect row is always hidden.
        findViewById(R.id.pfAudioEffect).setVisibility(View.GONE);

        // 是否显示歌词翻译
        findViewById(R.id.pfLyricTranslate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row clicks the switch, so its checked-change listener below stores
                // the new value.
                lyricTranslateSwitch.performClick();
            }
        });
        lyricTranslateSwitch = (SwitchCompat) findViewById(R.id.pfLyricTranslateCb);
        // A missing "isShowLyricTranslate" key counts as on.
        lyricTranslateSwitch.setChecked(NeteaseMusicUtils.getPreferences().getBoolean("isShowLyricTranslate", true));
        lyricTranslateSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatUtils.logClick("f1122");
                // Stores the switch state right after each change. This listener is attached
                // directly and never reattached.
                prefs.edit().putBoolean("isShowLyricTranslate", lyricTranslateSwitch.isChecked()).commit();
            }
        });
    }

    private void initWifiSwitches() {
        // 仅在wifi下联网
        connectOnlyWifiSwitch = (SwitchCompat) findViewById(R.id.pfConnectOnlyInWIFI);
        connectOnlyWifiSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatUtils.logClick("f1121");
                // The order matters: the preference is saved and the broadcast is sent before the
                // dependent rows are updated, and the push client gets the same flag last.
                prefs.edit().putBoolean("connectOnlyInWiFI", connectOnlyWifiSwitch.isChecked()).commit();
                sendBroadcast(new Intent(ActionConstants.ACTION_CONNECT_MODE_CHANGED));
                updateConnectOnlyState(connectOnlyWifiSwitch.isChecked());
                // setWifiOnly only records the value, and applySettings must be called afterwards
                // for it to take effect.
                PushClient.getInstance().setWifiOnly(connectOnlyWifiSwitch.isChecked());
                PushClient.getInstance().applySettings();
            }
        });
        playOnlyWifiSwitch = (SwitchCompat) findViewById(R.id.pfPlayOnlyInWIFI);
        // Tapping anywhere on the container clicks the switch, so the row and the switch behave
        // the same.
        findViewById(R.id.pfPlayOnlyInWIFIContainer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playOnlyWifiSwitch.performClick();
            }
        });
        downloadOnlyWifiSwitch = (SwitchCompat) findViewById(R.id.pfDownloadOnlyInWIFI);
        findViewById(R.id.pfDownloadOnlyInWIFIContainer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadOnlyWifiSwitch.performClick();
            }
        });
        // playOnlyWifiListener and downloadOnlyWifiListener are still null here, so these calls
        // attach nothing. The listeners are attached later, in onStart.
        playOnlyWifiSwitch.setOnCheckedChangeListener(playOnlyWifiListener);
        downloadOnlyWifiSwitch.setOnCheckedChangeListener(downloadOnlyWifiListener);
        findViewById(R.id.pfConnectOnlyInWIFIContainer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                connectOnlyWifiSwitch.performClick();
            }
        });
    }

    private void initDownloadDirectory() {
        // 设置下载路径
        final List<String> list = NeteaseMusicUtils.getStoragePaths();
        // The row appears only when at least one storage path exists and the build channel is not
        // "acer".
        boolean showDirectory = list.size() > 0 && !AppConstants.CHANNEL.equals("acer");

        findViewById(R.id.pfSetMusicDownloadDirectoryArea).setVisibility(showDirectory ? View.VISIBLE : View.GONE);

        if (showDirectory) {
            // Stays empty when no path's music root matches the current download root. For
            // example, a match at list index 1 shows sdcardName followed by 2.
            String currentPath = "";
            for (int i = 0; i < list.size(); i++) {
                String p = list.get(i);
                // Each path's music root is normalized before it is compared with DOWNLOAD_ROOT,
                // so differences in path form do not prevent a match.
                if (AppConstants.DOWNLOAD_ROOT.equals(AppConstants.normalizePath(AppConstants.getMusicRoot(p)))) {
                    currentPath = getString(R.string.sdcardName) + (i + 1);
                    break;
                }
            }
            ((TextView) findViewById(R.id.pfSetMusicDownloadContent)).setText(currentPath);
            findViewById(R.id.pfSetMusicDownloadDirectoryArea).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatUtils.logClick("f1120");
                    // Switching directories is blocked while downloads are running, but only when
                    // there is more than one path to switch between.
                    if (DownloadService.isServiceRunning() && list.size() > 1) {
                        ToastUtils.show(SettingActivity.this, R.string.setMusicDownloadDownloadingWait);
                    } else {
                        final List<SpannableStringBuilder> stringList = new ArrayList<SpannableStringBuilder>();
                        final List<String> paths = new ArrayList<String>();
                        int[] icons = new int[list.size()];
                        // Stays -1 when no path matches the current root, so no entry is
                        // preselected. If several paths match, the last one wins.
                        int selected = -1;
                        int index = 0;
                        // index always moves together with i, so stringList, icons and paths share
                        // positions, and the dialog's which indexes all three.
                        for (int i = 0; i < list.size(); i++) {
                            String p = list.get(i);
                            if (AppConstants.DOWNLOAD_ROOT.equals(AppConstants.normalizePath(AppConstants.getMusicRoot(p)))) {
                                selected = index;
                            }
                            String[] freeSpace = NeteaseMusicUtils.getStorageSpace(p);
                            SpannableStringBuilder dirAndSpace = new SpannableStringBuilder(getString(R.string.sdcardName) + (i + 1) + " (" + p
                                    + ")");
                            // Without free-space data the entry shows only its name and path. With
                            // it, a second line is added and tinted with minorTextColor2 from the
                            // old end of the text onwards.
                            if (freeSpace != null) {
                                int fixLength = dirAndSpace.length();
                                // The format receives freeSpace[1] before freeSpace[0], in the
                                // order its placeholders expect.
                                dirAndSpace.append("\n" + getString(R.string.setMusicDownloadSizeDesc, freeSpace[1], freeSpace[0]));
                                dirAndSpace.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.minorTextColor2)), fixLength, dirAndSpace.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            stringList.add(dirAndSpace);
                            icons[index] = R.drawable.lay_icn_sdcard;
                            index++;
                            paths.add(p);
                        }
                        DialogUtils.showSingleChoiceWithIcons(SettingActivity.this, Integer.valueOf(R.string.setMusicDownloadPrompt),
                                stringList.toArray(new SpannableStringBuilder[0]), icons, selected, new SingleChoiceCallback() {
                                    @Override
                                    public void a(MaterialDialog dialog, View view, final int which, CharSequence text) {
                                        super.a(dialog, view, which, text);
                                        // Picking the directory that is already in use does
                                        // nothing. Any other pick needs confirmation before
                                        // ChangeDownloadDirTask runs.
                                        if (!AppConstants.DOWNLOAD_ROOT.equals(AppConstants.normalizePath(AppConstants.getMusicRoot(paths.get(which))))) {
                                            DialogUtils.showConfirm(
                                                    SettingActivity.this,
                                                    Integer.valueOf(R.string.setMusicDownloadDesc1),
                                                    Integer.valueOf(R.string.setMusicDownloadDesc1Btn),
                                                    new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // The label passed to the task is the entry text up
                                                            // to the first space. For example, "Card1
                                                            // (/mnt/sdcard)" gives "Card1", which is the storage
                                                            // name without its path.
                                                            ChangeDownloadDirTask task = new ChangeDownloadDirTask(
                                                                    SettingActivity.this,
                                                                    SettingActivity.this,
                                                                    paths.get(which),
                                                                    ((CharSequence) stringList
                                                                            .get(which))
                                                                            .toString()
                                                                            .split(
                                                                                    " ")[0]);
                                                            task.executeTask(new Void[]{});
                                                        }
                                                    });
                                        }
                                    }
                                });
                    }
                }
            });
        }

        findViewById(R.id.pfClearCache).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.logClick("f1116");
                ClearCacheActivity.start(SettingActivity.this);
            }
        });
    }

    private void initAccountItems() {
        // Guest mode hides the account header and both account rows. Otherwise both rows open only
        // when the user is online and logged in.
        if (NeteaseMusicUtils.isGuestMode()) {
            findViewById(R.id.pfSnsSetting).setVisibility(View.GONE);
            findViewById(R.id.accountTitle).setVisibility(View.GONE);
            findViewById(R.id.pfNotifySetting).setVisibility(View.GONE);
        } else {
            findViewById(R.id.pfSnsSetting).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatUtils.logClick("f1112");
                    if (ToastUtils.showIfOffline(SettingActivity.this) || ToastUtils.showIfNotLoggedIn(SettingActivity.this)) {
                        return;
                    }
                    BindSettingActivity.start(SettingActivity.this);
                }
            });
            findViewById(R.id.pfNotifySetting).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatUtils.logClick("f1113");
                    if (ToastUtils.showIfOffline(SettingActivity.this) || ToastUtils.showIfNotLoggedIn(SettingActivity.this)) {
                        return;
                    }
                    NotifySettingActivity.open(SettingActivity.this);
                }
            });
        }
    }

    private void initNewAttrAndAbout() {
        findViewById(R.id.pfNewAttr).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.logClick("f156");
                // The offline and login checks run on the UI thread before any network work
                // starts.
                if (ToastUtils.showIfOffline(SettingActivity.this) || ToastUtils.showIfNotLoggedIn(SettingActivity.this)) {
                    return;
                }
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The network call runs on BackgroundExecutor rather than the UI
                            // thread.
                            final long id = CloudClient.getInstance().getNewFeatureSubjectId();
                            // A subject id of zero or less opens nothing, and the user sees no
                            // message.
                            if (id > 0) {
                                CommonSubjectActivity.start(SettingActivity.this, id, "");
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            }
        });
        findViewById(R.id.pfAboutAppContainer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.logClick("f11a");
                AboutActivity.start(SettingActivity.this);
            }
        });
    }
}
