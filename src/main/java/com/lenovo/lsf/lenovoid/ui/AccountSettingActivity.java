/*
 * Shows the account name passed in the current_account extra and offers three follow-up screens,
 * each given the same name. Only the password change is started for a result: request 3 coming
 * back with result code 4 closes this screen as well.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AccountSettingActivity extends BaseActivity {
    private String curAccountName;

    private TextView curAccountTView;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(layout("com_lenovo_lsf_activity_account_settings"));

        // The name is only what the caller passed, and it is not re-read from storage.
        curAccountName = getIntent().getStringExtra("current_account");
        curAccountTView = (TextView) findViewById(id("current_account_tview"));
        curAccountTView.setText(curAccountName);
    }

    public void onUpDateNameClicked(View v) {
        Intent i = new Intent(this, UpdateAccountNameActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("current_account", curAccountName);
        startActivity(i);
    }

    public void onChagePassClicked(View v) {
        Intent i = new Intent(this, ChangePasswordFirstActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("current_account", curAccountName);
        // Request code 3 ties this launch to the check in onActivityResult.
        startActivityForResult(i, 3);
    }

    public void onChangeUserInfoClicked(View v) {
        Intent i = new Intent(this, MyselfInformationActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("current_account", curAccountName);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, or result code other than 4, leaves this screen open.
        if (requestCode == 3) {
            if (resultCode == 4) {
                finish();
            }
        }

    }

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("title_account_setting"));
    }
}
