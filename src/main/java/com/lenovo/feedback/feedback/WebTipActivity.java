/*
 * Shows a service-agreement web page in a WebView and picks the page language from the device
 * locale. The page loads only when the network is connected and DialogHelper.confirmIfCmcc calls
 * onConfirm. The progress bar appears when the load starts and the chrome client hides it once
 * progress reaches 100. Load errors and HTTP auth requests both go to showLoadError, which shows a
 * toast, stops the page and steps back.
 */
package com.lenovo.feedback.feedback;

import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lenovo.feedback.BaseActivity;
import com.lenovo.feedback.helper.DialogHelper;
import com.lenovo.feedback.util.Logger;
import com.lenovo.feedback.util.NetworkUtils;
import com.lenovo.feedback.util.ToastUtils;
import com.lenovo.music.R;

import java.util.Locale;

public class WebTipActivity extends BaseActivity {
  private WebView webView;
  private String url = "";
  private ProgressBar progressBar;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.configTheme();
    setContentView(R.layout.fb_activity_tip_webview);
    super.configActionBar();
    Logger.debug(getClass(), "进入服务协议界面WebTipActivity");
    // 判断语言环境
    Locale locale = getResources().getConfiguration().locale;
    String language = locale.getLanguage();
    boolean isTw = "TW".equalsIgnoreCase(locale.getCountry());

    // Chinese without a TW country gives the cn page, Chinese with TW gives tw, and every other
    // language gives en; for example zh_HK gives cn, zh_TW gives tw and fr_FR gives en.
    if ("zh".equalsIgnoreCase(language) && !isTw) {
      url = "http://service.example/common/service?lang=cn";
    } else if ("zh".equalsIgnoreCase(language)) {
      url = "http://service.example/common/service?lang=tw";
    } else {
      url = "http://service.example/common/service?lang=en";
    }
    setTitle(getString(R.string.fb_service_tip));
    showBackButton();

    Logger.debug(getClass(), "url:" + url);
    webView = (WebView) findViewById(R.id.webView);
    progressBar = (ProgressBar) findViewById(R.id.progressBar);

    // The clients are attached and the bar hidden before any load can begin, so the first progress
    // and error callbacks are handled.
    setupWebView();
    // When offline, only a toast is shown; nothing loads and the progress bar stays hidden.
    if (!NetworkUtils.isNetworkConnected(mContext)) {
      ToastUtils.showNetworkClosedToast(mContext);
    } else {
      DialogHelper helper = new DialogHelper(mContext);
      helper.confirmIfCmcc("isNoWarnFlowWebTip", new DialogHelper.ChoiceListener() {
        @Override
        public void onConfirm() {
          webView.loadUrl(url);
          progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCancel() {
        }
      });
    }
  }

  @Override protected void onResume() {
    super.onResume();
    Logger.debug(getClass(), "onResume()");

  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // clearCache(true) also deletes disk-cached files, not only the in-memory cache.
    webView.clearCache(true);
    webView.clearHistory();
  }

  private void setupWebView() {
    progressBar.setVisibility(View.GONE);

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedError(WebView view, int errorCode,
          String description,
          String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.warn(getClass(),
            "onReceivedError(),  , failingUrl:" + failingUrl +
            "errorCode: " +
            errorCode + " , description:" + description);
        showLoadError();
      }

      @Override
      public void onReceivedHttpAuthRequest(WebView view,
          HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
        // Any HTTP authentication request is treated as a load failure.
        Logger.warn(getClass(), "onReceivedHttpAuthRequest()，401认证失败");
        showLoadError();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Links open inside this WebView; returning true tells it the app has handled the URL.
        view.loadUrl(url);
        return true;
      }
    });

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {
        // Activity.setProgress takes 0 to 10000, so the WebView's 0 to 100 is scaled by 100; the
        // bar hides only at exactly 100.
        WebTipActivity.this.setProgress(progress * 100);
        if (progress == 100) {
          progressBar.setVisibility(View.GONE);
        }
      }
    });
  }

  private void showLoadError() {
    Toast.makeText(getBaseContext(), R.string.fb_load_fail,
        Toast.LENGTH_LONG).show();

    // The error page is replaced by a blank one, and any exception from the WebView is only
    // logged.
    try {
      webView.stopLoading();
      webView.loadUrl("about:blank");
    } catch (Exception e) {
      Logger.error(getClass(), "stopLoading(),clearView()", e);
    }

    // Where history exists, the view returns to the previous page.
    if (webView.canGoBack()) {
      webView.goBack();
    }
  }
}
