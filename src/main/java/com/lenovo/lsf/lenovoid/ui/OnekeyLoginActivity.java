/*
 * Runs an automatic one-key account login inside an AccountAuthenticatorActivity. onCreate rejects
 * devices in airplane mode or without an IMEI, reads the caller's extras, builds a OneKeyLogin
 * around mHandler and starts it, or finishes with a canceled result when it cannot go on. While
 * that runs, a Timer fires MoveTask about once a second and posts to dotHandler, whose
 * HandlerExtension calls processMessage on the main thread to animate a status line chosen by
 * elapsed seconds. MyHandler, which is handed to OneKeyLogin, turns its message codes into an
 * authenticator result through finishLogin, a notification, analytics events or a plain finish.
 * onDestroy cancels both the login and the timer.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.account.PsUserSettingActivity;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.util.DeviceInfo;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.util.TelephonyUtils;
import com.lenovo.lsf.lenovoid.ui.widget.KeyboardLayout;
import com.lenovo.lsf.lenovoid.userauth.login.OneKeyLogin;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class OnekeyLoginActivity extends AccountAuthenticatorActivity implements View.OnClickListener {
    private static final String TAG = "KeyLoginActivity";

    private String appName;
    private String mUsername;
    private String mPassword;
    private OneKeyLogin onekey;
    private String rid = null;
    private Context mContext;
    private RelativeLayout topUI;
    private TextView topName;
    private Button accountManager;
    private MyHandler mHandler;
    private String appPackageName;
    private String appSign;
    private String info;
    /**
     * Suffixes of one to three dots for the status text; processMessage indexes them with dotIndex
     * % 3, so dotIndex 4 picks "..".
     */
    private String[] dors = new String[]{".", "..", "..."};
    private String[] infos = null;
    /**
     * Grows by one each tick and is never reset; the modulo keeps the array index in 0..2.
     */
    private int dotIndex = 0;
    /**
     * Number of timer ticks (about 980 ms each), incremented on the Timer thread and read by
     * processMessage on the main thread.
     */
    private int seconds = 0;
    private int timeCountdown = 0;
    private Handler dotHandler = null;
    
    /**
     * Single background timer, scheduled in initViews and cancelled in onDestroy; a cancelled
     * Timer cannot be scheduled again.
     */
    private Timer timer = new Timer();
    private MoveTask moveTask = new MoveTask();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            newParams.leftMargin = wm.getDefaultDisplay().getWidth() / 5;
            newParams.rightMargin = wm.getDefaultDisplay().getWidth() / 5;
            newParams.topMargin = dip2px(30f);
            topUI.setLayoutParams(newParams);
        } else {
            RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            newParams.leftMargin = wm.getDefaultDisplay().getWidth() / 10;
            newParams.rightMargin = wm.getDefaultDisplay().getWidth() / 10;
            newParams.topMargin = dip2px(30f);
            topUI.setLayoutParams(newParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "HHHHHHHHH onCreate");
        mContext=this;
        AnalyticsHelper.initTracker(mContext);//initial the ga settings
        // Must come before setContentView, otherwise Android throws when the window feature is
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The early return happens before any views, dotHandler or the timer task exist. onekey
        // also stays null, which onDestroy guards against. USS-999 and the account type become the
        // authenticator's error bundle.
        if (TelephonyUtils.isAirplaneModeOn(this)
                || !TelephonyUtils.hasImei(this)) {
            Logger.debug(TAG, "no sim card and air mode");
            Intent intent = new Intent();
            intent.removeExtra(AccountManager.KEY_AUTHTOKEN);
            intent.putExtra(AccountManager.KEY_ERROR_CODE, "USS-999");
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE,
                    "com.lenovo.lsf.account");
            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }
        dotHandler = new HandlerExtension(this);
        // The three stage labels, one for each time band in processMessage.
        infos = new String[]{
                getString(ResourceLookup.getPrefixedResId(this, "string", "onekey_connecting_server")),
                getString(ResourceLookup.getPrefixedResId(this, "string", "onekey_authorizing")),
                getString(ResourceLookup.getPrefixedResId(this, "string", "onekey_logining"))};
        Intent intent = getIntent();
        rid = intent.getStringExtra("rid");
        Logger.debug(TAG, "HHHHH onCreate  rid === " + rid);
        String source = intent.getStringExtra("source");
        if (source != null) {
        	DeviceInfo.setSourceInfo(source);
        }
        appName = intent.getStringExtra("appName");
        appPackageName = intent
                .getStringExtra("appPackageName");
        appSign = intent.getStringExtra("appSign");

 	    String ua = intent.getStringExtra("username");
        String pd = intent.getStringExtra("password");

        // The username is kept only if it is non-blank after trimming. The password is kept only
        // when the username was accepted and the password is non-empty, so a password sent without
        // a username is dropped.
        if (ua != null && ua.trim().length() > 0) {
            mUsername = ua;
        	if (pd != null && pd.length() > 0) {
        		mPassword = pd;
        	}
        }

        // The no-argument constructor binds to the calling thread's Looper, here the main thread,
        // so results are handled on the UI thread.
        mHandler = new MyHandler();

     // Inflate the layout and set it as the view.
        LayoutInflater inflater = getLayoutInflater();
        KeyboardLayout main = (KeyboardLayout) inflater
                .inflate(ResourceLookup.getPrefixedResId(this,"layout", "uilayout_okb"), null);
        setContentView(main);
        // initViews also starts the timer, so the dot animation runs before the login is started.
        initViews();

        //[apk onekey background] get time out value
        long limitTime = intent.getLongExtra("auto_onekey_login_time_out", 0);
        Logger.debug(TAG,"[apk onekey background] limitTime:"+limitTime);
        
        // Out-of-range values, including the default 0 when the extra is missing, become 40. For
        // example, 3 becomes 40 while 20 is kept.
        if( limitTime < 5 || limitTime > 40){
        	limitTime = 40 ;
        }
        onekey = new OneKeyLogin(OnekeyLoginActivity.this,
                mHandler, mUsername, mPassword, limitTime, rid,"auto",appPackageName,appSign);

        int times = AppUtils.getSettingsFlag(this);
        Logger.debug(TAG,"[apk onekey background] times:"+times);
	    // Without a password, automatic login runs only if times is below 40 and the network is
	    // up. With no network the activity finishes without a result bundle, so the caller sees a
	    // cancel. When times is 40 or more it cancels with USS-999. When a password is present,
	    // start(false) is used instead.
	    if (TextUtils.isEmpty(mPassword) || TextUtils.isEmpty(mPassword)) {
	        if (times < 40) {
		        if (NetworkUtil.isNetworkAvailable(this)) {
		            AnalyticsHelper.trackAction("lenovoid_login", "clk_login_onekey_auto");
		            onekey.start(true);
		        }
		        else{
		            finish();
		        }
	
	        }
	        else {
	
	            Intent intent1 = new Intent();
	            intent1.removeExtra(AccountManager.KEY_AUTHTOKEN);
	            intent1.putExtra(AccountManager.KEY_ERROR_CODE, "USS-999");
	            intent1.putExtra(AccountManager.KEY_ACCOUNT_TYPE,
	                    "com.lenovo.lsf.account");
	            setAccountAuthenticatorResult(intent1.getExtras());
	            setResult(RESULT_CANCELED, intent1);
	            finish();
	        }
    	} else {
    		onekey.start(false);
    	}
    }

    private void initViews() {
        topUI = (RelativeLayout) findViewById(ResourceLookup.getPrefixedResId(this,"id",
                "keylogin_toast_ui"));
        topName = (TextView) findViewById(ResourceLookup.getPrefixedResId(this,"id",
                "keylogin_name"));
        accountManager = (Button) findViewById(ResourceLookup.getPrefixedResId(this,"id", "account_manager"));
        // The first run is immediate and later runs come every 980 ms.
        timer.schedule(moveTask, 0,980);
        accountManager.setOnClickListener(this);
    }
    
    // Ticks the progress dots and advances the countdown stage.
    private class MoveTask extends TimerTask {
		/**
		 * Runs on the Timer thread, so it only posts message 0 and leaves all view work to
		 * dotHandler. seconds is incremented before the checks, so the first tick sees 1. While
		 * timeCountdown is 0, seconds below 15 set it to 5 and 15 to 39 set it to 10. At 40 or
		 * more it is left unchanged.
		 */
		public void run() {
			dotHandler.sendEmptyMessage(0);
			seconds ++;
			if(seconds < 5 && timeCountdown == 0){
                timeCountdown = 5;
			}else if(seconds < 15 && timeCountdown == 0){
                timeCountdown = 5;
			}else if(seconds < 40 && timeCountdown == 0){
                timeCountdown = 10;
			}
        }
    }

    /**
     * The fixed request code and notification id 12345678 make a new notification replace the
     * earlier one. FLAG_ONE_SHOT lets the PendingIntent fire only once, and tapping opens
     * AccountInfoActivity for mUsername.
     */
    private void showNotification(String oneKeyPsw) {
        NotificationManager mNM = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        Notification notifi = new Notification(
                ResourceLookup.getPrefixedResId(this,"drawable", "lenovo_account_icon"),
                this.getString(ResourceLookup.getPrefixedResId(this,"string",
                        "notification_msg"))
                        + oneKeyPsw, System.currentTimeMillis()); // 构造状态栏及显示内容

        Intent notiIntent = new Intent(this, AccountInfoActivity.class);
        notiIntent.putExtra("account", mUsername);
        notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 12345678,
                notiIntent, PendingIntent.FLAG_ONE_SHOT);
        notifi.setLatestEventInfo(
                this,
                this.getString(ResourceLookup.getPrefixedResId(this,"string",
                        "lenovouser_app_name")),
                this.getString(ResourceLookup.getPrefixedResId(this,"string",
                        "notification_msg"))
                        + oneKeyPsw, contentIntent);
        // Plain assignment replaces any flags already set on the notification instead of adding to
        // them.
        notifi.flags = Notification.FLAG_AUTO_CANCEL;
        mNM.notify(12345678, notifi);
        Logger.info(TAG, "Notification:::MSG:::");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (onekey != null)
            onekey.cancel();
        // Stops MoveTask from posting further ticks once the activity is gone.
        timer.cancel();
        Logger.debug(TAG, "HHHHHHHHHHHH onDestroy");
        super.onDestroy();
    }

    /**
     * Uses the locally stored account's name when AccountManager has one for the username,
     * otherwise the username itself. It returns that name with the token as the authenticator
     * result and RESULT_OK, then records the quick-login flag before finishing.
     */
    private void finishLogin(boolean result, String username, String data) {
        Logger.info(TAG, "username in finishLogin:" + username);
        Intent intent = new Intent();
        Account account = UserAuthHelper.getAccountByName(this, username);
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account != null ? account.name
                : username);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE,
                "com.lenovo.lsf.account");
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, data);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        recordFristQuickLogin(this);
        finish();

    }
    
    private void recordFristQuickLogin(Context context) {
    	// Renaming the preference file or key would leave values stored earlier unreachable.
    	// commit() writes synchronously on the main thread.
    	SharedPreferences sp = context.getSharedPreferences("frist_flag",Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = sp.edit();
    	edit.putBoolean("frist_quick_login", true);
    	edit.commit();
    }

    class MyHandler extends Handler {

        public MyHandler() {
            super();
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            // 2000 is success, and 2001, 2003 and 2006 finish without a result bundle, so the
            // caller gets a cancel. 2002 shows the password notification. 2005 and 2007 only log
            // analytics and leave the activity open. Any other code is ignored.
            switch (msg.what) {
                case 2000:
                    // msg.obj must be a OneKeyLogin.LoginResult, or the cast throws.
                    OneKeyLogin.LoginResult rt = (OneKeyLogin.LoginResult) msg.obj;
                    finishLogin(true, rt.userName, rt.serviceTicket);
                    break;
                case 2001:
                    finish();
                    break;
                case 2002:
                    String pwd = (String) msg.obj;
                    showNotification(pwd);
                    break;
                case 2003:
                    AnalyticsHelper.trackAction("lenovoid_login", "clk_login_onekey_query_sms_timeout_auto");
                    finish();
                    break;
                case 2006:
                    String errorMsg = (String) msg.obj;
                    AnalyticsHelper.trackMessage("lenovoid_login", "clk_login_onekey_auto_r_f",errorMsg);
                    finish();
                    break;
                case 2005:
                	AnalyticsHelper.trackAction("lenovoid_login", "clk_login_onekey_auto_r_s");
                	break;
                case 2007:
                	AnalyticsHelper.trackAction("lenovoid_signup", "clk_signup_onekey_auto_r_s");
                	break;
            }
        }
    }

	@Override
	public void onClick(View v) {
		// Opens the settings screen with appName and rid, and this activity keeps running
		// underneath.
		if(v.getId() == ResourceLookup.getPrefixedResId(this,"id", "account_manager")){
			Intent intent = new Intent();   
			intent.setClass(mContext, PsUserSettingActivity.class);
			intent.putExtra("appName", appName);
			intent.putExtra("rid", rid);
			mContext.startActivity(intent);  
		}
	}
	
	private int dip2px(float dip) {
		float density = getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 30 dip at density 2.75 gives 82.5 + 0.5, which
		// becomes 83.
		return (int) (dip * density + 0.5f);
	}
	
	/**
	 * Holds the activity weakly so queued tick messages don't keep a destroyed activity alive, and
	 * a message is dropped once the activity has been collected. Being built in onCreate binds it
	 * to the main looper.
	 */
	private static class HandlerExtension extends Handler {
		private final WeakReference<OnekeyLoginActivity> mActivity;
		HandlerExtension(OnekeyLoginActivity service) {
			mActivity = new WeakReference<OnekeyLoginActivity>(service);
		}

	    public void handleMessage(Message msg) {
	    	OnekeyLoginActivity activity = mActivity.get();

	        if (activity != null) {
	            activity.processMessage();
	        }
	    }
	};

	private void processMessage() {
		// The thresholds here (5 and 10) differ from MoveTask's. For example, seconds 7 with
		// dotIndex 4 shows the authorizing label followed by "..", and anything above 10 shows the
		// third label.
		if (seconds <= 5) {
			info = infos[0] + dors[(dotIndex++)%3];
		}
		else if (seconds <= 10) {
			info = infos[1] + dors[(dotIndex++)%3];
		}
		else {
			info = infos[2] + dors[(dotIndex++)%3];
		}
		topName.setText(info);
	}
}
