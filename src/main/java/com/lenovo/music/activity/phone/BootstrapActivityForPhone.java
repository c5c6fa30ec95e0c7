/*
 * Runs the phone startup screen. On its first start it initializes the app, starts the music
 * service and shows a loading image, then steps through startup modes: an optional consent popup,
 * optional welcome pages, and finally the main activity. Handler messages 514 and 259 set the
 * order of steps. switchMode falls through to the next mode whenever a step is disabled or already
 * recorded in preferences. If a main activity already exists, onStart skips every step and
 * forwards straight to it.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lenovo.music.InitManager;
import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.business.service.DownloadProxyIpc;
import com.lenovo.music.business.service.MusicService;
import com.lenovo.music.ui.LeCheckBox;
import com.lenovo.music.ui.phone.DrawableTextView;
import com.lenovo.music.utils.BitmapUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicPreferences;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;

import java.util.ArrayList;
import java.util.List;

public class BootstrapActivityForPhone extends Activity {

    protected static final String TAG = BootstrapActivityForPhone.class
        .getSimpleName();
    /**
     * One welcome page is built per drawable, in this order, and only the page for the last id
     * shows the finish button.
     */
    private final int[] welcomeImageIds = new int[] { R.drawable.lemusic_welcome_1,
            R.drawable.lemusic_welcome_2, R.drawable.lemusic_welcome_3, R.drawable.lemusic_welcome_4,
            R.drawable.lemusic_welcome_5 };
    private ImageView loadingView;
    private Bundle launchVoiceBundle = null;
    private PopupWindow ctaPopup;
    private ViewPager viewPager;
    private List<View> pageViews = new ArrayList<View>();
    private WelcomePagerAdapter welcomeAdapter;
    private Bundle intentExtras = null;
    /**
     * Position the pager was on at the previous scroll-state change. WelcomePagerAdapter compares
     * it with the current page to decide when the user has finished the pages.
     */
    private int lastPosition;
    /**
     * Direction of the latest fling, written by the swipe listener. It only matters when there is
     * a single welcome page.
     */
    private boolean swipedRight = false;
    /**
     * Keeps the 514 init message to one post per activity instance, so a later onStart does not
     * run InitManager or start the service again.
     */
    private boolean firstStart = true;
    private int pageImageIds[] = welcomeImageIds;

    private GestureDetector gestureDetector;

    /**
     * Loaded from preferences in onCreate; true means the welcome pages are skipped in mode 257.
     */
    private boolean welcomeShown;
    /**
     * True means the consent popup is skipped in mode 259. Ticking the popup's checkbox row also
     * sets it in memory.
     */
    private boolean ctaShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.info("Bootstrap", "[" + BootstrapActivityForPhone.class.getSimpleName()
                + ".onCreate()] <" + MusicUtils.isQuiting() + ">");
        // Finish immediately while the app is quitting
        if (MusicUtils.isQuiting()) {
            this.finish();
        } else {
            // Kept so goToMainActivity can pass the launch extras and the "levoice" bundle on to
            // MainActivity.
            intentExtras = getIntent().getExtras();
            launchVoiceBundle = (Bundle) getIntent().getExtra("levoice");

            welcomeShown = MusicPreferences.getBooleanOrDefault(this,
                    "welcome_v3.0.x_tip", false);
            ctaShown = MusicPreferences.getBooleanOrDefault(this,
                    "cta_v3.0.x_tip", false);

            MusicUtils.adjustOrientation(this);
            setContentView(R.layout.bootstrap_for_phone);

            // Stores the display width and height on the MusicApp instance for use elsewhere in
            // the app.
            setScreenSize();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        // An existing main activity means bootstrap work has been done, so this jumps straight to
        // mode 258.
        if (MusicApp.getMainActivity() != null) {
            switchMode(258);
        } else if (firstStart) {
            // A zero delay still queues the message, so init runs after onStart returns instead of
            // inside it.
            handler.sendEmptyMessageDelayed(514, 0);
            firstStart = false;
        }
    }

    @Override
    protected void onDestroy() {

        LogHelper.info("Bootstrap", "[" + BootstrapActivityForPhone.class.getSimpleName()
                + ".onDestroy()]");
        releaseResources();
        MusicUtils.popActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every touch reaches the swipe detector before normal dispatch, so flings are seen even
        // when the ViewPager consumes them. The detector stays null until the welcome pages exist.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    // Modes: 259 = loading done (CTA dialog), 257 = welcome pages, 258 = main screen
    private void switchMode(int mode) {

        LogHelper.info("Bootstrap", "[" + BootstrapActivityForPhone.class.getSimpleName()
                + ".switchMode()] <mode=" + mode + ", mIsDisplayCTADialog=" + ctaShown
                + ", mIsDisplayWelcome=" + welcomeShown + ">");

        // Each mode either shows its screen or calls the next mode. For example, with the guide
        // enabled, ctaShown true and welcomeShown false, 259 falls to 257 and the pages are shown;
        // with the guide disabled, 259 falls through 257 to 258.
        if (259 == mode) {
            if (MusicApp.getAppEnvironment().isGuideEnabled() && !ctaShown) {
                showCtaDialog();
            } else {
                switchMode(257);
            }
        } else if (257 == mode) {
            if (MusicApp.getAppEnvironment().isGuideEnabled() && !welcomeShown) {
                initWelcomePages();
                setViewPagerVisible(true);
                setLoadingVisible(false);
            } else {
                switchMode(258);
            }
        } else if (258 == mode) {
            goToMainActivity();
        }

    }

    private void setScreenSize() {

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        ((MusicApp)this.getApplication()).setWidth(dm.widthPixels);
        ((MusicApp)this.getApplication()).setHeight(dm.heightPixels);

    }

    private void startMusicService() {

        Intent intent = new Intent(getApplicationContext(), MusicService.class);
        getApplicationContext().startService(intent);

    }

    /**
     * Finishing after the start keeps this screen out of the back stack. The transition override
     * animates MainActivity in from the right.
     */
    private void goToMainActivity() {

        Intent intent = new Intent(this, MainActivity.class);
        if (intentExtras != null) {
            intent.putExtras(intentExtras);
        }
        if (launchVoiceBundle != null) {
            intent.putExtra("levoice", launchVoiceBundle);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_current, R.anim.current_to_left);
        MusicUtils.setMainActivityExist(true);
        this.finish();
        LogHelper.info("Bootstrap", "[" + BootstrapActivityForPhone.class.getSimpleName()
                + ".goToMainActivity()]");
    }

    /**
     * Drives startup on the main thread: 514 runs init, starts the service and builds the loading
     * view, which then posts 259 to begin the mode chain.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            LogHelper.info("Bootstrap", "[" + BootstrapActivityForPhone.class.getSimpleName()
                    + ".mHandler()] ----Start---->");
            if (msg.what == 259) {
                BootstrapActivityForPhone.this.switchMode(259);
            } else if (msg.what == 514) {
                // App-wide init comes before the service start and the loading view.
                InitManager.getInstance(BootstrapActivityForPhone.this.getApplicationContext())
                        .init();

                startMusicService();
                initLoadingView();
            }
            LogHelper.info("Bootstrap", "[" + BootstrapActivityForPhone.class.getSimpleName()
                    + ".mHandler()] <-----End-----");
        }

    };

    private void initLoadingView() {

        loadingView = (ImageView)findViewById(R.id.app_loading);

        // An empty listener makes the loading image clickable, so taps on it stop there and do not
        // reach views beneath it.
        loadingView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });

        BitmapUtils.setBitmapFromResource(loadingView, R.drawable.ic_loading, this, true);

        // Queued rather than called directly, so the mode switch runs after this handler message
        // completes.
        handler.sendEmptyMessageDelayed(259, 0);
    }

    private void setLoadingVisible(boolean isVisiable) {

        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
        if (!isVisiable) {
            // Stops any running animation when the loading image is hidden.
            loadingView.clearAnimation();
        }
    }

    private interface OnSwipeListener {

        public void onSwipeRight();

        public void onSwipeLeft();
    }

    /**
     * Here onFling is invoked by the outer GestureDetector built in initWelcomePages. The inner
     * detector is only reached through onTouch.
     */
    private class SwipeGestureListener extends SimpleOnGestureListener implements OnTouchListener {

        private GestureDetector gestureDetector;
        private OnSwipeListener listener;

        public SwipeGestureListener(Activity activity, OnSwipeListener scrollInterface) {

            listener = scrollInterface;
            gestureDetector = new GestureDetector(activity, this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            return gestureDetector.onTouchEvent(event);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (e1 != null && e2 != null) {

                // A fling counts when it moves more than 120 px horizontally and faster than 200
                // px/s. For example, from x=400 to x=250 at 300 px/s is a left swipe, since 150 >
                // 120.
                if (e1.getX() - e2.getX() > 120.0F
                        && Math.abs(velocityX) > 200.0F) {
                    listener.onSwipeLeft();
                }
                if (e2.getX() - e1.getX() > 120.0F
                        && Math.abs(velocityX) > 200.0F) {
                    listener.onSwipeRight();
                }
            }
            // Never consumes the fling. dispatchTouchEvent ignores the result anyway and always
            // passes the event on.
            return false;
        }
    }

    private void initWelcomePages() {

        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this,
                new OnSwipeListener() {

                    @Override
                    public void onSwipeRight() {

                        swipedRight = true;
                    }

                    @Override
                    public void onSwipeLeft() {

                        swipedRight = false;
                    }
                }), null, true);

        LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Pages are built only once. A repeat call only replaces the gesture detector.
        if (viewPager == null) {
            for (int drawableId : pageImageIds) {
                View view = mLayoutInflater.inflate(R.layout.welcome_page_item, null);
                ImageView imgView = (ImageView)view.findViewById(R.id.img_view);
                BitmapUtils.setBitmapFromResource(imgView, drawableId, this, false);

                DrawableTextView imgButton = (DrawableTextView)view.findViewById(R.id.btn_view);
                imgButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        saveWelcomeShown(true);
                        switchMode(258);
                    }
                });
                // The button appears only on the page whose drawable equals the last id. Pressing
                // it on any page records the welcome as seen and opens the main screen.
                if (drawableId == (pageImageIds.length > 0 ? pageImageIds[pageImageIds.length - 1]
                        : -1)) {
                    imgButton.setVisibility(View.VISIBLE);
                } else {
                    imgButton.setVisibility(View.INVISIBLE);
                }
                if (pageViews != null) pageViews.add(view);
            }
            try {
                viewPager = (ViewPager)this.findViewById(R.id.welcome_viewpager);
                welcomeAdapter = new WelcomePagerAdapter(pageViews);
                viewPager.setAdapter(welcomeAdapter);
                viewPager.setOnPageChangeListener(welcomeAdapter);
                // Setting the limit to the page count keeps every page attached, so
                // instantiateItem and destroyItem do not churn while paging.
                viewPager.setOffscreenPageLimit(welcomeAdapter.getCount());

                OverScrollHelper.applyViewPagerEdgeEffect(this, viewPager);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Clearing the dismiss listener before dismissing stops the popup from queuing a mode switch
     * or exit during teardown. Removing handler messages drops any pending 514, 259 or delayed
     * runnables. Page bitmaps are recycled before the list is cleared.
     */
    private void releaseResources() {

        if (ctaPopup != null) {
            ctaPopup.setOnDismissListener(null);
            if (ctaPopup.isShowing()) {
                ctaPopup.dismiss();
            }
            ctaPopup = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager.removeAllViews();
            viewPager = null;
        }
        if (welcomeAdapter != null) welcomeAdapter = null;
        if (pageViews != null) {
            for (View view : pageViews) {
                BitmapUtils.recycleView((ImageView)view.findViewById(R.id.img_view), false);
            }
            pageViews.clear();
        }
        gestureDetector = null;
    }

    private class WelcomePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private List<View> pageViews = null;
        private int currentPosition = 0;

        /**
         * Shares the activity's page list, so getCount reflects pages added to it.
         */
        public WelcomePagerAdapter(List<View> views) {

            pageViews = views;
        }

        @Override
        public int getCount() {

            return pageViews != null ? pageViews.size() : 0;
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {

            ((ViewPager)arg0).addView(pageViews.get(arg1), 0);
            return pageViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0.equals(arg1);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // Only idle states are checked. With one page, reaching idle leaves the welcome unless
            // the last fling was to the right.
            if (state == ViewPager.SCROLL_STATE_IDLE) {

                if (pageViews.size() == 1) {
                    if (!swipedRight) {
                        saveWelcomeShown(true);
                        switchMode(258);
                    }
                } else {
                    // With several pages, the user leaves only when idle is reached on the last
                    // page with the position unchanged since the previous state change. For
                    // example, with 5 pages, a drag begun on index 4 that settles back on index 4
                    // opens the main screen.
                    if (lastPosition == currentPosition && currentPosition == 0) {
                        // Staying on the first page does nothing
                    } else if (lastPosition == currentPosition
                            && currentPosition + 1 == pageViews.size()) {
                        saveWelcomeShown(true);
                        switchMode(258);
                    }
                }
            }
            // Recorded on every state change, not only on idle, for the comparison above.
            lastPosition = currentPosition;
        }

        @Override
        public void onPageSelected(int position) {

            currentPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {

            ((ViewPager)arg0).removeView(pageViews.get(arg1));
        }
    }

    private void setViewPagerVisible(boolean isVisiable) {

        if (viewPager == null) return;
        viewPager.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
    }

    /**
     * The preference write runs on a new thread, and welcomeShown is also set from that thread
     * after the write.
     */
    private void saveWelcomeShown(final boolean value) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                MusicPreferences.putBoolean(BootstrapActivityForPhone.this,
                        "welcome_v3.0.x_tip", value);
                BootstrapActivityForPhone.this.welcomeShown = value;
            }
        }).start();
    }

    /**
     * Builds the consent popup. Confirm saves the checkbox state under the consent key. Cancel
     * marks the app as quitting. Both dismiss the popup, and the dismiss listener decides between
     * the welcome pages and a full exit.
     */
    private void showCtaDialog() {

        View view = View.inflate(this, R.layout.cta_dialog, null);
        final LeCheckBox checkBox = (LeCheckBox)view.findViewById(R.id.cta_checkbox);
        // The popup is only shown while ctaShown is false, so the box normally starts unchecked.
        checkBox.setChecked(ctaShown);

        View checkParentView = view.findViewById(R.id.cta_checkbox_parent);
        checkParentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                checkBox.setChecked(!checkBox.isChecked());
                // Only changes the in-memory flag. The saved value comes from the checkbox when
                // confirm is pressed.
                ctaShown = true;
            }
        });

        View confirmBtn = view.findViewById(R.id.cta_confirm_btn);
        confirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (ctaPopup != null) {
                    MusicPreferences.putBoolean(BootstrapActivityForPhone.this,
                            "cta_v3.0.x_tip", checkBox.isChecked());
                    ctaPopup.dismiss();
                }
            }
        });
        View cancelBtn = view.findViewById(R.id.cta_cancel_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                MusicUtils.setQuiting(true);
                if (ctaPopup != null) {
                    ctaPopup.dismiss();
                }
            }
        });

        final View mDimView = view.findViewById(R.id.cta_dim_view);

        final int animDuration = getResources().getInteger(R.integer.cta_dialog_anim_duration);

        // The popup spans the screen width and takes no focus. Touches outside it are not sent to
        // it.
        ctaPopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, false);
        ctaPopup.setAnimationStyle(R.style.cta_dialog_anim_style);
        ctaPopup.setContentView(view);
        ctaPopup.setFocusable(false);
        ctaPopup.setTouchable(true);
        ctaPopup.setOutsideTouchable(false);

        ctaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                mDimView.setVisibility(View.INVISIBLE);

                // Waits one animation duration, so the exit animation finishes before the next
                // mode or the process exit.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (!MusicUtils.isQuiting()) {
                            switchMode(257);
                        } else {
                            MusicUtils.destroyAllActivities();
                            DownloadProxyIpc.destroy();
                            System.exit(0);
                        }
                    }
                }, animDuration);
            }
        });

        try {
            // Anchored to loadingView, which initLoadingView sets up before posting 259, the only
            // path that leads here.
            ctaPopup.showAtLocation(loadingView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The dim layer appears only after the enter animation duration, and it is hidden again as
        // soon as the popup is dismissed.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                mDimView.setVisibility(View.VISIBLE);
            }
        }, animDuration);
    }

}
