/*
 * Shows an inline status panel for online content and reports each outcome to one
 * OnlineLoadListener. Callers set an optional empty-state text and the listener, then pass each
 * load's result code to checkResultCode. That method sets the panel's visibility, icon and message
 * before it forwards the data. Codes outside its three groups leave the panel untouched, and a
 * later result code can show the panel again after a tap has hidden it.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.online.BaiduSdkUtil;

/**
 * 网络不可用提示视图<br>
 */
public class LeNetworkUnavailableView extends LinearLayout {
    /**
     * Status view for online loads. checkResultCode maps a result code to a no-network, no-data
     * or completed state and passes resultData on to the listener. Tapping the root view asks for
     * a retry.
     */
    private View netRootView;
    private ImageView networkImage;
    private TextView networkText;

    private OnlineLoadListener onlineLoadListener;
    private String emptyText;

    public LeNetworkUnavailableView(Context context) {
        super(context);
        initView(context);
        // XML inflation calls onFinishInflate by itself, but this code-only constructor does not
        // go through it, so it binds the child views and the click handler directly.
        onFinishInflate();
    }

    public LeNetworkUnavailableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.online_network_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        // The lookups work only after initView has inflated the layout into this view; before that
        // these ids are not found.
        netRootView = findViewById(R.id.netowrk_root_view);
        netRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onRootClick();
            }
        });
        networkImage = findViewById(R.id.network_img);
        networkText = findViewById(R.id.network_text);
    }

    /**
     * @param emptyString string when no data 
     */
    public void setEmptyString(String emptyString) {
        this.emptyText = emptyString;
    }

    /**
     * @param onlineListener online load listener
     */
    public void setOnlineLoadListener(OnlineLoadListener onlineListener) {
        this.onlineLoadListener = onlineListener;
    }

    /**
     * @param resultCode resultCode
     * @param resultData data
     */
    public void checkResultCode(int resultCode, Object resultData) {
        Log.i("LeNetworkUnavailableView", "[checkResultCode()] <code=" + resultCode + ">");
        switch (resultCode) {
        // no network
            case -909:
            case -905:
            case -902:
            case -900:
            case 100:
            case 110:
            case 1000:
                // When the auth check fails, OAuth validation starts with no callback, and the
                // panel is shown whatever that outcome is.
                if (!BaiduSdkUtil.isAuthValid(mContext)) {
                    BaiduSdkUtil.validateOAuth(mContext, null);
                }
                // no network
                setVisibility(VISIBLE);
                // The icon is made visible again because the no-data branch hides it and the same
                // view serves every call.
                networkImage.setVisibility(VISIBLE);
                networkText.setText(R.string.online_no_network_connection_tip2);
                if (onlineLoadListener != null) {
                    onlineLoadListener.onNoNetwork(resultData);
                }
                break;

            case -908:
            case -800:
            case 22001:
                // no data
                setVisibility(VISIBLE);
                networkImage.setVisibility(GONE);
                // A null emptyText, which is the value until setEmptyString is called, falls back
                // to the generic no-data string.
                if (emptyText != null) {
                    networkText.setText(emptyText);
                } else {
                    networkText.setText(R.string.online_no_data);
                }
                if (onlineLoadListener != null) {
                    onlineLoadListener.onNoData(resultData);
                }
                break;

            // Success hides the whole panel, and the icon and text keep what the last error set.
            case 50000:
                // completed
                setVisibility(GONE);
                if (onlineLoadListener != null) {
                    onlineLoadListener.onComplete(resultData);
                }
                break;

            // Unlisted codes change nothing and notify no one, so a panel already on screen stays
            // as it was.
            default:
                break;
        }
    }

    private void onRootClick() {
        // Hiding first lets a retry that fails at once show the panel again through
        // checkResultCode.
        setVisibility(GONE);
        if (onlineLoadListener != null) {
            onlineLoadListener.onRetry();
        }
    }

    /**
     * online load listener<br>
     * 
     */
    public interface OnlineLoadListener {
        void onComplete(Object data);

        void onNoNetwork(Object data);

        void onNoData(Object data);

        void onRetry();
    }
}
