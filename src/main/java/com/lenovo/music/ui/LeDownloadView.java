/*
 * A row view that inflates a download button layout and, on a tap, hands the Music2 held in the
 * button's tag to the DownloadProxy singleton. While the view is attached to a window it listens
 * for the download service's add-item and status-change broadcasts. It registers the receiver on
 * attach and unregisters it on detach, and a status change is only logged.
 */
package com.lenovo.music.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.music.R;
import com.lenovo.music.business.service.DownloadProxy;
import com.lenovo.music.onlinesource.model.Music2;

public class LeDownloadView extends LinearLayout
{
    private ImageView downloadButton;
    /**
     * Tracks whether statusReceiver is registered, so repeated attach or detach calls neither
     * register it twice nor unregister it when it is not registered, which
     * Context.unregisterReceiver rejects with an exception.
     */
    private boolean registered = false;

    public LeDownloadView(Context context)
    {
        super(context);
    }

    public LeDownloadView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Inflating with attachToRoot true adds the layout as this view's children before
        // onFinishInflate runs, so the lookup of track_download there can find the button.
        inflateView(context);
    }

    private void inflateView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.online_download_view, this, true);
    }

    @Override
    protected void onFinishInflate()
    {
        downloadButton = (ImageView) findViewById(R.id.track_download);
        downloadButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A click with no tag, or with a tag of another type, does nothing.
                if (v.getTag() != null && v.getTag() instanceof Music2) {
                    Music2 musicItem = (Music2) v.getTag();
                    startDownload(getContext(), (ImageView) v, musicItem);
                }
            }
        });
    }

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		registerStatusReceiver();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		unregisterStatusReceiver();
	}

	public static void startDownload(Context context, ImageView imageView, Music2 musicItem)
	{
        DownloadProxy.getInstance().downloadMusic(context, musicItem);
	}

    private void registerStatusReceiver()
    {
        if (!registered) {
            IntentFilter mediaFilter = new IntentFilter();
            mediaFilter.addAction("com.lenovo.music.DownloadService.ADDITEM");
            mediaFilter.addAction("com.lenovo.music.DownloadService.STATUS_CHANGE");
            mContext.registerReceiver(statusReceiver, mediaFilter);
            registered = true;
        }
    }

    private void unregisterStatusReceiver()
    {
        if (registered) {
            mContext.unregisterReceiver(statusReceiver);
            registered = false;
        }
    }

    private BroadcastReceiver statusReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && intent.getAction() != null) {
                if ("com.lenovo.music.DownloadService.STATUS_CHANGE".equals(intent.getAction())) {
                    // The status defaults to -1 when the broadcast carries no such extra; ADDITEM
                    // broadcasts pass the filter but reach no branch.
                    int status = intent.getIntExtra("status", -1);
                    Log.i("LeDownloadView", "[] <action=" + intent.getAction() + ", statusStr=" + status + ">");
                }
            }
        }
    };
}
