/*
 * Shows a full-screen translucent dialog holding a WebView, which loads the given url and watches
 * each navigation for the redirect prefix. When a URL starts with redirectUrl, the dialog closes
 * and onLoad receives the full URL. A load error also closes it and passes the failing URL to
 * onLoad, while the back key reports onCancel. A progress dialog covers each page load. The
 * WebView is built in onCreate, so loading begins only when the dialog is created.
 */
package com.baidu.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class WebviewDialog extends Dialog {

    private String url;

    private String redirectUrl;

    private LoadListener listener;

    /**
     * Shared by all instances; makes the WebView fill the dialog.
     */
    static final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.FILL_PARENT);

    private WebView webView;

    private ProgressDialog loadingDialog;

    public WebviewDialog(Context context, String url, String redirectUrl,
            LoadListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.url = url;
        this.redirectUrl = redirectUrl;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before initWebView starts loading, because onPageStarted shows it.
        loadingDialog = new ProgressDialog(getContext());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setMessage("Loading...");
        // Window features must be requested before setContentView, so this comes before the
        // WebView is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initWebView();
        setContentView(webView);
    }

    private void initWebView() {
        this.webView = new WebView(getContext());
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new DialogWebClient());
        this.webView.loadUrl(url);
        this.webView.setLayoutParams(layoutParams);
        this.webView.setVisibility(View.VISIBLE);
        this.webView.getSettings().setSavePassword(false);
    }

    public interface LoadListener {
        public void onLoad(String redirectUrl);

        public void onCancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the listener learns of the cancel once the
        // dialog is closing.
        listener.onCancel();
        dismiss();
    }

    private class DialogWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.debug("Baidu-WebView", "shouldOverrideUrlLoading URL: "
                            + url);
            boolean overrideUrl = false;
            // Prefix match: with redirectUrl "abc", the URL "abc?code=1" closes the dialog and
            // hands "abc?code=1" to onLoad, and returning true stops the WebView from loading it.
            if (url.startsWith(redirectUrl)) {
                dismiss();
                listener.onLoad(url);
                overrideUrl = true;
            }
            return overrideUrl;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dismiss();
            // Errors also arrive through onLoad, not onCancel, so the listener must tell the
            // failing URL apart from a redirect.
            listener.onLoad(failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.debug("Baidu-WebView", "onPageStarted ");
            // Shown at each page start and hidden in onPageFinished; an intercepted redirect is
            // not loaded, so it never triggers this.
            loadingDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.debug("Baidu-WebView", "onPageFinished");
            loadingDialog.dismiss();
            webView.setVisibility(View.VISIBLE);
        }

    }

}
