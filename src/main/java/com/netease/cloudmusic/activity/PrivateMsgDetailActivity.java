/*
 * Hosts a PrivateMsgDetailFragment declared in the layout. The start methods pass a Profile under
 * "userProfile" with REORDER_TO_FRONT. A running instance is then brought forward and gets
 * onNewIntent, which hands the new extras to the fragment. Back presses first close the fragment's
 * emotion panel. handleBack hides the keyboard and pops the fragment back stack before it falls
 * back to the default handling.
 */
package com.netease.cloudmusic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.music.R;
import com.netease.cloudmusic.fragment.PrivateMsgDetailFragment;
import com.netease.cloudmusic.meta.Profile;

public class PrivateMsgDetailActivity extends  BaseActivity2 {
    private PrivateMsgDetailFragment fragment;
    public static void start(Context context, Profile profile) {
        Intent intent = new Intent(context, PrivateMsgDetailActivity.class);
        // REORDER_TO_FRONT reuses an existing instance instead of stacking a second conversation
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("userProfile",profile);
        context.startActivity(intent);
    }

    public static void startForResult(Context context, Profile profile, int requestCode) {
        Intent intent = new Intent(context, PrivateMsgDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("userProfile",profile);
        // With a non-Activity context nothing is started, since only an Activity can receive a
        // result.
        if(context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        // When hideEmotionPanel returns true the back press is consumed; otherwise, or with no
        // fragment, the default back handling runs.
        if (fragment == null || !fragment.hideEmotionPanel()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privatemsg_detail);
        fragment = (PrivateMsgDetailFragment) getSupportFragmentManager().findFragmentById(R.id.pMsgDetailFragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so that refreshFromIntent reads the new extras through
        // getIntent().
        setIntent(intent);
        refreshFromIntent();
    }

    private void refreshFromIntent(){
        fragment.applyArguments(getIntent().getExtras());
    }

    @Override
    public void handleBack() {
        if(fragment != null) fragment.hideKeyboard();
        // Inner fragments on the back stack are popped one at a time before the activity's own
        // back handling runs.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.handleBack();
        }
    }
}
