/*
 * Screen for account settings. onCreate sets orientation, pushes the activity onto the MusicUtils
 * stack, inflates the layout, wires clicks, registers a receiver for the "com.lenovo.music.login"
 * broadcast, then shows the account name once. Each such broadcast re-runs updateAccountText,
 * which asks UserProfileManager to refresh the user. onDestroy pops the activity and unregisters
 * the same receiver, so registration is paired across the lifecycle.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.UserProfileManager;

public class LeUserSettingActivity extends Activity implements OnClickListener {
    private Context context;

    private TextView baiduBindingText;

    private TextView sinaBindingText;

    private TextView accountText;

    private String accountName;

    private Button quitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicUtils.adjustOrientation(this);
        MusicUtils.pushActivity(this);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_setting);

        // Set before registerLoginReceiver and updateAccountText, which both use context and would
        // throw on null.
        context=this;
        initViews();
        registerLoginReceiver();
        updateAccountText();
    }

    @Override
    protected void onDestroy() {
        // Undoes the pushActivity call made in onCreate.
        MusicUtils.popActivity(this);
        unregisterLoginReceiver();
        super.onDestroy();
    }

    private void initViews() {
        initActionBar();
        accountText = (TextView) findViewById(R.id.le_account);

        baiduBindingText = (TextView) findViewById(R.id.le_binding_baidu);
        baiduBindingText.setOnClickListener(this);

        sinaBindingText = (TextView) findViewById(R.id.le_binding_sina);
        sinaBindingText.setOnClickListener(this);


        quitButton=(Button)findViewById(R.id.quit_account);
        quitButton.setOnClickListener(this);
    }

    private void initActionBar() {
        findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);

        ImageButton mActionBarBackBtn = (ImageButton) findViewById(R.id.action_bar_back_btn);
        mActionBarBackBtn.setVisibility(View.VISIBLE);
        mActionBarBackBtn.setBackgroundResource(R.drawable.ic_back);
        mActionBarBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.action_bar_title_text);
        // Guarded because the shared action bar layout may lack a title view.
        if (tvTitle != null)
            tvTitle.setText(getResources().getString(R.string.user_setting_title));

    }

    // Shows the logged-in account name, or clears it when no user is logged in
    private void updateAccountText() {

        // refreshUser is called here for the log and again below for the branch, so the logged
        // value and the chosen branch come from separate calls.
        Log.d("LeUserInfoActivity",""+UserProfileManager.getInstance().refreshUser(context));
        if (UserProfileManager.getInstance().refreshUser(context)) {

            accountName = UserProfileManager.getInstance().getDisplayName();

            if (accountText != null) {
                accountText.setText(accountName);
            }
        } else {

            if (accountText != null)
                accountText.setText("");
        }

    }
    private void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lenovo.music.login");
        // loginReceiver is a field initializer, so it is already set when onCreate runs.
        if (loginReceiver != null) {
            context.registerReceiver(loginReceiver, intentFilter);
        }
    }

    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            context.unregisterReceiver(loginReceiver);
        }
    }

    /**
     * Receivers registered without a handler run on the main thread, so updateAccountText may
     * touch views here.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            updateAccountText();
        }

    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


        case R.id.quit_account:
            // Only the label is cleared; accountName and the profile are left as they are, so the
            // next login broadcast fills the label again.
            accountText.setText("");
            break;


        default:

            break;
        }

    }



}
