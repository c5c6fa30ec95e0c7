/*
 * Shows songs, playlists and users related to one song id, all fetched in a single request that
 * returns three lists. Songs go into the paged list adapter, playlists fill fixed cells in the
 * header, and users are rebuilt as rows in the footer. handleIntent reads the song id and restarts
 * loading, and onDataLoaded then shows or hides each section by whether its list is empty, hiding
 * the whole header or footer with a large negative top padding. User rows track in-flight follow
 * requests by row index in pendingFollowPositions, and every follow result or matching profile
 * change rebuilds all user rows.
 */
package com.netease.cloudmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.adapter.MusicListAdapter;
import com.netease.cloudmusic.adapter.SimilarRecommendAdapter;
import com.netease.cloudmusic.meta.MusicInfo;
import com.netease.cloudmusic.meta.PlayList;
import com.netease.cloudmusic.meta.Profile;
import com.netease.cloudmusic.network.api.CloudClient;
import com.netease.cloudmusic.task.FollowCallback;
import com.netease.cloudmusic.task.FollowRequest;
import com.netease.cloudmusic.theme.ui.CustomThemeProgressBar;
import com.netease.cloudmusic.theme.ui.CustomThemeTextView;
import com.netease.cloudmusic.theme.ui.ProgressDrawable;
import com.netease.cloudmusic.ui.NeteaseMusicSimpleDraweeView;
import com.netease.cloudmusic.ui.PagerDataLoader;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.ui.VFaceImage;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.ViewUtils;

import java.util.HashSet;
import java.util.List;

public class SimilarRecommendActivity extends FollowAwareActivity {

	PagerListView<MusicInfo> pagerListView;
	long musicId;
	MusicListAdapter musicAdapter;
	ViewGroup headerView;
	ViewGroup footerView;
	List<PlayList> playLists;
	List<Profile> profiles;
	/**
	 * Row indices into profiles whose follow request has not yet returned; rows in this set are
	 * drawn with a spinner and no click handler.
	 */
	HashSet<Integer> pendingFollowPositions = new HashSet<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_pagelistview);
		setTitle(R.string.headerSimilarRecommend);
		pagerListView = (PagerListView<MusicInfo>) findViewById(R.id.pagerListview);
		pagerListView.initLoading();
		headerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.similar_recommend_header, null);
		footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.similar_recommend_footer, null);
		// Child 1 of the header holds the playlist cells; each cell is restyled once here with a
		// fixed name colour and a 3 dp top margin, and its creator and count labels are hidden.
		for (int i = 0; i < ((ViewGroup) headerView.getChildAt(1)).getChildCount(); i++) {
			((CustomThemeTextView) ((ViewGroup) ((ViewGroup) headerView.getChildAt(1)).getChildAt(i))
					.findViewById(R.id.album_name)).setTextColorOriginal(0xFF333333);
			((LinearLayout.LayoutParams) ((CustomThemeTextView) ((ViewGroup) ((ViewGroup) headerView.getChildAt(1)).getChildAt(i))
					.findViewById(R.id.album_name)).getLayoutParams()).topMargin = NeteaseMusicUtils.dpToPx(3.0f);
			(((ViewGroup) ((ViewGroup) headerView.getChildAt(1)).getChildAt(i))
					.findViewById(R.id.album_creator_name)).setVisibility(View.GONE);
			(((ViewGroup) ((ViewGroup) headerView.getChildAt(1)).getChildAt(i))
					.findViewById(R.id.album_numer)).setVisibility(View.GONE);
		}
		((TextView) headerView.findViewById(R.id.similarPlaylistTitle).findViewById(R.id.sectionName)).setText(R.string.similarPlayList);
		((TextView) footerView.findViewById(R.id.sectionName)).setText(R.string.similarUser);
		((TextView) headerView.findViewById(R.id.similarMusicTitle).findViewById(R.id.sectionName)).setText(R.string.similarMusic);
		headerView.findViewById(R.id.similarMusicTitle);
		footerView.findViewById(R.id.similarUserTitle);
		pagerListView.addHeaderView(headerView);
		pagerListView.addFooterView(footerView);

		// The adapter is kept in musicAdapter so the loader can pass it to prepareMusicList.
		pagerListView.setAdapter(musicAdapter = new SimilarRecommendAdapter(this, 11));

		pagerListView.setDataLoader(new PagerDataLoader<MusicInfo>() {
			@Override
			public List<MusicInfo> loadListData() {
				// index 0: playlists, 1: songs, 2: users
				List<Object> l = CloudClient.getInstance().getSimilarRecommendations(musicId);
				// playLists and profiles are stored in fields because onDataLoaded and
				// refreshProfileViews read them after this method returns; only the song list is
				// handed to the pager.
				profiles = (List<Profile>) l.get(2);
				playLists = (List<PlayList>) l.get(0);
				List<MusicInfo> mi = (List<MusicInfo>) l.get(1);
				MusicListAdapter.prepareMusicList(mi, musicAdapter);
				return mi;
			}

			@Override
			public void onDataLoaded(PagerListView<MusicInfo> sender, List<MusicInfo> data) {
				// All results arrive in one response, so paging stops after the first load.
				sender.setNoMoreData();
				headerView.findViewById(R.id.similarMusicTitle).setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
				headerView.findViewById(R.id.similarPlaylistTitle).setVisibility(playLists.size() > 0 ? View.VISIBLE : View.GONE);
				footerView.findViewById(R.id.similarUserTitle).setVisibility(profiles.size() > 0 ? View.VISIBLE : View.GONE);
				// The header holds both the song and the playlist titles, so it stays visible if
				// either list has entries.
				headerView.setPadding(0, data.size() > 0 || playLists.size() > 0 ? 0 : -1000, 0, 0);

				ViewGroup playlistParent = (ViewGroup) headerView.getChildAt(1);
				playlistParent.setVisibility(playLists.size() > 0 ? View.VISIBLE : View.GONE);
				if (playLists.size() > 0) {
					for (int i = 0; i < playlistParent.getChildCount(); i++) {
						// Cells past the playlist count become INVISIBLE rather than GONE, so they
						// keep their space; for example, three cells and two playlists show cells
						// 0 and 1 and leave cell 2 blank.
						if (-1 < i && i <= playLists.size() - 1) {
							playlistParent.getChildAt(i).setVisibility(View.VISIBLE);
							((TextView) playlistParent.getChildAt(i).findViewById(R.id.album_name)).setText(playLists.get(i).getName());
							NeteaseMusicSimpleDraweeView cover = ((NeteaseMusicSimpleDraweeView) playlistParent.getChildAt(i).findViewById(R.id.album_cover));
							cover.setImageResource(R.drawable.placeholder_disk_380);
							// The cover is requested at one third of the screen width in both
							// dimensions; a 1080 px wide screen asks for 360 by 360.
							ImageLoader.loadImage(cover, NeteaseMusicUtils.getResizedImageUrl(playLists.get(i).getCoverUrl(), getResources().getDisplayMetrics().widthPixels / 3, getResources().getDisplayMetrics().widthPixels / 3));
							// The index is copied into a final local so each click listener reads
							// the position of its own cell.
							final int position = i;
							playlistParent.getChildAt(i).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PlayListActivity.launch(
											SimilarRecommendActivity.this, playLists.get(position));
									StatUtils.logAction("g141");
									StatUtils.logEvent("recommendclick", getResources().getString(R.string.json_type_similar_recommend,
											position, playLists.get(position).getAlg(), playLists.get(position).getId(), "song-playlist-recommend"));
								}
							});
							// An impression event is logged for each shown playlist on every load.
							StatUtils.logEvent("recommendimpress", getResources().getString(R.string.json_type_similar_recommend,
									i, playLists.get(i).getAlg(), playLists.get(i).getId(), "song-playlist-recommend"));
						} else {
							playlistParent.getChildAt(i).setVisibility(View.INVISIBLE);
						}
					}
				}
				refreshProfileViews();
				// The empty message appears only when all three lists are empty.
				if (data.size() == 0 && playLists.size() == 0 && profiles.size() == 0) {
					pagerListView.showEmptyView(R.string.similarRecommendCantFind);
				} else {
					pagerListView.hideEmptyView();
				}
			}

			@Override
			public void onLoadFail(Throwable e) {
				// On failure the header and footer keep the negative padding set by handleIntent,
				// so only the failure message shows.
				pagerListView.showEmptyView(R.string.loadFail);
			}
		});

		// handleIntent starts the first load, so the data loader must already be set.
		handleIntent(getIntent());
	}

	/**
	 * Rebuilds every user row from profiles and reads the list without a null check, so it must
	 * run only after a load has set profiles. Child 0 of the footer is kept, all later children
	 * are removed, and each profile's row is inserted after it in list order.
	 */
	final void refreshProfileViews() {
		footerView.removeViews(1, footerView.getChildCount() - 1);
		if (profiles.size() > 0) {
			for (int i = 0; i < profiles.size(); i++) {
				final Profile profile = profiles.get(i);
				final int position = i;
				ViewGroup item = (ViewGroup) LayoutInflater.from(this).inflate(
						R.layout.relative_people_item, null);
				((VFaceImage) item.findViewById(R.id.peopleImage)).setAvatar(profile.getAuthStatus(), profile.getAvatarUrl(), profile.getUserType());
				// Gender 1 gets the boy icon, 2 the girl icon, and any other value no icon.
				if (profile.getGender() == 1) {
					((TextView) item.findViewById(R.id.peopleName)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_boy, 0);
				} else if (profile.getGender() == 2) {
					((TextView) item.findViewById(R.id.peopleName)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_girl, 0);
				} else {
					((TextView) item.findViewById(R.id.peopleName)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				((TextView) item.findViewById(R.id.peopleOtherInfo)).setText(profile.getSignature());
				((TextView) item.findViewById(R.id.peopleName)).setText(profile.getNickname());
				item.findViewById(R.id.realItemArea).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ProfileActivity.launch(SimilarRecommendActivity.this, profile);
						// The profile is opened first; if profiles has since changed and position
						// is out of range, only the stat logging is skipped.
						try {
							StatUtils.logAction("g143");
							StatUtils.logEvent("recommendclick", getResources().getString(R.string.json_type_similar_recommend,
									position, profiles.get(position).getAlg(), profiles.get(position).getUserId(), "song-user-recommend"));
						} catch (IndexOutOfBoundsException e) {
						}
					}
				});

				// Pending state is looked up by row index, so it relies on the user keeping the
				// same index in profiles.
				final boolean isPendingFollow = pendingFollowPositions.contains(i);
				boolean isFollowed = profile.isFollowing();
				final CustomThemeTextView followAction = (CustomThemeTextView) item.findViewById(R.id.recommendFriendFollowAction);
				ViewUtils.setBackground(followAction, getResources().getDrawable(
						NeteaseMusicUtils.isNightTheme() ? R.drawable.follow_btn_night_selector : R.drawable.follow_btn_selector));
				final CustomThemeTextView followed = (CustomThemeTextView) item.findViewById(R.id.recommendFriendFollowed);
				item.findViewById(R.id.followArea).setVisibility(View.VISIBLE);
				// Which of the followed label and the follow button shows depends on the profile's
				// following flag; only one is visible at a time.
				if (isFollowed) {
					followAction.setVisibility(View.GONE);
					followed.setVisibility(View.VISIBLE);
				} else {
					followAction.setVisibility(View.VISIBLE);
					followed.setVisibility(View.GONE);
				}

				// A pending row gets a spinner and no listener, so another tap cannot send a
				// second request.
				if (isPendingFollow) {
					followAction.setOnClickListener(null);
					ProgressDrawable drawable = CustomThemeProgressBar.getCustomThemeProgressBarSmallDrawable();
					followAction.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					drawable.start();
				} else {
					// A spinner still running in the left drawable slot is stopped before the add
					// icon replaces it.
					if (followAction.getCompoundDrawables()[0] instanceof Animatable) {
						((Animatable) followAction.getCompoundDrawables()[0]).stop();
					}
					followAction.setCompoundDrawablesOriginal(R.drawable.btn_icn_add, 0, 0, 0);
					if (NeteaseMusicUtils.isNightTheme()) {
						followAction.setTextColor(getResources().getColor(R.color.nightY4));
					}
					followAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Anonymous users are sent to login instead of following.
							if (NeteaseMusicUtils.isAnonymous()) {
								LoginActivity.launch(SimilarRecommendActivity.this);
							} else {
								pendingFollowPositions.add(position);
								followAction.setOnClickListener(null);
								ProgressDrawable drawable = CustomThemeProgressBar.getCustomThemeProgressBarSmallDrawable();
								followAction.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
								drawable.start();
								// The request gets a fresh Profile carrying only the user id with
								// following set to false, and the same id is passed again to
								// startTask.
								Profile p = new Profile();
								p.setFollowing(false);
								p.setUserId(profile.getUserId());
								new FollowRequest(SimilarRecommendActivity.this, p, new FollowCallback() {
									@Override
									public void onFollowResult(boolean b) {
										// Only a successful result marks the profile as followed;
										// either way the row leaves the pending set and all rows
										// are rebuilt, which redraws its button or label.
										if (b) {
											profile.setFollowing(true);
										}
										if (followAction.getCompoundDrawables()[0] instanceof Animatable) {
											((Animatable) followAction.getCompoundDrawables()[0]).stop();
										}
										pendingFollowPositions.remove(position);
										refreshProfileViews();
									}
								}).startTask(new Long[]{profile.getUserId()});
							}
						}
					});
				}
				// Index 0 stays the footer's first child, so user rows go in at i + 1.
				footerView.addView(item, i + 1);
				// An impression event is logged for each user every time the rows are rebuilt,
				// including after follow results.
				StatUtils.logEvent("recommendimpress", getResources().getString(R.string.json_type_similar_recommend,
						i, profiles.get(i).getAlg() , profiles.get(i).getUserId(), "song-user-recommend"));
			}
		}
		// With no users the footer is pushed out of view by the negative padding.
		footerView.setPadding(0, profiles.size() > 0 ? 0 : -1000, 0, 0);
	}


	@Override
	public void onProfileChanged(Profile profile, int type) {
		super.onProfileChanged(profile, type);
		// profiles is null until the first load completes, so changes that arrive before then are
		// ignored.
		if (profiles == null || profiles.size() == 0) {
			return;
		}
		// Type 1 copies the following flag to the first profile with the same user id and redraws
		// the rows; other types change nothing here.
		if (type == 1) {
			for (Profile p : profiles) {
				if (p.getUserId() == profile.getUserId()) {
					p.setFollowing(profile.isFollowing());
					refreshProfileViews();
					break;
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// A missing extra yields 0, which is rejected along with negative ids, so the activity
		// shows a toast and closes.
		musicId = intent.getLongExtra("musicId", 0);
		if (musicId <= 0) {
			ToastUtils.show(this, R.string.similarRecommendCantFind);
			finish();
		} else {
			// a negative top padding keeps the sections hidden until data arrives
			headerView.setPadding(0, -1000, 0, 0);
			footerView.setPadding(0, -1000, 0, 0);
			// Pending indices belong to the previous user list, so they are cleared before
			// reloading.
			pendingFollowPositions.clear();
			// The pager is reset before load so the new song id starts from an empty list.
			pagerListView.reset();
			pagerListView.load();
		}
	}


	public static void launch(Context context, long musicId) {
		Intent intent = new Intent(context, SimilarRecommendActivity.class);
		// With REORDER_TO_FRONT an existing instance is brought forward and receives the intent in
		// onNewIntent, which reloads for the new song id.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("musicId", musicId);
		context.startActivity(intent);
	}
}
