/*
 * Maps numeric result codes from online loads to three states: hidden on success, a text-only
 * no-data message, or a network-error image with tip. Each state is reported to an optional
 * LoadListener along with the caller's tag. Tapping the root hides the view and asks the listener
 * to retry. For failure codes it may first start OAuth validation.
 */
package com.lenovo.music.ui.pad;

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

public class LeNetworkUnavailableView extends LinearLayout {

    private LoadListener loadListener;

    private View rootView;
    private ImageView networkImage;
    private TextView networkText;
    /**
     * When non-null, replaces the default no-data string.
     */
    private String emptyText;

    public LeNetworkUnavailableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public LeNetworkUnavailableView(Context context) {
        super(context);
        inflateLayout(context);
        // Inflating from XML calls onFinishInflate, but this constructor does not inflate from
        // XML, so it calls it directly to look up the child views and attach the retry click.
        onFinishInflate();
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this view, where
        // onFinishInflate finds them.
        inflater.inflate(R.layout.online_network_view, this, true);
    }

    @Override
    protected void onFinishInflate() {
        rootView = findViewById(R.id.netowrk_root_view);
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRetry();
            }
        });

        networkImage = (ImageView) findViewById(R.id.network_img);
        networkText = (TextView) findViewById(R.id.network_text);
    }

    public void setEmptyString(String emptyString) {
        emptyText = emptyString;
    }

    public void setOnlineLoadListener(LoadListener onlineListener) {
        loadListener = onlineListener;
    }

    /**
     * Example: code 22001 shows the view, hides the image, sets emptyText or the default string,
     * and calls onNoData(tag). Unlisted codes leave the view unchanged and notify no one.
     */
    public void handleResultCode(int resultCode, Object tag) {
        Log.i("LeNetworkUnavailableView", "[checkResultCode()] <code=" + resultCode
                + ">");
        switch (resultCode) {
            // success
            case 50000:
                setVisibility(LeNetworkUnavailableView.GONE);
                if (loadListener != null) {
                    loadListener.onSuccess(tag);
                }
                break;
            // no data
            case -908:
            case -800:
            case 22001:
                setVisibility(LeNetworkUnavailableView.VISIBLE);
                networkImage.setVisibility(View.GONE);
                if (emptyText != null) {
                    networkText.setText(emptyText);
                } else {
                    networkText.setText(R.string.online_no_data);
                }

                if (loadListener != null) {
                    loadListener.onNoData(tag);
                }
                break;
            // network or server failure
            case -909:
            case -905:
            case -902:
            case -900:
            case 100:
            case 110:
            case 1000:
                // With no valid auth, validation starts with a null listener before the error is
                // shown.
                if (!BaiduSdkUtil.isAuthValid(mContext)) {
                    BaiduSdkUtil.validateOAuth(mContext, null);
                }

                setVisibility(LeNetworkUnavailableView.VISIBLE);
                networkImage.setVisibility(View.VISIBLE);

                networkText.setText(R.string.online_no_network_connection_tip2);
                if (loadListener != null) {
                    loadListener.onNetworkError(tag);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides first, so the view stays hidden until the next handleResultCode shows it.
     */
    private void onRetry() {
        setVisibility(LeNetworkUnavailableView.GONE);
        if (loadListener != null) {
            loadListener.onRetryClicked();
        }
    }

    /**
     * Each callback that takes feedback receives the tag passed to handleResultCode unchanged.
     */
    public interface LoadListener {
        public void onNetworkError(Object feedback);

        public void onNoData(Object feedback);

        public void onRetryClicked();

        public void onSuccess(Object feedback);
    }

}
