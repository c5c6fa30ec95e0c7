/*
 * Subclasses call configTheme, configActionBar and the back-button helpers themselves. The two
 * action items are added late: showMyFeedback and showMyInformation set a flag and invalidate the
 * menu, and onPrepareOptionsMenu then adds each flagged item. Selecting an item opens the matching
 * screen, and home acts as back. Each screen drops itself from ActivityStack when it is destroyed.
 */
package com.lenovo.feedback;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lenovo.feedback.app.ActivityStack;
import com.lenovo.feedback.feedback.query.MyFeedbackActivity;
import com.lenovo.feedback.setting.SettingsActivity;
import com.lenovo.music.R;

/**
 * Base of the feedback screens: the theme from ThemeConfig, an action bar with an optional back
 * button and the "my feedback" / "my information" actions, and the steps subclasses fill in
 * (initExtras, prepareData, findViews, setListeners, setViews).
 */
public class BaseActivity extends Activity {
    /**
     * Item ids of the two optional actions, matched in onOptionsItemSelected and with findItem, so
     * they must differ from the other ids in the menu.
     */
    static final int MENU_MY_FEEDBACK = 1;
    static final int MENU_MY_INFORMATION = 2;

    protected Context mContext;
    /** The open feedback screens. */
    protected ActivityStack mFeedbackApplication = ActivityStack.getInstance();
    private boolean myFeedbackShown, myInformationShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets subclasses pass this activity wherever a Context is needed.
        mContext = this;
    }

    @Override
    protected void onDestroy() {
        // Keeps the shared list to screens that are still alive.
        ActivityStack.unregister(this);
        super.onDestroy();
    }

    /** Call before setContentView. */
    protected void configTheme() {
        // Any theme value other than "dark", null included, gives the light theme.
        setTheme(ThemeConfig.isDark() ? R.style.FeedbackTheme_Dark : R.style.FeedbackTheme_Light);
    }

    protected void configActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Hides the app icon. getActionBar returns null when the theme has no action bar, so
            // each action-bar step checks for it first.
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    protected void initExtras() {
    }

    protected void prepareData() {
    }

    protected void findViews() {
    }

    protected void setListeners() {
    }

    protected void setViews() {
    }

    protected void showBackButton() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void hideBackButton() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    protected void showMyFeedback() {
        myFeedbackShown = true;
        invalidateOptionsMenu();
    }

    protected void showMyInformation() {
        myInformationShown = true;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs on every menu preparation, so findItem keeps an item from being added a second
        // time.
        if (myFeedbackShown && menu.findItem(MENU_MY_FEEDBACK) == null) {
            menu.add(Menu.NONE, MENU_MY_FEEDBACK, Menu.NONE, R.string.fb_my_feedback)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (myInformationShown && menu.findItem(MENU_MY_INFORMATION) == null) {
            menu.add(Menu.NONE, MENU_MY_INFORMATION, Menu.NONE, R.string.fb_user_info)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled by showBackButton behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            case MENU_MY_FEEDBACK:
                // Passes the current theme on so the opened screen can use it.
                startActivity(new Intent(this, MyFeedbackActivity.class).putExtra("theme", ThemeConfig.theme));
                return true;
            case MENU_MY_INFORMATION:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        // Any other id gets Activity's default handling.
        return super.onOptionsItemSelected(item);
    }
}
