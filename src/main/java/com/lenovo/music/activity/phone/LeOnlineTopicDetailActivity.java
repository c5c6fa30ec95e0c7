/*
 * An online topic screen: it reads a topic id and name from the launching intent, builds a song
 * list with a picture header, and shows a loading, network-error or empty state while the topic
 * loads. scheduleLoad waits for the app's animation time, then loadTopicData fetches the topic
 * through ManagerFactory, checking the BaiduSdkUtil authorization first. onGetTopic passes the
 * result to the network-error view, and this activity is that view's load listener; its
 * onComplete, onNoData and onNoNetwork callbacks update the screen. A broadcast receiver rebinds
 * the song list on playback broadcasts, and onDestroy releases loaders, views and pending posts.
 */
package com.lenovo.music.activity.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.MusicApp;
import com.lenovo.music.R;
import com.lenovo.music.activity.BaseActivity;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.onlinesource.callback.TopicCallbacks;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.Topic2;
import com.lenovo.music.onlinesource.model.TopicList2;
import com.lenovo.music.ui.phone.LeNetworkUnavailableView;
import com.lenovo.music.ui.phone.ListHeaderPicView;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class LeOnlineTopicDetailActivity extends BaseActivity implements
        View.OnCreateContextMenuListener, TopicCallbacks.TopicLoadCallbacks, LeNetworkUnavailableView.OnlineLoadListener {

    private String topicId;
    private String topicName;
    private List<Music2> songs = new ArrayList<Music2>();
    private OnlineSongsListView songsListView;
    private TextView titleView;
    private View loadingView;
    private LeNetworkUnavailableView networkErrorView;
    private ListHeaderPicView headerPicView;
    private View titleBgView;
    private ImageLoadHelper imageLoader;

    /**
     * Any message triggers a load; scheduleLoad sends what = -1 with a delay.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadTopicData();
        }
    };

    /**
     * Registered for the meta-changed, real-music and play-state broadcasts; each one rebinds the
     * same song list so the rows redraw.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            songsListView.setAdapterData(songs);
        }
    };

    /**
     * Carries the 300 ms state update and the header-image delay; both are cleared in onDestroy.
     */
    private Handler delayHandler = new Handler();

    /**
     * onCreate
     */
    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        MusicUtils.pushActivity(this);
        MusicUtils.adjustOrientation(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.online_topic_detail_activity);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Extras are read before the load is scheduled, because the load uses topicId.
        readExtras();
        initViews();
        scheduleLoad();
        registerMetaReceiver();
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(updateReceiver);
        if (null != imageLoader) {
            imageLoader.clearCache();
            imageLoader.clearMemoryCache();
            // Stops any header image load still in progress for the picture that is about to be
            // released.
            imageLoader.cancelDisplay(headerPicView.getPicView());
        }
        if (null != songs) {
            for(Music2 mMusic : songs) {
                if(mMusic != null) {
                    mMusic.reset();
                }
            }
            songs.clear();
        }
        if (null != songsListView) {
            songsListView.release();
        }
        if (null != headerPicView) {
            headerPicView.releasePicView();
        }
        // Removes queued loads and delayed runnables so none of them touches views after they are
        // released.
        refreshHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        MusicUtils.popActivity(this);
        System.gc();
        super.onDestroy();
    }

    /**
     * onBackPressed
     */
    @Override
    public void onBackPressed() {
        // Back goes to the main activity's topic list page.
        MusicApp.getMainActivity().backToPage(MusicPageType.ONLINE_TOPIC_LIST);
    }

    /**
     * readExtras
     */
    private void readExtras() {
        // The intent must carry extras; getExtras returns null otherwise.
        Bundle data = getIntent().getExtras();
        topicId = data.getString("topicId");
        topicName = data.getString("topicName");
    }

    /**
     * initViews
     */
    private void initViews() {
        imageLoader = new ImageLoadHelper(this);
        initActionBar();
        headerPicView = new ListHeaderPicView(this);
        loadingView = findViewById(R.id.online_loading_view);
        networkErrorView = (LeNetworkUnavailableView) findViewById(R.id.online_network_view);
        networkErrorView.setOnlineLoadListener(this);
        songsListView = (OnlineSongsListView) findViewById(R.id.online_list);
        songsListView.setMode(2);
        songsListView.getListView().setVerticalScrollBarEnabled(false);
        songsListView.addHeader(headerPicView);
        songsListView.setEnableCountFooter(true);
        songsListView.setEnablePlayAllHeader(true);
        titleBgView = findViewById(R.id.top_title_bg);
    }

    /**
     * initActionBar
     */
    private void initActionBar() {
        titleView = (TextView) findViewById(R.id.action_bar_title_text);
        titleView.setText(R.string.loading);
        findViewById(R.id.online_logo).setVisibility(View.VISIBLE);
        findViewById(R.id.tool_bar_view).setBackgroundResource(R.drawable.transparent);
        findViewById(R.id.action_bar_slide_btn).setVisibility(View.GONE);
        View backView = findViewById(R.id.action_bar_back_btn);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The topic's albumName replaces the name from the intent; the title background stays hidden
     * until TopicImageListener shows it.
     */
    private void showTopic(final Topic2 topic) {
        topicName = topic.albumName;
        titleView.setText(topic.albumName);
        headerPicView.bindTopic(imageLoader, topic, new TopicImageListener());
        titleBgView.setVisibility(View.INVISIBLE);
    }

    /**
     * updateLoadingState
     * @param isLoading isLoading
     * @param isNetworkError isNetworkError
     * @param dataSize dataSize
     */
    private void updateLoadingState(final boolean isLoading, final boolean isNetworkError, final int dataSize) {
        // Loading has priority and only shows the spinner; the error state hides the spinner;
        // otherwise dataSize picks list or empty view, for example 0 shows the empty view. Callers
        // pass -1 when the size does not matter.
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
        } else if (isNetworkError) {
            loadingView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            if (dataSize > 0) {
                findViewById(R.id.empty_view).setVisibility(View.GONE);
                songsListView.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                songsListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * scheduleLoad
     */
    private void scheduleLoad() {
        final MusicApp musicApp = (MusicApp) getApplication();
        // Delays the first load by the app's total animation duration, so the request starts once
        // that time has passed.
        refreshHandler.sendEmptyMessageDelayed(-1, musicApp.getAnimTotalDuration());
    }

    private void loadTopicData(){
        // Shows the spinner, then fetches the topic directly if authorization is valid; if not, it
        // validates first, and a failed validation shows the network-error state.
        updateLoadingState(true, false, -1);
        final LeOnlineTopicDetailActivity activity = this;
        if (BaiduSdkUtil.isAuthValid(activity)) {
            ManagerFactory.getInstance(activity).getTopicManager(this).getTopic(
                    activity, topicId, activity);
        } else {
            BaiduSdkUtil.validateOAuth(activity, new BaiduSdkUtil.ValidateListener() {
                @Override
                public void onValidateResult(boolean valid) {
                    if (valid) {
                        ManagerFactory.getInstance(activity).getTopicManager(activity).getTopic(
                                activity, topicId, activity);
                    } else {
                        updateLoadingState(false, true, -1);
                        networkErrorView.checkResultCode(-905, -1);
                    }
                }
            });
        }
    }

    @Override
    public void onGetTopicList(final TopicList2 rankList) {}

    @Override
    public void onGetTopic(Topic2 topic) {
        // Passes the error code and the topic to the network-error view, which is registered with
        // this activity as its load listener.
        networkErrorView.checkResultCode(topic.getErrorCode(), topic);
    }

    @Override
    public void onRetry() {
        loadTopicData();
    }

    @Override
    public void onComplete(final Object data) {
        // The data is cast to Topic2, so the listener must send the topic here.
        final Topic2 topic = (Topic2) data;
        handleTopicLoaded(topic);
        if (titleView != null) {
            titleView.setText(topicName);
        }
    }

    @Override
    public void onNoData(final Object data) {
        updateLoadingState(false, false, 0);
        if (titleView != null) {
            titleView.setText(topicName);
        }
    }

    @Override
    public void onNoNetwork(final Object data) {
        updateLoadingState(false, true, -1);
        if (titleView != null) {
            titleView.setText(topicName);
        }
    }

    private void handleTopicLoaded(final Topic2 topic) {
        if (null != topic) {
            showTopic(topic);
            // Songs are replaced only when the topic has some; an empty topic keeps any earlier
            // list, and the delayed update then counts that list.
            if (null != topic.songs && topic.songs.size() > 0) {
                songs.clear();
                songs.addAll(topic.songs);
                songsListView.setAdapterData(songs);
            }
            // The topic is reset after its song references have been copied into songs.
            topic.reset();
        }
        // The state is updated 300 ms later: with 12 songs the list shows, with 0 the empty view
        // shows.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int len = songs == null ? 0 : songs.size();
                updateLoadingState(false, false, len);
            }
        }, 300);
    }

    /**
     * registerMetaReceiver
     */
    private void registerMetaReceiver() {
        try {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.lenovo.music.metachanged_action");
            filter.addAction("com.lenovo.music.getrealmusic_action");
            filter.addAction("com.lenovo.music.playstatechanged_action");
            // Adds updateReceiver for the three playback actions; onDestroy unregisters it.
            registerReceiver(updateReceiver, filter);
        } catch (final Exception e) {
        }
    }

    /**
     * Once the header image finishes, waits for the pic_mask_delay_time resource and then shows
     * the title background; the picture is marked as loaded only if a bitmap came back.
     */
    private class TopicImageListener implements ImageLoadHelper.ImageLoadCompleteListener {
        @Override
        public void onImageLoaded(ImageView imageView,
                                  final String imageUri, final String uuid, final Bitmap bitmap) {
            Log.v("nhc", " ---------completed-----iamgeUri:"
                    + imageUri + " bitmap:" + bitmap);
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleBgView.setVisibility(View.VISIBLE);
                    if (bitmap != null) {
                        headerPicView.setPicLoadCompleted(true);
                    }
                }
            }, LeOnlineTopicDetailActivity.this.getResources()
                    .getInteger(R.integer.pic_mask_delay_time));
        }
    }
}
