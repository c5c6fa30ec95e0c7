/*
 * Sleep-timer settings screen: a switch turns the timer on or off and a seek bar picks 1 to 90
 * minutes. The chosen minutes live in the app environment's timer minutes, which showTimeValue
 * updates whenever the label changes. Turning the switch on, or releasing the seek bar while the
 * timer is on, saves the minutes to settings, schedules the timer through MusicUtils and
 * broadcasts the value; turning it off schedules and broadcasts 0. timerEnabled and savedTime are
 * static, so they carry over between instances of this screen within the process.
 */
package com.lenovo.music.activity.phone;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.ui.LeSwitchButton;
import com.lenovo.music.utils.MusicUtils;

public class TimerActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener {

  private SeekBar seekBar = null;

  private TextView curValueText = null;
  private TextView minValueText = null;
  private TextView maxValueText = null;

  private int minValue = 0;
  private int maxValue = 0;
  /**
   * Public and static; read here to set the switch state and to decide whether the mask covers the
   * controls.
   */
  public static boolean timerEnabled = false;
  /**
   * Fallback passed to getScheduleSleepTime; it starts at 0, which setCurrentTime clamps to the
   * range minimum.
   */
  private static int savedTime = 0;
  private LeSwitchButton timerSwitch;
  private View maskView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MusicUtils.pushActivity(this);
    MusicUtils.adjustOrientation(this);
    // No title bar
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Set contentview
    setContentView(R.layout.timer_acrivity);

    // Must run before initViews: it loads savedTime, which setCurrentTime uses at the end
    // of setup. The previous savedTime is the fallback.
    loadSavedTime();
    initViews();
  }

  private void initViews() {
    seekBar = (SeekBar) findViewById(R.id.seekbar_dialog_seekbar);
    curValueText = (TextView) findViewById(R.id.seekbar_dialog_cur_val);
    minValueText = (TextView) findViewById(R.id.seekbar_dialog_min_val);
    maxValueText = (TextView) findViewById(R.id.seekbar_dialog_max_val);
    seekBar.setOnSeekBarChangeListener(this);
    maskView = findViewById(R.id.mask_view);
    // While the timer is off, the mask stays visible over the controls and swallows touches.
    if (timerEnabled) {
      maskView.setVisibility(View.GONE);
    } else {
      maskView.setVisibility(View.VISIBLE);

      // Make sure no onclick event pass through the mask layer
      maskView.setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
          return true;
        }
      });
    }
    initTimerControls();
    updateTimerSwitch();
  }

  private void initTimerControls() {
    findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);
    ImageButton mBackButton = (ImageButton) findViewById(R.id.action_bar_back_btn);
    mBackButton.setVisibility(View.VISIBLE);
    mBackButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.i("TimerActivity", "enter onBackButton");
        onBackPressed();
      }
    });

    TextView mTitleView = (TextView) findViewById(R.id.action_bar_title_text);
    mTitleView.setText(getResources().getString(R.string.sliding_menu_title_timer));
    mTitleView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    timerSwitch = (LeSwitchButton) findViewById(R.id.timer_switch);
    timerSwitch.setVisibility(View.VISIBLE);
    timerSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // Turning the timer on uses the minutes last shown by the seek bar, not a value read back
        // from settings.
        timerEnabled = !timerEnabled;
        updateTimerSwitch();
        if (timerEnabled) {
          setSleepTime(MusicApp.getAppEnvironment().getTimerMinutes());
          sendTimerBroadcast(MusicApp.getAppEnvironment().getTimerMinutes());
        } else {
          // to cancel
          MusicUtils.scheduleSleepTimer(TimerActivity.this, 0);
          // The broadcast's "time" extra is 0 here and the chosen minutes when the timer is turned
          // on.
          sendTimerBroadcast(0);
        }
        if (maskView != null) {
          if (timerEnabled) {
            maskView.setVisibility(View.GONE);
          } else {
            maskView.setVisibility(View.VISIBLE);
          }
        }
      }
    });

    // Must come before setCurrentTime: setRange resets the stored minutes to the minimum, and
    // setCurrentTime then overwrites them with the clamped saved value.
    setRange(1, 90);
    setCurrentTime(savedTime);
  }

  private void loadSavedTime() {
    savedTime = MusicApp.getSettings().getScheduleSleepTime(savedTime);
  }

  private void updateTimerSwitch() {
    timerSwitch.setChecked(timerEnabled);
  }

  private void setSleepTime(int scheduleSleepTime) {
    MusicApp.getSettings().setScheduleSleepTime(scheduleSleepTime);
    // A positive time also resets the app environment's stop-after-songs count to 0.
    if (scheduleSleepTime > 0) {
        MusicApp.getAppEnvironment().setStopAfterSongs(0);
    }
    MusicUtils.scheduleSleepTimer(TimerActivity.this, scheduleSleepTime);
  }

  @Override
  protected void onDestroy() {
    MusicUtils.popActivity(this);
    super.onDestroy();
  }

  private void showTimeValue(int val) {
    // Besides updating the label, writes the value to the app environment, where the switch and
    // onStopTrackingTouch read the minutes from.
    curValueText.setText(val + getResources().getString(R.string.timer_prompt));
    MusicApp.getAppEnvironment().setTimerMinutes(val);
  }

  public void setRange(int min, int max) {
    minValue = min;
    maxValue = max;

    minValueText.setText("" + minValue);
    maxValueText.setText("" + maxValue);
    // Progress is an offset from min: a range of 1 to 90 gives a max of 89, and progress p means
    // min + p minutes.
    seekBar.setMax(maxValue - minValue);

    showTimeValue(minValue);
  }

  public void setCurrentTime(int val) {
    if (val < minValue) {
      showTimeValue(minValue);
    } else if (val > maxValue) {
      showTimeValue(maxValue);
    } else {
      showTimeValue(val);
    }
    // Example: savedTime 45 shows 45 and sets progress 44; savedTime 0 clamps to 1 and sets
    // progress 0. Progress is taken from the stored value, so it matches the clamped label.
    seekBar.setProgress(MusicApp.getAppEnvironment().getTimerMinutes() - minValue);
  }

  @Override
  public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
    // setProgress from setCurrentTime arrives with fromuser false, so only user drags update the
    // stored minutes here.
    if (fromuser) {
      showTimeValue(minValue + progress);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar arg0) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar arg0) {
    // Dragging only updates the label; the timer is rescheduled once the thumb is released, and
    // only while the timer is on.
    if (timerEnabled) {
      Log.d("TimerActivity", "setScheduleSleepTime: time = "
              + MusicApp.getAppEnvironment()
              .getTimerMinutes());
      setSleepTime(MusicApp.getAppEnvironment().getTimerMinutes());
      sendTimerBroadcast(MusicApp.getAppEnvironment().getTimerMinutes());
    }
  }



  private void sendTimerBroadcast(int timeVal) {
    Intent in = new Intent("com.lenovo.music.timer_action");
    in.putExtra("time", timeVal);
    sendBroadcast(in);
  }


  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Replaces the exit animation with a slide-down.
    overridePendingTransition(0, R.anim.slide_down_out);
  }


}
