/*
 * Runs an account web flow in a WebView that starts at the "url" intent extra. Links to other
 * hosts are ignored, and a non-http link ends the screen with RESULT_OK and that link as the
 * result data. Pages talk back through two JavaScript bridges, "JsMethodForAndroid" and
 * "LenovoID". Their calls close the screen or report whether the user agreed to an authorization.
 * For the own package, OnAgree and OnDeny give the outcome as the activity result and save the
 * tokens. Other callers get it once through the static callback registered with setCallBack. The
 * onReceivedError flag is shared by the WebViewClient and the WebChromeClient to choose between
 * the error layout and the page. Back presses and unreported exits report the code "USS-0195".
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.accountstore.AccountStore;
import com.lenovo.lsf.lenovoid.AuthResultCallback;
import com.lenovo.lsf.lenovoid.bind.ResponseParser;
import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;
import com.lenovo.lsf.lenovoid.util.AppUtils;

import java.io.Reader;
import java.io.StringReader;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "WebViewActivity";

	private WebView mWebView;
	private LinearLayout mProgressLayout;
	private LinearLayout mErrorLayout;
	private ProgressBar mProgressBar;
	private TextView mErrorRefresh;
	private String mAccountName;
	/**
	 * Static, so it must be set through setCallBack before the activity starts. Each path that
	 * reports through it sets it back to null, so a caller gets at most one result from each
	 * registration.
	 */
	private static com.lenovo.lsf.lenovoid.AuthResultCallback callBack;
	/**
	 * This and mAccountName are read only when AppUtils.isSelfPackage holds. Otherwise both stay
	 * null, and OnAgree then takes the account name from the token string.
	 */
	private String mRid;
	// The host of the address this page was opened with: the only one loaded here.
	private String mHost;

	private Context mContext;
	static final String SCHEME_WTAI = "wtai://wp/";
	static final String SCHEME_WTAI_MC = "wtai://wp/mc;";
	static final String SCHEME_WTAI_SD = "wtai://wp/sd;";
	static final String SCHEME_WTAI_AP = "wtai://wp/ap;";
	/**
	 * Set by onReceivedError and cleared in onProgressChanged once progress passes 60. While it is
	 * set, onPageStarted stops loads instead of showing progress.
	 */
	private boolean onReceivedError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(ResourceLookup.getPrefixedResId(this, "layout",
				"webview"));
		initViews();

		String url = getIntent().getStringExtra("url");
		// TextUtils.equals treats two null hosts as equal, so a starting address with no host
		// allows only links that also have no host.
		mHost = Uri.parse(url).getHost();

		if (AppUtils.isSelfPackage(mContext)) {
			mAccountName = getIntent().getStringExtra("current_account");
			mRid = getIntent().getStringExtra("rid");
		}
		mWebView.loadUrl(url);
	}

	private void initViews() {
		mProgressLayout = (LinearLayout) findViewById(ResourceLookup
				.getPrefixedResId(this, "id", "progressBar_layout"));
		mErrorLayout = (LinearLayout) findViewById(ResourceLookup
				.getPrefixedResId(this, "id", "error_layout"));
		mProgressBar = (ProgressBar) findViewById(ResourceLookup
				.getPrefixedResId(this, "id", "progressBar"));
		mErrorRefresh = (TextView) findViewById(ResourceLookup
				.getPrefixedResId(this, "id", "error_refresh"));
		// 为刷新按钮添加事件
		mErrorRefresh.setOnClickListener(this);

		mWebView = (WebView) findViewById(ResourceLookup.getPrefixedResId(
				this, "id", "webview"));
		// The clients and both bridges are attached here, in initViews, before onCreate calls
		// loadUrl, so the first page can already call them.
		mWebView.setWebViewClient(webViewClient);
		mWebView.setWebChromeClient(webChromeClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Both names expose the same four finish methods. Only "LenovoID" also offers clearHistory
		// and getUSTbyUserAuthorize.
		mWebView.addJavascriptInterface(new JsProcessClass(),
				"JsMethodForAndroid");
		mWebView.addJavascriptInterface(new LenovoID(), "LenovoID");
	}

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				try {
					// A wtai link other than mc, sd or ap is not matched here and falls through to
					// the non-http branch below, so it becomes the activity result.
					if (url.startsWith(SCHEME_WTAI)) {
						if (url.startsWith(SCHEME_WTAI_MC)) {
							Intent intent = new Intent("android.intent.action.VIEW",
									Uri.parse("tel:"
											+ url.substring(SCHEME_WTAI_MC
													.length())));
							WebViewActivity.this.startActivity(intent);
							return true;
						} else if (url.startsWith(SCHEME_WTAI_SD)) {
							return false;
						} else if (url.startsWith(SCHEME_WTAI_AP)) {
							return false;
						}
					}
					if (!url.startsWith("http")) {
						Intent intent = new Intent();
						intent.setData(Uri.parse(url));
						WebViewActivity.this.setResult(Activity.RESULT_OK,
								intent);
						finish();
						return true;
					}
					if (!TextUtils.equals(mHost, Uri.parse(url).getHost())) {
						// Another site's page is not loaded beside this page's bridges.
						return true;
					}
				} catch (Exception e) {
					// Do nothing
				}
				// Any exception above, such as a failing startActivity for a dial link, is
				// swallowed and the link then loads here like an allowed http link.
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.debug(TAG, "HHHHHHHHHHH onPageStarted : " + url);
			// An error earlier in the same attempt stops any further load, so the error layout
			// stays up until progress passes 60.
			if (onReceivedError) {
				view.stopLoading();
			} else {
				mProgressLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.debug(TAG, "HHHHHHHHHHH onPageFinished : " + url);
			if (mProgressLayout != null) {
				mProgressLayout.setVisibility(View.GONE);
			}
			if (mWebView != null) {
				mWebView.requestFocus();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Logger.debug(TAG, "HHHHHH onReceivedError : errorCode = " + errorCode);
			Logger.debug(TAG, "HHHHHH onReceivedError : description = " + description);
			Logger.debug(TAG, "HHHHHH onReceivedError : failingUrl = " + failingUrl);
			// The view is swapped for the error layout straight away. onProgressChanged repeats
			// the swap and then clears the flag, so the next reload can start.
			onReceivedError = true;
			if (mErrorLayout != null) {
				mErrorLayout.setVisibility(View.VISIBLE);
			}
			if (mWebView != null) {
				mWebView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Logger.debug(TAG, "HHHHHHHHHHH onReceivedSslError : " + error);
			handler.cancel();
		}
	};

	private WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Logger.debug(TAG, "HHHHHHHHHHH onProgressChanged : newProgress : "
					+ newProgress);
			mProgressBar.setProgress(newProgress);
			// Below 61 nothing changes visibility. At 61 or more after an error, the flag is
			// cleared and the error layout is kept, while a clean load shows the page and hides
			// the error layout.
			if (newProgress > 60) {
				Logger.debug(TAG, "HHHHHHHHHHH onProgressChanged : onReceivedError = "
					+ onReceivedError);
				if (onReceivedError) {
					onReceivedError = false;
					mWebView.setVisibility(View.GONE);
					mErrorLayout.setVisibility(View.VISIBLE);
				} else {
					mWebView.setVisibility(View.VISIBLE);
					mErrorLayout.setVisibility(View.GONE);
				}
			}
		}
	};

	public static void setCallBack(com.lenovo.lsf.lenovoid.AuthResultCallback callBack2) {
		callBack = callBack2;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.FIRST, Menu.FIRST, 0,
				ResourceLookup.getPrefixedResId(this, "string",
						"webview_refresh"));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		mWebView.reload();
		return super.onOptionsItemSelected(item);
	}

	private class JsProcessClass {
		@JavascriptInterface
		public void finishActivity() {
			finish();
		}

		@JavascriptInterface
		public void finishChangeUn(String username) {
			Logger.debug(TAG, "HHHHHHHHHHH finishChangeUn: username===" + username);
			Toast.makeText(WebViewActivity.this, username, Toast.LENGTH_LONG)
					.show();
			finish();
		}

		@JavascriptInterface
		public void finishChangePwd(String password) {
			Logger.debug(TAG, "HHHHHHHHHHH finishChangePwd");
			Toast.makeText(WebViewActivity.this, password, Toast.LENGTH_LONG)
					.show();
			finish();
		}
		@JavascriptInterface
		public void finishAndRefreshTgt() {
			finish();
		}
	}

	private class LenovoID {

		@JavascriptInterface
		public void finishActivity() {
			finish();
		}

		@JavascriptInterface
		public void finishChangeUn(String username) {
			Logger.debug(TAG, "HHHHHHHHHHH finishChangeUn: username===" + username);
			Toast.makeText(WebViewActivity.this, username, Toast.LENGTH_LONG).show();
			finish();
		}

		@JavascriptInterface
		public void finishChangePwd(String password) {
			Logger.debug(TAG, "HHHHHHHHHHH finishChangePwd");
			Toast.makeText(WebViewActivity.this, password, Toast.LENGTH_LONG).show();
			finish();
		}

		@JavascriptInterface
		public void finishAndRefreshTgt() {
			finish();
		}

		@JavascriptInterface
		public void clearHistory() {
			Logger.info(TAG, "clearHistory");
			mWebView.clearHistory();
		}

		@JavascriptInterface
		public void getUSTbyUserAuthorize(String teg, String xml) {
			Reader xmlr = new StringReader(xml);
			String st = "";
			String code = "";

			// Only teg "1", compared without regard to case, is the agree path. Any other value,
			// including null, takes the deny path and parses a code from the XML instead. Outside
			// the own package, callBack must have been set for either path.
			if ("1".equalsIgnoreCase(teg)) {
				st = ResponseParser.parseStatusXml(xmlr);
				if (AppUtils.isSelfPackage(mContext)) {
					OnAgree(st);
				} else {
					callBack.onResult(true, st);
					callBack = null;
				}
				finish();
			} else {
				code = ResponseParser.parseCodeAndUrl(xmlr);
				if (AppUtils.isSelfPackage(mContext)) {
					OnDeny(code);
				} else {
					callBack.onResult(false, code);
					callBack = null;
					Logger.info(TAG, "permissionRes:" + code);
				}
				finish();
			}
		}
	}

	private void OnAgree(String st) {
		Logger.info(TAG, "OnAgree in  WebViewActivity");
		Intent intent = getIntent();
		Logger.info(TAG, "OnAgreeSt");
		Time time = new Time();
		time.setToNow();
		// The agree path saves tokens only when the status splits into exactly four parts. For
		// "A:B:C:D", the auth token A with B is saved, and TgtData C, TgtDatattl D and TgtDatatime
		// are stored. Each is keyed by mAccountName, or by D when mAccountName is null.
		String stkeys[] = st.split(":");
		intent.putExtra("authtoken", stkeys[0]);
		intent.putExtra("okbSSO", "okbSSO");
		// The extras, including "authtoken", are passed to setAccountAuthenticatorResult and set
		// as the RESULT_OK data before saving, so the result does not depend on how many parts the
		// split gives.
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);
		if (4 == stkeys.length) {
			AccountStore.getInstance().saveAuthToken(mContext,
					mAccountName == null ? stkeys[3] : mAccountName, mRid,
					stkeys[0], stkeys[1], String.valueOf(time.toMillis(false) / 1000));
			AccountStore.getInstance().saveAccountInfo(mContext, "TgtData",
					stkeys[2], mAccountName == null ? stkeys[3] : mAccountName);
			AccountStore.getInstance().saveAccountInfo(mContext, "TgtDatattl",
					stkeys[3], mAccountName == null ? stkeys[3] : mAccountName);
			AccountStore.getInstance().saveAccountInfo(mContext, "TgtDatatime",
					String.valueOf(time.toMillis(false) / 1000),
					mAccountName == null ? stkeys[3] : mAccountName);
		}
	}

	private void OnDeny(String st) {
		Logger.info(TAG, "OnDeny in  WebViewActivity--code："+st);
		Intent intent = getIntent();
		// The token is removed so a cancelled result never carries an "authtoken" left in the
		// launching intent. OnDeny does not finish the activity; each caller finishes it.
		intent.removeExtra("authtoken");
		intent.putExtra("errorCode", st);
		String mErrorString = getResources().getString(
				ResourceLookup.getPrefixedResId(this, "string",
						"psauthen_error9"));
		intent.putExtra("errorMessage", mErrorString);
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_CANCELED, intent);
	}

	@Override
	public void onBackPressed() {
		if (AppUtils.isSelfPackage(mContext)) {
			// The own package gets the code as a RESULT_CANCELED result, and other callers get it
			// through the callback if one is still registered. super.onBackPressed is not called;
			// finish closes the screen instead.
			OnDeny("USS-0195");
		} else {
			if (callBack != null) {
				callBack.onResult(false, "USS-0195");
				callBack = null;
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// A page closed without a result still ends the caller's wait for one.
		if (isFinishing() && callBack != null && !AppUtils.isSelfPackage(mContext)) {
			// isFinishing is false when the activity is destroyed only to be recreated, so that
			// case reports nothing. Own-package callers are skipped because they already get an
			// activity result.
			callBack.onResult(false, "USS-0195");
			callBack = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The id is looked up on every click because layout ids are found by name through
		// ResourceLookup. The error_refresh button retries the page after an error.
		if (id == ResourceLookup.getPrefixedResId(this, "id", "error_refresh")) {
			mWebView.reload();
		}
	}

  @Override
  public String getCustomTitle() {
    return getResources().getString(ResourceLookup.getPrefixedResId(WebViewActivity.this, "string", "lenovouser_app_name"));
  }
}
