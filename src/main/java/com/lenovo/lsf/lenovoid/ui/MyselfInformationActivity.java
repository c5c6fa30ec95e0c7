package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.RequestSender;
import com.lenovo.lsf.lenovoid.bind.ServerAddressResolver;
import com.lenovo.lsf.lenovoid.util.DeviceInfo;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;

public class MyselfInformationActivity extends BaseActivity {
    private WebView wv_myself_information;

    private GetUrlTask getUrlTask;

    private String urlInterface = "wsdk/userInfosingle.jhtml";

    private String tgt;
    private String lang;
    private String nocancel = "yes";
    private String deviceidtype;
    private String devicemodel;
    private String osname;
    private String osversion;
    private String devicevender;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceLookup.getResId(this, "layout", "com_lenovo_lsf_activity_myself_information"));
        initViews();
        if (getUrlTask == null) {
            getUrlTask = new GetUrlTask();
            getUrlTask.execute();
        }
    }

    private String getParamAndUrl() {
        final String urlServer = ServerAddressResolver.getServerUrl(this, "uss");
        String curAccountName = getIntent().getStringExtra("current_account");
        tgt =  AccountStore.getInstance().getUserInfo(this, "TgtData", curAccountName);
        lang = DeviceInfo.getLanguage(this);
        deviceidtype = DeviceInfo.getAppVersionName(this);
        devicemodel = DeviceInfo.getModel(this);
        osname = DeviceInfo.getOsName(this);
        osversion = DeviceInfo.getOsVersion(this);
        devicevender = DeviceInfo.getManufacturer(this);
        String[] params = new String[]{"ticket", tgt, "lang", lang, "nocancel", nocancel, "deviceidtype", deviceidtype,
                "devicemodel", devicemodel, "osname", osname, "osversion", osversion, "devicevender", devicevender};
        return urlServer + urlInterface + "?" + RequestSender.buildQueryString(params);
    }

    private void initViews() {
        wv_myself_information = (WebView) this.findViewById(ResourceLookup.getResId(this, "id", "wv_myself_information"));
        wv_myself_information.setBackgroundColor(0); // 设置背景色
        wv_myself_information.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        wv_myself_information.getSettings().setJavaScriptEnabled(true);
        wv_myself_information.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv_myself_information.addJavascriptInterface(new SdkJsInterface(this), "LenovoID");
        wv_myself_information.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceLookup.getResId(this, "string", "com_lenovo_lsf_string_my_account"));
    }

    private class SdkJsInterface {
        private Context mContext;
        private BaseActivity mActivity;

        public SdkJsInterface(final Context context) {
            this.mContext = context;
            this.mActivity = (BaseActivity) mContext;
        }

        @JavascriptInterface
        public void accountInfoSuccess() {
            Toast.makeText(mContext,
                    MyselfInformationActivity.this.getString(ResourceLookup.getResId(MyselfInformationActivity.this, "string", "com_lenovo_lsf_string_user_save_info_successful")),
                    Toast.LENGTH_LONG).show();
            mActivity.finish();

        }

    }

    private class GetUrlTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            return getParamAndUrl();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                wv_myself_information.loadUrl(result);
            }

        }

    }

}
