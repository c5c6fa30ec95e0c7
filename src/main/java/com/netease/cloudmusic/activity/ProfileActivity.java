/*
 * Shows a user's profile through a ProfileFragment declared in the layout. The fragment is given
 * the intent extras ("profile", "userId" or "nickname", one per start method) on creation and
 * again on each new intent. The activity turns off the base title bar and swipe-back and draws its
 * own toolbar under a translucent status bar. The fragment can then fade the header through
 * setHeaderBackground and setHeaderAlpha, which share the last applied alpha in headerAlpha. Back
 * hides the enlarged avatar before leaving.
 */
package com.netease.cloudmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.lenovo.music.R;
import com.netease.cloudmusic.fragment.ProfileFragment;
import com.netease.cloudmusic.meta.Profile;
import com.netease.cloudmusic.ui.drawable.AlphaDrawable;
import com.netease.cloudmusic.utils.DeviceUtils;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;

public class ProfileActivity extends BaseFragmentActivity {

    private ProfileFragment profileFragment;
    /**
     * Last alpha given to the header drawable. It is reapplied whenever a new background drawable
     * replaces the old one.
     */
    private float headerAlpha = 0f;
    private boolean headerPinned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle(R.string.appName);
        profileFragment = (ProfileFragment)getSupportFragmentManager().findFragmentById(R.id.profileFragment);
        // The fragment has to be looked up first because refreshFromIntent passes the extras
        // straight to it.
        refreshFromIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent lets refreshFromIntent, which reads getIntent(), see the
        // extras of the new start.
        setIntent(intent);
        refreshFromIntent();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // instance state of this activity is not saved
    }

    /**
     * The whole extras bundle is passed on, so the fragment decides which of the profile, userId
     * or nickname keys is present.
     */
    private void refreshFromIntent() {
        Bundle bundle = getIntent().getExtras();
        profileFragment.applyArguments(bundle);
    }
    public static void start(Context context, Profile profile) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("profile",profile);
        context.startActivity(intent);
    }

    public static void startById(Context context, long userId) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    public static void startByNickname(Context context, String nickName) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("nickname", nickName);
        context.startActivity(intent);
    }

    /**
     * Only rebuilds the options menu; the profile argument is not read here.
     */
    public void refreshMenu(Profile profile){
        invalidateOptionsMenu();
    }
    @Override
    public void onBackPressed() {
        // While the big avatar is shown, back only hides it and the activity stays open.
        if(profileFragment.isBigAvatarShown()) {
            profileFragment.hideBigAvatar();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void handleBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.handleBack();
        }
    }

    @Override
    public void onProfileUpdated(Profile profile, int type) {
        // Only update type 11 is passed to the fragment; other types are ignored.
        if(11 == type) {
            profileFragment.updateProfile(profile);
        }
    }

    public boolean isHeaderPinned() {
        return headerPinned;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    /**
     * Padding and toolbar setup run right after each layout inflation, so the toolbar view they
     * use already exists.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyStatusBarPadding();
        setupToolbar();
    }

    @Override
    protected void applyStatusBarPadding() {
        super.applyStatusBarPadding();
        // The status bar height is added both to the top padding and to the toolbar height. The
        // background then reaches under the status bar while the contents stay below it, e.g. a
        // 56px toolbar with a 24px status bar becomes 80px tall with 24px top padding.
        if(DeviceUtils.isTranslucentStatusSupported()) {
            setTranslucentStatusBar(true);
            toolbar.setPadding(toolbar.getPaddingLeft(), NeteaseMusicUtils.getStatusBarHeight(this), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
            ((RelativeLayout.LayoutParams) toolbar.getLayoutParams()).height += NeteaseMusicUtils.getStatusBarHeight(this);
        }
    }

    public void setHeaderBackground(Bitmap backgroundBitmap) {
        // The new drawable does not carry the earlier alpha, so the stored value is reapplied with
        // force.
        DeviceUtils.setBackground(toolbar, new AlphaDrawable(backgroundBitmap));
        updateHeaderAlpha(headerAlpha, true);
    }

    public void setHeaderAlpha(float alpha) {
        updateHeaderAlpha(alpha, false);
    }

    public void updateHeaderAlpha(float alpha, boolean force) {
        // Unchanged values are skipped unless forced. The cast requires setHeaderBackground to
        // have installed an AlphaDrawable first.
        if(headerAlpha != alpha || force) {
            headerAlpha = alpha;
            ((AlphaDrawable)getToolbar().getBackground()).setAlphaLevel(alpha);
        }
    }
}
