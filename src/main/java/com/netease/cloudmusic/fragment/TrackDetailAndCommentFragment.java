/*
 * Shows one user track as a header above its comment list and keeps that header in step with local
 * like and follow broadcasts. The track either arrives in the arguments or is fetched in
 * loadTrackDetail from trackId and userId, and threadId is always taken from the loaded track.
 * setupTrackView builds the header view once inside a FrameLayout list header, and refreshTrack
 * rebinds it from userTrack. Both receivers change userTrack in place and then call refreshTrack,
 * so the header reflects local changes without a new request.
 */
package com.netease.cloudmusic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.netease.cloudmusic.ActionConstants;
import com.netease.cloudmusic.AppConstants;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.activity.ProfileActivity;
import com.netease.cloudmusic.adapter.TrackViewFactory;
import com.netease.cloudmusic.adapter.TrackViewHolder;
import com.netease.cloudmusic.event.LikeAction;
import com.netease.cloudmusic.meta.Comment;
import com.netease.cloudmusic.meta.Profile;
import com.netease.cloudmusic.meta.UserTrack;
import com.netease.cloudmusic.network.api.CloudClient;
import com.netease.cloudmusic.theme.ui.CustomThemeTextView;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.ui.VFaceImage;
import com.netease.cloudmusic.utils.DeviceUtils;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StringUtils;

import java.util.Iterator;
import java.util.List;

public class TrackDetailAndCommentFragment extends BaseCommentListFragment {
    /**
     * Track shown in the header; null until it is passed in or loaded, and changed in place by
     * both receivers.
     */
    UserTrack userTrack;
    private TrackViewHolder trackViewHolder;
    private TextView likedPeopleText;
    private LinearLayout likedPeopleContainer;
    /**
     * -1 when the arguments carry no track id; loadTrackDetail then refreshes the passed-in track
     * instead of fetching one by id.
     */
    private long trackId;
    /**
     * Computed once when the header view is built and passed to every later bind.
     */
    private int trackType;
    /**
     * Empty FrameLayout added as the list header before the track is known, so the track view can
     * be placed inside it later.
     */
    private FrameLayout headerContainer;

    //监听有人赞了,刷新头部
    private BroadcastReceiver likeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Intents without a LikeAction extra or without a resource id are ignored.
            if (arg1 != null) {
                LikeAction type = (LikeAction) arg1.getSerializableExtra("optLikeType");
                if (type == null) {
                    return;
                }
                if (StringUtils.isEmpty(type.getResourceId())) {
                    return;
                }
                String id = type.getResourceId();

                // Only track likes change anything; the resource id must equal this track's
                // comment thread id, and the comment like branches do nothing.
                if (type == LikeAction.LikeTrack || type == LikeAction.UnLikeTrack) {
                    if (userTrack != null && userTrack.getCommentThreadId() != null &&
                        userTrack.getCommentThreadId().equals(id)) {
                        // The new state is the opposite of the current isDoILiked, whether the
                        // action was a like or an unlike; the count is clamped at 0, so a liked
                        // track with count 0 stays at 0.
                        boolean isLike = false;
                        if (!userTrack.isDoILiked()) {
                            isLike = true;
                            userTrack.setLikedCount(userTrack.getLikedCount() + 1);
                        } else {
                            userTrack.setLikedCount(userTrack.getLikedCount() - 1 < 0 ? 0 : userTrack
                                .getLikedCount() - 1);
                        }
                        userTrack.setDoILiked(isLike);
                        if (isLike) {
                            // On a like, the current user is put first in latestLikedUsers unless
                            // an entry with the same user id is already there.
                            boolean contain = false;
                            for (Profile profile : userTrack.getLatestLikedUsers()) {
                                if (profile != null) {
                                    if (profile.getUserId() == AccountManager.getInstance().getUserId()) {
                                        contain = true;
                                        break;
                                    }
                                }
                            }
                            if (!contain) {
                                userTrack.getLatestLikedUsers().add(0, AccountManager.getInstance().getProfile());
                            }
                        } else {
                            // The explicit iterator lets the current user's first entry be removed
                            // during the loop without a ConcurrentModificationException.
                            for (Iterator<Profile> iterator = userTrack.getLatestLikedUsers().iterator();
                                iterator.hasNext(); ) {
                                Profile pro = iterator.next();
                                if (pro != null) {
                                    if (pro.getUserId() == AccountManager.getInstance().getUserId()) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                        }

                        refreshTrack();
                    }
                } else if (type == LikeAction.LikeComment) {

                } else if (type == LikeAction.UnLikeComment) {

                }
            }
        }
    };

    /**
     * 监听关注
     */
    protected BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int type = intent.getIntExtra("type", -1);
                int action = intent.getIntExtra("action", -1);
                // Only intents whose type and action extras are both 1 are handled; a missing
                // extra reads as -1 and is skipped.
                if (type == 1 && action == 1) {
                    Profile userProfile = (Profile) intent.getSerializableExtra("object");
                    if (userProfile == null) {
                        return;
                    }
                    long userId = userProfile.getUserId();
                    boolean isFollowing = userProfile.isFollowing();
                    // The follow flag changes only when the profile is the track's author and its
                    // id is non-zero; refreshTrack still runs when nothing matched.
                    if (userTrack != null && userTrack.getUser() != null && userId != 0 && userTrack.getUser().getUserId() == userId) {
                        userTrack.getUser().setFollowing(isFollowing);
                    }
                    refreshTrack();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These receivers are paired with the unregister calls in onDestroyView.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        //点赞
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likeReceiver, new IntentFilter(
            ActionConstants.ACTION_LIKE));
        //关注
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(followReceiver,
            new IntentFilter(AppConstants.ACTION_FOLLOW));

        return view;
    }

    @Override
    protected void setupTrackView() {
        // The container is added only while the list has no header at all; if another header is
        // already present, headerContainer stays null and the track view is never built.
        if (headerContainer == null && listView.getHeaderViewsCount() == 0) {
            headerContainer = new FrameLayout(getActivity());
            listView.addHeaderView(headerContainer);
        }

        // Returning here keeps the empty container in the list so that a later call, once the
        // track is loaded, can fill it.
        if (userTrack == null) {
            return;
        }

        //头部容器, 可能为空
        if (headerContainer != null && headerContainer.getChildCount() == 0) {
            trackType = TrackViewFactory.getTrackType(userTrack);

            trackView = TrackViewFactory.createTrackView(trackType, getActivity());
            headerContainer.addView(trackView);
            trackView.setClickable(false);

            View trackFlag = trackView.findViewById(R.id.trackFlag);
            if (trackFlag != null) {
                // The cast relies on trackFlag sitting in a RelativeLayout; only its left margin
                // changes, to 3dp.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) trackFlag.getLayoutParams();
                layoutParams.setMargins(NeteaseMusicUtils.dpToPx(3), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                trackFlag.setLayoutParams(layoutParams);
            }
            // The holder is read from the view tag, so refreshTrack can rebind without building
            // the view again.
            trackViewHolder = (TrackViewHolder) trackView.getTag();
            // The interaction row gets at least the liked-avatar height, and its top margin is 2dp
            // less than interactPaddingTop.
            trackView.findViewById(R.id.trackResourceInteractArea).setMinimumHeight(NeteaseMusicUtils.getDimensionSum
                (R.dimen.trackDetailLikedPeopleAvatar));
            ((RelativeLayout.LayoutParams) trackView.findViewById(R.id.trackResourceInteractArea).getLayoutParams
                ()).topMargin = NeteaseMusicUtils.getDimension(R.dimen.interactPaddingTop) - NeteaseMusicUtils.dpToPx(2);
            likedPeopleText = (TextView) trackView.findViewById(R.id.trackLikedPeopleText);
            likedPeopleText.setVisibility(View.VISIBLE);
            likedPeopleContainer = (LinearLayout) trackView.findViewById(R.id.trackResourceLikedPeopleContainer);
            //设置TrackView 点赞 ，转发图片
            CustomThemeTextView repostButton = (CustomThemeTextView) trackView.findViewById(R.id.trackRepostBtn);
            CustomThemeTextView likeButton = (CustomThemeTextView) trackView.findViewById(R.id.trackLikeBtn);
            // The night mode check happens only here, when the view is first built; refreshes do
            // not reapply these backgrounds.
            DeviceUtils.setBackground(repostButton, getActivity().getResources().getDrawable(NightModeHelper.isNightMode() ?
                R.drawable.btn_white_night_selector : R.drawable.btn_white_oval_selector));
            DeviceUtils.setBackground(likeButton, getActivity().getResources().getDrawable(NightModeHelper.isNightMode() ?
                R.drawable.btn_white_night_selector : R.drawable.btn_white_oval_selector));

            likeButton.setPadding(0, NeteaseMusicUtils.dpToPx(5), 0, NeteaseMusicUtils.dpToPx(5));
            repostButton.setPadding(0, NeteaseMusicUtils.dpToPx(5), 0, NeteaseMusicUtils.dpToPx(5));
            // The like button must sit in a LinearLayout; only its right margin changes, to 10dp.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) likeButton.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, NeteaseMusicUtils.dpToPx(10), layoutParams.bottomMargin);
            if (trackView.findViewById(R.id.trackRmcdFailContainer) != null) {
                //详情页隐藏我们的推荐及其不感兴趣按钮
                trackView.findViewById(R.id.trackRmcdFailContainer).setVisibility(View.GONE);
            }
        }
        refreshTrack();
    }

    @Override
    protected void refreshTrack() {
        if (userTrack != null && trackViewHolder != null) {
            // Binding comes first, and the comment button and recommendation area are hidden after
            // it on every refresh, so those hides are the last thing applied.
            trackViewHolder.bind(userTrack, trackType);
            trackView.findViewById(R.id.trackCmtBtn).setVisibility(View.GONE);
            renderLikedUsers(userTrack.getLatestLikedUsers());
            trackView.setClickable(false);
            trackView.setPadding(trackView.getPaddingLeft(), trackView.getPaddingTop(), trackView.getPaddingRight(),
                NeteaseMusicUtils.getDimension(R.dimen.friendNormalContainerPaddingBottom));

            if (trackView.findViewById(R.id.trackRmcdFailContainer) != null) {
                trackView.findViewById(R.id.trackRmcdFailContainer).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onEmptyData() {

    }

    /**
     * An empty or null list shows the prompt text and no avatars; otherwise at most three avatars
     * are drawn, so five profiles give three, each opening that user's profile. It needs
     * likedPeopleText and likedPeopleContainer from setupTrackView, which refreshTrack makes sure
     * of by checking trackViewHolder.
     */
    private void renderLikedUsers(List<Profile> profiles) {
        if (profiles == null || profiles.size() == 0) {
            likedPeopleText.setText(R.string.ifLikeDoIt);
            likedPeopleContainer.removeAllViews();
        } else {
            likedPeopleContainer.removeAllViews();
            likedPeopleText.setText(getString(R.string.doLike) + ":");
            int width = NeteaseMusicUtils.getDimensionSum(R.dimen.trackDetailLikedPeopleAvatar);
            for (int i = 0; i < Math.min(3, profiles.size()); i++) {
                VFaceImage iv = new VFaceImage(getActivity(), width);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
                layoutParams.setMargins(0, 0, 0, 0);
                iv.setLayoutParams(layoutParams);
                likedPeopleContainer.addView(iv);
                // Declared final so that each click listener opens its own profile.
                final Profile profile = profiles.get(i);
                iv.setUserAvatar(profile.getAuthStatus(), profile.getAvatarUrl(), profile.getUserType());
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ProfileActivity.start(getActivity(), profile);
                    }
                });
            }
        }
    }

    @Override
    protected void readArguments(Bundle args) {
        // A missing trackId becomes -1; the track under "friendTrack" may be absent, and then
        // userId comes from "creatorId", which Bundle.getLong reads as 0 when absent.
        this.trackId = args.getLong("trackId", -1);
        this.userTrack = (UserTrack) args.getSerializable("friendTrack");

        if (userTrack != null) {
            userId = userTrack.getUserId();
        } else {
            userId = args.getLong("creatorId");
        }
    }

    @Override
    protected void onCommentsLoaded(PagerListView<Comment> pagerListView, List<Comment> newItems) {
        // The header is built only on the first comment page and only on the path where a track id
        // was given.
        if (listView.isFirstLoad()) {
            if (trackId != -1 && userId != -1) {
                setupTrackView();
            }
        }
        super.onCommentsLoaded(pagerListView, newItems);
    }

    @Override
    protected void loadTrackDetail() {
        // With ids, a fresh track is fetched; with only a passed-in track, refreshUserTrack uses
        // the current threadId. Either way threadId is then reset from the result.
        if (trackId != -1 && userId != -1) {
            userTrack = CloudClient.getInstance().getUserTrack(userId, trackId);
            threadId = userTrack.getCommentThreadId();
        } else if (userTrack != null) {
            userTrack = CloudClient.getInstance().refreshUserTrack(threadId, 30, userTrack);
            threadId = userTrack.getCommentThreadId();
        }
    }

    @Override
    protected boolean useHeaderView() {
        // Returning true asks the base list to use a header view, which setupTrackView then fills.
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        // Returning false turns off lazy loading.
        return false;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(likeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(followReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Receivers are also unregistered here; LocalBroadcastManager does nothing for a receiver
        // that is no longer registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(likeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(followReceiver);
        super.onDestroy();
    }
}
