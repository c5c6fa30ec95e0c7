/*
 * Welcome screen that pages through five full-screen images in a ViewPager. It closes through
 * onBackPressed when the last page's button is tapped or the user drags past the end on the last
 * page. Every touch is also fed to a gesture detector whose flings set dragPastEnd, which the
 * pager adapter checks only when there is a single page. Pages are built once, on the first
 * onStart, and onDestroy recycles their bitmaps and drops the views. The adapter doubles as the
 * page change listener and tracks the selected page, while currentPage holds the position seen at
 * the previous scroll state change.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.ui.phone.DrawableTextView;
import com.lenovo.music.utils.OverScrollHelper;
import com.lenovo.music.utils.BitmapUtils;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Welcome pages shown in a view pager; a gesture detector tracks the swipe
 * direction so the last page can close the screen.
 */
public class WelcomePageActivity extends BaseActivity {

  protected static final String TAG = WelcomePageActivity.class.getSimpleName();

  private final int[] welcomeImages = new int[] { R.drawable.lemusic_welcome_1,
          R.drawable.lemusic_welcome_2, R.drawable.lemusic_welcome_3,
          R.drawable.lemusic_welcome_4, R.drawable.lemusic_welcome_5 };

  /**
   * Page images in display order; one page is inflated per id.
   */
  private int[] pageImageIds = welcomeImages;
  private ViewPager viewPager;
  private ViewPagerAdapter pagerAdapter;
  private List<View> pageViews = new ArrayList<View>();
  private int currentPage;

  private GestureDetector gestureDetector;
  /**
   * Set true by a left-to-right fling and false by a right-to-left fling.
   */
  private boolean dragPastEnd = false;
  /**
   * Keeps initViews to the first onStart, since onStart runs again each time the activity comes
   * back to the foreground.
   */
  private boolean firstStart = true;

  public class MyGestureScrollListener extends GestureDetector.SimpleOnGestureListener
          implements View.OnTouchListener {
    private SwipeCallback callback;
    private GestureDetector detector;
    public MyGestureScrollListener(Activity activity,
            SwipeCallback scrollInterface) {
      callback = scrollInterface;
      detector = new GestureDetector(activity, this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      return detector.onTouchEvent(event);
    }

    /**
     * A fling counts only with more than 120 px of horizontal travel and a horizontal speed above
     * 200 px/s, and the two direction checks exclude each other. Returns false, so it never
     * consumes the event.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
      // right to left swipe
      if (e1.getX() - e2.getX() > 120.0F
              && Math.abs(velocityX) > 200.0F) {
        callback.onSwipeLeft();
      }

      if (e2.getX() - e1.getX() > 120.0F
              && Math.abs(velocityX) > 200.0F) {
        callback.onSwipeRight();
      }
      return false;
    }
  }

  public interface SwipeCallback {
    void onSwipeRight();
    void onSwipeLeft();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    MusicUtils.pushActivity(this);
    // While the app is quitting, the activity finishes at once without setting a content view.
    if (!MusicUtils.isQuiting()) {
      MusicUtils.adjustOrientation(this);
    }
    if (MusicUtils.isQuiting()) {
      finish();
    } else {
      setContentView(R.layout.welcome_page);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (firstStart) {
      initViews();
      firstStart = false;
    }
  }

  @Override
  protected void onDestroy() {
    releasePages();
    MusicUtils.popActivity(this);
    super.onDestroy();
  }

  private void initViews() {
    // The listener serves as the gesture callback of the activity's detector, which
    // dispatchTouchEvent feeds.
    gestureDetector = new GestureDetector(this,
            new MyGestureScrollListener(this, new SwipeCallback() {

              @Override
              public void onSwipeRight() {
                dragPastEnd = true;
              }

              @Override
              public void onSwipeLeft() {
                dragPastEnd = false;
              }
            }), null, true);

    initPages();
  }

  private void initPages() {
    LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(
            LAYOUT_INFLATER_SERVICE);
    if (viewPager == null) {
      // Skipped when viewPager already exists, so pages are not inflated twice.
      for (int i : pageImageIds) {
        View view = mLayoutInflater.inflate(R.layout.welcome_page_item,
                null);
        ImageView imgView = (ImageView) view.findViewById(R.id.img_view);
        BitmapUtils.setBitmapFromResource(imgView, i, this, false);
        DrawableTextView imgButton = (DrawableTextView) view.findViewById(R.id.btn_view);
        imgButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
            closeWelcomePage();
          }
        });
        // The close button shows only on a page whose image id equals the last id; with these five
        // distinct ids that is just the final page. Other pages use INVISIBLE, so the button keeps
        // its space.
        if (i == (pageImageIds.length > 0 ? pageImageIds[pageImageIds.length - 1] : -1)) {
          imgButton.setVisibility(View.VISIBLE);
        } else {
          imgButton.setVisibility(View.INVISIBLE);
        }

        pageViews.add(view);
      }
      viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
      pagerAdapter = new ViewPagerAdapter(pageViews);
      viewPager.setAdapter(pagerAdapter);
      viewPager.setOnPageChangeListener(pagerAdapter);
      // The offscreen limit equals the page count, so every page stays attached once created.
      viewPager.setOffscreenPageLimit(pagerAdapter
              .getCount());
      viewPager.setVisibility(View.VISIBLE);
      OverScrollHelper.applyViewPagerEdgeEffect(this, viewPager);
    }

  }

  private void releasePages() {
    if (viewPager != null) {
      // Detaches the adapter before removing views; each page's image is then recycled, and the
      // list is cleared and set to null.
      viewPager.setAdapter(null);
      viewPager.removeAllViews();
      viewPager = null;
    }
    if (pagerAdapter != null) {
      pagerAdapter = null;
    }
    if (pageViews != null) {
      for (View view : pageViews) {
        BitmapUtils
                .recycleView((ImageView) view.findViewById(R.id.img_view), false);
      }
      pageViews.clear();
      pageViews = null;
    }
    gestureDetector = null;

  }


  private void closeWelcomePage() {
    // just finish myself
    onBackPressed();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Runs before normal dispatch, so the detector sees every touch, including ones the pager
    // consumes.
    gestureDetector.onTouchEvent(ev);

    return super.dispatchTouchEvent(ev);
  }

  public class ViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private int currentPosition = 0;
    private List<View> views;

    public ViewPagerAdapter(List<View> vlist) {
      views = vlist;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
      ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public int getCount() {
      return views != null ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(View container, int position) {
      ((ViewPager) container).addView(views.get(position), 0);
      return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
      return arg0.equals(arg1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      // Acts only when the pager goes idle. With one page, the screen closes unless the last fling
      // was left-to-right. Otherwise it closes only when idle arrives on the last page at the same
      // position recorded at the previous state change. Example with five pages: on page 4 a drag
      // starts and currentPage becomes 4, the pager cannot move and goes idle at 4, and 4 + 1 == 5
      // closes the screen.
      if (state == ViewPager.SCROLL_STATE_IDLE) {
        if (views.size() == 1) {
          if (!dragPastEnd) {
            closeWelcomePage();
          }
        } else {
          if (currentPage == currentPosition
                  && currentPosition == 0) {
            // no need
          } else if (currentPage == currentPosition
                  && currentPosition + 1 == views.size()) {
            closeWelcomePage();
          }
        }
      }

      // Updated on every state change, not only on idle.
      currentPage = currentPosition;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
      // not implemented
    }

    @Override
    public void onPageSelected(int arg0) {
      // Records the selected page, which onPageScrollStateChanged compares with currentPage.
      currentPosition = arg0;
    }
  }
}
