/*
 * Confirms a verification code that links a secondary account to the signed-in account. A
 * sub-account containing "@" is handled as a safe-mail address and any other value as a phone
 * number, and only the matching layout is shown. onCreate reads the intent extras, loads the
 * stored ticket for the current account and starts a 60-second countdown that keeps the resend
 * button locked; a TimerTask lowers the shared count on a timer thread and posts to a Handler that
 * updates the button on the main thread. Resend runs GetCaptchTask, which asks for a new code and
 * restarts the countdown. OK validates the typed code and runs BindSubaccountTask, which either
 * finishes with result 6 or shows a tip chosen by the server's return code.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.bind.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.util.LoadingDialog;
import com.lenovo.lsf.lenovoid.util.LogUtil;
import com.lenovo.lsf.lenovoid.util.NetworkUtil;
import com.lenovo.lsf.lenovoid.util.InputValidator;
import com.lenovo.lsf.lenovoid.util.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener; onClick tells the four buttons apart by comparing view ids
 * looked up by name.
 */
public class SetSafemailOrBindPhoneNumConfirmActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG ="SetSafemailOrBindPhoneNumConfirmActivity";
	private LinearLayout ll_associated_phone_number_confirm_layout,ll_set_safemail_confirm_layout;
	private Button btn_associated_phone_reget_code,btn_associated_phone_ok,btn_set_safemail_reget_code,btn_set_safemail_ok;
	private TextView tv_associated_phone_number_confirm_error_tip,tv_set_safemail_confirm_error_tip;
	private EditText et_associated_phone_verify_code,et_set_safemail_verify_code;
	private LenovoSMSReceiver smsReceiver;
	private String verifyCode;
	private String currentAccount;
	/**
	 * Plain resend label loaded in onCreate; during a countdown the handlers append "(n)" to it.
	 */
	private String resend = null;
	private String subAccount;
	/**
	 * Seconds left in the current countdown, shared by both count tasks; it is written on the
	 * Timer thread and read by the handlers on the main thread.
	 */
	private int count = 60;  
	
	private Timer associatedPhoneTimer, setSafemailTimer;
	private GetCaptchTask getCaptchaTask;
	/**
	 * Ticket stored under "TgtData" for currentAccount; it is read again in startBindAccount so
	 * each bind uses the latest stored value.
	 */
	private String tgt;
	private SetSafemailCountTask setSafemailCountTask;
	private AssociatedPhoneCountTask associatedPhoneCountTask;
	private BindSubaccountTask bindSubaccountTask;
	/**
	 * True for a phone sub-account, false for an "@" address; set in getCustomTitle and used by
	 * BindSubaccountTask to pick which tip shows an error.
	 */
	private boolean isAssociatedPhoneNumber;
	private TextView tv_associated_phone_number;
	private TextView tv_set_safemail_account;
	private Handler associatedPhoneHandler = null;
	private Handler setSafemailHandler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resend = getString(ResourceUtil.getIdentifier(this,
				"string", "com_lenovo_lsf_registersuccess_string_resend"));
		// Both handlers are built here on the main thread, so messages sent from the Timer thread
		// are handled on the main thread, where the buttons may be changed.
		associatedPhoneHandler = new AssociatedPhoneHandler(this);
		setSafemailHandler = new SetSafeMailHandler(this);
		setContentView(ResourceUtil.getIdentifier(this,
				"layout",
				"com_lenovo_lsf_activity_set_safemail_and_associate_phone_confirm"));
		// Order matters: initViews must fill the view fields before setLayoutAndTitle uses them,
		// and setLayoutAndTitle sets currentAccount, which the ticket lookup below needs.
		initViews();
		setLayoutAndTitle();
		setClickListener();
		tgt = AccountStore.getInstance().getUserInfo(this, "TgtData", currentAccount);
		// The SMS receiver is only created for phone sub-accounts; it is registered later, in
		// GetCaptchTask.onPostExecute after a resend, not here.
		if (!subAccount.contains("@")) {
			smsReceiver = new LenovoSMSReceiver(this,
					new BindPhoneVerifyCodeReceiver());
		}

		// A countdown starts as soon as the screen opens, so the resend button stays locked for
		// the first 60 seconds.
		if (subAccount.contains("@")) {
			startSetSafemailCount();
		} else {
			startAssociatedPhoneCount();
		}
	}
	
	
	/**
	 * Holds the activity only through a WeakReference, so queued countdown messages do not keep a
	 * destroyed activity reachable; a message that arrives after it is collected is dropped.
	 */
	private static class AssociatedPhoneHandler extends Handler {
		private final WeakReference<SetSafemailOrBindPhoneNumConfirmActivity> mActivity;
		
		AssociatedPhoneHandler(SetSafemailOrBindPhoneNumConfirmActivity service) {
			mActivity = new WeakReference<SetSafemailOrBindPhoneNumConfirmActivity>(service);
		}
		
		@Override
		public void handleMessage(Message msg) {
			SetSafemailOrBindPhoneNumConfirmActivity activity = mActivity.get();
			if (activity != null) {
				activity.processAssociatedPhone(msg);
			}
		}
	}
	
	private static class SetSafeMailHandler extends Handler {
		private final WeakReference<SetSafemailOrBindPhoneNumConfirmActivity> mActivity;
		
		SetSafeMailHandler(SetSafemailOrBindPhoneNumConfirmActivity service) {
			mActivity = new WeakReference<SetSafemailOrBindPhoneNumConfirmActivity>(service);
		}
		
		@Override
		public void handleMessage(Message msg) {
			SetSafemailOrBindPhoneNumConfirmActivity activity = mActivity.get();
			if (activity != null) {
				activity.processSetSafeMailMessage(msg);
			}
		}
	}
	
	// what == 0: countdown tick, otherwise the countdown has finished
	private void processAssociatedPhone(Message msg) {
		if (msg.what == 0) {
			// count has already been lowered by the task, so the first tick shows resend(59) and
			// the last one resend(0).
			btn_associated_phone_reget_code.setText(resend + "(" + count + ")");
			btn_associated_phone_reget_code.setClickable(false);
			btn_associated_phone_reget_code.setEnabled(false);
		} else {
			btn_associated_phone_reget_code.setText(resend);
			btn_associated_phone_reget_code.setClickable(true);
			btn_associated_phone_reget_code.setEnabled(true);
		}
	}
	
	/**
	 * Same tick and finish handling as processAssociatedPhone, applied to the safe-mail resend
	 * button.
	 */
	private void processSetSafeMailMessage(Message msg) {
		if (msg.what == 0) {
			btn_set_safemail_reget_code.setText(resend + "(" + count
					+ ")");
			btn_set_safemail_reget_code.setClickable(false);
			btn_set_safemail_reget_code.setEnabled(false);
		} else {
			btn_set_safemail_reget_code.setText(resend);
			btn_set_safemail_reget_code.setClickable(true);
			btn_set_safemail_reget_code.setEnabled(true);
		}
	}
	
	/**
	 * Reuses the Timer and task only while they are non-null. The count task nulls both when it
	 * finishes, because a cancelled Timer or TimerTask cannot be scheduled again, so the next call
	 * builds fresh ones.
	 */
	private void startAssociatedPhoneCount() {
		tv_associated_phone_number_confirm_error_tip.setText("");
		btn_associated_phone_reget_code.setEnabled(false);
		btn_associated_phone_reget_code.setClickable(false);
		if (associatedPhoneTimer == null) {
			associatedPhoneTimer = new Timer();
		}
		if (associatedPhoneCountTask == null) {
			associatedPhoneCountTask = new AssociatedPhoneCountTask();
		}
		// Delay 0 and period 1000 ms: the first tick runs at once, then one tick per second.
		associatedPhoneTimer.schedule(associatedPhoneCountTask, 0, 1000);
	}
	
	private void startSetSafemailCount() {
		tv_set_safemail_confirm_error_tip.setText("");
		btn_set_safemail_reget_code.setEnabled(false);
		btn_set_safemail_reget_code.setClickable(false);
		if (setSafemailTimer == null) {
			setSafemailTimer = new Timer();
		}
		if (setSafemailCountTask == null) {
			setSafemailCountTask = new SetSafemailCountTask();
		}
		setSafemailTimer.schedule(setSafemailCountTask, 0, 1000);
	}
	
	private void setClickListener() {
		btn_associated_phone_reget_code.setOnClickListener(this);
		btn_associated_phone_ok.setOnClickListener(this);
		btn_set_safemail_reget_code.setOnClickListener(this);
		btn_set_safemail_ok.setOnClickListener(this);
	}
  
	/**
	 * subAccount is assigned only in getCustomTitle, so that method must have run before this one.
	 * Visibility here also decides the mode that GetCaptchTask reads back from the safe-mail
	 * layout.
	 */
	private void setLayoutAndTitle() {
		currentAccount = getIntent().getStringExtra("currentAccount");	
		tv_associated_phone_number.setText(subAccount);
		tv_set_safemail_account.setText(subAccount);
		if(subAccount.contains("@")){
			ll_set_safemail_confirm_layout.setVisibility(View.VISIBLE);
			ll_associated_phone_number_confirm_layout.setVisibility(View.GONE);
		}else{
			ll_set_safemail_confirm_layout.setVisibility(View.GONE);
			ll_associated_phone_number_confirm_layout.setVisibility(View.VISIBLE);
		}
	}
 
	/**
	 * Every view id is resolved by name at runtime through ResourceUtil, so the layout must define
	 * each of these names.
	 */
	private void initViews() {
		ll_set_safemail_confirm_layout = (LinearLayout) findViewById(ResourceUtil.getIdentifier(this,
				"id", "ll_set_safemail_confirm_layout"));
		ll_associated_phone_number_confirm_layout = (LinearLayout) findViewById(ResourceUtil.getIdentifier(this,
				"id", "ll_associated_phone_number_confirm_layout"));
		tv_associated_phone_number_confirm_error_tip = (TextView) findViewById(ResourceUtil.getIdentifier(
				this, "id", "tv_associated_phone_number_confirm_error_tip"));
		tv_set_safemail_confirm_error_tip = (TextView) findViewById(ResourceUtil.getIdentifier(
				this, "id", "tv_set_safemail_confirm_error_tip"));
		tv_associated_phone_number = (TextView) findViewById(ResourceUtil.getIdentifier(this, "id",
				"tv_associated_phone_number"));
		tv_set_safemail_account = (TextView) findViewById(ResourceUtil.getIdentifier(this, "id",
				"tv_set_safemail_account"));
		et_associated_phone_verify_code = (EditText) findViewById(ResourceUtil.getIdentifier(
				this, "id", "et_associated_phone_verify_code"));
		btn_associated_phone_reget_code = (Button) findViewById(ResourceUtil.getIdentifier(this,
				"id", "btn_associated_phone_reget_code"));
		btn_associated_phone_ok = (Button) findViewById(ResourceUtil.getIdentifier(this, "id",
				"btn_associated_phone_ok"));
		btn_set_safemail_reget_code = (Button) findViewById(ResourceUtil.getIdentifier(this, "id",
				"btn_set_safemail_reget_code"));
		btn_set_safemail_ok = (Button) findViewById(ResourceUtil.getIdentifier(this, "id",
			"btn_set_safemail_ok"));
		et_set_safemail_verify_code = (EditText) findViewById(ResourceUtil.getIdentifier(
			this, "id", "et_set_safemail_verify_code"));
	}  

	/**
	 * Runs on the Timer thread each second. Trace: count 60 becomes 59 on the first run; after 60
	 * runs count is 0, and the 61st run resets and ends the countdown.
	 */
	private class SetSafemailCountTask extends TimerTask {

		@Override
		public void run() {
			if (count > 0) {
				count--;
				setSafemailHandler.sendEmptyMessage(0);
			} else {
				// Reset before the finish message so that the next countdown starts from a full
				// 60.
				count = 60;
				// The task cancels itself and its Timer, then clears the fields so that
				// startSetSafemailCount creates new ones next time.
				setSafemailCountTask.cancel();
				setSafemailCountTask = null;
				setSafemailTimer.cancel();
				setSafemailTimer=null;
				setSafemailHandler.sendEmptyMessage(1);
			}

		}

	}
	
	private class AssociatedPhoneCountTask extends TimerTask {

		@Override
		public void run() {
			// Same countdown as SetSafemailCountTask, but it drives the phone resend button
			// through associatedPhoneHandler.
			if (count > 0) {
				count--;
				associatedPhoneHandler.sendEmptyMessage(0);
			} else {
				count = 60;
				associatedPhoneCountTask.cancel();
				associatedPhoneCountTask = null;
				associatedPhoneTimer.cancel();
				associatedPhoneTimer = null;
				associatedPhoneHandler.sendEmptyMessage(1);
			}
		}
	}
	
	/**
	 * Only an INVISIBLE tip is switched to VISIBLE; one in any other state keeps its visibility,
	 * and only its text changes.
	 */
	private void showErrorTipBySetSafemailConfirm(int id) {
		if (tv_set_safemail_confirm_error_tip.getVisibility() == View.INVISIBLE) {
			tv_set_safemail_confirm_error_tip.setVisibility(View.VISIBLE);
		}
		tv_set_safemail_confirm_error_tip.setText(id);
	}

	private void showErrorTipByAssociatePhoneConfirm(int id) {
		if (tv_associated_phone_number_confirm_error_tip.getVisibility() == View.INVISIBLE) {
			tv_associated_phone_number_confirm_error_tip.setVisibility(View.VISIBLE);
		}
		tv_associated_phone_number_confirm_error_tip.setText(id);
	}

	/**
	 * Requests a new verification code for subAccount off the main thread while a loading dialog
	 * is shown.
	 */
	private class GetCaptchTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Sends subAccount with 5, "+86" and the ticket; onPostExecute treats 0 as success and
			// any other value as an error code.
			int ret = LenovoIdServerApi.getVerifyCode(SetSafemailOrBindPhoneNumConfirmActivity.this,
					subAccount, 5, "+86", tgt);
			return ret;

		}

		
		@Override
		protected void onPostExecute(Integer result) {
			// Cleared first so that getCapthcaFromServer can start another request later.
			getCaptchaTask = null;
			LoadingDialog.dismissLoading();
			// The mode is read from the safe-mail layout, which setLayoutAndTitle made GONE for
			// phone sub-accounts.
			if(ll_set_safemail_confirm_layout.getVisibility()==View.GONE){
				// The countdown restarts whatever the result, so the resend button is locked again
				// even after a failed request.
				startAssociatedPhoneCount();
				if(smsReceiver!=null){
					// The receiver created in onCreate is registered here, so codes arriving by
					// SMS are only picked up after a resend in phone mode.
					smsReceiver.regist();
				}
			} else {
				startSetSafemailCount();
			}
			int ret = result.intValue();
			if (ret != 0) {
				// 135 gets the invalid-parameter tip; any other non-zero code gets the generic
				// failed-captcha tip.
				if(ret == 135){
					if(ll_set_safemail_confirm_layout.getVisibility()==View.GONE){
						showErrorTipByAssociatePhoneConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_invalid_param_request"));
					}else{
						showErrorTipBySetSafemailConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_invalid_param_request"));
					}
				} else {
					if(ll_set_safemail_confirm_layout.getVisibility()==View.GONE){
						showErrorTipByAssociatePhoneConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_failed_get_captcha"));
					}else{
						showErrorTipBySetSafemailConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_failed_get_captcha"));
					}
				}
			}
		}

		
		@Override
		protected void onPreExecute() {
			LoadingDialog.showLoading(SetSafemailOrBindPhoneNumConfirmActivity.this,
					ResourceUtil.getIdentifier(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
							"com_lenovo_lsf_string_getting_captcha"));
		}

	}

	/**
	 * The null check stops a second request while one is running; GetCaptchTask clears the field
	 * when it completes.
	 */
	private void getCapthcaFromServer() {
		if (getCaptchaTask == null) {
			getCaptchaTask = new GetCaptchTask();
			getCaptchaTask.execute();
		}
	}
	
	 
	/**
	 * Puts the code taken from an incoming SMS into the phone code field; the user still has to
	 * press OK to bind.
	 */
	private class BindPhoneVerifyCodeReceiver implements LenovoSMSReceiver.SmsVerifyCodeReceiver {

		@Override
		public void onReceive(String verifyCodeResponse) {
			et_associated_phone_verify_code.setText(verifyCodeResponse);
		}

	}

	@Override
	protected void onDestroy() {
		LogUtil.d( "SetSafemailOrBindPhoneNumConfirmActivity",
				"void onDestroy()");
		// Cancelling both timers stops any further ticks after the activity is destroyed.
		Timer phoneTimer = associatedPhoneTimer;
		if (phoneTimer != null) {
			phoneTimer.cancel();
		}
		Timer safemailTimer = setSafemailTimer;
		if (safemailTimer != null) {
			safemailTimer.cancel();
		}
		// The SMS receiver is released and cleared before the superclass teardown.
		if (smsReceiver != null) {
			smsReceiver.unRegist();
			smsReceiver = null;
		}		
		super.onDestroy();
	}

	private void startBindAccount() {
		// The ticket is read again here, so a value stored after onCreate is used for the bind.
		tgt = AccountStore.getInstance().getUserInfo(this, "TgtData", currentAccount);
		// The null check blocks a second bind while one is running; onPostExecute clears the field
		// so the user can retry.
		if (bindSubaccountTask == null) {
			bindSubaccountTask = new BindSubaccountTask();
			bindSubaccountTask.execute();
		}
	}

	private class BindSubaccountTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// verifyCode was set and validated by onClick just before this task started.
			return LenovoIdServerApi.bindAccount(SetSafemailOrBindPhoneNumConfirmActivity.this, tgt,
					subAccount, verifyCode, "+86");
		}

		@Override
		protected void onPostExecute(Integer result) {
			LoadingDialog.dismissLoading();
			bindSubaccountTask = null;
			int ret = result.intValue();
			if (ret == 0) {
				AnalyticsTracker.trackEvent("lenovoid_bindname",
						"clk_bind_name_r_s");
				// On success the screen returns result code 6 and closes; every error path leaves
				// it open so the user can correct the code.
				setResult(6);
				finish();
			} else {
				// Each known code maps to one tip, and the return after it keeps the generic
				// binding-failure tip from replacing it. Example: 140 shows the wrong-code tip in
				// whichever layout isAssociatedPhoneNumber selects.
				if (ret == 231) {
					if (isAssociatedPhoneNumber) {
						showErrorTipByAssociatePhoneConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_account_no_match_pattern"));
					} else {
						showErrorTipBySetSafemailConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_account_no_match_pattern"));
					}
					return;
				}
				if (ret == 100) {
					if (isAssociatedPhoneNumber) {
						showErrorTipByAssociatePhoneConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_invalid_username"));
					} else {
						showErrorTipBySetSafemailConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_invalid_username"));
					}

					return;
				}
				if (ret == 140) {
					if (isAssociatedPhoneNumber) {
						showErrorTipByAssociatePhoneConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_wrong_verify_code"));
					} else {
						showErrorTipBySetSafemailConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_wrong_verify_code"));
					}
					return;
				}
				if (ret == 120) {
					if (isAssociatedPhoneNumber) {
						showErrorTipByAssociatePhoneConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_wrong_tgt"));
					} else {
						showErrorTipBySetSafemailConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_wrong_tgt"));
					}
					return;
				}
				if (ret == 135) {
					if (isAssociatedPhoneNumber) {
						showErrorTipByAssociatePhoneConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_invalid_param_request"));
					} else {
						showErrorTipBySetSafemailConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_invalid_param_request"));
					}
					return;
				}
				if (ret == 104) {
					if (isAssociatedPhoneNumber) {
						showErrorTipByAssociatePhoneConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_username_has_exist"));
					} else {
						showErrorTipBySetSafemailConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_username_has_exist"));
					}
					return;
				}
				if (ret == 103) {
					if (isAssociatedPhoneNumber) {
						showErrorTipByAssociatePhoneConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_user_not_exist"));
					} else {
						showErrorTipBySetSafemailConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_user_not_exist"));
					}
					return;
				}
					// Any other non-zero code falls through to the generic binding-failure tip.
					if (isAssociatedPhoneNumber) {
						showErrorTipByAssociatePhoneConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_binging_failure"));
					} else {
						showErrorTipBySetSafemailConfirm(ResourceUtil.getIdentifier(
								SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
								"com_lenovo_lsf_string_binging_failure"));
					}
			}
		}

		@Override
		protected void onPreExecute() {
			LoadingDialog.showLoading(SetSafemailOrBindPhoneNumConfirmActivity.this,
					ResourceUtil.getIdentifier(SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
							"com_lenovo_lsf_string_is_binding"));
		}

	}

	@Override
	public void onClick(View v) {
		// Ids are compared with values resolved by name on each click, in the same way initViews
		// looks up the views.
		int viewId = v.getId();
		if (viewId == ResourceUtil.getIdentifier(this, "id", "btn_associated_phone_reget_code")) {
			getCapthcaFromServer();
		} else if (viewId == ResourceUtil.getIdentifier(this, "id", "btn_associated_phone_ok")) {
			// Trimmed so that surrounding spaces do not fail the checks; the field is the value
			// BindSubaccountTask sends.
			verifyCode = et_associated_phone_verify_code.getText().toString()
					.trim();
			// The checks run in order: empty, then format through InputValidator, then network,
			// and each one stops at the first failing tip.
			if (TextUtils.isEmpty(verifyCode)) {
				showErrorTipByAssociatePhoneConfirm(ResourceUtil.getIdentifier(
						SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
						"com_lenovo_lsf_string_captcha_is_empty"));
				return;
			}
			if (!InputValidator.isValidCaptcha(verifyCode)) {

				showErrorTipByAssociatePhoneConfirm(ResourceUtil.getIdentifier(
						SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
						"com_lenovo_lsf_string_captcha_pattern_is_wrong"));
				return;
			}

			if (!NetworkUtil
					.isNetworkAvailable(SetSafemailOrBindPhoneNumConfirmActivity.this)) {

				showErrorTipByAssociatePhoneConfirm(ResourceUtil.getIdentifier(
						SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
						"com_lenovo_lsf_string_no_net_work"));
				return;
			}
			startBindAccount();
		}else if(viewId==ResourceUtil.getIdentifier(this, "id", "btn_set_safemail_reget_code")){
			// Both resend buttons call the same method; GetCaptchTask decides which layout to
			// update by layout visibility.
			getCapthcaFromServer();
		}else if(viewId==ResourceUtil.getIdentifier(this, "id", "btn_set_safemail_ok")){
			// Same validation and bind path as the phone OK button, with its tips shown in the
			// safe-mail layout.
			verifyCode = et_set_safemail_verify_code.getText().toString()
			.trim();
			if (TextUtils.isEmpty(verifyCode)) {
				showErrorTipBySetSafemailConfirm(ResourceUtil.getIdentifier(
						SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
				"com_lenovo_lsf_string_captcha_is_empty"));
				return;
			}
			if (!InputValidator.isValidCaptcha(verifyCode)) {
			 
				showErrorTipBySetSafemailConfirm(ResourceUtil.getIdentifier(
						SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
						"com_lenovo_lsf_string_captcha_pattern_is_wrong"));
						return;
			}

			if (!NetworkUtil
				.isNetworkAvailable(SetSafemailOrBindPhoneNumConfirmActivity.this)) {
			 		showErrorTipBySetSafemailConfirm(ResourceUtil.getIdentifier(
						SetSafemailOrBindPhoneNumConfirmActivity.this, "string",
						"com_lenovo_lsf_string_no_net_work"));
						return;	
				}
			startBindAccount();
		}
		
	}
	
	@Override
	public String getCustomTitle() {
		// This is the only place subAccount and isAssociatedPhoneNumber are assigned, and both are
		// set from the same "@" test that onCreate and setLayoutAndTitle repeat.
		subAccount = getIntent().getStringExtra("subAccount");
		if (subAccount.contains("@")) {
			isAssociatedPhoneNumber=false;
			return	getString(ResourceUtil.getIdentifier(this, "string", "com_lenovo_lsf_string_set_safemail"));
			 
		} else {
			isAssociatedPhoneNumber=true;
			return	getString(ResourceUtil.getIdentifier(
					this, "string","com_lenovo_lsf_string_associated_with_phone_number"));
		 
		}
	}
}
