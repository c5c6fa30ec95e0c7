/*
 * Shows one page at a time inside a container by starting activities through the ActivityGroup's
 * LocalActivityManager and placing their decor views in that container. A back stack of
 * PhoneItemInfo records (id, intent, view) tracks the pages. The push and replace methods create
 * or reuse a view for an id, swap the container's children, push a record and wire the page's
 * slide button to toggle the menu. Popping stores the removed record in previousRecord, and its
 * activity is destroyed later: when rightInAnim ends, directly in showTopView without animation,
 * or at once in replaceTop. setContainer has to be called before any push or replace, because
 * those add views to the container directly.
 */
package com.lenovo.music.ui.phone;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.phone.MusicPageType;
import com.lenovo.music.utils.LogHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * View管理器，管理不同的业务
 **/
public final class ViewManager {

    private ViewGroup container;

    /**
     * Record last popped by popBack. destroyPreviousActivity destroys its activity once and then
     * clears it, so a second pop before that call overwrites it.
     */
    private PhoneItemInfo previousRecord;

    /**
     * Ids listed here get views built at construction and are spared by the pop and stack-destroy
     * helpers. As declared the array is empty, so the cache starts empty and isPredefinedActivity
     * returns false.
     */
    private MusicPageType[] predefinedActivities = new MusicPageType[0];

    private List<PhoneItemInfo> cachedRecords = new LinkedList<PhoneItemInfo>();

    private Context context;
    private LocalActivityManager activityManager;

    /**
     * The top record is the page on screen. Each record keeps the view it was last shown with,
     * which may be null until showTopView rebuilds it.
     */
    private Stack<PhoneItemInfo> backStack;

    /**
     * True from the start of any of the four animations until an in-animation ends.
     */
    private boolean animating = false;
    private ImageView slideButton = null;

    private static boolean animationEnabled = true;

    private Animation leftInAnim;
    private Animation leftOutAnim;
    private Animation rightInAnim;
    private Animation rightOutAnim;

    /**
     * Set when pushViewRight leaves the ONLINE_RADIO page; that activity is destroyed when the
     * next rightInAnim ends.
     */
    private boolean pendingOnlineRadioDestroy = false;

    /**
     * Animations are loaded before the cached activities are created; the container still has to
     * be supplied through setContainer.
     */
    public ViewManager(final ActivityGroup context) {
        backStack = new Stack<PhoneItemInfo>();
        this.context = context;
        this.activityManager = context.getLocalActivityManager();
        loadAnimations();
        createCachedActivities();
    }

    public void setContainer(final ViewGroup container) {
        this.container = container;
    }

    public boolean goBack() {
        return popBack(false);
    }

    /**
     * Keeps the last record unless force is set: with one record, popBack(false) returns false and
     * pops nothing, while popBack(true) empties the stack. Only the stack changes; callers show
     * the new top with showTopView.
     */
    public boolean popBack(final boolean force) {
        boolean ret =false;
        if (backStack == null || backStack.size() > (force ? 0 : 1) ) {
            if (backStack != null) {
                previousRecord = backStack.pop();
                ret= true;
            }
        }
        return ret;
    }

    /**
     * Reuses the stored view unless it was cleared by getOrCreateView's same-id sweep or force
     * asks for a new one. It always uses rightOutAnim and rightInAnim, and the end of rightInAnim
     * triggers destroyPreviousActivity.
     */
    public void showTopView(final boolean force) {
        if (backStack == null || backStack.isEmpty()) {
            return;
        }

        PhoneItemInfo record = backStack.peek();
        if (record == null) {
            return;
        }

        View view = record.getView();
        if (view == null || force) {
            view = getOrCreateView(record.getId(), record.getIntent());
            record.setView(view);
        }
        // replace current view content
        if (container != null) {
            View currentView = container.getChildAt(0);

            if (currentView != null) {
                startAnim(currentView, rightOutAnim);
            }
            
            try{
                container.removeAllViews();
            }catch (Exception e) {
                e.printStackTrace();
            }
            
            startAnim(view, rightInAnim);

            container.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            view.requestFocus();
        }

        if (!animationEnabled) {
            destroyPreviousActivity();
        }
    }

    public PhoneItemInfo getTopRecord() {
        if (backStack != null && !backStack.isEmpty()) {
            return backStack.peek();
        }
        return null;
    }

    /**
     * A cached view wins. Otherwise the activity is started under id, which can replace that id's
     * window; the sweep lets showTopView rebuild those records when they return to the top.
     */
    public View getOrCreateView(final String id, final Intent intent) {
        View view = findCachedView(id);
        if (view == null) {
            // clear all views that bind same ID ahead of getting view
            for (PhoneItemInfo record : backStack) {
                if (id.equals(record.getId())){
                    record.setView(null);
                }
            }
            view = activityManager.startActivity(id, intent).getDecorView();
        }
        return view;
    }

    /**
     * For a cached id, a live activity is destroyed and restarted so the cached record holds the
     * new view; other ids are simply started. Returns null when there is no activity manager.
     */
    public View restartCachedView(final String id, final Intent intent) {
        View view = null;
        if (activityManager != null) {
            PhoneItemInfo cachedRecord = null;
            for (PhoneItemInfo record : cachedRecords) {
                if (record != null && id.equals(record.getId())) {
                    cachedRecord = record;
                    break;
                }
            }

            if (cachedRecord != null) {
                if (cachedRecord.getView() != null) {
                    activityManager.destroyActivity(cachedRecord.getId(), true);
                    cachedRecord.setView(null);
                }

                view = activityManager.startActivity(id, intent).getDecorView();
                cachedRecord.setView(view);
                view = cachedRecord.getView();
            } else {
                view = activityManager.startActivity(id, intent).getDecorView();
            }
        }
        return view;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void clearStack() {
        backStack.clear();
    }

    /**
     * Runs at most once per pop because it clears previousRecord; predefined ids and activities
     * the manager no longer holds are left alone.
     */
    public void destroyPreviousActivity() {
        Log.i("nav_debug", "enter destroyPreviousActivity");
        if (previousRecord != null) {
            String id = previousRecord.getId();
            if (!isPredefinedActivity(id)) {
                if (activityManager.getActivity(id) != null) {
                    Log.i("nav_debug", "LocalActivityManager destroyActivity id:" + id);
                    activityManager.destroyActivity(id, true);
                }
            }
            previousRecord = null;
        }
    }

    /**
     * Clears the cache and the stack and removes every activity from the manager.
     */
    public void destroy() {

        Log.i("activity_test",
                "[ViewManager.onDestroy()] <mActivityManager=" + activityManager + ", mStack=" + backStack + ">");
        cachedRecords.clear();
        if (activityManager != null) {
            activityManager.removeAllActivities();
        }

        clearStack();
    }

    /**
     * A null or empty id always counts as not on top, as does any id when the stack is empty.
     */
    public boolean isNotTop(final String id) {
        if (id == null || id.length() == 0) {
            return true;
        }

        PhoneItemInfo topRecord = getTopRecord();
        if (topRecord != null) {
            if (topRecord.getId() != null) {
                if (topRecord.getId().equals(id)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Shared by all four animations. Only the in-animations clear animating, and only the end of
     * rightInAnim hides every other child, destroys the popped activity and, if flagged, destroys
     * the ONLINE_RADIO one.
     */
    private AnimationListener animationListener = new AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.i("nav_debug", "End Animation");
            if ( animation == leftInAnim || animation == rightInAnim) {
                animating = false;
            }

            if (animation == rightInAnim) {
                Log.i("nav_debug", "destroyPreviousActivity");
                if (backStack != null) {
                    PhoneItemInfo record = backStack.peek();
                    if (record != null && record.getView() != null) {
                        showOnlyView(record.getView());
                    }
                }
                destroyPreviousActivity();

                if (pendingOnlineRadioDestroy) {
                    if (activityManager != null) {
                        activityManager.destroyActivity(MusicPageType.ONLINE_RADIO.getKey(), true);
                    }
                    pendingOnlineRadioDestroy = false;
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {
            Log.i("nav_debug", "start Animation");
            animating = true;
        }
    };

    private OnClickListener menuClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Log.i("menu_debug", "mMenuListListener");
            MusicApp.getMainActivity().toggleSlidingMenu();
        };
    };

    /**
     * A null view or animation is skipped, and nothing starts while animationEnabled is false.
     */
    private void startAnim(View view, Animation animation) {
        Log.i("nav_debug", "enter startAnimation");
        
        if (view == null || animation == null) {
            Log.i("nav_debug", "is null");
        } else {
            if (animationEnabled) {
                Log.i("nav_debug", "startAnimation");
                view.startAnimation(animation);
            }
        }
    }

    private void loadAnimations() {
        if (this.context != null) {
            leftInAnim = AnimationUtils.loadAnimation(this.context, R.anim.slide_left_in);
            leftInAnim.setAnimationListener(animationListener);

            leftOutAnim = AnimationUtils.loadAnimation(this.context, R.anim.slide_left_out);
            leftOutAnim.setAnimationListener(animationListener);

            rightInAnim = AnimationUtils.loadAnimation(this.context, R.anim.slide_right_in);
            rightInAnim.setAnimationListener(animationListener);

            rightOutAnim = AnimationUtils.loadAnimation(this.context, R.anim.slide_right_out);
            rightOutAnim.setAnimationListener(animationListener);
        }
    }

    /**
     * The id is only checked for null. The button is looked up in the new page's view and, if
     * present, set to toggle the main activity's sliding menu.
     */
    public void bindSlideButton(final String id, View newView) {
        if (id == null) {
            return;
        }
        slideButton = (ImageView)newView.findViewById(R.id.action_bar_slide_btn);
        if (slideButton != null) {
            slideButton.setOnClickListener(menuClickListener);
        }
    }

    /**
     * Starts a fresh stack. If id is already on top, only the records below the top two are
     * discarded. Otherwise every stacked activity except predefined ones is destroyed, and the
     * page is restarted, made the only visible child and stored as the single record.
     */
    public void pushView(final String id, final Class<?> target, final Bundle extra, final int flags) {

        if (!backStack.isEmpty()) {
            PhoneItemInfo prevRecord = backStack.peek();
            if (id.equals(prevRecord.getId())) {
                destroyBelowTop();
                return;
            }
        }

        PhoneItemInfo record = new PhoneItemInfo();
        Intent intent = new Intent(context, target);
        intent.addFlags(flags);
        if (extra != null) {
            intent.putExtras(extra);
        }
        destroyPoppedActivities();
        View newView = restartCachedView(id, intent);
        // Earlier children are not removed here; showOnlyView sets them to GONE instead.
        container.addView(newView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        newView.requestFocus();
        showOnlyView(newView);
        record.setId(id);
        record.setIntent(intent);
        record.setView(newView);
        backStack.push(record);
        bindSlideButton(id, newView);
    }

    /**
     * Pushing the current top id does nothing. The view is created before the record is pushed, so
     * getOrCreateView's same-id sweep only touches older records.
     */
    public void pushViewRight(final String id, final Class<?> target, final int flags) {
        PhoneItemInfo prevRecord = getTopRecord();
        if (prevRecord != null) {
            if (id.equals(prevRecord.getId())) {
                return;
            }
            if (MusicPageType.ONLINE_RADIO.getKey().equals(prevRecord.getId())) {
                pendingOnlineRadioDestroy = true;
            }
        }

        PhoneItemInfo currentRecord = new PhoneItemInfo();
        Intent intent = new Intent(context, target);
        intent.addFlags(flags);
        View newView = getOrCreateView(id, intent);

        currentRecord.setId(id);
        currentRecord.setIntent(intent);
        currentRecord.setView(newView);
        backStack.push(currentRecord);
        View currentView = findVisibleChild(container);

        if (currentView != null) {
            Log.i("nav_debug", "currentView Animation");
            startAnim(currentView, rightOutAnim);
        }

        try {
            container.removeAllViews();
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }

        Log.i("nav_debug", "newView Animation");
        // Animations run only when a page was visible, so the first page appears without sliding
        // and without triggering the rightInAnim cleanup.
        if (currentView != null) {
            startAnim(newView, rightInAnim);
        }

        container.addView(newView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        newView.requestFocus();
        bindSlideButton(id, newView);
    }

    public void pushViewLeft(final String id, final Class<?> target, final Bundle extra, final int flags) {
        PhoneItemInfo prevRecord = getTopRecord();
        if (prevRecord != null) {
            if (id.equals(prevRecord.getId())) {
                return;
            }
        }

        PhoneItemInfo currentRecord = new PhoneItemInfo();
        Intent intent = new Intent(context, target);
        intent.addFlags(flags);
        if (extra != null) {
            intent.putExtras(extra);
        }
        currentRecord.setId(id);
        currentRecord.setIntent(intent);
        // The record is pushed before getOrCreateView, whose same-id sweep also nulls this
        // record's view; setView right after restores it.
        backStack.push(currentRecord);
        View newView = getOrCreateView(id, intent);
        currentRecord.setView(newView);
        View currentView = findVisibleChild(container);

        if (currentView != null) {
            Log.i("nav_debug", "currentView Animation" );
            // The left animations only toggle animating when they end, so no activity is destroyed
            // after a left push.
            startAnim(currentView, leftOutAnim);
        }

        try {
            container.removeAllViews();
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }

        Log.i("nav_debug", "newView Animation");
        if (currentView != null) {
            startAnim(newView, leftInAnim);
        }

        container.addView(newView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        newView.requestFocus();
        bindSlideButton(id, newView);
    }

    /**
     * Swaps the top page without animation. Nothing happens if id is already on top or popBack
     * refuses, as with a single-record stack and force false. The popped page's activity is
     * destroyed before the new one starts.
     */
    public void replaceTop(final String id, final Class<?> target, final Bundle extra, final boolean force, final int flags) {
        PhoneItemInfo prevRecord = getTopRecord();
        if (prevRecord != null) {
            if (id.equals(prevRecord.getId())) {
                return;
            }
        }

        PhoneItemInfo currentRecord = new PhoneItemInfo();
        Intent intent = new Intent(context, target);
        intent.addFlags(flags);
        if (extra != null) {
            intent.putExtras(extra);
        }

        if (prevRecord != null && popBack(force)) {
            try {
                container.removeAllViews();
            } catch (IllegalArgumentException ie) {
                ie.printStackTrace();
            }

            destroyPreviousActivity();
            View newView = getOrCreateView(id, intent);
            container.addView(newView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            newView.requestFocus();

            showOnlyView(newView);
            currentRecord.setId(id);
            currentRecord.setIntent(intent);
            currentRecord.setView(newView);
            backStack.push(currentRecord);
            bindSlideButton(id, newView);
        }
    }

    /**
     * Linear scan; null entries are skipped.
     */
    private boolean isPredefinedActivity(String id) {
        for (int i = 0; i < predefinedActivities.length; i++) {
            MusicPageType ma = predefinedActivities[i];
            if (ma != null && id.equals(ma.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first cached match's view, which may itself be null; null also means there is no
     * cached entry.
     */
    private View findCachedView(String id) {
        View view = null;
        for (PhoneItemInfo record : cachedRecords) {
            if (record != null && id.equals(record.getId())) {
                return record.getView();
            }
        }
        return view;
    }

    private void destroyCachedActivities() {
        for (PhoneItemInfo record : cachedRecords) {
            if (record != null) {
                String id = record.getId();
                if (activityManager.getActivity(id) != null) {
                    LogHelper.info("nav_debug", "LocalActivityManager destroyActivity id:" + id);
                    activityManager.destroyActivity(id, true);
                }
            }
        }
        cachedRecords.clear();
    }

    /**
     * Rebuilds the cache from predefinedActivities, first destroying any activity the old cache
     * started; each entry gets its view through getOrCreateView with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void createCachedActivities() {
        destroyCachedActivities();
        for (int i = 0; i < predefinedActivities.length; i++) {
            MusicPageType ma = predefinedActivities[i];
            PhoneItemInfo record = new PhoneItemInfo();
            Intent intent = new Intent(context, ma.getActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            View newView = getOrCreateView(ma.getKey(), intent);
            record.setId(ma.getKey());
            record.setIntent(intent);
            record.setView(newView);
            cachedRecords.add(record);
        }
    }

    /**
     * Empties the stack completely, destroying each non-predefined activity; the popped pages'
     * views may still sit in the container.
     */
    private void destroyPoppedActivities() {
        if (!backStack.isEmpty()) {
            while (!backStack.isEmpty()) {
                PhoneItemInfo record = backStack.pop();
                if (record != null && !isPredefinedActivity(record.getId())
                        && activityManager != null) {
                    activityManager.destroyActivity(record.getId(), true);
                }
            }
        }
    }

    /**
     * Stack extends Vector, so index 0 is the bottom. With five records, three are removed and
     * destroyed; with two or fewer, the loop does nothing.
     */
    private void destroyBelowTop() {
        if (!backStack.isEmpty()) {
            int size = backStack.size();
            int endIndex = size - 2; // keep the top two records
            try {
                for (int i = 0; i < endIndex; i++) {
                    PhoneItemInfo record = backStack.remove(0);
                    if (record != null && !isPredefinedActivity(record.getId())
                            && activityManager != null) {
                        activityManager.destroyActivity(record.getId(), true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isShown() also requires every ancestor to be visible, so hidden pages left in the container
     * are skipped; returns the first match or null.
     */
    private View findVisibleChild(ViewGroup container) {
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != null && child.isShown()) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Returns true only if view is one of the container's children; every other child is set to
     * GONE either way.
     */
    private boolean showOnlyView(View view) {
        boolean ret = false;

        if (view == null || container == null) {
            return ret;
        }

        int count = container.getChildCount();

        if (count == 0) {
            return ret;
        }

        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);
            if (child != null) {
                if (child.equals(view)) {
                    child.setVisibility(View.VISIBLE);
                    ret = true;
                } else {
                    child.setVisibility(View.GONE);
                }
            }
        }
        return ret;
    }
}
