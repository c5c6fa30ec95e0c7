/*
 * Supplies pages of user tracks for one activity to a paged list and refreshes the owning
 * fragment's header after each page. It keeps no state of its own and reads and writes the
 * fragment's fields, so actId, pageValue, the adapter and the header views must be set before the
 * list loads. The first load also fills in the activity header and its bulleted description. Later
 * pages only append tracks and update whether more data exists.
 */
package com.netease.cloudmusic.fragment;

import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.LinearLayout;

import com.lenovo.music.R;
import com.netease.cloudmusic.meta.TrackActivity;
import com.netease.cloudmusic.meta.UserTrack;
import com.netease.cloudmusic.network.api.CloudClient;
import com.netease.cloudmusic.theme.ui.CustomThemeTextView;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;

import java.util.List;

class ActivityTrackDataLoader implements com.netease.cloudmusic.ui.PagerDataLoader<UserTrack> {
	final ActivityTrackFragment fragment;

	ActivityTrackDataLoader(ActivityTrackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public List<UserTrack> loadListData() {
		// Only the first load passes the adapter's section map and the fragment's trackActivities
		// list to the call; later pages pass null for both. The same pageValue is read after the
		// load to decide whether more pages exist.
		return CloudClient.getApi().getActivityTracks(
				this.fragment.listView.isFirstLoad() ? ((com.netease.cloudmusic.adapter.ActivityTrackAdapter) this.fragment.adapter)
						.getSectionMap() : null, this.fragment.listView
						.isFirstLoad() ? this.fragment.trackActivities : null, this.fragment.actId,
				5, 10, this.fragment.pageValue);
	}

	@Override
	public void onDataLoaded(PagerListView<UserTrack> listView,
			List<UserTrack> list) {
		// The empty toast appears only when nothing has been shown before and this page is also
		// empty.
		if ((this.fragment.listView.getRealAdapter().isEmpty())
				&& (list.size() == 0)) {
			this.fragment.listView.showEmptyToast(R.string.userTrackEmptyMsg);
		}

		this.fragment.listView.setIfHasMoreData(this.fragment.pageValue.isHasMore());

		if (this.fragment.listView
				.isFirstLoad()) {
			this.fragment.headerView.setVisibility(0);
			// Prefer the first entry of trackActivities when it exists and is non-null; otherwise
			// keep the activity taken from the arguments.
			this.fragment.trackActivity = (((this.fragment.trackActivities.size() > 0) && (this.fragment.trackActivities.get(0) != null)) ? (TrackActivity) this.fragment.trackActivities
					.get(0) : this.fragment.trackActivity);
			this.fragment.userTrack.setResource(this.fragment.trackActivity);
			// The last flag is true only when an activity exists and its cover URL differs from
			// coverUrl, which was captured from the arguments' activity.
			this.fragment.trackHolder.bind(this.fragment.userTrack, com.netease.cloudmusic.adapter.UserTrackAdapter
					.getViewType(this.fragment.userTrack), -1, this.fragment.trackActivity != null && !this.fragment.coverUrl.equals(this.fragment.trackActivity
					.getCoverUrl()));

			if (this.fragment.trackActivity != null) {
				com.netease.cloudmusic.adapter.UserTrackViewHolder.bindAttendInfo(
						-1, this.fragment.trackActivity, this.fragment.attendCount,
						this.fragment.attendButton);

				if ((this.fragment.trackActivity.getText() != null)
						&& (this.fragment.trackActivity.getText().size() > 0)) {
					// Rows are rebuilt from scratch, so a reload does not stack new rows on the
					// old ones.
					this.fragment.descLayout.setVisibility(0);
					this.fragment.descLayout.removeAllViews();
					int i = 0;
					for (String info : this.fragment.trackActivity.getText()) {
						CustomThemeTextView title = new CustomThemeTextView(this.fragment.getActivity());
						title.setTextColorOriginal(-10066330);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
						title.setLayoutParams(lp);
						// The first row gets 13dp above it and each later row 7dp.
						title.setPadding(0, NeteaseMusicUtils
								.dpToPx(i == 0 ? 13.0F : 7.0F), 0, 0);

						// Leading spaces leave room for the dot icon span
						SpannableString span = new SpannableString(
								"   " + info);
						ImageSpan imgSpan = new ImageSpan(
								this.fragment.getActivity(),
								R.drawable.nact_icn_dot, 1);
						// The dot image covers only index 0, the first of the three leading
						// spaces.
						span.setSpan(imgSpan, 0, 1, 33);
						title.setText(span);
						this.fragment.descLayout.addView(title);
						++i;
					}
				}
			} else {
				// With no activity the description area is emptied and hidden.
				this.fragment.descLayout.removeAllViews();
				this.fragment.descLayout.setVisibility(8);
			}
		}
	}

	@Override
	public void onLoadFail(Throwable e) {
		// An error shows only when the list is empty; if a later page fails, the rows already
		// shown stay.
		if (this.fragment.listView.getRealAdapter().isEmpty())
			this.fragment.listView.showErrorToast(R.string.loadFailClick, true);
	}
}
