package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.bind.ServerAddressResolver;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.userauth.login.QQLogin;
import com.lenovo.lsf.lenovoid.userauth.login.WeiboLogin;
import com.lenovo.lsf.lenovoid.util.AccountHelper;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.DeviceInfo;
import com.lenovo.lsf.lenovoid.util.DialogUtil;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class BindThirdActivity extends BaseActivity {
    private static final String TAG                           = "BindThirdActivity";
    /**
     * Filled lazily by getSchame(). Both places that test a URL against it call getSchame() first,
     * so it is never null at that point.
     */
    private static String       SCHEME                        = null;
    private static final String BIND_THIRD_ACCOUNTS_URL       = "wsdk/ssostatussingle.jhtml";
    private static final int    REQUEST_THIRDLOGIN_CODE       = 1;
    /**
     * Message code the worker thread sends to MyHandler once the server address has been resolved.
     */
    private static final int    SERVER_URL_GOT                = 2;
    private String              rid;
    private String              username;
    private String              type;
    private String              tid;
    /**
     * Replaced by the resolved "uss" address on the worker thread. doBind reads it on the main
     * thread only after the handler message, so the new value is in place by then.
     */
    private String              urlServer                     = "https://account-server.example/";

    private TextView            bindedTips;
    private Button              bindedBtn;
    private ImageView           bindedImg;
    private ProgressDialog      processDialog;
    private Handler             handler                       = null;
    private SsoHandler          mSsoHandler                   = null;

    /**
     * Besides returning the title, this wires the screen's button through initViews. Types are
     * matched case-insensitively: qqsns_binded maps to 1, qqsns_tobind to 2, sina_binded to 3 and
     * sina_tobind to 4. Any other value returns an empty title and attaches no click listener.
     */
    @Override
    public String getCustomTitle() {
        String title = "";
        if ("qqsns_binded".equalsIgnoreCase(type)) {
            initViews(1);
            title = getResources().getString(stringInternal("string_qq"));
        } else if ("qqsns_tobind"
                .equalsIgnoreCase(type)) {
            initViews(2);
            title = getResources().getString(stringInternal("title_bindthird_qq"));
        } else if ("sina_binded"
                .equalsIgnoreCase(type)) {
            initViews(3);
            title = getResources().getString(stringInternal("string_sina_webo"));
        } else if ("sina_tobind"
                .equalsIgnoreCase(type)) {
            initViews(4);
            title = getResources().getString(stringInternal("title_bindthird_sina"));
        }
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent comIntent = getIntent();
        // type must be read before setContentView, because setContentView triggers getCustomTitle,
        // which branches on it.
        type = comIntent.getStringExtra("bindType");
        username = comIntent.getStringExtra("username");
        rid = AccountHelper.getInstance().getRid();
        tid = comIntent.getStringExtra("tid");
        setContentView(layout("com_lenovo_lsf_activity_bind_third"));
        // The handler is created after the content is set, and messages are only sent after a
        // button click, so it exists whenever a message arrives.
        handler = new MyHandler(this);
    }

    /**
     * Cases 1 and 3 are already-bound accounts and get an unbind action; cases 2 and 4 get a
     * next-step bind action. Only the Sina cases replace the image, and the QQ cases keep the
     * layout's own.
     */
    private void initViews(int type) {
        bindedTips = (TextView) findViewById(id("bindedthird_tips"));
        bindedImg = (ImageView) findViewById(id("bindedthird_img"));
        bindedBtn = (Button) findViewById(id("bindedthird_btn"));
        switch (type) {
            case 1:
                bindedTips.setText(getResources().getString(stringInternal("unbindtips_qq")));
                bindedBtn.setText(getResources().getString(stringInternal("unbind")));
                bindedBtn.setOnClickListener(new BindOnClickListener(
                        "qqsns", "unbind"));
                break;
            case 2:
                bindedTips.setText(getResources().getString(stringInternal("tobindtips_qq")));
                bindedBtn.setText(getResources().getString(stringInternal("string_next_step")));
                bindedBtn.setOnClickListener(new BindOnClickListener("qqsns",
                        "tobind"));
                break;
            case 3:
                bindedImg.setImageResource(ResourceLookup.getResId(this, "drawable", "com_lenovo_lsf_bind_sina"));
                bindedTips.setText(getResources().getString(stringInternal("unbindtips_sina")));
                bindedBtn.setText(getResources().getString(stringInternal("unbind")));
                bindedBtn.setOnClickListener(new BindOnClickListener(
                        "sina", "unbind"));
                break;
            case 4:
                bindedImg.setImageResource(ResourceLookup.getResId(this, "drawable",
                                                                   "com_lenovo_lsf_bind_sina"));
                bindedTips.setText(getResources().getString(stringInternal("tobindtips_sina")));
                bindedBtn.setText(getResources().getString(stringInternal("string_next_step")));
                bindedBtn.setOnClickListener(new BindOnClickListener("sina",
                        "tobind"));
                break;
        }
    }

    /**
     * 绑定或解绑第三方账号
     */
    private void bindThird(String type, String action) {
        // Any type other than "qqsns" is handled as Weibo. Unbinding always goes to ssoUnbind;
        // only binding depends on whether the QQ app or Weibo SSO is available, falling back to
        // the web page otherwise.
        if ("qqsns".equalsIgnoreCase(type)) {
            AnalyticsHelper.trackAction("lenovoid_login", "clk_qq_bind");
            if (DeviceInfo.isQqInstalled(this)) {
                if ("unbind".equalsIgnoreCase(action)) {
                    ssoUnbind(type);
                } else {
                    new QQLogin(this, rid, null, null).startBind(username);
                }

            } else {
                if ("unbind".equalsIgnoreCase(action)) {
                    ssoUnbind(type);
                } else {
                    getUrlServerAndBind("qqsns");
                }
            }
        } else {

            AnalyticsHelper.trackAction("lenovoid_login", "clk_sina_bind");
            if (DeviceInfo.isWeiboSsoSupported(this)) {
                if ("unbind".equalsIgnoreCase(action)) {
                    ssoUnbind(type);
                } else {
                    new WeiboLogin(this, rid, null, null).startBind(username);
                }
            } else {
                if ("unbind".equalsIgnoreCase(action)) {
                    ssoUnbind(type);
                } else {
                    getUrlServerAndBind("sina");
                }
            }

        }
    }

    private void ssoUnbind(String thirdpartyname) {
        // The TGT is read on the main thread for the current username and passed with tid and the
        // platform name, in that order, which doInBackground unpacks by index.
        String tgt = AccountStore.getInstance().getUserInfo(this, "TgtData", username);
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected void onPostExecute(Integer result) {
                // processDialog is created in onPreExecute, which runs before this. A result of 0
                // shows the success message and any other code the failure message; the screen
                // closes in both cases.
                processDialog.dismiss();
                if (result == 0) {
                    Toast.makeText(BindThirdActivity.this,
                            getResources().getString(stringInternal("unbind_success")),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BindThirdActivity.this,
                            getResources().getString(stringInternal("unbind_failed")),
                            Toast.LENGTH_SHORT).show();
                }
                finish();
            }

            @Override
            protected void onPreExecute() {
                processDialog = new ProgressDialog(BindThirdActivity.this);
                DialogUtil.showLoadingDialog(
                        BindThirdActivity.this,
                        processDialog,
                        getResources().getString(stringInternal("unbind_doing")));
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(String... params) {
                String tgt = params[0];
                String local_tid = params[1];
                String thirdpartyname = params[2];
                return LenovoIdServerApi.unbindThird(BindThirdActivity.this, tgt, local_tid,
                        thirdpartyname);
            }
        }.execute(tgt, tid, thirdpartyname);
    }

    private void getUrlServerAndBind(final String bindType) {
        // The address lookup runs off the main thread. The result returns through the handler so
        // that doBind, which starts an activity, runs on the main thread.
        new Thread() {
            @Override
            public void run() {
                urlServer = ServerAddressResolver.getServerUrl(BindThirdActivity.this, "uss");
                Message msg = new Message();
                msg.what = SERVER_URL_GOT;
                msg.obj = bindType;
                handler.sendMessage(msg);
                super.run();
            }
        }.start();
    }

    private void doBind(String type) {
        String tgt = AccountStore.getInstance().getUserInfo(this, "TgtData", username);
        String lsfVersion;
        if (AppUtils.isSelfPackage(this)) {
            lsfVersion = DeviceInfo.getAppVersionName(this);
        } else {
            lsfVersion = DeviceInfo.getSdkVersion();
        }
        String lang = DeviceInfo.getLanguage(this);
        String urlstring = urlServer + BIND_THIRD_ACCOUNTS_URL + "?" + "ticket="
                + tgt + "&lsf_version=" + lsfVersion + "&lang=" + lang + "&singleAuth=" + type;

        // Only the base address is logged, without the query that carries the ticket.
        Logger.debugWithTag(TAG, urlServer + BIND_THIRD_ACCOUNTS_URL);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", urlstring);
        startActivityForResult(intent, REQUEST_THIRDLOGIN_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. The binding page's result is its data URL, and other request
        // codes are passed to the Weibo SSO handler when one has been set.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_THIRDLOGIN_CODE == requestCode) {
                getSchame(this);
                String tmp = data.getDataString();
                if (tmp != null && tmp.startsWith(SCHEME)) {
                    processThirdCallback(tmp);
                }
            } else {
                if (mSsoHandler != null) {
                    mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        }
    }

    /** A failed QQ or Weibo sign-in: its message, then the screen closes. */
    public void handleLoginError(String message) {
        // The message is shown as a toast, and the screen closes whatever sign-in step was in
        // progress.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    /** QQ agreed to the binding: the binding itself runs on the account service's page. */
    public void startThirdLogin(Tencent tencent, String bindUsername, JSONObject values) {
        // Tencent and the JSON values aren't used here: QQ's consent only starts the same web
        // binding path as the fallback.
        getUrlServerAndBind("qqsns");
    }

    public void setWeiboHandler(SsoHandler mSsoHandler) {
        this.mSsoHandler = mSsoHandler;
    }

    /**
     * The callback URL can also arrive as a new Intent to this running instance, and it is handled
     * the same way as in onActivityResult.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        AnalyticsHelper.initTracker(this);
        String urlString = intent.getDataString();
        getSchame(this);
        if (urlString != null && urlString.startsWith(SCHEME)) {
            processThirdCallback(urlString);
        }
        super.onNewIntent(intent);
    }

    private void processThirdCallback(String urlString) {
        int mBeginIndex = urlString.indexOf(SCHEME);
        String result = urlString.substring(mBeginIndex + SCHEME.length());
        try {
            result = URLDecoder.decode(result, "UTF-8");
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * The context isn't used; the scheme is the fixed string, set once and then reused.
     */
    private static String getSchame(Context mContext) {
        if (SCHEME == null) {
            SCHEME = "openapp.lenovoid://";
        }
        return SCHEME;
    }

    private class BindOnClickListener implements View.OnClickListener {
        private String type;
        private String action;

        BindOnClickListener(String type, String action) {
            this.type = type;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // Both accepted actions call bindThird with the same arguments, and any other action
            // or view id does nothing.
            if (v.getId() == id("bindedthird_btn")) {
                if ("tobind".equalsIgnoreCase(action)) {
                    bindThird(type, action);
                } else if ("unbind".equalsIgnoreCase(action)) {
                    bindThird(type, action);
                }
            }
        }
    }

    /**
     * Being static with a WeakReference, the handler doesn't keep a finished activity alive while
     * a message is pending. If the activity has already been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BindThirdActivity> mActivity;

        MyHandler(BindThirdActivity service) {
            mActivity = new WeakReference<BindThirdActivity>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            BindThirdActivity theActivity = mActivity.get();
            if (theActivity != null) {
                if (msg.what == SERVER_URL_GOT) {
                    String type = (String) msg.obj;
                    theActivity.doBind(type);
                }
                super.handleMessage(msg);
            }
        }

    }

}
