/*
 * Drives the account sign-in entry screen. It picks which sign-in paths to offer from device
 * state, then sends the user to one-key sign-in, the phone or email sign-in screens, registration,
 * or a third-party sign-in through an SDK or a web view. One-key progress arrives as messages on
 * MyHandler, child screens report back through onActivityResult, and third-party redirects arrive
 * through onNewIntent or the web view's result. Every path ends in finishLogin, which reports to
 * the static AuthResultCallback, fills the AccountManager result when running in its own package,
 * and closes the screen. The static fields rid, callback, SCHEME and lastClickTime are shared by
 * every instance of this activity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.AuthResultCallback;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.ServerAddressResolver;
import com.lenovo.lsf.lenovoid.util.AccountHelper;
import com.lenovo.lsf.lenovoid.util.CryptoUtil;
import com.lenovo.lsf.lenovoid.util.DeviceInfo;
import com.lenovo.lsf.lenovoid.util.DialogUtil;
import com.lenovo.lsf.lenovoid.util.ErrorManager;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.util.TelephonyUtils;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth2;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.UserAuthHelper;
import com.lenovo.lsf.lenovoid.userauth.login.OneKeyLogin;
import com.lenovo.lsf.lenovoid.userauth.login.QQLogin;
import com.lenovo.lsf.lenovoid.userauth.login.WeiboLogin;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class PsLoginActivity extends Activity implements OnClickListener {

	private static final String TAG = "PsLoginActivity";

	public static final String LENOVO_PHONE_NUMBER_TAG = "lenovo_phone_number_tag";

	/**
	 * Posted by the resolver thread in getUrlServerToStartThirdLogin; its value is kept apart from
	 * the 2000-range codes that MyHandler handles for one-key sign-in.
	 */
	private static final int SERVER_URL_GOT = 2;

	/** 一键登录 **/
	private static final int ONEKEY_LOGIN = 2004;
	/** 一键登录成功 **/
	private static final int ONEKEY_SUCCESS = 2000;
	public static final int ONEKEY_LOGIN_SUCCESS = 2005;
	/** 展示通知 **/
	private static final int ONEKEY_SHOWNOTIFICATION = 2002;
	/** 一键登录超时 **/
	private static final int ONEKEY_TIMEOUT = 2003;
	/** 一键登录注册或者校验等失败 **/
	private static final int ONEKEY_FAILED = 2001;
	private static final int CANCEL = 2008;

	/**
	 * Ids accepted by showLoginDialog; any value without a case there falls to its default branch
	 * and shows nothing.
	 */
	private static final int DIALOG_ONEKEYLOGIN_LOGINING = 0;
	private static final int DIALOG_LOGIN_FAILURE = 1;
	private static final int DIALOG_ONEKEYLOGIN_AUTHENTICATING = 6;
	private static final int DIALOG_LOGIN_OTHERLOGIN_1 = 7;
	private static final int DIALOG_LOGIN_OTHERLOGIN_2 = 8;

	// register activity request code
	private static final int REQUEST_REGISTER_CODE = 7;

	// bind account activity request code
	private static final int REQUEST_BINDTHIRD_CODE = 8;

	// common login activity request code
	private static final int REQUEST_LOGINCOMMON_CODE = 9;

	// Phone login confirm activity result code
	private static final int REQUEST_LOGINCONFIRM_CODE = 10;

	// from third login web view activity ,REQUEST_CODE:
	private static final int REQUEST_THIRDLOGIN_CODE = 5;

	/**
	 * Looked up once in initViews; regAndThird is hidden in one-key mode and shown in the
	 * phone/email mode.
	 */
	private LinearLayout regAndThird;
	private Button bButtonUp;
	private Button bButtonDown;
	private TextView titleText;
	private ImageView titleBack;
	private TextView registerOnekey;

	private TextView thirdlogin;

	private String appPackageName;
	private String appSign;

	private ListView otherLoginList;
	/**
	 * Scratch map for building list rows; a new map is created for each row so no two rows share
	 * entries.
	 */
	private HashMap<String, Object> otherloginmap;
	private SimpleAdapter listItemAdapter;

	private TextView errorMsg;
	private String mCallAppName = null;
	private String username;
	private String password;
	/**
	 * Static, so a later instance's onCreate overwrites the value that every instance then
	 * forwards to child screens and ticket requests.
	 */
	private static String rid = null;
	/**
	 * Computed once in onCreate; it decides the button labels, what each button does, and what
	 * each row position in otherLoginList means.
	 */
	private boolean showOneKey;

	/**
	 * Either "sina" or "qqsns"; it only selects which analytics action is recorded when a bind or
	 * ticket fetch succeeds.
	 */
	private String thirdLoginType = "sina";
	// Set while a third-party sign-in this screen started waits for its callback.
	private boolean thirdLoginWaiting = false;
	/**
	 * Only set when running inside its own package; finish() answers it exactly once and then
	 * clears it.
	 */
	private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
	private Bundle mResultBundle = null;

	/**
	 * Shared by the one-key dialogs and the third-party progress dialog; each new dialog replaces
	 * the reference, and onDestroy cancels whichever one is current.
	 */
	private ProgressDialog processDialog;

	/**
	 * Rows in display order; a row's index here is the position the list click listener switches
	 * on.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	private Resources resources;

	/** 存放一键登录接口 */
	private OneKeyLogin onekey = null;

	/**
	 * Replaced by the ServerAddressResolver result before each web-based third-party sign-in;
	 * "wauthen/oauth?" is appended to it directly, so the value must end with a slash.
	 */
	private String urlServer = "https://uss.idservice.example/";

	/**
	 * Set through setCallback before this screen starts; finishLogin and onBackPressed invoke it
	 * and then clear it.
	 */
	private static AuthResultCallback callback;

	/**
	 * Created on the first onResume and kept registered across pauses until onDestroy.
	 */
	private CloseSdkReceiver closeSdkReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On API 19 and above the status and navigation bars are made translucent so the layout
		// draws behind them.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = PsLoginActivity.this.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		}

		// One-key sign-in is offered only when the device reports an IMEI and email-only mode is
		// off.
		showOneKey = TelephonyUtils.hasImei(this)
				&& !AccountHelper.isEmailOnlyMode(PsLoginActivity.this);

		AnalyticsHelper.initTracker(this);

		// The authenticator response is read only when this code runs in its own package; in a
		// host app the result travels through the static callback instead.
		if (AppUtils.isSelfPackage(PsLoginActivity.this)) {
			mAccountAuthenticatorResponse = (AccountAuthenticatorResponse) getIntent()
					.getParcelableExtra(
							AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
			if (mAccountAuthenticatorResponse != null) {
				// Tells AccountManager that the add-account request is still being handled while
				// this screen is open.
				mAccountAuthenticatorResponse.onRequestContinued();
			}
		}

		// Must run before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceLookup.getPrefixedResId(this, "layout",
				"activity_ps_login"));
		resources = this.getResources();
		Intent intent = getIntent();
		// The launching intent must carry extras; getExtras returns null otherwise, and the next
		// line would then fail.
		Bundle loginOption = intent.getExtras();
		rid = loginOption.getString("rid");
		mCallAppName = loginOption.getString("CallPackageName");
		String source = loginOption.getString("source");
		// Stored for later reads through DeviceInfo.getSourceInfo in startThirdLogin and
		// showNotification.
		DeviceInfo.setSourceInfo(source);

		String ua = intent.getStringExtra("username");
		String pd = intent.getStringExtra("password");

		appPackageName = intent.getStringExtra("appPackageName");
		appSign = intent.getStringExtra("appSign");

		// A password is kept only when a non-blank username came with it; a password on its own is
		// ignored.
		if (ua != null && ua.trim().length() > 0) {
			username = ua;
			if (pd != null && pd.length() > 0) {
				password = pd;
			}
		}

		initViews();

        // When both credentials were passed in, a new OneKeyLogin replaces the one built in
        // initViews and is started at once.
        if (username != null && username.trim().length() > 0 && password != null && password.length() > 0){
            onekey = new OneKeyLogin(PsLoginActivity.this, mHandler, username, password, 40, rid, "onekey", appPackageName, appSign);
            onekey.start(false);
        }

		AnalyticsHelper.initTracker(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		hideErrorMseeage();
		// The null check stops a second registration when the activity resumes again.
		if (closeSdkReceiver == null) {
			closeSdkReceiver = new CloseSdkReceiver(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
			registerReceiver(closeSdkReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any progress dialog that is still open, so its window is not left attached to a
		// destroyed activity.
		if (processDialog != null) {
			processDialog.cancel();
		}
		if (closeSdkReceiver != null) {
			unregisterReceiver(closeSdkReceiver);
		}

		Logger.log(TAG, "protected void onDestroy()");
		super.onDestroy();
	}

	/**
	 * Created in initViews on the UI thread, so messages posted from worker threads are handled on
	 * the main thread.
	 */
	private MyHandler mHandler;

	private void initViews() {
		mHandler = new MyHandler();
		// At this point username and password may still be null, because they come only from the
		// launch intent.
		onekey = new OneKeyLogin(PsLoginActivity.this, mHandler, username,
				password, 40, rid, "onekey", appPackageName, appSign);

		// Never added to the layout; it is the content view of the "other login" dialogs shown by
		// showLoginDialog.
		otherLoginList = new ListView(this);
		titleText = (TextView) findViewById(ResourceLookup.getPrefixedResId(
				this, "id", "title_text"));
		titleText.setOnClickListener(this);
		titleBack = (ImageView) findViewById(ResourceLookup.getPrefixedResId(
				this, "id", "title_back"));
		titleBack.setOnClickListener(this);

        TextView leFlag = (TextView)findViewById(ResourceLookup.getPrefixedResId(this, "id", "lefactory_flag"));
        initLeFactoryFlag(leFlag);

		bButtonUp = (Button) findViewById(ResourceLookup.getPrefixedResId(this,
				"id", "b_login_button1"));
		bButtonUp.setOnClickListener(this);
		bButtonDown = (Button) findViewById(ResourceLookup.getPrefixedResId(
				this, "id", "b_login_button2"));
		bButtonDown.setOnClickListener(this);

		regAndThird = (LinearLayout) findViewById(ResourceLookup
				.getPrefixedResId(this, "id", "ll_login_regAndThird"));
		registerOnekey = (TextView) findViewById(ResourceLookup
				.getPrefixedResId(this, "id", "tv_login_register"));

		registerOnekey.setOnClickListener(this);

		errorMsg = (TextView) findViewById(ResourceLookup.getPrefixedResId(
				this, "id", "tv_onekeylogin_error"));

		// In one-key mode the phone and email rows go first, so the list reads phone, email, sina,
		// qq at positions 0 to 3.
		if (showOneKey) {
			bButtonUp.setText(ResourceLookup.getPrefixedResId(this, "string",
					"login_entrance_onekey_text"));
			bButtonDown.setText(ResourceLookup.getPrefixedResId(this, "string",
					"login_entrance_otherlogin_text"));
			regAndThird.setVisibility(View.INVISIBLE);
			// 一键方式
			/**
			 * 手机登陆
			 * */

			otherloginmap = new HashMap<String, Object>();
			// "ItemImage" and "ItemText" must match the from-keys given to the SimpleAdapter
			// below, or the row stays blank.
			otherloginmap.put("ItemImage", ResourceLookup.getPrefixedResId(
					this, "drawable", "otherlogin_phone"));// 图像资源的ID
			otherloginmap.put("ItemText", getString(ResourceLookup
					.getPrefixedResId(this, "string",
							"login_entrance_phonelogin_text")));

			listItem.add(otherloginmap);

			/**
			 * 邮箱登陆
			 * */
			otherloginmap = new HashMap<String, Object>();
			otherloginmap.put("ItemImage", ResourceLookup.getPrefixedResId(
					this, "drawable", "otherlogin_email"));// 图像资源的ID
			otherloginmap.put("ItemText", getString(ResourceLookup
					.getPrefixedResId(this, "string",
							"login_entrance_emaillogin_text")));
			listItem.add(otherloginmap);

		} else {
			/**
			 * 第三方登陆
			 * */
			thirdlogin = (TextView) findViewById(ResourceLookup
					.getPrefixedResId(this, "id", "tv_login_innerThr"));
			// In email-only mode the two buttons become sign-in and sign-up, and the third-party
			// and register links are hidden; otherwise the buttons open the phone and email
			// screens.
			if (AccountHelper.isEmailOnlyMode(PsLoginActivity.this)) {
				bButtonUp.setText(ResourceLookup.getPrefixedResId(this,
						"string", "login"));
				bButtonDown.setText(ResourceLookup.getPrefixedResId(this,
						"string", "sign_up"));
				thirdlogin.setVisibility(View.GONE);
				registerOnekey.setVisibility(View.GONE);
			} else {
				bButtonUp.setText(ResourceLookup.getPrefixedResId(this,
						"string", "login_entrance_phonelogin_text"));
				bButtonDown.setText(ResourceLookup.getPrefixedResId(this,
						"string", "login_entrance_emaillogin_text"));
				regAndThird.setVisibility(View.VISIBLE);
				thirdlogin.setOnClickListener(this);
				thirdlogin.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 新浪微博登陆
		 * */
		otherloginmap = new HashMap<String, Object>();
		// The sina and qq rows are appended in both modes, landing at positions 2 and 3 in one-key
		// mode and at 0 and 1 otherwise.
		otherloginmap.put("ItemImage", ResourceLookup.getPrefixedResId(this,
				"drawable", "otherlogin_sina"));// 图像资源的ID
		otherloginmap.put("ItemText", getString(ResourceLookup
				.getPrefixedResId(this, "string", "login_entrance_sinalogin_text")));
		listItem.add(otherloginmap);

		/**
		 * QQ登陆
		 * */
		otherloginmap = new HashMap<String, Object>();
		otherloginmap.put("ItemImage", ResourceLookup.getPrefixedResId(this,
				"drawable", "otherlogin_qq"));// 图像资源的ID
		otherloginmap.put("ItemText", getString(ResourceLookup
				.getPrefixedResId(this, "string", "login_entrance_qqlogin_text")));
		listItem.add(otherloginmap);

		// Binds each row map to the row layout: "ItemImage" fills the icon view and "ItemText"
		// fills the text view.
		listItemAdapter = new SimpleAdapter(PsLoginActivity.this, listItem,
				ResourceLookup.getPrefixedResId(this, "layout",
						"list_otherlogin_item"),
				new String[] { "ItemImage", "ItemText" }, new int[] {
						ResourceLookup.getPrefixedResId(this, "id",
								"iv_otherlogin_item_ico"),
						ResourceLookup.getPrefixedResId(this, "id",
								"iv_otherlogin_item_text") });
		otherLoginList.setAdapter(listItemAdapter);
		otherLoginList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position. Positions 0 and 1 depend on showOneKey: with one-key,
				// 0 opens phone sign-in and 1 opens email sign-in; without it, 0 is sina and 1 is
				// qq. Positions 2 and 3 exist only in one-key mode.
				switch (arg2) {
				case 0:
					if (showOneKey) {
						startPsLoginCommon("phone");
					} else {
						// 第三方登陆
						thirdLoginType = "sina";
						AnalyticsHelper.trackAction("lenovoid_login",
								"clk_login_sina");
						// Uses the SDK sign-on when it is supported; otherwise it resolves the
						// server address and falls back to the web sign-in page.
						if (DeviceInfo.isWeiboSsoSupported(PsLoginActivity.this)) {
							WeiboLogin sinaWeiboLogin = new WeiboLogin(
									PsLoginActivity.this, rid, appPackageName,
									appSign);
							sinaWeiboLogin.startLogin();
						} else {
							getUrlServerToStartThirdLogin("sina");
						}
					}
					// Closes the list dialog that held otherLoginList once a row has been chosen.
					DialogUtil.dismissDialog();
					break;
				case 1:
					if (showOneKey) {
						startPsLoginCommon("email");
					} else {
						// 第三方登陆
						thirdLoginType = "qqsns";
						AnalyticsHelper.trackAction("lenovoid_login",
								"clk_login_qq");
						// The qq SDK path is used only when the app is installed; otherwise the
						// web page is used.
						if (DeviceInfo.isQqInstalled(PsLoginActivity.this)) {
							QQLogin qqLogin = new QQLogin(PsLoginActivity.this,
									rid, appPackageName, appSign);
							qqLogin.startLogin();
						} else {
							getUrlServerToStartThirdLogin("qqsns");
						}
					}
					DialogUtil.dismissDialog();
					break;
				// Reached only in one-key mode, where sina is the third row.
				case 2:
					// 第三方登陆
					thirdLoginType = "sina";
					AnalyticsHelper
							.trackAction("lenovoid_login", "clk_login_sina");
					if (DeviceInfo.isWeiboSsoSupported(PsLoginActivity.this)) {
						WeiboLogin sinaWeiboLogin = new WeiboLogin(
								PsLoginActivity.this, rid, appPackageName,
								appSign);
						sinaWeiboLogin.startLogin();
					} else {
						getUrlServerToStartThirdLogin("sina");
					}
					DialogUtil.dismissDialog();
					break;
				case 3:
					// 第三方登陆
					thirdLoginType = "qqsns";
					AnalyticsHelper
							.trackAction("lenovoid_login", "clk_login_qq");
					if (DeviceInfo.isQqInstalled(PsLoginActivity.this)) {
						QQLogin qqLogin = new QQLogin(PsLoginActivity.this,
								rid, appPackageName, appSign);
						qqLogin.startLogin();
					} else {
						getUrlServerToStartThirdLogin("qqsns");
					}
					DialogUtil.dismissDialog();
					break;
				}
			}
		});
		showLeApp();
	}

	/**
	 * Joins the labels of whichever companion apps are installed with "、"; each app has fallback
	 * package names. For example, if only the first and third apps are found, the text becomes
	 * "A、C". If none is found the subtitle keeps its layout text.
	 */
	private void showLeApp() {
		String cloudsync = getAppName("com.lenovo.leos.cloud.sync");
		if (TextUtils.isEmpty(cloudsync)) {
			cloudsync = getAppName("com.lenovo.lps.cloud.sync");
		}

		if (TextUtils.isEmpty(cloudsync)) {
			cloudsync = getAppName("com.lenovo.leos.cloud.sync.row");
		}
		String lenote = getAppName("com.lenovo.supernote");

		String superabulm = getAppName("com.lenovo.scg");
		if (TextUtils.isEmpty(superabulm)) {
			superabulm = getAppName("com.lenovo.scgmtk");
		}

		String apps = "";
		if (!TextUtils.isEmpty(cloudsync)) {
			apps += cloudsync;
		}
		if (!TextUtils.isEmpty(lenote)) {
			if (!TextUtils.isEmpty(apps)) {
				apps += "、";
			}
			apps += lenote;
		}
		if (!TextUtils.isEmpty(superabulm)) {
			if (!TextUtils.isEmpty(apps)) {
				apps += "、";
			}
			apps += superabulm;
		}
		
		if (!TextUtils.isEmpty(apps)) {
			TextView tv_login_up_title2 = (TextView) findViewById(ResourceLookup.getPrefixedResId(this, "id", "tv_login_up_title2"));
			tv_login_up_title2.setText(apps);
		}
	}

	/**
	 * Returns the app's visible label, or null when the package is not installed; the lookup
	 * failure is only logged.
	 */
	private String getAppName(String packagename) {
		PackageManager pm = this.getPackageManager();
		String s = null;
		try {
			PackageInfo info = pm.getPackageInfo(packagename,
					PackageManager.GET_SIGNATURES);
			s = info.applicationInfo.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e1) {
			Logger.log(TAG, e1.toString());
		}
		return s;
	}

	@Override
	public void onClick(View v) {

		// Clicks less than a second after the last accepted one are dropped across all views.
		if (isFastDoubleClick()) {
			return;
		}

		hideErrorMseeage();

		int i = v.getId();
		// View ids are resolved by name at run time, so the branches compare against looked-up ids
		// rather than constants.
		if (i == ResourceLookup.getPrefixedResId(this, "id", "title_text")
				|| i == ResourceLookup.getPrefixedResId(this, "id",
						"title_back")) {

			finishLogin(false, "");

		} else if (i == ResourceLookup.getPrefixedResId(this, "id",
				"b_login_button1")) {

			if (showOneKey) {
				// In airplane mode a toast is shown instead; without a network, another toast is
				// shown instead. Only with a network does one-key start and show the cancellable
				// authenticating dialog.
				if (TelephonyUtils.isAirplaneModeOn(this)) {
					Toast.makeText(
							this,
							ResourceLookup.getPrefixedResId(this, "string",
									"onekey_airplanemode"), Toast.LENGTH_LONG)
							.show();
				} else if (NetworkUtil.isNetworkAvailable(PsLoginActivity.this)) {
					AnalyticsHelper
							.trackAction("lenovoid_login", "clk_login_onekey");
					onekey.start(true);
					showLoginDialog(DIALOG_ONEKEYLOGIN_AUTHENTICATING);
				} else {
					Toast.makeText(
							this,
							ResourceLookup.getPrefixedResId(this, "string",
									"lenovouser_login_networkfailure"),
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Without one-key, the top button opens email sign-in in email-only mode and phone
				// sign-in otherwise.
				if (AccountHelper.isEmailOnlyMode(PsLoginActivity.this)) {
					startPsLoginCommon("email");
				} else {
					startPsLoginCommon("phone");
				}
			}

		} else if (i == ResourceLookup.getPrefixedResId(this, "id",
				"b_login_button2")) {

			// In one-key mode the second button opens the list dialog with the phone, email and
			// third-party rows.
			if (showOneKey) {
				showLoginDialog(DIALOG_LOGIN_OTHERLOGIN_1);
			} else {
				if (AccountHelper.isEmailOnlyMode(PsLoginActivity.this)) {
					// Email registration receives rid under the extra name "authtokenType", unlike
					// the phone registration below, which uses "rid".
					Intent intent = new Intent(PsLoginActivity.this,
							RegistByEmailActivity.class);
					intent.putExtra("authtokenType", rid);
					startActivityForResult(intent, REQUEST_REGISTER_CODE);
				} else {
					startPsLoginCommon("email");
				}
			}
		} else if (i == ResourceLookup.getPrefixedResId(this, "id",
				"tv_login_register")) {

			Intent intent = new Intent(PsLoginActivity.this,
					RegistByPhoneActivity.class);
			intent.putExtra("rid", rid);
			intent.putExtra("CallPackageName", mCallAppName);
			intent.putExtra("appPackageName", appPackageName);
			intent.putExtra("appSign", appSign);
			startActivityForResult(intent, REQUEST_REGISTER_CODE);

		} else if (i == ResourceLookup.getPrefixedResId(this, "id",
				"tv_login_innerThr")) {
			// Opens the same list dialog, which in this mode holds only the sina and qq rows.
			showLoginDialog(DIALOG_LOGIN_OTHERLOGIN_2);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// Web third-party sign-in result; the redirect only comes back with a value once
			// SCHEME has been set by startThirdLogin, which calls getSchame before the web view is
			// launched.
			if (REQUEST_THIRDLOGIN_CODE == requestCode) {
				// 从第三方登陆回调获取跳转需要的SCHEME值
				String uri = data.getDataString();
				if (uri != null && uri.startsWith(SCHEME)) {
					processThirdCallback(uri);
				}
			} else if (REQUEST_BINDTHIRD_CODE == requestCode) {

				if ("sina".equals(thirdLoginType)) {
					AnalyticsHelper.trackAction("lenovoid_login",
							"clk_login_sina_r_s");
				} else {
					AnalyticsHelper.trackAction("lenovoid_login",
							"clk_login_qq_r_s");
				}
				String st = data.getStringExtra("st");
				// A bind result carrying "USS-0195" is reported as a failure; any other ticket
				// counts as success.
				if ("USS-0195".equalsIgnoreCase(st)) {
					finishLogin(false, st);
				} else {
					finishLogin(true, st);
				}
			} else if (REQUEST_REGISTER_CODE == requestCode) {
				// Registration screens report success in "ret" and the ticket in "st"; a missing
				// intent is reported as a failure with a fixed message.
				if (data != null) {
					boolean ret = data.getBooleanExtra("ret", false);
					String serviceTicket = data.getStringExtra("st");
					finishLogin(ret, serviceTicket);
				} else {
					finishLogin(false, "intent == null");
				}
			} else if (REQUEST_LOGINCOMMON_CODE == requestCode) {

				String state = data.getStringExtra("st");

				// The username from the common sign-in screen is taken when none is known yet, or
				// when the state starts with "USS-0701", so finishLogin passes the right account
				// to the confirmation page.
				if ((state != null && state.startsWith("USS-0701"))
						|| TextUtils.isEmpty(username)) {
					username = data.getStringExtra("name");
				}
				boolean ret = data.getBooleanExtra("ret", false);
				finishLogin(ret, state);
			} else if (REQUEST_LOGINCONFIRM_CODE == requestCode) {

				// The confirmation page returns the final token under "authtoken", which is
				// reported as success.
				String s = data.getStringExtra("authtoken");
				finishLogin(true, s);

			} else if (mSsoHandler != null) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);

			}
		} else if (resultCode == RESULT_CANCELED) {
			// Only the confirmation screen reports cancellation; its error code, or a fixed
			// message when there is no intent, is passed on as the failure info.
			if (REQUEST_LOGINCONFIRM_CODE == requestCode) {
				String errorCode = "";
				if (data != null) {
					errorCode = data.getStringExtra("errorCode");
				} else {
					errorCode = "intent == null";
				}
				Logger.log(TAG, "REQUEST_LOGINCONFIRM_CODE RESULT_CANCELED code = " + errorCode);
				finishLogin(false, errorCode);
			}

		}

	}

	/**
	 * Registered from outside through setWeiboHandler so that SSO results reaching
	 * onActivityResult can be forwarded to it.
	 */
	private SsoHandler mSsoHandler = null;

	public void setWeiboHandler(SsoHandler handler) {
		mSsoHandler = handler;
	}

	@Override
	protected void onNewIntent(Intent intent) {

		AnalyticsHelper.initTracker(this);

		String data = intent.getDataString();
		// Called here for its side effect, so that SCHEME is set before the startsWith check
		// below.
		getSchame(this);
		// Only redirects that this screen is waiting for are handled, and the flag is cleared
		// first so the same callback is not processed twice.
		if (thirdLoginWaiting && data != null && data.startsWith(SCHEME)) {
			thirdLoginWaiting = false;
			int index = data.indexOf(SCHEME);
			String callBackData = data.substring(index + 3 + SCHEME.length());
			try {
				data = URLDecoder.decode(callBackData, "UTF-8");
				HashMap<String, String> dataMap = parseCallBackData(data);
				String erros = dataMap.get("errors");
				if (erros != null) {
					// Only errors containing "191" or "193" produce a toast; any other error value
					// is ignored.
					if (erros.contains("191")) {
						Toast.makeText(
								this,
								ResourceLookup.getPrefixedResId(
										this,
										"string",
										"account_link_third_accout_timeout"),
								Toast.LENGTH_LONG).show();
					} else if (erros.contains("193")) {
						Toast.makeText(
								this,
								ResourceLookup.getPrefixedResId(this, "string",
										"account_binding_error"),
								Toast.LENGTH_LONG).show();
					}
				} else {
					// "0" leads to the account-binding screen and "1" to ticket retrieval; any
					// other value, or none, does nothing.
					String idbd = dataMap.get("isbd");
					if ("0".equals(idbd)) {
						startBindingActivity(dataMap);
					} else if ("1".equals(idbd)) {
						startThirdLoginProcess(dataMap);
					}

				}
			} catch (UnsupportedEncodingException e) {
				Logger.log(TAG, e.toString());
			}
		}
		super.onNewIntent(intent);
	}

	/**
	 * The server address lookup runs on a new thread; the result is written to urlServer before
	 * SERVER_URL_GOT is posted, so startThirdLogin on the UI thread reads the resolved address.
	 */
	private void getUrlServerToStartThirdLogin(final String bindType) {

		Thread t = new Thread() {
			public void run() {

				urlServer = ServerAddressResolver.getServerUrl(
						PsLoginActivity.this, "uss");

				Message msg = new Message();
				msg.what = SERVER_URL_GOT;
				msg.obj = bindType;
				mHandler.sendMessage(msg);
				super.run();
			}
		};
		t.start();

	}

	/**
	 * Builds the web sign-in URL for provider n and opens ThirdLoginWebView. thirdLoginWaiting is
	 * set first so that the redirect is accepted by onNewIntent or processThirdCallback.
	 */
	public void startThirdLogin(String n) {

		this.thirdLoginType = n;
		thirdLoginWaiting = true;

		String urlStr = urlServer + "wauthen/oauth?";
		String edi = DeviceInfo.getDeviceUuid(PsLoginActivity.this);
		// If encryption throws, edi keeps the unencrypted device id, because the exception is
		// swallowed.
		try {
			edi = CryptoUtil.encrypt(edi);
		} catch (Exception e1) {

		}
		// redirect.uri is this package's scheme, which is how both callback handlers later
		// recognise the response.
		urlStr += "source=" + DeviceInfo.getSourceInfo(PsLoginActivity.this)
				+ "&dit=" + DeviceInfo.getDeviceType(PsLoginActivity.this)
				+ "&edi=" + edi + "&dc="
				+ DeviceInfo.getDeviceCategory(PsLoginActivity.this) + "&dv="
				+ DeviceInfo.getManufacturer(PsLoginActivity.this) + "&dm="
				+ DeviceInfo.getModel(PsLoginActivity.this) + "&os=android"
				+ "&ov=" + DeviceInfo.getOsVersion(PsLoginActivity.this)
				+ "&cn=" + getPackageName() + "&cv="
				+ DeviceInfo.getAppVersionName(PsLoginActivity.this)
				+ "&d=small" + "&n=" + n + "&redirect.uri="
				+ getSchame(PsLoginActivity.this) + "&ctx=999999" + "&lang="
				+ DeviceInfo.getLanguage(PsLoginActivity.this);

		Intent intent = new Intent(this, ThirdLoginWebView.class);
		intent.putExtra("url", urlStr);
		startActivityForResult(intent, REQUEST_THIRDLOGIN_CODE);
	}

	/**
	 * Same parsing as onNewIntent, for a redirect delivered through the web view's activity result
	 * instead of a new intent.
	 */
	private void processThirdCallback(String uri) {
		thirdLoginWaiting = false;
		int index = uri.indexOf(SCHEME);
		String callBackData = uri.substring(index + 3 + SCHEME.length());
		try {
			callBackData = URLDecoder.decode(callBackData, "UTF-8");
			HashMap<String, String> dataMap = parseCallBackData(callBackData);
			String erros = dataMap.get("errors");

			if (erros != null) {
				if (erros.contains("191")) {
					showToast("account_link_third_accout_timeout");
				} else if (erros.contains("193")) {
					showToast("account_binding_error");
				}
			} else {
				String idbd = dataMap.get("isbd");
				if ("0".equals(idbd)) {
					startBindingActivity(dataMap);
				} else if ("1".equals(idbd)) {
					startThirdLoginProcess(dataMap);
				}
			}
		} catch (UnsupportedEncodingException e1) {
			Logger.log(TAG, e1.toString());
		}
	}

	/**
	 * Copies the callback fields to the binding screen; a key the callback lacks becomes a null
	 * extra.
	 */
	private void startBindingActivity(HashMap<String, String> dataMap) {
		Intent intent = new Intent(PsLoginActivity.this,
				AccountBindingActivity.class);
		intent.putExtra("appkey", dataMap.get("appkey"));
		intent.putExtra("accesstoken", dataMap.get("accesstoken"));
		intent.putExtra("refreshtoken", dataMap.get("refreshtoken"));
		intent.putExtra("oauthversion", dataMap.get("oauthversion"));
		intent.putExtra("screenname", dataMap.get("screenname"));
		intent.putExtra("tid", dataMap.get("tid"));
		intent.putExtra("email", dataMap.get("email"));
		intent.putExtra("name", dataMap.get("name"));
		intent.putExtra("existed", dataMap.get("existed"));
		intent.putExtra("thirddesc", dataMap.get("thirddesc"));
		intent.putExtra("profileimageurl", dataMap.get("profileimageurl"));
		intent.putExtra("otherInfo", dataMap.get("otherInfo"));
		intent.putExtra("reveal_ScreenName", dataMap.get("reveal_ScreenName"));
		intent.putExtra("rid", rid);
		intent.putExtra("appPackageName", appPackageName);
		intent.putExtra("appSign", appSign);

		startActivityForResult(intent, REQUEST_BINDTHIRD_CODE);
	}

	/**
	 * Handles a third-party account that is already bound: saves the returned user id, ticket
	 * granting value and ttl as the current account and login state, then fetches an app ticket
	 * when rid is set.
	 */
	private void startThirdLoginProcess(final HashMap<String, String> dataMap) {
		processDialog = new ProgressDialog(PsLoginActivity.this);
		showDialog(processDialog, ResourceLookup.getPrefixedResId(this,
				"string", "lenovouser_login_progess"));
		final String local_username = dataMap.get("un");

		NormalSingleUserAuthHelper.saveAccount(PsLoginActivity.this, rid,
				dataMap.get("Userid"), local_username, null,
				dataMap.get("lpsutgt"), dataMap.get("ttl"));
		NormalSingleUserAuthHelper.saveLoginState(PsLoginActivity.this,
				local_username, dataMap.get("lpsutgt"), dataMap.get("ttl"),
				dataMap.get("Userid"), true);

		AccountStore.getInstance().saveLoginInfo(PsLoginActivity.this,
				"UserName", local_username);

		String isPdSet = dataMap.get("flag");
		// When the callback reports flag "0", an account entry is saved with the incoming
		// password, or with a fixed default when none was passed in.
		if (isPdSet != null && isPdSet.equals("0")) {
			String psd = password == null ? "1234" : password;
			AccountStore
					.getInstance()
					.saveAccountInfo(PsLoginActivity.this,
							"onkey", psd,
							local_username);
		}

		// The app ticket is fetched off the UI thread; onPostExecute dismisses the progress dialog
		// before reporting.
		if (rid != null) {
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {

					String rid = params[0];

					return NormalSingleUserAuthHelper.getAppTicket(
							PsLoginActivity.this, rid, local_username, null,
							appPackageName, appSign);
				}

				@Override
				protected void onPostExecute(String result) {
					if (processDialog != null) {
						processDialog.dismiss();
						processDialog = null;
					}

					// A result counts as success only when it is non-empty and does not start with
					// "USS" or "uss". For example, "USS-0101" is reported as a failure.
					if (!result.startsWith("USS") && !result.startsWith("uss")
							&& !TextUtils.isEmpty(result)) {
						if ("sina".equals(thirdLoginType)) {
							AnalyticsHelper.trackAction("lenovoid_login",
									"clk_login_sina_r_s");
						} else {
							AnalyticsHelper.trackAction("lenovoid_login",
									"clk_login_qq_r_s");
						}
						finishLogin(true, result);
					} else {
						finishLogin(false, result);
					}

				}

			}.execute(rid);
		} else {

			// With no rid there is no ticket to fetch; the screen closes directly through finish()
			// with a success toast, without going through finishLogin.
			if ("sina".equals(thirdLoginType)) {
				AnalyticsHelper.trackAction("lenovoid_login", "clk_login_sina_r_s");
			} else {
				AnalyticsHelper.trackAction("lenovoid_login", "clk_login_qq_r_s");
			}
			if (processDialog != null) {
				processDialog.dismiss();
				processDialog = null;
			}
			finish();
			Toast.makeText(
					getApplicationContext(),
					getString(ResourceLookup.getPrefixedResId(this, "string",
							"login_common_loginsuccess_toast")),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Static, so the one-second window is shared by every instance of this screen.
	 */
	private static long lastClickTime;

	/**
	 * Returns true when less than 1000 ms have passed since the last accepted click. Rejected
	 * clicks do not move the timestamp: clicks at t, t+600 and t+1200 are accepted, rejected and
	 * accepted.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 处理一键登录错误信息 */
	private void handleOnekeyErrorMessage(String s) {
		// Maps a one-key failure string to a message. The string must be at least three characters
		// long: "USS" codes get specific inline messages, toasts or dialogs, and a few plain-text
		// failures cancel one-key and toast.
		if (processDialog != null) {
			processDialog.dismiss();
		}

		if (s.substring(0, 3).equalsIgnoreCase("USS")) {
			if (s.equalsIgnoreCase("USS-0100")){
				showErrorMessage(ResourceLookup.getPrefixedResId(this, "string",
						"lenovouser_login_error7"), true);

			} else if (s.equalsIgnoreCase("USS-0101")) {
				// For this code, the wording depends on the device having an IMEI and the language
				// being "zh-CN".
				String language = DeviceInfo.getLanguage(this);
				if (TelephonyUtils.hasImei(this)
						&& language.equalsIgnoreCase("zh-CN")) {
					showErrorMessage(ResourceLookup.getPrefixedResId(this,
							"string", "login_password_error"), true);
				} else {
					showErrorMessage(ResourceLookup.getPrefixedResId(this,
							"string", "lenovouser_login_error2"), true);
				}

			} else if (s.equalsIgnoreCase("USS-0103")) {
				showErrorMessage(ResourceLookup.getPrefixedResId(this, "string",
						"lenovouser_login_error1"), true);

			} else if (s.equalsIgnoreCase("USS-0151")) {
				showErrorMessage(ResourceLookup.getPrefixedResId(this, "string",
						"lenovouser_login_error6"), true);

			} else if (s.equalsIgnoreCase("USS-0111")) {
				showErrorMessage(ResourceLookup.getPrefixedResId(this, "string",
						"lenovouser_login_error8"), true);

			} else if (s.equalsIgnoreCase("USS-0105")) {
				showErrorMessage(ResourceLookup.getPrefixedResId(this, "string",
						"lenovouser_login_error3"), true);
			} else if (s.equalsIgnoreCase("USS-0110")) {
				Toast.makeText(
						PsLoginActivity.this,
						resources.getString(ResourceLookup.getPrefixedResId(
								this, "string", "lenovouser_onekey_imeiinvalid")),
						Toast.LENGTH_SHORT).show();
			} else if ("USS-0195".equals(s)) {

				// This code, unlike the others, also ends the sign-in as a failure.
				Toast.makeText(
						this,
						resources.getString(ResourceLookup.getPrefixedResId(
								this, "string", "psauthen_error9")),
						Toast.LENGTH_SHORT).show();
				finishLogin(false, s);

			} else if (s.equalsIgnoreCase("USS-0999")) {
				Toast.makeText(
						PsLoginActivity.this,
						resources.getString(ResourceLookup.getPrefixedResId(
								this, "string", "psauthen_text20")),
						Toast.LENGTH_SHORT).show();
				// "USS-0999" shows a toast but ends the sign-in as a success.
				finishLogin(true, s);

			} else if ("USS-0190".equals(s)) {
				// "USS-0190" and every unlisted USS code show the generic failure dialog.
				showLoginDialog(DIALOG_LOGIN_FAILURE);
			} else {
				showLoginDialog(DIALOG_LOGIN_FAILURE);

			}

		} else {
			// Only these three exact texts (case ignored) are handled; any other non-USS string is
			// silently dropped.
			if ("error connect server".equalsIgnoreCase(s)) {
				onekey.cancel();
				Toast.makeText(
						PsLoginActivity.this,
						resources.getString(ResourceLookup.getPrefixedResId(
								this, "string", "lenovouser_login_error21")),
						Toast.LENGTH_SHORT).show();

			} else if ("register progress at server failed"
					.equalsIgnoreCase(s)) {
				onekey.cancel();
				Toast.makeText(
						PsLoginActivity.this,
						resources.getString(ResourceLookup.getPrefixedResId(
								this, "string", "lenovouser_login_error22")),
						Toast.LENGTH_SHORT).show();

			} else if ("error data".equalsIgnoreCase(s)) {
				onekey.cancel();
				Toast.makeText(
						PsLoginActivity.this,
						resources.getString(ResourceLookup.getPrefixedResId(
								this, "string", "lenovouser_login_error23")),
						Toast.LENGTH_SHORT).show();

			}
		}

	}

	/**
	 * Stores the bundle that finish() will send to the authenticator response.
	 */
	public final void setAccountAuthenticatorResult(Bundle result) {
		mResultBundle = result;
	}

	@Override
	public void finish() {
		// If a result bundle was stored it is sent; otherwise the request is reported as
		// cancelled. Clearing the response afterwards means a repeated finish() reports nothing
		// more.
		if (AppUtils.isSelfPackage(PsLoginActivity.this)) {
			if (mAccountAuthenticatorResponse != null) {
				// send the result bundle back if set, otherwise send an error.
				if (mResultBundle != null) {
					mAccountAuthenticatorResponse.onResult(mResultBundle);
				} else {
					mAccountAuthenticatorResponse.onError(
							AccountManager.ERROR_CODE_CANCELED, "canceled");
				}
				mAccountAuthenticatorResponse = null;
			}
		}

		super.finish();
	}

	public static void setCallback(AuthResultCallback authResultCallback) {
		callback = authResultCallback;
	}

	/**
	 * Reports the outcome. The callback is notified first; then, in its own package, the
	 * AccountManager result is built; and the screen is closed. If info starts with "USS-0701",
	 * the confirmation page is opened instead and the screen stays open until that page's result
	 * re-enters this method.
	 */
	public void finishLogin(boolean result, String info) {

		if (callback != null) {
			callback.onResult(result, info);
		}

		if (AppUtils.isSelfPackage(PsLoginActivity.this)) {
			// A missing username is filled from the stored account, so the result and the
			// confirmation page can name it.
			if (TextUtils.isEmpty(username)) {
				username = SingleUserAuth.getUsername(this);
			}

			if (info != null && info.startsWith("USS-0701")) {
				// "USS-0701" is 8 characters, so substring(8) keeps only what follows the code;
				// for "USS-0701" followed by an address, that address is the page to open.
				String url = info.substring(8, info.length());
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("current_account", username);
				intent.putExtra("rid", rid);
				startActivityForResult(intent, REQUEST_LOGINCONFIRM_CODE);

				return;
			}

			Intent intent = new Intent();
			if (result) {
				// The stored account's exact name is preferred; if none matches, the raw username
				// is used.
				Account account = UserAuthHelper.getAccountByName(this,
						username);
				intent.putExtra(AccountManager.KEY_ACCOUNT_NAME,
						account != null ? account.name : username);
				intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE,
						"com.lenovo.lsf.account");
				intent.putExtra(AccountManager.KEY_AUTHTOKEN, info);
				setAccountAuthenticatorResult(intent.getExtras());
				setResult(Activity.RESULT_OK, intent);
			} else {
				// On failure the result bundle comes from an empty intent and may be null, in
				// which case finish() reports a cancellation.
				setAccountAuthenticatorResult(intent.getExtras());
				setResult(Activity.RESULT_CANCELED, intent);
			}
		}

		// 如果是乐云同步，则跳转过去
		if (callback == null && result && AppUtils.isSelfPackage(this)
				&& rid == null) {
			// Runs only with no callback, a successful result, its own package and no rid; if the
			// sync settings screen cannot be started, the exception is logged.
			Logger.log(TAG, "starting cloud sync");
			try {
				startActivity(new Intent(
						"com.lenovo.leos.cloud.sync.intent.action.SYNC_SETTING"));
			} catch (Exception e) {
				Logger.log(TAG, "start cloud sync failed");
			}
		}

		// Cleared so that a later back press or a second finishLogin does not notify the same
		// callback again.
		callback = null;
		finish();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The callback, if still set, receives a "cancel" failure before the screen closes.
		if (callback != null) {
			callback.onResult(false, "cancel");
			callback = null;
		}
		finish();
	}

	/**
	 * isOnekey is not read; both overloads only reveal the inline error label.
	 */
	private void showErrorMessage(int resourceId, boolean isOnekey) {

		errorMsg.setVisibility(View.VISIBLE);
		errorMsg.setText(resourceId);

	}

	private void showErrorMessage(String s) {

		errorMsg.setVisibility(View.VISIBLE);
		errorMsg.setText(s);

	}

	private void hideErrorMseeage() {

		errorMsg.setVisibility(View.INVISIBLE);

	}

	/** 跳转到常用登陆界面 */
	protected void startPsLoginCommon(String type) {
		// type is "phone" or "email"; the chosen screen reports back under
		// REQUEST_LOGINCOMMON_CODE.
		Intent i = new Intent(this, PsLoginCommonActivity.class);
		i.putExtra("type", type);
		i.putExtra("rid", rid);
		i.putExtra("CallPackageName", mCallAppName);
		i.putExtra("appPackageName", appPackageName);
		i.putExtra("appSign", appSign);
		startActivityForResult(i, REQUEST_LOGINCOMMON_CODE);
	}

	/**
	 * Receives one-key progress, result and analytics messages, plus the resolved-server message;
	 * every branch runs on the thread of the Looper it was created on.
	 */
	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法，接受数据
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 一键登录logining
			case ONEKEY_LOGIN:
				showLoginDialog(DIALOG_ONEKEYLOGIN_LOGINING);
				break;
			// 一键登录成功
			case ONEKEY_SUCCESS:
				// A success message carries a LoginResult, whose user name replaces the current
				// username before finishLogin uses it.
				OneKeyLogin.LoginResult r = (OneKeyLogin.LoginResult) msg.obj;
				String st = r.serviceTicket;
				username = r.userName;
				if ("USS-0195".equalsIgnoreCase(st)) {
					// substring(5) strips the "USS-" prefix, so "USS-0195" looks up the error text
					// for "0195".
					String mErrorString = ErrorManager
							.getInstance()
							.getErrorString(PsLoginActivity.this,
									st.substring(5));
					Toast.makeText(getApplicationContext(), mErrorString,
							Toast.LENGTH_SHORT).show();
				}
				finishLogin(true, r.serviceTicket);
				break;

			case ONEKEY_SHOWNOTIFICATION:
				// 显示通知
				showNotification(msg.obj.toString());
				break;

			// On timeout the dialog is dismissed and the background one-key work is cancelled
			// before the inline message is shown.
			case ONEKEY_TIMEOUT:
				AnalyticsHelper.trackAction("lenovoid_login",
						"clk_login_onekey_query_sms_timeout");
				// 收回一键登录轮询后台线程
				if (processDialog != null) {
					processDialog.dismiss();
				}
				onekey.cancel();
				showErrorMessage(resources.getString(ResourceLookup
						.getPrefixedResId(PsLoginActivity.this, "string",
								"register_time_out")));
				break;

			case ONEKEY_FAILED:
				String s = (String) msg.obj;
				if (s != null) {
					// A "USS-0701" failure is passed to finishLogin as success so that it opens
					// the confirmation page; other failures go to handleOnekeyErrorMessage. A null
					// string is ignored.
					if (s.startsWith("USS-0701")) {
						if (processDialog != null) {
							processDialog.dismiss();
						}
						finishLogin(true, s);

					} else {
						handleOnekeyErrorMessage(s);
					}
				}

				break;

			case ONEKEY_LOGIN_SUCCESS:
				AnalyticsHelper.trackAction("lenovoid_login",
						"clk_login_onekey_r_s");
				break;
			case CANCEL:
				AnalyticsHelper.trackAction("lenovoid_login", "clk_login_onekey_cancel");
				break;
			// Records the failure text to analytics, then handles the string the same way as
			// ONEKEY_FAILED.
			case 2006:
				String exception = (String) msg.obj;
				AnalyticsHelper.trackMessage("lenovoid_login",
						"clk_login_onekey_r_f",exception);
				// 我们自己定义的失败部分
				if (exception != null) {
					if (exception.startsWith("USS-0701")) {
						if (processDialog != null) {
							processDialog.dismiss();
						}

						finishLogin(true, exception);
					} else {
						handleOnekeyErrorMessage(exception);
					}
				}
				break;
			case 2007:
				AnalyticsHelper.trackAction("lenovoid_signup", "clk_signup_onekey_r_s");
				break;
			case SERVER_URL_GOT:

				// The provider type sent by getUrlServerToStartThirdLogin is passed on now that
				// urlServer holds the resolved address.
				String type = (String) msg.obj;
				startThirdLogin(type);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Shows the dialog for one of the DIALOG_ ids. The two one-key ids replace processDialog with
	 * a custom progress dialog; the two other-login ids show the same list dialog.
	 */
	public void showLoginDialog(final int id) {

		switch (id) {
		// logining
		case DIALOG_ONEKEYLOGIN_LOGINING:

			processDialog.dismiss();
			showOnekeyDialog(
					getString(ResourceLookup.getPrefixedResId(this, "string",
							"login_entrance_onekey_logining_title")),
					getString(ResourceLookup.getPrefixedResId(this, "string",
							"login_entrance_onekey_logining_tips")), false);

			break;
		// Login failure
		case DIALOG_LOGIN_FAILURE:

			// Uses the network-failure text even for the generic failures routed here from
			// handleOnekeyErrorMessage.
			DialogUtil
					.showDialog(
							this,
							null,
							ResourceLookup.getPrefixedResId(this, "string",
									"lenovouser_login_networkfailure"),
							null,
							-1,
							ResourceLookup.getPrefixedResId(this, "string",
									"lenovouser_btn_ok"), true, null);

			break;

		// one key authenticating ...
		case DIALOG_ONEKEYLOGIN_AUTHENTICATING:

			showOnekeyDialog(
					getString(ResourceLookup.getPrefixedResId(this, "string",
							"login_entrance_onekey_authentication_title")),
					getString(ResourceLookup.getPrefixedResId(this, "string",
							"login_entrance_onekey_authentication_tips")),
					true);

			break;

		// The list dialog reuses the single otherLoginList view, so its rows depend on the mode
		// chosen in initViews.
		case DIALOG_LOGIN_OTHERLOGIN_1:
			DialogUtil
					.showDialog(
							PsLoginActivity.this,
							"login_entrance_otherlogin_text",
							-1,
							otherLoginList,
							-1,
							ResourceLookup.getPrefixedResId(
									this,
									"string",
									"login_entrance_onekey_logining_dialog_cancle"),
							false, null);
			break;

		case DIALOG_LOGIN_OTHERLOGIN_2:
			DialogUtil
					.showDialog(
							PsLoginActivity.this,
							"login_entrance_otherlogin_text",
							-1,
							otherLoginList,
							-1,
							ResourceLookup.getPrefixedResId(
									this,
									"string",
									"login_entrance_onekey_logining_dialog_cancle"),
							false, null);
			break;

		default:
			break;

		}

	}

	/**
	 * Builds a non-cancellable progress dialog with a custom layout. Its cancel button works only
	 * when canCancleClick is true; otherwise it is greyed out and has no listener.
	 */
	private void showOnekeyDialog(String title, String tips,
			boolean canCancleClick) {

		processDialog = new ProgressDialog(this);

		processDialog.setCancelable(false);

		// If show fails, for example because the window cannot be added, the error is logged and
		// the dialog is left without custom content.
		try {
			processDialog.show();
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
			return;
		}

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(ResourceLookup.getPrefixedResId(this,
				"layout", "alert_dialog_onekey_doing"), null);
		TextView titleText = (TextView) v.findViewById(ResourceLookup
				.getPrefixedResId(this, "id", "alert_progress_dialog_title"));
		titleText.setText(title);
		TextView tipsText = (TextView) v.findViewById(ResourceLookup
				.getPrefixedResId(this, "id", "iv_progress_dialog_tips"));
		tipsText.setText(tips);

		Button cancleButton = (Button) v.findViewById(ResourceLookup
				.getPrefixedResId(this, "id", "alert_progress_dialog_cancle"));
		cancleButton.setText(ResourceLookup.getPrefixedResId(this, "string",
				"login_entrance_onekey_logining_dialog_cancle"));
		cancleButton.setClickable(canCancleClick);
		if (!canCancleClick) {
			cancleButton.setTextColor(Color.parseColor("#d1d1d1"));
		} else {

			cancleButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The cancel click records analytics through the handler, stops one-key work
					// and closes the dialog.
					Message msg = new Message();
					msg.what = CANCEL;
					mHandler.sendMessage(msg);
					onekey.cancel();
					processDialog.dismiss();
				}
			});
		}
		// Set after show, so the custom layout replaces the one ProgressDialog installs when it is
		// first shown.
		processDialog.setContentView(v);

	}

	/**
	 * Resolves the resource text and shows it through the shared loading-dialog helper.
	 */
	private void showDialog(ProgressDialog dialog, int resourceID) {
		String msg = resources.getString(resourceID);
		PsLoginActivity.showDialog(PsLoginActivity.this, dialog, msg);
	}

	public static void showDialog(Context context, ProgressDialog dialog,
			String msg) {
		DialogUtil.showLoadingDialog(context, dialog, msg);
	}

	public void showAlertDialog(String msg) {
		DialogUtil.showDialog(this, -1, msg, null, -1,
				ResourceLookup.getPrefixedResId(this, "string", "lenovouser_btn_ok"), true, null);
	}

	private static String SCHEME = null;

	/**
	 * Splits query-style text into a map. Pairs without "=" or with an empty value are dropped,
	 * anything after a second "=" is lost, and later duplicates win: "a=1&b&c=x=y&a=2" gives {a=2,
	 * c=x}.
	 */
	private HashMap<String, String> parseCallBackData(String data) {

		HashMap<String, String> callMap = new HashMap<String, String>();

		String[] array = data.split("&");
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				String[] subArray = array[i].split("=");
				if (subArray != null && subArray.length > 1) {
					String name = subArray[0].trim();
					callMap.put(name, subArray[1]);
				}
			}
		}
		return callMap;
	}

	/**
	 * Built lazily from the package name and cached in a static field, so every instance shares
	 * the same redirect scheme.
	 */
	private static String getSchame(Context context) {

		if (SCHEME == null) {
			SCHEME = context.getPackageName() + ".openapp.lenovoid";
		}
		return SCHEME;
	}

	/**
	 * Posts a notification that opens SetPasswordActivity for the current account with rid and
	 * source attached.
	 */
	private void showNotification(String onekeyPsw) {

		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Notification notifi = new Notification(
				ResourceLookup.getPrefixedResId(this, "drawable",
						"lenovo_account_icon"),
				resources.getString(ResourceLookup.getPrefixedResId(this,
						"string", "notification")), System.currentTimeMillis());
		Intent notiIntent = new Intent(this, SetPasswordActivity.class);
		notiIntent.putExtra("rid", rid);

		// In its own package, a missing username falls back to the name SingleUserAuth2 reports.
		String currentAccount = SingleUserAuth.getUsername(this);
		if (TextUtils.isEmpty(currentAccount)
				&& AppUtils.isSelfPackage(PsLoginActivity.this)) {
			Logger.log(TAG, "currentAccount == null");
			currentAccount = SingleUserAuth2.getAccountName(this);

		}
		notiIntent.putExtra("current_account", currentAccount);

		notiIntent.putExtra("source", DeviceInfo.getSourceInfo(this));
		notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// FLAG_ONE_SHOT lets the pending intent fire only once.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 12345678,
				notiIntent, PendingIntent.FLAG_ONE_SHOT);
		notifi.setLatestEventInfo(
				this,
				resources.getString(ResourceLookup.getPrefixedResId(this,
						"string", "ui_name")),
				resources.getString(ResourceLookup.getPrefixedResId(this,
						"string", "notification")), contentIntent);

		// 消除通知
		notifi.flags = Notification.FLAG_AUTO_CANCEL;
		// The same id is used for every post, so a new notification replaces an earlier one;
		// FLAG_AUTO_CANCEL removes it when tapped.
		mNM.notify(12345678, notifi);

	}

	/**
	 * Takes a string resource name, not an id, and resolves it before showing a long toast.
	 */
	private void showToast(String resid) {
		Toast.makeText(
				this,
				ResourceLookup.getPrefixedResId(this, "string", resid),
				Toast.LENGTH_LONG).show();
	}

    /**
     * Shows the channel label only when the app's "lenovo:channel" metadata equals
     * "lenovo_lefactory"; otherwise the view keeps its layout visibility.
     */
    private void initLeFactoryFlag(TextView view){
        String channel = AppUtils.getMetaData("lenovo:channel", this);
        if("lenovo_lefactory".equals(channel)){
            view.setVisibility(View.VISIBLE);

        }
    }

}
