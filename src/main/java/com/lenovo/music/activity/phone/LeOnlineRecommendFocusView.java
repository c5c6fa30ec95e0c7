/*
 * A home-page banner carousel that pages horizontally through image views, shows one indicator dot
 * per page, advances itself every three seconds and opens a detail page when a banner is clicked.
 * setupFocusViews must run first: it builds the page views, the indicator row and the adapter.
 * bindFocusItems then attaches one FocusPic to each page by tag, loads its image and starts the
 * timer if the view is attached. A Timer thread posts message 1 to autoScrollHandler, which moves
 * currentPosition on the main thread. Touches pause the timer and resync currentPosition, and
 * releaseResources tears everything down.
 */
package com.lenovo.music.activity.phone;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.onlinesource.model.FocusPic;
import com.lenovo.music.plugin.lebar.MyImageView;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <br>功能简述:首页焦点图控件
 */
public class LeOnlineRecommendFocusView extends FrameLayout {

    private static final String TAG = LeOnlineRecommendFocusView.class
            .getSimpleName();

    private Context context;

    private ViewPager viewPager;

    private ViewGroup recommendIndicator;

    private List<FocusPic> focusItems; // 推荐焦点图

    private List<ImageView> focusImageViews; // 推荐焦点图

    /**
     * Direction of auto-scroll; it flips at either end, so three pages are visited 0,1,2,1,0,1 and
     * so on instead of jumping back to the start.
     */
    private boolean scrollingForward = true; // 自动滚动方向：true：前向，false：后向

    /**
     * Index of the page auto-scroll moves from; written by the handler and by the touch listener
     * when a touch ends.
     */
    private int currentPosition = 0; // 当前页码

    /**
     * Both the timer and its task are recreated on every start, because a cancelled
     * java.util.Timer or TimerTask cannot be scheduled again.
     */
    private Timer timer; //定时器

    private TimerTask timerTask;

    /**
     * X position of the last ACTION_DOWN, compared on each ACTION_MOVE to tell a tap from a drag.
     */
    private float touchDownX = 0;
    private boolean isTapping;

    private ImageLoadHelper imageLoader;

    /**
     * <br>功能简述:焦点图点击事件处理器
     */
    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the FocusPic set in bindFocusItems: type 1 opens an artist, 2 an album, 3
            // a topic; views without a tag and any other type do nothing.
            if (v != null && v.getTag() != null) {
                FocusPic focusItem = (FocusPic) v.getTag();
                if (focusItem.type == 1) {
                    startArtistActivity(focusItem);
                } else if (focusItem.type == 2) {
                    startAlbumActivity(focusItem);
                } else if (focusItem.type == 3) {
                    startTopicActivity(focusItem);
                }
            }
        }
    };

    /**
     * <br>功能简述:自动滚动处理器
     */
    private final Handler autoScrollHandler = new Handler() {

        // The Handler is created with the view on the main thread, so this runs there even though
        // AutoScrollTask fires on the timer thread; that is why setCurrentItem can be called here.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Needs at least two pages; with one page nothing moves. With three pages at
                    // position 2 going forward, the else branch flips direction and goes to 1.
                    if (focusImageViews != null && (focusImageViews.size() - 1) > 0) {
                        if (scrollingForward) {
                            if (currentPosition < (focusImageViews.size() - 1)) {
                                ++currentPosition;
                            } else {
                                scrollingForward = false;
                                currentPosition--;
                            }
                        } else {
                            if (currentPosition > 0) {
                                currentPosition--;
                            } else {
                                scrollingForward = true;
                                ++currentPosition;
                            }
                        }
                        viewPager.setCurrentItem(currentPosition, true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * onAttachedToWindow
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes auto-scroll and touch handling whenever the view is put back on screen;
        // onDetachedFromWindow undoes both.
        startCurrentTimer();
        if (null != viewPager) {
            viewPager.setOnTouchListener(touchListener);
        }
    }

    /**
     * onDetachedFromWindow
     */
    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer before detaching so no tick arrives while the view is off screen.
        cancelCurrentTimer();

        if (null != viewPager) {
            viewPager.setOnTouchListener(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * <br>功能简述:构造函数
     *
     * @param context Context
     */
    public LeOnlineRecommendFocusView(final Context context) {
        this(context, null);
    }

    /**
     * <br>功能简述:构造函数
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public LeOnlineRecommendFocusView(final Context context,
                                      final AttributeSet attrs) {
        // Inflates the layout before findViews, since the pager and the indicator row are children
        // of that layout.
        super(context, attrs);
        this.context = context;
        inflateLayout(context);
        findViews();
    }

    /**
     * <br>功能简述:填充布局
     *
     * @param context Context
     */
    private void inflateLayout(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children are added to this FrameLayout and
        // findViewById can reach them.
        inflater.inflate(R.layout.online_recommend_focus_view, this, true);
    }

    /**
     * <br>功能简述:通过ID获取控件
     */
    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.recommend_viewpager);
        recommendIndicator = (ViewGroup) findViewById(R.id.recommend_indicator);
    }

    /**
     * <br>功能简述:构造View方法
     * @return ImageView
     */
    private ImageView createFocusImageView() {
        MyImageView imageView = new MyImageView(context);
        // Each banner fills the width and takes its height from a dimension resource; FIT_XY
        // stretches the image to that box.
        final int focusHeight = (int) context.getResources().getDimension(R.dimen.online_recommend_banner_height);
        LayoutParams iconParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, focusHeight);
        imageView.setLayoutParams(iconParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.drawable.transparent);
        // Shows the placeholder drawable (no URL yet) until bindFocusItems supplies a real image
        // URL.
        if (null != imageLoader) {
            imageLoader.displayImage(imageView, null,
                    R.drawable.ic_userinfoback_ss, imageView.getScaleType());
        }
        return imageView;
    }

    /**
     * <br>功能简述:创建指示器视图
     * @return ImageView
     */
    private ImageView createIndicatorView() {
        // The left margin spaces the indicator dots apart.
        final int marginValue = (int) context.getResources().getDimension(R.dimen.online_recommend_focus_indicator_margin);
        MyImageView imageView = new MyImageView(context);
        LayoutParams iconParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        iconParams.leftMargin = marginValue;
        imageView.setLayoutParams(iconParams);
        return imageView;
    }

    /**
     * <br>功能简述:构造轮播图
     * @param focusViewSize 焦点图数
     */
    public void setupFocusViews(ImageLoadHelper imageLoader,
                                final int focusViewSize) {
        // A size of zero or less leaves the existing pages, indicators and adapter as they are.
        this.imageLoader = imageLoader;
        if (focusViewSize > 0) {
            focusImageViews = new ArrayList<ImageView>(focusViewSize);
            for (int i = 0; i < focusViewSize; i++) {
                ImageView imageView = createFocusImageView();
                imageView.setOnClickListener(itemClickListener);
                focusImageViews.add(imageView);
            }

            // Clears the old dots so calling setup again does not add a second row.
            recommendIndicator.removeAllViews();

            // Kept in an array so the page-change listener below can repaint every dot.
            final ImageView[] imageViewIndicators = new ImageView[focusImageViews
                    .size()];
            for (int i = 0; i < focusImageViews.size(); i++) {
                imageViewIndicators[i] = createIndicatorView();
                imageViewIndicators[i]
                        .setImageResource(i == 0 ? R.drawable.page_indicator_focused : R.drawable.page_indicator);
                recommendIndicator.addView(imageViewIndicators[i]);
            }

            PageViewsAdapter mMyPagerAdapter = new PageViewsAdapter(focusImageViews);
            viewPager.setAdapter(null);
            viewPager.setAdapter(mMyPagerAdapter);
            // Keeps every page instantiated, so all banners stay loaded and destroyItem is seldom
            // called.
            viewPager.setOffscreenPageLimit(mMyPagerAdapter.getCount());
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int currentPage) {
                    // Only the dot whose index matches the selected page shows the focused
                    // drawable; the first dot is focused at setup.
                    for (int i = 0; i < imageViewIndicators.length; i++) {
                        imageViewIndicators[i]
                                .setImageResource(i == currentPage ? R.drawable.page_indicator_focused
                                        : R.drawable.page_indicator);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * <br>功能简述:绑定焦点图数据
     * @param focusItems Focus
     */
    public void bindFocusItems(final List<FocusPic> focusItems,
                               final ImageLoadHelper.ImageLoadCompleteListener loadListener) {
        // Binding happens only when the list is as long as the pages built by setupFocusViews;
        // otherwise nothing is bound and the timer is not started.
        if (focusImageViews != null && focusItems != null
                && focusImageViews.size() == focusItems.size()) {
            this.focusItems = focusItems;
            for (int i = 0; i < focusImageViews.size(); i++) {
                FocusPic focusItem = focusItems.get(i);
                ImageView imageView = focusImageViews.get(i);
                imageView.setTag(focusItem);
                String imageUrl = i >= focusItems.size() ? null
                        : focusItem.imageUrl;
                if (null != imageLoader) {
                    imageLoader.displayImage(imageView, imageUrl, R.drawable.ic_userinfoback_ss, loadListener);
                }
            }
            // A window token exists only while attached; if the view is not attached yet,
            // onAttachedToWindow starts the timer later.
            if (null != getWindowToken()) {
                startCurrentTimer();
            }
        }

    }

    /**
     * <br>功能简述: 焦点图滚动线程
     */
    class AutoScrollTask extends TimerTask {

        @Override
        public void run() {
            // Drops any tick still queued so that at most one scroll message waits on the handler.
            if (autoScrollHandler.hasMessages(1)) {
                autoScrollHandler.removeMessages(1);
            }
            autoScrollHandler.sendEmptyMessage(1);
        }
    }

    /**
     * <br>功能简述: 当前定时器开始执行
     */
    private void startCurrentTimer() {
        Log.d("timer", "LeOnlineRecommendFocusView startCurrentTimer is in.");

        // Cancelling first ensures only one timer runs even if start is called twice in a row.
        cancelCurrentTimer();
        if (null == timer) {
            timer = new Timer(true);
        }
        if (null == timerTask) {
            timerTask = new AutoScrollTask();
        }
        // The first tick comes 3000 ms after start and then one every 3000 ms.
        timer.schedule(timerTask, 3000, 3000);
        Log.d("timer", "LeOnlineRecommendFocusView startCurrentTimer is end.");
    }

    /**
     * <br>功能简述: 取消当前定时器
     */
    private void cancelCurrentTimer() {
        Log.d("timer", "LeOnlineRecommendFocusView cancelCurrentTimer is in.");
        // The fields are nulled so the next startCurrentTimer builds fresh instances.
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Always returns false, so the ViewPager still handles the same events for swiping and
            // clicks.
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                // Resyncs to the page the user swiped to, so auto-scroll continues from there;
                // whichever branch is taken, the timer restarts.
                currentPosition = viewPager.getCurrentItem();
                if (!MusicUtils.handleNoNetwork(context)) {
                    if (isTapping && null != focusItems
                            && !focusItems.isEmpty()) {
                        if (currentPosition < focusItems.size()
                                && !TextUtils
                                .isEmpty(focusItems.get(currentPosition).code)) {
                            startCurrentTimer();
                        } else {
                            startCurrentTimer();
                        }
                    } else {
                        startCurrentTimer();
                    }
                } else {
                    startCurrentTimer();
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                // Any touch pauses auto-scroll so the pager does not move under the finger.
                isTapping = true;
                touchDownX = event.getX();
                cancelCurrentTimer();
            } else if (action == MotionEvent.ACTION_MOVE) {
                // A horizontal move of more than 15 pixels from the down point counts as a drag,
                // not a tap.
                if (Math.abs(touchDownX - event.getX()) > 15) {
                    isTapping = false;
                } else {
                    isTapping = true;
                }
                cancelCurrentTimer();
            } else {
                // Any other action, for example an extra pointer, also keeps the timer paused.
                cancelCurrentTimer();
            }
            return false;
        }
    };

    /**
     * <br>功能简述:跳转到艺术家详情界面
     * @param focusItem
     */
    private void startArtistActivity(FocusPic focusItem) {
        LogHelper.info(TAG, "[startArtistActivity()] " + "<focusItem.mCode="
                + focusItem.code + ">");
        Bundle bundle = new Bundle();
        // The code must be a decimal integer string for this call to succeed.
        bundle.putInt("artist_id", Integer.valueOf(focusItem.code));
        bundle.putString("artist_name", focusItem.code);
        MainActivity mainActivity = MusicApp.getMainActivity();
        mainActivity.replacePage(MusicPageType.ONLINE_ARTIST_DETAIL, bundle);
    }

    /**
     * <br>功能简述:跳转到专辑详情界面
     * @param focusItem
     */
    private void startAlbumActivity(FocusPic focusItem) {
        LogHelper.info(TAG, "[startAlbumActivity()] " + "<focusItem.mCode="
                + focusItem.code + ">");
        Bundle extras = new Bundle();
        // As with artists, the code must parse as an int.
        extras.putInt("albumId", Integer.parseInt(focusItem.code));
        MainActivity mainActivity = MusicApp.getMainActivity();
        mainActivity.replacePage(MusicPageType.ONLINE_ARTIST_ALBUM_LIST, extras);
    }

    /**
     * <br>功能简述:跳转到专题详情
     * @param focusItem
     */
    private void startTopicActivity(FocusPic focusItem) {
        LogHelper.info(TAG, "[startTopicActivity()] " + "<focusItem.mCode="
                + focusItem.code + ">");
        Bundle extras = new Bundle();
        extras.putString("topicId", focusItem.code);
        extras.putString("topicName", focusItem.code);
        MainActivity mainActivity = MusicApp.getMainActivity();
        mainActivity.replacePage(MusicPageType.ONLINE_TOPIC_LIST, extras);
    }

    /**
     * Serves the views that were built beforehand: instantiateItem adds the view and returns it as
     * the page key, so isViewFromObject only has to compare the two.
     */
    class PageViewsAdapter extends PagerAdapter {

        private List<ImageView> pageViews;

        PageViewsAdapter(List<ImageView> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pageViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

    }

    /**
     * <br>功能简述:释放轮播图相关资源
     */
    public void releaseResources() {
        // Cancelling first stops new ticks; a tick already queued on the main thread runs after
        // this method returns and finds focusImageViews empty, so it does nothing.
        cancelCurrentTimer();
        if (null != viewPager) {
            viewPager.setOnTouchListener(null);
            viewPager.setOnPageChangeListener(null);
            viewPager.setAdapter(null);
            viewPager.removeAllViews();
            viewPager = null;
        }
        if (null != focusItems) {
            for (FocusPic mFocusItem : focusItems) {
                if (null != mFocusItem) {
                    // Each item is reset before the list is cleared; clear alone would only drop
                    // the references.
                    mFocusItem.reset();
                }
            }
            focusItems.clear();
        }
        if (null != focusImageViews) {
            for (ImageView mm : focusImageViews) {
                if (null != mm) {
                    mm.setOnClickListener(null);
                    if (null != imageLoader) {
                        // Cancels any pending image load so it cannot write into a view being
                        // discarded.
                        imageLoader.cancelDisplay(mm);
                    }
                }
            }
            focusImageViews.clear();
        }
        if (null != imageLoader) {
            imageLoader.clearCache();
            imageLoader.clearMemoryCache();
        }

        if (null != recommendIndicator) {
            recommendIndicator.removeAllViews();
        }

        // Removes the inflated layout itself from this FrameLayout.
        removeAllViews();
    }
}
