/*
 * Shows one activity's header and a paged list of the user tracks posted to it. applyArguments
 * reads the user track from the arguments, builds the header and description views once, creates
 * the adapter once, resets paging and starts the first load. ActivityTrackDataLoader then fetches
 * pages and updates the header. Whenever a different activity is requested, resetPager resets
 * pageValue and the list's paging state together.
 */
package com.netease.cloudmusic.fragment;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.netease.cloudmusic.activity.ActivityTrackActivity;
import com.netease.cloudmusic.meta.PageValue;
import com.netease.cloudmusic.meta.TrackActivity;
import com.netease.cloudmusic.meta.UserTrack;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityTrackFragment extends PagerListFragment {
	/**
	 * Paging cursor shared with the loader: it is passed to every fetch, and its hasMore flag
	 * decides whether the list asks for more.
	 */
	PageValue pageValue;
	TextView attendButton;
	TextView attendCount;
	TextView attendButtonView;
	UserTrack userTrack = null;
	View headerView;
	com.netease.cloudmusic.adapter.UserTrackViewHolder trackHolder;
	LinearLayout descLayout;
	TrackActivity trackActivity = null;
	/**
	 * Zero means no activity has been loaded yet, which shouldReload treats as always needing a
	 * reload.
	 */
	long actId = 0;
	/**
	 * Cover URL of the activity from the arguments; the loader compares the fetched activity's
	 * cover against it.
	 */
	String coverUrl = "";
	List<TrackActivity> trackActivities = new ArrayList();

	public ActivityTrackFragment() {
		this.pageValue = new PageValue();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_pagelistview, container,
				false);

		this.listView = ((PagerListView) v.findViewById(R.id.pagerListview));
		this.listView.addEmptyToast();
		applyEmptyToast(this.listView.getEmptyToast());
		this.listView.addLoadingFooter();
		this.listView.setDataLoader(new ActivityTrackDataLoader(this));

		return v;
	}

	@Override
	public boolean shouldReload(Bundle arguments) {
		// Expects the arguments to carry a UserTrack under EXTRA_USER_TRACK.
		long actId = ((UserTrack) arguments
				.getSerializable(ActivityTrackActivity.EXTRA_USER_TRACK)).getActId();

		// Same non-zero activity: keep the current list. Otherwise paging is reset before
		// reporting that a reload is needed.
		if ((this.actId != 0L) && (this.actId == actId)) {
			return false;
		}

		resetPager();
		return true;
	}

	@Override
	public void applyArguments(Bundle arguments) {
		if ((arguments != null)
				&& ((arguments.getSerializable(ActivityTrackActivity.EXTRA_USER_TRACK) instanceof UserTrack))) {
			this.userTrack = ((UserTrack) arguments
					.getSerializable(ActivityTrackActivity.EXTRA_USER_TRACK));
			this.trackActivity = this.userTrack.getTrackActivity();
			this.actId = this.userTrack.getActId();

			// Header views are added only on the first call, so a later activity reuses the same
			// header, description layout and holder.
			if (this.listView.getHeaderViewsCount() == 0) {
				this.headerView = com.netease.cloudmusic.adapter.UserTrackAdapter.createView(3,
						getActivity());
				this.listView.addHeaderView(this.headerView);

				this.descLayout = ((LinearLayout) getActivity()
						.getLayoutInflater().inflate(
								R.layout.layout_track_activity_detail_desc,
								null));
				this.listView.addHeaderView(this.descLayout);
				this.trackHolder = ((com.netease.cloudmusic.adapter.UserTrackViewHolder) this.headerView
						.getTag());

				this.headerView.setBackgroundResource(0);
				this.headerView.setPadding(0, 0, 0, 0);

				this.attendButton = ((TextView) this.headerView
						.findViewById(R.id.trackActivityAttendBtn));
				this.attendCount = ((TextView) this.headerView
						.findViewById(R.id.trackActivityAttendCount));
				this.attendButtonView = ((TextView) this.headerView
						.findViewById(R.id.trackActivityAttendBtn));

				if (this.trackActivity != null) {
					this.coverUrl = this.trackActivity.getCoverUrl();
					this.trackHolder.bind(this.userTrack, com.netease.cloudmusic.adapter.UserTrackAdapter
							.getViewType(this.userTrack), -1, true);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.attendButtonView
							.getLayoutParams();
					params.topMargin = NeteaseMusicUtils.getDimensionPixels(new int[] { R.dimen.trackActivityInfoMarginTopInner });
					com.netease.cloudmusic.adapter.UserTrackViewHolder.bindAttendInfo(-1,
							this.trackActivity, this.attendCount, this.attendButton);
				} else {
					// Without an activity the header stays hidden until the loader makes it
					// visible on the first load.
					this.headerView.setVisibility(8);
				}
			}

			// The adapter starts with an empty section map, which the first fetch receives through
			// the loader.
			if (this.listView.getRealAdapter() == null) {
				this.adapter = new com.netease.cloudmusic.adapter.ActivityTrackAdapter(getActivity(),
						new SparseIntArray());
				this.listView.setAdapter(this.adapter);
			}

			// Paging is reset before load(true), so the request starts from a fresh paging state.
			resetPager();
			this.listView.load(true);
		}
	}

	private void resetPager() {
		this.listView.reset();
		this.pageValue.reset();
	}

	// Position after the last section key, capped at the adapter's item count
	@Override
	public int getLoadedItemCount() {
		SparseIntArray ds = ((com.netease.cloudmusic.adapter.ActivityTrackAdapter) this.adapter).getSectionMap();

		// Example: section keys 0 and 4 with 10 items give 5; with only 3 items they give 3. A map
		// of any size other than one or two gives 0.
		if (ds.size() == 2) {
			return ds.keyAt(1) + 1 > this.adapter.getCount() ? this.adapter.getCount()
					: ds.keyAt(1) + 1;
		}

		if (ds.size() == 1) {
			return ds.keyAt(0) + 1 > this.adapter.getCount() ? this.adapter.getCount()
					: ds.keyAt(0) + 1;
		}

		return 0;
	}

	@Override
	public int getHeaderHeight() {
		// Zero until applyArguments has created the header.
		return this.headerView != null ? this.headerView.getHeight() : 0;
	}
}
