/*
 * Shows online radio channels as a grid in a pad tab and starts playing a channel's songs when a
 * cell is tapped. Loading begins in markLoaded, which calls loadChannels; that checks the SDK
 * authorization, validating it first if needed, then requests the radio list with channelCallback.
 * The list reaches networkView through onGetRadioList, and the load listener set in initViews
 * passes a successful RadioList2 to showRadioList, which builds the grid adapter. The channels
 * field is shared by showRadioList, the inner adapter and markNeedsLoad.
 */
package com.lenovo.music.activity.pad;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.online.cache.SongCacheManager;
import com.lenovo.music.onlinesource.callback.RadioCallbacks;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.model.Channel2;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.onlinesource.model.RadioCategory;
import com.lenovo.music.onlinesource.model.RadioList2;
import com.lenovo.music.ui.GridAdapter;
import com.lenovo.music.ui.XListView;
import com.lenovo.music.ui.pad.LeNetworkUnavailableView;
import com.lenovo.music.utils.CircleBitmapDisplayer;
import com.lenovo.music.utils.ImageLoadHelper;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;
import com.lenovo.music.utils.ToastManager;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class OnlineRadioFragment extends TabItemFragment {

    private View rootView;
    private View loadingView;
    private View emptyView;
    private LeNetworkUnavailableView networkView;
    private XListView channelListView;
    private List<Channel2> channels;
    private GridAdapter<BaseAdapter> gridAdapter;
    private ImageLoadHelper imageHelper;
    /**
     * One displayer instance is shared by every thumbnail load in RadioGridAdapter.getView.
     */
    private BitmapDisplayer coverDisplayer = new CircleBitmapDisplayer();
    /**
     * The same callback serves two requests: the radio list from loadChannels and one channel's
     * songs from the item click listener.
     */
    private RadioCallbacks.RadioLoadCallbacks channelCallback = new RadioCallbacks.RadioLoadCallbacks() {
        @Override
        public void onGetArtistChannel(Channel2 channel) {
        }

        @Override
        public void onGetPublicChannel(Channel2 channel) {
            String tip = "";
            // A null channel or an empty song list shows the unsupported-play tip without reading
            // the error code, which also keeps get(0) below from running on an empty list.
            if (channel == null
                    || channel.getMusicList() == null
                    || channel.getMusicList().isEmpty()) {
                tip = getResources().getString(R.string.online_channel_unsupport_play);
            } else {
                int resultCode = MusicUtils.mapResultCode(channel.getErrorCode());
                // Only mapped code 0 plays; codes 1 and 2 give the same tip, and any other code
                // leaves tip empty yet still shows the toast.
                switch (resultCode) {
                    case 2:
                        tip = getResources().getString(R.string.online_channel_unsupport_play);
                        break;
                    case 1:
                        tip = getResources().getString(R.string.online_channel_unsupport_play);
                        break;
                    case 0:
                        tip = getString(R.string.online_radio_add_song, channel.name);
                        // Every song's albumTitle is overwritten with the channel name before the
                        // list goes to the player.
                        for (int i = 0; i < channel.getMusicList().size(); i++) {
                            Music2 m = channel.getMusicList().get(i);
                            m.albumTitle = channel.name;
                        }
                        // Playback starts from the channel's first song.
                        PlayProxy.playOnlineWithCheck(activity, channel.getMusicList(), channel.getMusicList().get(0));
                        break;
                }
            }
            ToastManager.getInstance().showToast(activity, tip);
        }

        @Override
        public void onGetRadioList(RadioList2 tracks) {
            networkView.handleResultCode(tracks.getErrorCode(), tracks);
        }
    };

    private GridAdapter.ItemClickListener itemClickListener = new GridAdapter.ItemClickListener() {

        @Override
        public void onItemClick(int columnIndex, int realPosition) {
            // realPosition indexes the full channel list, not a row of the grid.
            Channel2 channel = (Channel2) gridAdapter.getItem(realPosition);
            if (channel != null) {
                // Long.parseLong throws NumberFormatException if channelId is not numeric.
                ManagerFactory.getInstance(activity).getRadioManager(activity)
                        .getChannel(Long.parseLong(channel.channelId), 100, 0, channelCallback);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cached, so inflation, the image helper and initViews run only on
        // the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.online_gridview_fragment, container, false);
            imageHelper = new ImageLoadHelper(activity);
            initViews(rootView);
        }
        // A cached root may still be attached to the previous container; it is detached first
        // because adding a view that already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    private void initViews(View rootView) {
        channelListView = (XListView) rootView.findViewById(R.id.online_listview);

        OverScrollHelper.applyAbsListViewEdgeEffect(activity, channelListView);
        // Both pull gestures are off, so the list changes only through loadChannels.
        channelListView.setPullLoadEnable(false);
        channelListView.setPullRefreshEnable(false);
        channelListView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

        loadingView = rootView.findViewById(R.id.online_loading_view);
        emptyView = (TextView) rootView.findViewById(R.id.online_gridview_empty);

        networkView = (LeNetworkUnavailableView) rootView.findViewById(R.id.online_network_view);
        networkView.setOnlineLoadListener(new LeNetworkUnavailableView.LoadListener() {
            @Override
            public void onSuccess(Object data) {
                RadioList2 radioList = (RadioList2) data;
                showRadioList(radioList);
            }

            @Override
            public void onNetworkError(Object data) {
                // A network error only hides the spinner; the list and empty view keep their
                // current visibility.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onNoData(Object data) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetryClicked() {
                // Retry repeats the whole load, authorization check included.
                loadChannels();
            }
        });
    }

    @Override
    public int getTitleResId() {
        return R.string.online_Radio_title;
    }

    @Override
    public void onDestroy() {
        // Image caches are cleared and song downloads cancelled before the base class is
        // destroyed.
        if (imageHelper != null) {
            imageHelper.clearCache();
            imageHelper.clearMemoryCache();
        }
        SongCacheManager.cancelDownload(activity);
        super.onDestroy();
    }

    private void loadChannels() {
        // The spinner stays visible and the list hidden until showRadioList or a failure path
        // changes them.
        loadingView.setVisibility(View.VISIBLE);
        channelListView.setVisibility(View.GONE);
        if (BaiduSdkUtil.isAuthValid(activity)) {
            ManagerFactory.getInstance(activity).getRadioManager(activity).getRadioList(channelCallback);
        } else {
            // When validation fails, the empty view is shown instead of requesting the list.
            BaiduSdkUtil.validateOAuth(activity, new BaiduSdkUtil.ValidateListener() {
                @Override
                public void onValidateResult(boolean onValidate) {
                    if (onValidate) {
                        ManagerFactory.getInstance(activity).getRadioManager(activity).getRadioList(channelCallback);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        channelListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void showRadioList(RadioList2 radioList) {
        // count stays 0 for a null list, null radios, or any mapped code other than 0, so each of
        // these ends with the empty view.
        int count = 0;
        if (radioList != null
                && radioList.getRadios() != null) {
            int resultCode = MusicUtils.mapResultCode(radioList.getErrorCode());
            switch (resultCode) {
                case 0:
                    // A fresh list is built on each successful load; RadioGridAdapter reads this
                    // field directly.
                    channels = new ArrayList<Channel2>();
                    // only the channels of category "1" are shown
                    for (RadioCategory e : radioList.getRadios()) {
                        // For example, categories with cid "1" and "2" add only the first one's
                        // channels.
                        if (!TextUtils.isEmpty(e.cid) && "1".equalsIgnoreCase(e.cid)) {
                            channels.addAll(e.getChannels());
                        }

                    }
                    // The inner adapter gets one column, while the grid's column count comes from
                    // an integer resource.
                    gridAdapter = new GridAdapter<BaseAdapter>(activity, new RadioGridAdapter(activity, channels, 1));
                    gridAdapter.setOnItemClickListener(itemClickListener);
                    gridAdapter.setColumnCount(activity.getResources().getInteger(R.integer.pad_online_radio_column_count));
                    channelListView.setAdapter(gridAdapter);
                    count = channels.size();
                    break;
                case 1:
                    break;
                case 2:
                    break;
            }
        }

        loadingView.setVisibility(View.GONE);
        // With e.g. 12 channels the list is shown; with 0 the empty view replaces it.
        if (count > 0) {
            emptyView.setVisibility(View.GONE);
            channelListView.setVisibility(View.VISIBLE);
        } else {
            channelListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void markNeedsLoad() {
        super.markNeedsLoad();
        // The null checks allow a call before onCreateView; dropping the adapter and clearing
        // channels stops stale cells from showing until the next load.
        if(channelListView != null)
            channelListView.setAdapter(null);
        if(channels != null)
            channels.clear();
    }

    @Override
    public void markLoaded() {
        super.markLoaded();
        // loadChannels touches loadingView and channelListView, so this needs initViews to have
        // run first.
        loadChannels();
    }

    private class RadioGridAdapter extends GridViewAdapter {

        RadioGridAdapter(Context context, List<?> data, int columns) {
            super(context, data, columns);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads the outer channels field, which is the same list passed as data at
            // construction, so position indexes it directly.
            Channel2 channel = channels.get(position);
            View v = super.getView(position, convertView, parent);
            // The default background is set before the image request, so cells whose thumbnail has
            // not loaded still show a placeholder.
            holder.icon.setBackgroundResource(R.drawable.ic_radiodefault);
            imageHelper.displayImage(holder.icon, channel.thumb, R.drawable.ic_radiodefault,
                    holder.icon.getScaleType(), coverDisplayer);
            holder.title.setText(channel.name);
            // Radio cells have no subtitle, so the base layout's subtitle is hidden.
            holder.subtitle.setVisibility(View.GONE);
            return v;
        }
    }
}
