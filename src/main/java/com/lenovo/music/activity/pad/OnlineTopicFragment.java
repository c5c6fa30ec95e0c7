/*
 * Pages through online topics in a three-column grid with pull-up loading of more pages, and plays
 * or opens a topic on tap. markNeedsLoad resets the state to page 1, and markLoaded calls
 * loadTopics, which requests that page after the authorization check. Every list response goes to
 * networkView.handleResultCode. The listener registered on networkView then receives onSuccess,
 * onNoData or onNetworkError, and onSuccess hands the list to showTopics. loadMoreTask increments
 * page before it requests, and endFailedLoadMore steps it back when that later page fails. Tapping
 * a cell's image requests the topic and plays its songs, while a grid item click opens
 * OnlineDetailedInfoWindow.
 */
package com.lenovo.music.activity.pad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.business.manager.ListPhotoLoader;
import com.lenovo.music.business.manager.PlayProxy;
import com.lenovo.music.business.online.BaiduSdkUtil;
import com.lenovo.music.business.online.cache.SongCacheManager;
import com.lenovo.music.onlinesource.manager.ManagerFactory;
import com.lenovo.music.onlinesource.callback.TopicCallbacks;
import com.lenovo.music.onlinesource.model.Topic2;
import com.lenovo.music.onlinesource.model.TopicList2;
import com.lenovo.music.ui.GridAdapter;
import com.lenovo.music.ui.XListView;
import com.lenovo.music.ui.pad.LeNetworkUnavailableView;
import com.lenovo.music.ui.pad.SongQuery;
import com.lenovo.music.utils.MusicUtils;
import com.lenovo.music.utils.OverScrollHelper;

import java.util.List;

public class OnlineTopicFragment extends TabItemFragment {

	private View rootView;
	private GridAdapter<BaseAdapter> adapter;
	private List<Topic2> topics;
	private ListPhotoLoader topicImageLoader;
	/**
	 * One-based index of the last page requested. pageCount caps it, pageSize sets the number of
	 * topics per request, and loadingMore is true while a later-page request is pending.
	 */
	private int page = 1;
	private int pageCount;
	private int pageSize;
	private boolean loadingMore;
	private View loadingView;
	private View emptyView;
	private XListView listView;
	
	/** 网络不通畅时显示的View */
	private LeNetworkUnavailableView networkView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_top_fragment_layout,
					container, false);
			topicImageLoader = new ListPhotoLoader(activity);
			pageSize = getResources().getInteger(
					R.integer.online_fragment_page_count);
			pageCount = getResources().getInteger(
					R.integer.online_fragment_max_page);
			initViews(rootView);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	private void initViews(View view) {
		listView = (XListView) view.findViewById(R.id.online_listview);
		OverScrollHelper.applyAbsListViewEdgeEffect(activity, listView);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(pullListener);
		listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

		loadingView = view.findViewById(R.id.online_loading_view);
		emptyView = (TextView) view.findViewById(R.id.online_gridview_empty);

		networkView = (LeNetworkUnavailableView) rootView
				.findViewById(R.id.online_network_view);
		networkView.setOnlineLoadListener(new LeNetworkUnavailableView.LoadListener() {

			@Override
			public void onSuccess(Object result) {
				TopicList2 list = (TopicList2) result;
				showTopics(list);
			}

			@Override
			public void onNoData(Object loadMoreResult) {
				loadingView.setVisibility(View.GONE);
				// A page above 1 means a load-more request failed, so it is rolled back. A first
				// page with no data only hides the loading view and shows no empty view.
				if (page > 1) {
					endFailedLoadMore();
				}
			}

			@Override
			public void onNetworkError(Object result) {
				loadingView.setVisibility(View.GONE);
				if (page > 1) {
					endFailedLoadMore();
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onRetryClicked() {
				// With topics already shown, the retry asks for the next page again, which is the
				// page that failed because endFailedLoadMore stepped page back. Otherwise the
				// current page is reloaded from scratch.
				if (topics != null && !topics.isEmpty()) {
					loadMoreTask.run();
				} else {
					loadTopics();
				}
			}

		});
	}

	@Override
	public int getTitleResId() {
		return R.string.online_artists_topic;
	}

	private GridAdapter.ItemClickListener itemClickListener = new GridAdapter.ItemClickListener() {

		@Override
		public void onItemClick(int firstVisibleItem, int position) {
			Topic2 item = (Topic2) adapter.getItem(position);
			if (item == null) {
				return;
			}
			SongQuery builder = new SongQuery();
			builder.setTitle(item.albumName);
			builder.setMode(0);
			builder.setTopic(item.code);
			OnlineDetailedInfoWindow pop = new OnlineDetailedInfoWindow(activity, builder);
			pop.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);

		}

	};
	
	private XListView.XListViewListener pullListener = new XListView.XListViewListener() {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			if (!loadingMore) {
				// The loadingMore check stops a second request while one is pending. The task is
				// posted to run on a later loop pass instead of inside the listener callback.
				new Handler().post(loadMoreTask);
			}
		}
	};

	private Runnable loadMoreTask = new Runnable() {

		@Override
		public void run() {
			// A null list means the first page has not loaded yet. If pageCount is 5, no request
			// goes out once page 5 has been loaded. This path issues the request without the
			// authorization check used by loadTopics.
			if (topics != null && page < pageCount) {
				page++;
				ManagerFactory.getInstance(activity)
						.getTopicManager(activity)
						.getTopicList(activity, page, pageSize,
								topicListCallback);
				loadingMore = true;
			}
		}
	};

	private class TopicAdapter extends GridViewAdapter {

		TopicAdapter(Context context, List<?> list, int style) {
			super(context, list, style);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads the fragment's list, which is the same object passed to the adapter on page 1,
			// so topics appended later are visible here.
			final Topic2 topic = topics.get(position);
			View view = super.getView(position, convertView, parent);

			// Every bound image is resized to the loader's topic photo size, whatever size the
			// layout gave it.
			ViewGroup.LayoutParams params = holder.image.getLayoutParams();

			params.width = topicImageLoader.getOnlineTopicPhotoWidth();
			params.height = topicImageLoader.getOnlineTopicPhotoHeight();

			holder.image.setLayoutParams(params);

			topicImageLoader.displayImage(holder.image, topic.albumPic,R.drawable.transparent);
			holder.title.setText(topic.albumName);
			holder.clickView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					loadTopicDetail(topic.code);
				}
			});

			return view;
		}
	}

	@Override
	public void onDestroy() {
		if (topicImageLoader != null) {
			topicImageLoader.clearCache();
			topicImageLoader.clearMemoryCache();
		}

		SongCacheManager.cancelDownload(activity);

		super.onDestroy();
	}

	private void loadTopics() {
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);

		if (BaiduSdkUtil.isAuthValid(activity)) {
			ManagerFactory.getInstance(activity)
					.getTopicManager(activity).getTopicList(activity, page, pageSize,
							topicListCallback);
		} else {
			BaiduSdkUtil.validateOAuth(activity, new BaiduSdkUtil.ValidateListener() {

				@Override
				public void onValidateResult(boolean result) {
					if (result) {
						ManagerFactory.getInstance(activity)
								.getTopicManager(activity)
								.getTopicList(activity, page, pageSize,
										topicListCallback);
					} else {
						loadingView.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}

			});
		}
	}

	private void showTopics(TopicList2 musicList) {
		// Starts as the current list size and becomes the new page's size on success. It only
		// decides page-1 visibility: after markNeedsLoad cleared the list, a failed first page
		// leaves it at 0 and the empty view appears.
		int count = 0;
		if (topics != null) {
			count = topics.size();
		}

		// Cleared before the result code is checked, so any response, good or bad, allows the next
		// pull to load more.
		loadingMore = false;

		int code = MusicUtils.mapResultCode(musicList.getErrorCode());
		switch (code) {
		case 0:
			if (musicList.getTopics() != null && !musicList.getTopics().isEmpty()) {
				count = musicList.getTopics().size();
				if (page == 1) {
					// The first page replaces the list and builds a new adapter, so a reload after
					// markNeedsLoad does not stack onto the old rows.
					topics = musicList.getTopics();
					adapter = new GridAdapter<BaseAdapter>(activity,
							new TopicAdapter(activity, topics, 0));
					adapter.setOnItemClickListener(itemClickListener);
					adapter.setColumnCount(3);
					listView.setAdapter(adapter);
				} else {
					// Later pages are appended to the shared list, and the adapter is only
					// notified of the change.
					topics.addAll(musicList.getTopics());
					adapter.notifyDataSetChanged();
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			} else if (page > 1) {
				// An empty later page ends the loading and keeps the rows already shown.
				listView.setPullLoadEnable(false);
			}

			break;
		default:
			// An error on a later page steps page back so the same page is asked for on the next
			// pull. A first-page error is reflected only by the visibility block below.
			if (page > 1) {
				endFailedLoadMore();
			}
			break;
		}

		// Only the first page changes view visibility, and later pages leave the list as it is.
		if (page == 1) {
			loadingView.setVisibility(View.GONE);
			if (count > 0) {
				listView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void endFailedLoadMore() {
		// Undoes the increment made by loadMoreTask. If page 3 fails, page returns to 2 and the
		// next pull asks for 3 again.
		page--;
		loadingMore = false;
		listView.stopLoadMore();
	}

	private TopicCallbacks.TopicLoadCallbacks topicListCallback = new TopicCallbacks.TopicLoadCallbacks() {

		@Override
		public void onGetTopicList(TopicList2 result) {
			// The raw error code and the list are both handed over, and networkView's registered
			// listener decides between showing topics, no data or a network error.
			networkView.handleResultCode(result.getErrorCode(), result);
		}

		@Override
		public void onGetTopic(Topic2 result) {

		}
	};

	private void loadTopicDetail(final String id) {
		if (BaiduSdkUtil.isAuthValid(activity)) {
			ManagerFactory.getInstance(activity)
					.getTopicManager(activity).getTopic(activity, id,
							topicDetailCallback);
		} else {
			BaiduSdkUtil.validateOAuth(activity, new BaiduSdkUtil.ValidateListener() {

				@Override
				public void onValidateResult(boolean result) {
					if (result) {
						ManagerFactory.getInstance(activity)
								.getTopicManager(activity)
								.getTopic(activity, id,
										topicDetailCallback);
					}
				}

			});
		}
	}

	private TopicCallbacks.TopicLoadCallbacks topicDetailCallback = new TopicCallbacks.TopicLoadCallbacks() {

		@Override
		public void onGetTopicList(TopicList2 result) {

		}

		@Override
		public void onGetTopic(Topic2 result) {
			// Only mapped code 0 with at least one song starts playback, from the topic's first
			// song, and other results are ignored.
			int code = MusicUtils.mapResultCode(result.getErrorCode());
			switch (code) {
			case 0:
				if (result.songs != null && result.songs.size() > 0) {
					PlayProxy.playOnlineWithCheck(activity, result.songs,
							result.songs.get(0));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void markNeedsLoad() {
		// Returns the fragment to its initial state: no adapter, an empty list, page 1 and no
		// pending load-more.
		super.markNeedsLoad();
		if (listView != null) {
			listView.setAdapter(null);
		}
		if (topics != null) {
			topics.clear();
		}
		page = 1;
		loadingMore = false;
	}

	@Override
	public void markLoaded() {
		super.markLoaded();
		loadTopics();
	}
}
