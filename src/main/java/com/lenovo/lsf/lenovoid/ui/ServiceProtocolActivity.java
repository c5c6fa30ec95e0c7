/*
 * Shows the service terms page inside a window narrower than the screen. onCreate sets the layout,
 * a white background and the reduced width, then starts UrlTask. UrlTask builds the terms address
 * off the main thread and, once it is done, hides the progress bar and loads that address into the
 * WebView. The address comes from the server base resolved for "uss", the device language and the
 * app's version name, and mProtocolUrl holds it while it is being built.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lenovo.lsf.lenovoid.bind.ServerAddressResolver;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.DeviceInfo;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;

public class ServiceProtocolActivity extends Activity {

    private WebView webView;
    private String mProtocolUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceLookup.getResId(this, "layout", "com_lenovo_lsf_activity_serviceprotocol"));
        webView = (WebView) findViewById(ResourceLookup.getResId(this, "id", "webview"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setWindowWidth();
        new UrlTask().execute();
    }

    private void setWindowWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Leaves a 16dp margin on each side: if dpToPx gives 48px for 16dp, a 1080px-wide display
        // yields 1080 - 96 = 984px.
        lp.width = displayMetrics.widthPixels - AppUtils.dpToPx(this, 16.0F) * 2;
        getWindow().setAttributes(lp);
    }

    public void onOkClicked(View v) {
        finish();
    }

    private String getProtocolUrls() {
        String queryServerUrl;
        queryServerUrl = ServerAddressResolver.getServerUrl(this, "uss");
        mProtocolUrl = queryServerUrl;
        // With no resolved server base, an empty string is returned and mProtocolUrl stays null.
        if(queryServerUrl == null){
            Logger.logError(" queryServerUrl is null");
            return "";
        }

        // Two specific server bases share one fixed terms base, while any other base gets
        // "wauthen/serviceterms/" appended, so that base is expected to end with a slash.
        if (queryServerUrl.equals("https://uss.vendor.example/") || queryServerUrl.equals
                ("https://uss-us.vendor.example/")) {
            mProtocolUrl = "http://passport.vendor.example/wauthen/serviceterms/";
        } else {
            mProtocolUrl = queryServerUrl + "wauthen/serviceterms/";
        }

        String language = DeviceInfo.getLanguage(getApplicationContext());
        // The page name uses the first two letters of the language: "zh" is kept and anything else
        // becomes "en". For example, "zh_CN" appends "zh.html?lang=zh_CN&version=" plus the
        // version name. A language shorter than two characters, or null, leaves only the directory
        // address.
        if (language != null && language.length() > 1) {
            String pre_lan = language.substring(0, 2);
            if (!pre_lan.equals("zh")) {
                pre_lan = "en";
            }
            String versionName = getVersionName();
            mProtocolUrl = mProtocolUrl + pre_lan + ".html?lang=" + language + "&version=" +
                    versionName;
        }

        Logger.log("示例服务条款URL：" + mProtocolUrl);

        return mProtocolUrl;
    }

    /**
     * Reads versionName from this app's own package info, and any exception falls back to "0".
     */
    private String getVersionName() {
        String versionName = null;
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = packInfo.versionName;
            return versionName;
        } catch (Exception e) {
        }
        return "0";
    }

    /**
     * doInBackground builds the address off the main thread, and onPostExecute runs on the main
     * thread, where it may touch the views.
     */
    private class UrlTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return getProtocolUrls();
        }

        @Override
        protected void onPostExecute(String protocolUrls) {
            findViewById(ResourceLookup.getResId(ServiceProtocolActivity.this, "id", "progressbar")).setVisibility(View.GONE);
            webView.loadUrl(protocolUrls);
        }
    }
}
