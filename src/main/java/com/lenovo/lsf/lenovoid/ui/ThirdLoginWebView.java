/*
 * Shows the web page named by the "url" intent extra in a WebView with JavaScript and zoom turned
 * on, and routes each link the page follows. The client turns "wtai" dial links into phone-dialer
 * intents and hands any other non-http link to another app, closing this screen; http links load
 * in the same view. The same client shows the progress layout while a page loads, hides it when
 * the load ends, and cancels any load that hits a certificate error. The single menu item reloads
 * the page, and onDestroy tears the WebView down.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.ResourceLookup;

public class ThirdLoginWebView extends BaseActivity {
	private static final String TAG = "ThirdLoginWebView";

	private WebView mWebView;
	private LinearLayout progressBarLayout;

	private static final String SCHEME_WTAI_MC = "wtai://wp/mc;";
	private static final String SCHEME_WTAI_SD = "wtai://wp/sd;";
	private static final String SCHEME_WTAI_AP = "wtai://wp/ap;";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceLookup.getPrefixedResId(this, "layout", "webview"));
		mWebView = (WebView) findViewById(ResourceLookup.getPrefixedResId(this, "id", "webview"));
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		mWebView.requestFocus();
		mWebView.setWebViewClient(mWebViewClient);

		String url = getIntent().getStringExtra("url");

		// The progress layout must be found before loadUrl below, because the client's
		// onPageStarted uses it as soon as loading begins.
		progressBarLayout = (LinearLayout) findViewById(ResourceLookup.getPrefixedResId(this, "id", "progressBar_layout"));
		mWebView.loadUrl(url);
	}

	private final WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.debug(TAG, "HHHHHHHHHHH shouldOverrideUrlLoading url == " + url);
			if (url != null) {
				try {
					if (url.startsWith(SCHEME_WTAI_MC)) {
						Intent intent = new Intent("android.intent.action.VIEW",
								Uri.parse("tel:"
										+ url.substring(SCHEME_WTAI_MC.length())));
						ThirdLoginWebView.this.startActivity(intent);
						return true;
					} else if (url.startsWith(SCHEME_WTAI_SD)) {
						return false;
					} else if (url.startsWith(SCHEME_WTAI_AP)) {
						return false;
					} else if (!url.startsWith("http")) {
						Intent intent = new Intent("android.intent.action.VIEW",
								Uri.parse(url));
						ThirdLoginWebView.this.startActivity(intent);
						// The screen closes once another app has taken a non-http link, such as a
						// custom scheme that returns from the third-party login.
						finish();
						return true;
					}
				} catch (Exception e) {
					// When no activity takes the intent, the exception ends up here and the link
					// is dropped, since true is returned without loading anything.
					Logger.debug(TAG, "No activity to handle url: " + e.getMessage());
					return true;
				}
				// Only links starting with "http" reach this point, and they load in this same
				// view.
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.debug(TAG, "HHHHHHHHHHH onPageStarted");
			progressBarLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.debug(TAG, "HHHHHHHHHHH onPageFinished");
			progressBarLayout.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.requestFocus();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Logger.debug(TAG, "HHHHHHHHHHH onReceivedSslError");
			// Cancelling stops the load, so a page with any certificate error is never shown.
			handler.cancel();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item's id is Menu.FIRST. It is the only item, so onOptionsItemSelected reloads
		// without checking which item was chosen.
		menu.add(Menu.FIRST, Menu.FIRST, 0, ResourceLookup.getPrefixedResId(this, "string", "webview_refresh"));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		mWebView.reload();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// The view is hidden and then destroyed before super.onDestroy, so the WebView is released
		// while the activity still holds it.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.destroy();
		super.onDestroy();
	}

  @Override
  public String getCustomTitle() {
    return getResources().getString(ResourceLookup.getPrefixedResId(ThirdLoginWebView.this, "string", "lenovouser_app_name"));
  }
}
