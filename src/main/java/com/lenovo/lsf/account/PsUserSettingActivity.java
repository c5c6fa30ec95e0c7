/*
 * Entry activity that works out the current account and the calling app, then hands off to either
 * the account info screen or the login screen and closes itself. onCreate fills the fields from
 * the launching intent, falling back to stored user data and then the SingleUserAuth helpers for
 * the account name. onResume reads those fields to choose the target. When the caller sends only a
 * source string, the package name is cut out of it and its certificate fingerprint is computed.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.analytics.AnalyticsHelper;
import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.util.DeviceInfo;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.AppUtils;
import com.lenovo.lsf.lenovoid.ui.AccountInfoActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth;
import com.lenovo.lsf.lenovoid.userauth.SingleUserAuth2;

public class PsUserSettingActivity extends Activity {
	private String realmId = null;
	/**
	 * Stays null only when no extra, stored user data or helper lookup produced a name, and null
	 * sends the user to login in onResume.
	 */
	private String currentAccountName = null;
	private Account account= null;
	private String appPackageName;
	private String appSign;
	private String callAppName = null;
	private String source = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsHelper.initTracker(this);
		Intent intent = this.getIntent();
		// A string extra takes priority; only when it is absent is the same key read as a
		// Parcelable Account.
		currentAccountName = intent.getStringExtra("account");
		if (currentAccountName == null) {
			account = intent.getParcelableExtra("account");
			if (account != null) {
				currentAccountName = AccountStore.getInstance().getUserData(this,"LenovoUser","UserName",account);
			}
			if (currentAccountName == null) {
				if (AppUtils.isSelfPackage(this)) {
					currentAccountName = SingleUserAuth2.getAccountName(this);
				} else {
					currentAccountName = SingleUserAuth.getUsername(this);
				}
			}
		}
		callAppName = intent.getStringExtra("appName");
		appPackageName = intent.getStringExtra("appPackageName");
		appSign = intent.getStringExtra("appSign");
		source = intent.getStringExtra("source");

		if (!TextUtils.isEmpty(source)) {
			DeviceInfo.setSourceInfo(source);

			// source has the form "android:<package>-...", derive package and signature from it
			if (appPackageName == null && appSign == null) {
				// For example, "android:com.example.app-1" gives temp[0]
				// "android:com.example.app", and the prefix is stripped by its length to give
				// "com.example.app".
				String[] temp = source.split("-");
				if (temp != null && temp.length >= 2) {
					appPackageName = temp[0].substring("android:".length());
					// Must run after appPackageName is assigned, because computeAppSign reads that
					// field.
					appSign = computeAppSign();
				}
			}
		}

		realmId = intent.getStringExtra("rid");

		Logger.debug("PsUserSettingActivity", "mCallAppname = " + callAppName);
		Logger.debug("PsUserSettingActivity", "mPackageName = " + appPackageName);
		Logger.debug("PsUserSettingActivity", "mAppSign = " + appSign);
		Logger.debug("PsUserSettingActivity", "source = " + source);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both branches call finish, so this activity leaves the back stack. REORDER_TO_FRONT
		// brings an already running target forward instead of stacking a new one.
		if (currentAccountName != null) {
			Intent user = new Intent(this, AccountInfoActivity.class);

			user.putExtra("rid", realmId);
			user.putExtra("current_account",
					currentAccountName);
			user.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(user);

			finish();
		} else {
			Intent loginActivity = new Intent(this, PsLoginActivity.class);
			loginActivity.putExtra("rid", realmId);
			loginActivity.putExtra("appPackageName",
					appPackageName);
			loginActivity.putExtra("appSign", appSign);
			loginActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			loginActivity.putExtra("CallPackageName", callAppName);
			startActivity(loginActivity);

			finish();
		}
	}
	/**
	 * Returns the fingerprint of the first signing certificate of appPackageName, or null when any
	 * step throws, for example for a missing package or an empty signature array.
	 */
	private String computeAppSign() {
		String sign = null;
		PackageInfo pi;
		try {
			pi = getPackageManager().getPackageInfo(appPackageName, PackageManager.GET_SIGNATURES);
			Signature[] signs = pi.signatures;
			Signature sig = signs[0];
			sign = AppUtils.getCertificateFingerprint(sig.toByteArray());
		} catch (Exception e) {

		}
		return sign;
	}
}
