package com.lenovo.lenovoabout.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.view.MenuItem;

import com.lenovo.lenovoabout.api.AboutConfig;

/**
 * Base of the about screens: the configured theme and an action bar with a back button.
 */
public class BaseActivity extends Activity {

    /** Call before setContentView. */
    protected void configTheme() {
        if (AboutConfig.THEME_DARK.equals(new AboutConfig(this).getTheme())) {
            setTheme(android.R.style.Theme_DeviceDefault);
        } else {
            setTheme(android.R.style.Theme_DeviceDefault_Light);
        }
    }

    protected void configActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
