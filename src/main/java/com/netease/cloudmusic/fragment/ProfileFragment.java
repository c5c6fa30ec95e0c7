/*
 * Shows one user's profile page: a stretchable cover header holding a two-page, sideways-swipeable
 * info panel, above a paged list of that user's playlists, radios and subjects. initFromIntent
 * picks the user from the intent or the arguments and starts the list loader. For the first page,
 * loadData fetches the profile details into loadedData, and onDataLoaded moves them into fields
 * and the adapter before refreshViews redraws the header. Follow, blacklist, report, avatar and
 * background actions start requests; their callbacks, or the blacklist broadcast, update the
 * shared profile object and the follow button. The pendingImageType field links the tap that asks
 * for a new image to onImagePicked, which decodes, rotates and uploads that image.
 */
package com.netease.cloudmusic.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.music.R;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.activity.ArtistActivity;
import com.netease.cloudmusic.activity.BaseActivity2;
import com.netease.cloudmusic.activity.LoginActivity;
import com.netease.cloudmusic.activity.PrivateMsgDetailActivity;
import com.netease.cloudmusic.activity.ProfileActivity;
import com.netease.cloudmusic.activity.ProfileModifyActivity;
import com.netease.cloudmusic.activity.RelativePeopleActivity;
import com.netease.cloudmusic.activity.UserTrackActivity;
import com.netease.cloudmusic.adapter.ProfileAdapter;
import com.netease.cloudmusic.api.impl.CloudClient;
import com.netease.cloudmusic.exception.ProfileNotFoundException;
import com.netease.cloudmusic.meta.PageValue;
import com.netease.cloudmusic.meta.PlayList;
import com.netease.cloudmusic.meta.Profile;
import com.netease.cloudmusic.meta.Radio;
import com.netease.cloudmusic.task.BlacklistCallback;
import com.netease.cloudmusic.task.BlacklistRequest;
import com.netease.cloudmusic.task.FollowCallback;
import com.netease.cloudmusic.task.FollowRequest;
import com.netease.cloudmusic.task.ImageUploadListener;
import com.netease.cloudmusic.task.ImageUploadTask;
import com.netease.cloudmusic.theme.ui.CustomThemeProgressBar;
import com.netease.cloudmusic.theme.ui.ProgressDrawable;
import com.netease.cloudmusic.ui.DialogUtils;
import com.netease.cloudmusic.ui.HeightAnimation;
import com.netease.cloudmusic.ui.NetImageView;
import com.netease.cloudmusic.ui.NeteaseMusicSimpleDraweeView;
import com.netease.cloudmusic.ui.OnScrollOffsetListener;
import com.netease.cloudmusic.ui.PagerDataLoader;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.ui.PinnedHeaderListView;
import com.netease.cloudmusic.ui.ProfileHorizontalScrollView;
import com.netease.cloudmusic.ui.ReportDialog;
import com.netease.cloudmusic.ui.VFaceImage;
import com.netease.cloudmusic.utils.BitmapLoadListener;
import com.netease.cloudmusic.utils.CityDataManager;
import com.netease.cloudmusic.utils.DeviceUtils;
import com.netease.cloudmusic.utils.ImageLoader;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.StringUtils;
import com.netease.cloudmusic.utils.UserUtils;

import org.image.loader.listener.BitmapCallback;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Fragment whose header state lives in fields shared by the touch listeners, loader callbacks and
 * request callbacks; initFromIntent and resetState put an empty placeholder in profile when no
 * real profile is at hand.
 */
public class ProfileFragment extends BaseFragment2 {
    private static final String TAG = ProfileFragment.class.getName();
    /**
     * 判定为拖动所需的最小位移
     */
    private static final int DRAGGING_THRESHOLD_BY_WIDTH = 10;
    /** 头部的按钮 */
    private TextView followButton;
    private View mailButton;
    /** 背景 */
    private ImageSwitcher backgroundSwitcher;
    /**
     * Profile being shown; it is replaced whole on the first loaded page, by updateProfile and by
     * resetState, while the follow and blacklist callbacks change it in place.
     */
    Profile profile;
    /**
     * Id of the shown user; zero or negative means it is still unknown, and loadData resolves it
     * from nickname before its first request.
     */
    long userId;
    String nickname;
    /**
     * At most one upload is kept here; a new avatar or background upload cancels the previous one,
     * and onDetach cancels whatever is left.
     */
    private ImageUploadTask uploadTask;
    private FollowRequest followTask;
    private NeteaseMusicSimpleDraweeView bigAvatarView;

    /**
     * Day thresholds indexed by zero-based month; getConstellation compares the birthday's day
     * with its month's entry to decide whether the day still belongs to the previous array index.
     */
    private static int[] constellationDays = new int[]{ 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22,
            22 };

    private View.OnClickListener loadingClickListener;
    /**
     * Kept in a field so toggleFollow can remove it while a request runs, and the callbacks and
     * blacklistReceiver can put it back.
     */
    View.OnClickListener followClickListener;

    private View otherInfoView;

    /**
     * Which image the next onImagePicked call is for: 1 for the avatar, set by the big-avatar
     * change button; 2 for the cover background, set by a tap on the info panel. Other values make
     * onImagePicked do nothing.
     */
    int pendingImageType;

    /**
     * Tallest height a pull-down may stretch the header to; scaleBackground recomputes it from the
     * loaded background, and it drops to collapsedHeight when there is no background or decoding
     * runs out of memory.
     */
    int maxCoverHeight = 480;

    /**
     * Resting header height, recomputed in onCreateView as the action bar height plus the
     * profileBgHeight dimension plus the status bar when that bar is translucent.
     */
    int collapsedHeight = 200;

    /**
     * Fallback until onCreateView reads the real display width; this value is both the width of
     * each info panel page and the width that backgrounds are scaled to.
     */
    int screenWidth = 480;

    /**
     * Two-page horizontal panel: scrollX 0 shows the first page and scrollX equal to screenWidth
     * the second.
     */
    ProfileHorizontalScrollView infoScrollView;

    private TextView nicknameView;
    private TextView descView;
    private TextView levelView;
    private TextView tagView;
    private ImageView genderView;

    VFaceImage faceImage;

    PinnedHeaderListView listView;

    private View infoView;

    View infoContainer;

    /**
     * Y of the previous list touch event; zero means there is no previous point, so the next move
     * only records its position instead of producing a delta.
     */
    float lastTouchY;

    float downTouchX;

    float downTouchY;

    /**
     * Set once the synthetic cancel/down pair has gone to the list during a push-up, so the pair
     * is sent only once; cleared whenever a pull-down grows the header again.
     */
    boolean touchDispatched = false;

    private View coverHeader;

    /**
     * Overlay darkened as the panel scrolls toward its second page; resetState makes it
     * transparent again.
     */
    View infoMask;

    /**
     * True from a down event on one's own profile until the finger moves past the threshold; if
     * still true at ACTION_UP, the touch counts as a tap that asks for a new background.
     */
    boolean bgChangePending = false;

    /**
     * Bound social account links keyed by type; keys 2, 4 and 3 drive sinaBtn, renrenBtn and
     * doubanBtn respectively, both in refreshViews and in their click handlers.
     */
    SparseArray<String> snsUrls = new SparseArray<String>();

    /**
     * One-based index of the next playlist page; page 1 also fetches the profile, and onDataLoaded
     * increments it after each successful load.
     */
    int pageIndex = 1;

    private int pageSize = 10;

    List<Radio> radioList = new ArrayList<Radio>();

    /**
     * Hand-off from loadData to onDataLoaded for the first page: key 0 holds the play counts
     * array, key 1 the Profile, key 2 the SNS url map, key 3 the radio list and key 4 the subject
     * list. onDataLoaded empties it after copying.
     */
    SparseArray<Object> loadedData = new SparseArray<Object>();

    /**
     * Passed to every playlist request and read afterwards through isHasMore to decide when the
     * list stops paging.
     */
    PageValue pageValue = new PageValue();

    private BroadcastReceiver blacklistReceiver = new BroadcastReceiver() {
        // Handles the local BLACKLIST_CHANGE broadcast registered at the end of onCreateView and
        // unregistered in onDestroy.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts about any user other than the shown one are ignored; a missing user_id
            // extra reads as 0.
            long userId = intent.getLongExtra("user_id", 0);
            if (profile == null) {
                return;
            }
            if (profile.getUserId() != userId) {
                return;
            }
            int actionType = intent.getIntExtra("action_type", 0);
            // Action type 1 means the user was blacklisted, which also ends following; any other
            // value clears the blacklist flag and leaves the following flag as it was.
            if (actionType == 1) {
                profile.setInBlacklist(true);
                profile.setFollowing(false);
            } else {
                profile.setInBlacklist(false);
            }
            // Stops the spinner that toggleFollow put on the button's left drawable and restores
            // the click listener it removed, so the button works again after a blacklist change
            // made here or elsewhere.
            if (followButton.getCompoundDrawables()[0] instanceof Animatable) {
                ((Animatable) followButton.getCompoundDrawables()[0]).stop();
            }
            followButton.setOnClickListener(followClickListener);
            // Redraws the button for the new state; invalidating the options menu makes
            // onCreateOptionsMenu rebuild the blacklist item with the matching title.
            updateFollowButton(profile.isFollowing());
            ((BaseActivity2) getActivity()).invalidateOptionsMenu();
        }
    };

    /**
     * Accepts a newer copy of the shown user's profile and redraws the header; null and profiles
     * with a different user id are ignored.
     */
    public void updateProfile(Profile profile) {
        if (profile == null) {
            return;
        }
        if (profile.getUserId() != this.profile.getUserId()) {
            return;
        }
        this.profile = profile;
        refreshViews();
    }

    /**
     * 检查大头像是否显示
     */
    public boolean isBigAvatarShown() {
        // The big avatar sits in an overlay layout that onCreateView adds over the activity
        // content; what counts is the visibility of the image's parent, not of the image itself.
        return ((ViewGroup) bigAvatarView.getParent()).getVisibility() == View.VISIBLE;
    }

    public void hideBigAvatar() {
        ((ViewGroup) bigAvatarView.getParent()).setVisibility(View.GONE);
    }

    /**
     * Builds the two-line followers label. The text before the first newline gets profileInfoSize1
     * and the info text colour, and the rest, newline included, gets profileInfoSize2. The
     * formatted profileFollowedCount2 string must contain a newline; the track and following
     * labels in refreshViews use the same layout.
     */
    void updateFollowedCount() {
        String str = getString(R.string.profileFollowedCount2,
                NeteaseMusicUtils.formatCount(profile.getFolloweds()));
        SpannableString ss = new SpannableString(str);
        int size1 = getResources().getDimensionPixelSize(R.dimen.profileInfoSize1);
        int size2 = getResources().getDimensionPixelSize(R.dimen.profileInfoSize2);
        ss.setSpan(new TextAppearanceSpan(null, 0, size1, null, null), 0, str.indexOf("\n"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.profileInfoTextColor)), 0,
                str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(null, 0, size2, null, null), str.indexOf("\n"),
                str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView moreTextView = (TextView) infoView.findViewById(R.id.followedCount);
        moreTextView.setText(ss);
    }

    /**
     * Maps a birthday in epoch milliseconds, read in the default time zone, to an entry of the
     * constellations array. A day before its month's threshold moves to the previous index: day 10
     * of month 0 is below constellationDays[0] (20), which gives index -1 and wraps to the last
     * array entry. Day 25 of month 2 is at or past 21, so it keeps index 2.
     */
    private String getConstellation(long birthday) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(birthday);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int position = calendar.get(Calendar.MONTH);
        int index = dayOfMonth < constellationDays[position] ? position - 1 : position;
        String[] constellations = NeteaseMusicApplication.getInstance().getResources()
                .getStringArray(R.array.constellations);
        return index >= 0 ? constellations[index] : constellations[constellations.length - 1];
    }

    /**
     * Copies the profile into the header views and reads snsUrls and the switcher tag left by
     * earlier calls. It runs after each first-page load, from updateProfile, from initFromIntent
     * and from resetState, so it must tolerate being called repeatedly.
     */
    void refreshViews() {
        boolean musician;
        getActivity().setTitle(profile.getNickname());
        faceImage.bindAvatar(profile.getAuthStatus() , profile.getAvatarUrl(), profile.getUserType());
        // Tapping the avatar opens the account page only when the shown profile belongs to the
        // logged-in user; for anyone else the tap does nothing.
        faceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profile == null || profile.getUserId() != AccountManager.getInstance().getCurrentUserId()){
                    return;
                }
                LenovoIDApi.showAccountPage(getActivity(), "YOUR_REALM_ID");
            }
        });

        // The second child of the big avatar overlay is shown only on one's own profile.
        if (AccountManager.getInstance().getCurrentUserId() == profile.getUserId()) {
            ((ViewGroup) bigAvatarView.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) bigAvatarView.getParent()).getChildAt(1).setVisibility(View.GONE);
        }
        nicknameView.setText(profile.getNickname());
        levelView.setText(String.valueOf(profile.getLevel()));
        levelView.setVisibility(View.VISIBLE);
        // Gender 0 hides the icon; 1 shows the boy icon, and any other non-zero value shows the
        // girl icon.
        if (profile.getGender() != 0) {
            genderView.setImageResource(profile.getGender() == 1 ? R.drawable.icn_boy
                    : R.drawable.icn_girl);
            genderView.setVisibility(View.VISIBLE);
        } else {
            genderView.setVisibility(View.GONE);
        }
        int authStatus = profile.getAuthStatus();
        boolean verified = authStatus == 1;
        boolean expert = profile.isExpert();
        musician = profile.getUserType() == 4;
        // Experts get a tag line with at most their first three expert tags joined by an
        // ideographic comma; with five tags, only the first three appear.
        if (expert) {
            List<String> list = profile.getExpertTags();
            if (list.size() > 3) {
                list = list.subList(0, 3);
            }
            String s = StringUtils.join(list, "、");
            tagView.setText(getString(R.string.expertDesc, s));
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
        // User type 4 replaces the description with a fixed string, so a musician's own
        // description is not shown here.
        if (musician) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(getString(R.string.neteaseMusicisian));
        } else if (StringUtils.isEmpty(profile.getDesc())) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(profile.getDesc());
            descView.setVisibility(View.VISIBLE);
        }
        // The letter icon goes on the tag line only for experts who are also verified (auth status
        // 1) or musicians; for non-experts, all of the tag line's drawables are cleared.
        if (expert) {
            if (verified || musician) {
                tagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_daren_letter,
                        0);
            }
        } else {
            tagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The location line combines province, city and birthday. With both present it reads
        // province, space, city, comma, then the birthday with its constellation; with no
        // province, only the birthday part appears. The view is hidden when both are empty.
        String provinceStr = CityDataManager.getInstance(getActivity()).getProvinceName(profile.getProvince());
        String birthdayStr = NeteaseMusicUtils.formatBirthday(profile.getBirthday());
        if (StringUtils.isNotEmpty(birthdayStr)) {
            birthdayStr += " " + getConstellation(profile.getBirthday());
        }
        String provinceCityStr = null;
        if (!StringUtils.isEmpty(provinceStr)) {
            provinceCityStr = provinceStr
                    + " "
                    + CityDataManager.getInstance(getActivity()).getCityName(profile.getProvince(), profile.getCity());
            if (!StringUtils.isEmpty(birthdayStr)) {
                provinceCityStr = provinceCityStr + ", " + birthdayStr;
            }
        } else {
            if (!StringUtils.isEmpty(birthdayStr)) {
                provinceCityStr = birthdayStr;
            }
        }
        TextView textView = (TextView) otherInfoView.findViewById(R.id.location);
        textView.setText(provinceCityStr);
        textView.setVisibility((StringUtils.isEmpty(provinceStr) && StringUtils.isEmpty(birthdayStr)) ? View.GONE
                : View.VISIBLE);
        textView = (TextView) otherInfoView.findViewById(R.id.sign);
        if (StringUtils.isEmpty(profile.getSignature())) {
            textView.setText(R.string.profileNoSign);
        } else {
            textView.setText(profile.getSignature());
        }
        updateFollowButton(profile.isFollowing());
        infoView.findViewById(R.id.viewArtistBtn).setVisibility(
                profile.getArtistId() > 0 ? View.VISIBLE : View.GONE);

        // The track and following counts use the same two-size span layout as updateFollowedCount,
        // and the followers label is then refreshed through that method.
        String str = getString(R.string.profileTrackCount2, profile.getTrackCount());
        SpannableString ss = new SpannableString(str);
        int size1 = getResources().getDimensionPixelSize(R.dimen.profileInfoSize1);
        int size2 = getResources().getDimensionPixelSize(R.dimen.profileInfoSize2);
        ss.setSpan(new TextAppearanceSpan(null, 0, size1, null, null), 0, str.indexOf("\n"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.profileInfoTextColor)), 0,
                str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(null, 0, size2, null, null), str.indexOf("\n"),
                str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView moreTextView = (TextView) infoView.findViewById(R.id.trackCount);
        moreTextView.setText(ss);

        str = getString(R.string.profileFollowingCount2, profile.getFollows());
        ss = new SpannableString(str);
        size1 = getResources().getDimensionPixelSize(R.dimen.profileInfoSize1);
        size2 = getResources().getDimensionPixelSize(R.dimen.profileInfoSize2);
        ss.setSpan(new TextAppearanceSpan(null, 0, size1, null, null), 0, str.indexOf("\n"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.profileInfoTextColor)), 0,
                str.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(null, 0, size2, null, null), str.indexOf("\n"),
                str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        moreTextView = (TextView) infoView.findViewById(R.id.followingCount);
        moreTextView.setText(ss);

        updateFollowedCount();

        // An empty background url sets the stretch limit to the resting height, so the header
        // cannot be pulled open. A url equal to the switcher tag is already on screen and is not
        // loaded again.
        if (StringUtils.isEmpty(profile.getProfileBgUrl())) {
            maxCoverHeight = collapsedHeight;
        } else if (!profile.getProfileBgUrl().equals(backgroundSwitcher.getTag())) {
            // Requests an image resized to the screen width and the maximum cover height; the tag
            // is set only once the bitmap arrives, so a second refresh before then starts another
            // load.
            ImageLoader.loadBitmap(
                    NeteaseMusicUtils.getResizedImageUrl(profile.getProfileBgUrl(),
                            getResources().getDisplayMetrics().widthPixels, getMaxCoverHeight()), false,
                    new BitmapLoadListener(this, new BitmapCallback() {

                        @Override
                        public void onBitmapLoaded(final Bitmap arg0, PlatformBitmapFactory bitmapFactory,
                                ExecutorSupplier executorSupplier) {
                            // The callback can arrive after the fragment has stopped being active,
                            // so it returns before touching any view.
                            if (isInactive()) {
                                return;
                            }
                            backgroundSwitcher.setTag(profile.getProfileBgUrl());
                            // scaleBackground also recomputes maxCoverHeight from the loaded
                            // image, and the activity gets the same scaled bitmap for its own
                            // header.
                            final Bitmap backgroundBm = scaleBackground(arg0);
                            backgroundSwitcher
                                    .setImageDrawable(new BitmapDrawable(getResources(), backgroundBm));
                            ((ProfileActivity) getActivity()).setHeaderBackground(backgroundBm);
                        }
                    }));
        }
        // Each SNS button shows only when a url exists for its key. With none bound, the whole row
        // becomes INVISIBLE, which keeps its space, and the title gets the not-bound suffix.
        boolean hasSNS = false;
        if (snsUrls.get(2) != null) {
            ((ImageView) otherInfoView.findViewById(R.id.sinaBtn)).setVisibility(View.VISIBLE);
            hasSNS = true;
        } else {
            ((ImageView) otherInfoView.findViewById(R.id.sinaBtn)).setVisibility(View.GONE);
        }
        if (snsUrls.get(4) != null) {
            ((ImageView) otherInfoView.findViewById(R.id.renrenBtn)).setVisibility(View.VISIBLE);
            hasSNS = true;
        } else {
            ((ImageView) otherInfoView.findViewById(R.id.renrenBtn)).setVisibility(View.GONE);
        }
        if (snsUrls.get(3) != null) {
            ((ImageView) otherInfoView.findViewById(R.id.doubanBtn)).setVisibility(View.VISIBLE);
            hasSNS = true;
        } else {
            ((ImageView) otherInfoView.findViewById(R.id.doubanBtn)).setVisibility(View.GONE);
        }
        if (!hasSNS) {
            ((ViewGroup) otherInfoView.findViewById(R.id.doubanBtn).getParent())
                    .setVisibility(View.INVISIBLE);
            ((TextView) otherInfoView.findViewById(R.id.profileSnsTitle)).setText(getString(R.string.profileSns)
                    + " " + getString(R.string.profileSnsNotBind));
        } else {
            ((ViewGroup) otherInfoView.findViewById(R.id.doubanBtn).getParent())
                    .setVisibility(View.VISIBLE);
            ((TextView) otherInfoView.findViewById(R.id.profileSnsTitle))
                    .setText(R.string.profileSns);
        }
    }

    /**
     * Sets the header buttons for three cases. One's own profile shows a lone edit button; a
     * blacklisted user gets a single remove-from-blacklist button. Otherwise the follow button
     * takes the left-half background and the mail button appears as the right half. isFollowed
     * matters only in this last case, where mutual following picks the both icon.
     */
    private void updateFollowButton(boolean isFollowed) {
        followButton.setVisibility(View.VISIBLE);
        mailButton.setVisibility(View.GONE);
        // Returning early for one's own profile leaves mailButton hidden.
        if (AccountManager.getInstance().getCurrentUserId() == profile.getUserId()) {
            followButton
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_btn_icn_edit, 0, 0,
                            0);
            followButton.setText(R.string.profileEdit);
            followButton.setBackgroundDrawable(NeteaseMusicUtils.createStateDrawable(getActivity(),
                    R.drawable.profile_btn_alpha, R.drawable.profile_btn_alpha_prs, -1, -1));
            followButton.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.profileBtnPadding), 0,
                    getResources().getDimensionPixelSize(R.dimen.profileBtnPadding), 0);
            return;
        }
        if (profile.isInBlacklist()) {
            followButton.setText(R.string.removeFromBlacklist);
            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_btn_icn_black,
                    0, 0, 0);
            followButton.setBackgroundDrawable(NeteaseMusicUtils.createStateDrawable(getActivity(),
                    R.drawable.profile_btn_alpha, R.drawable.profile_btn_alpha_prs, -1, -1));
            followButton.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.profileBtnPadding), 0,
                    getResources().getDimensionPixelSize(R.dimen.profileBtnPadding), 0);
        } else {
            mailButton.setVisibility(View.VISIBLE);
            followButton
                    .setBackgroundDrawable(NeteaseMusicUtils.createStateDrawable(getActivity(),
                            R.drawable.profile_btn_alpha_left,
                            R.drawable.profile_btn_alpha_left_prs, -1, -1));
            if (!isFollowed) {
                followButton.setText(R.string.follow);
                followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_btn_icn_add,
                        0, 0, 0);
            } else {
                if (profile.isMutual()) {
                    followButton.setText(R.string.mutualFollow);
                    followButton.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.profile_btn_icn_both, 0, 0, 0);
                } else {
                    followButton.setText(R.string.defollow);
                    followButton.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.profile_btn_icn_check, 0, 0, 0);
                }
            }
            followButton.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.profileBtnPadding), 0,
                    getResources().getDimensionPixelSize(R.dimen.profileBtnPadding), 0);
        }
    }

    /**
     * 对背景设定大小
     */
    private Bitmap scaleBackground(Bitmap srcBitmap) {
        // Returns null without scaling when the activity is gone or finishing, or when the bitmap
        // is missing or recycled.
        if (getActivity() == null || getActivity().isFinishing() || srcBitmap == null
                || srcBitmap.isRecycled()) {
            return null;
        }
        Bitmap suitBitmap = null;
        try {
            // Scales to screen width and keeps the aspect ratio: a 1000x500 source on a 1080-pixel
            // screen becomes 1080x540, and maxCoverHeight becomes the smaller of
            // getMaxCoverHeight() and 540.
            suitBitmap = Bitmap.createScaledBitmap(srcBitmap, screenWidth, (int) (screenWidth * 1.0
                    / srcBitmap.getWidth() * srcBitmap.getHeight()), false);
            if (suitBitmap != null) {
                maxCoverHeight = getMaxCoverHeight();
                maxCoverHeight = Math.min(maxCoverHeight, suitBitmap.getHeight());
                Log.d(TAG, "suitBitmap size:" + suitBitmap.getWidth() + "," + suitBitmap.getHeight()
                        + "," + maxCoverHeight);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Running out of memory leaves suitBitmap null and stops the header from stretching
            // beyond its resting height.
            maxCoverHeight = collapsedHeight;
        }
        return suitBitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call at the end of onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(blacklistReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the upload, the paged loader and the follow request so their callbacks do not
        // reach the views of a detached fragment, then stops any spinner left on the follow
        // button.
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        listView.cancelLoader();
        if (followTask != null) {
            followTask.cancel(true);
        }
        if (followButton != null && followButton.getCompoundDrawables()[0] instanceof Animatable) {
            ((Animatable) followButton.getCompoundDrawables()[0]).stop();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isInactive()) {
            return;
        }
        // 非本人主页时显示拉黑和举报菜单
        if (!((ProfileActivity) getActivity()).isHeaderPinned() && profile != null
                && profile.getUserId() != AccountManager.getInstance().getCurrentUserId()
                && !UserUtils.isSpecialUser(profile.getUserId())) {
            // Ids 1 and 2 must match the cases in onOptionsItemSelected. Item 1's title follows
            // the current blacklist flag, and neither item appears while the activity header is
            // pinned or for a special user; both stay in the overflow menu.
            MenuItemCompat.setShowAsAction(
                    menu.add(0, 1, 1,
                            profile.isInBlacklist() ? R.string.removeFromBlacklist
                                    : R.string.addToBlacklist).setIcon(
                            R.drawable.actionbar_menu_icn_black), MenuItemCompat.SHOW_AS_ACTION_NEVER);
            MenuItemCompat
                    .setShowAsAction(
                            menu.add(0, 2, 2, R.string.report).setIcon(
                                    R.drawable.actionbar_menu_icn_report),
                            MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Anonymous users are sent to login instead of blacklisting or reporting. A BlacklistRequest
     * with -1 removes the user and one with 1 adds them. Both handled cases still fall through to
     * the superclass instead of returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        BaseActivity2 activity = (BaseActivity2) getActivity();
        switch (item.getItemId()) {
            case 1:
                if (NeteaseMusicUtils.isAnonymous()) {
                    LoginActivity.start(activity);
                    return true;
                }
                if (profile.isInBlacklist()) {
                    StatUtils.log("n183");
                    BlacklistRequest task = new BlacklistRequest(activity, -1, true, null);
                    task.doExecute(profile.getUserId());
                } else {
                    StatUtils.log("n182");
                    BlacklistRequest task = new BlacklistRequest(activity, 1, true, null);
                    task.doExecute(profile.getUserId());
                }
                break;
            case 2:
                StatUtils.log("n181");
                if (NeteaseMusicUtils.isAnonymous()) {
                    LoginActivity.start(activity);
                    return true;
                }
                new ReportDialog(activity, profile.getUserId(), 2).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the whole header once: it adds the info panel as the list header, wires the
     * listeners, installs the loader and registers the blacklist receiver. Loading itself starts
     * only in initFromIntent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        initViews(view);

        // The big avatar overlay is added to the activity's content root rather than to this
        // fragment's view, so it covers the whole screen; its image is made square at screen
        // width.
        View bigAvatarLayout = LayoutInflater.from(getActivity())
                .inflate(R.layout.profile_bigavatar, null);
        ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(bigAvatarLayout,
                new LinearLayout.LayoutParams(-1, -1));
        bigAvatarView = (NeteaseMusicSimpleDraweeView) bigAvatarLayout
                .findViewById(R.id.bigAvatarImg);
        bigAvatarView.getLayoutParams().height = screenWidth;
        bigAvatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideBigAvatar();
            }
        });
        TextView btn = (TextView) bigAvatarLayout.findViewById(R.id.changeAvatarBtn);
        btn.setBackgroundDrawable(NeteaseMusicUtils.createStateDrawable(getActivity(),
                R.drawable.btn_in_black_line, R.drawable.btn_in_black_line_prs, -1, -1));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtils.log("m151");
                // Records that the next picked image is an avatar before showing the tip;
                // onImagePicked reads pendingImageType when the image comes back.
                pendingImageType = 1;
                showTip(R.string.pleaseChangeAvatar);
                hideBigAvatar();
            }
        });
        int bgHeight = getResources().getDimensionPixelSize(R.dimen.profileBgHeight);
        collapsedHeight = NeteaseMusicUtils.getActionBarHeight(getActivity()) + bgHeight
                + (DeviceUtils.hasTranslucentStatusBar()  ? NeteaseMusicUtils.getStatusBarHeight(getActivity()) : 0);
        maxCoverHeight = getMaxCoverHeight();

        coverHeader = view.findViewById(R.id.coverTitleHeader);
        // The pinned section header takes the sectionHeight2 dimension as its height and is handed
        // to the list, which pins it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, getResources()
                .getDimensionPixelSize(R.dimen.sectionHeight2));
        coverHeader.setLayoutParams(params);

        listView = (PinnedHeaderListView) view.findViewById(R.id.profileList);
        listView.setPinnedHeaderView(coverHeader);

        infoView = getActivity().getLayoutInflater().inflate(R.layout.profile_info, null);
        // Both info pages are exactly screen width wide, which the swipe logic relies on when it
        // snaps scrollX to 0 or to screenWidth.
        infoView.findViewById(R.id.profileInfo).getLayoutParams().width = screenWidth;
        infoView.findViewById(R.id.profileOtherInfo).getLayoutParams().width = screenWidth;
        infoView.findViewById(R.id.trackCount).setBackgroundDrawable(
                NeteaseMusicUtils.createStateDrawable(getActivity(), R.drawable.profile_tab_bg,
                        R.drawable.profile_tab_bg_prs, -1, -1));
        infoView.findViewById(R.id.followedCount).setBackgroundDrawable(
                NeteaseMusicUtils.createStateDrawable(getActivity(), R.drawable.profile_tab_bg,
                        R.drawable.profile_tab_bg_prs, -1, -1));
        infoView.findViewById(R.id.followingCount).setBackgroundDrawable(
                NeteaseMusicUtils.createStateDrawable(getActivity(), R.drawable.profile_tab_bg,
                        R.drawable.profile_tab_bg_prs, -1, -1));
        infoView.findViewById(R.id.viewArtistBtn).setBackgroundDrawable(
                NeteaseMusicUtils.createStateDrawable(getActivity(), R.drawable.profile_tab_bg,
                        R.drawable.profile_tab_bg_prs, -1, -1));
        faceImage = (VFaceImage) infoView.findViewById(R.id.userFaceImage);
        faceImage.setCircleColor(Color.WHITE);

        infoMask = infoView.findViewById(R.id.profileInfoMask);

        infoScrollView = (ProfileHorizontalScrollView) infoView
                .findViewById(R.id.profileInfoScrollView);
        infoScrollView.setOnScrolledListener(new OnScrollOffsetListener() {

            @Override
            public void onScrolled(int offset) {
                // Darkens the panel as it scrolls: offset/screenWidth/2 of 255 is shifted into the
                // alpha byte over black. Offset 0 is fully transparent, and an offset of a full
                // screenWidth gives alpha 127 (0x7F000000).
                infoMask.setBackgroundColor((int) (255 * 1.0f * offset / screenWidth / 2) << 24);
            }
        });
        // Turns touches on the two-page info panel into a paging gesture, and into the tap that
        // asks for a new background.
        infoScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTouchX = event.getX();
                        downTouchY = event.getY();
                        // Only the owner of the profile can change its background, so only then
                        // does a down event arm the tap.
                        if (profile != null && AccountManager.getInstance().getCurrentUserId() == profile.getUserId()) {
                            bgChangePending = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moving past the threshold on either axis cancels the tap; only
                        // horizontal movement makes the panel keep the gesture from the list.
                        if (Math.abs(event.getX() - downTouchX) > DRAGGING_THRESHOLD_BY_WIDTH || Math.abs(event.getY() - downTouchY) > DRAGGING_THRESHOLD_BY_WIDTH) {
                            bgChangePending = false;
                        }
                        if (Math.abs(event.getX() - downTouchX) > DRAGGING_THRESHOLD_BY_WIDTH) {
                            infoScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // The flag is read and cleared first so that a later event cannot fire the
                        // tap again; an ACTION_CANCEL never fires it.
                        boolean needChangeBg = bgChangePending;
                        bgChangePending = false;
                        if (needChangeBg && event.getAction() == MotionEvent.ACTION_UP) {
                            // A tap counts only while the first page is mostly in view; the event
                            // is consumed there and the snapping below is skipped.
                            if (infoScrollView.getScrollX() < screenWidth / 2) {
                                StatUtils.log("m152");
                                pendingImageType = 2;
                                showTip(R.string.pleaseChangeBg);
                                return true;
                            }
                        }
                        infoScrollView.requestDisallowInterceptTouchEvent(false);
                        int pos = -1;
                        // Snaps the panel to a page. A drag longer than a fifth of the screen
                        // width (216 pixels on a 1080-pixel screen) goes to the page in that
                        // direction; a shorter drag returns to the page it moved away from. pos
                        // stays -1 when no snap happens, which leaves the dots unchanged.
                        if (event.getX() > downTouchX) {
                            if (event.getX() - downTouchX > screenWidth / 5) {
                                pos = 0;
                                infoScrollView.smoothScrollTo(0, 0);
                                StatUtils.log("m111");
                            } else {
                                if (infoScrollView.getScrollX() > 0) {
                                    pos = 1;
                                    StatUtils.log("m111");
                                    infoScrollView.smoothScrollTo(screenWidth, 0);
                                }
                            }
                        } else {
                            if (downTouchX - event.getX() > screenWidth / 5) {
                                pos = 1;
                                StatUtils.log("m111");
                                infoScrollView.smoothScrollTo(screenWidth, 0);
                            } else {
                                if (infoScrollView.getScrollX() > 0 && infoScrollView.getScrollX() < screenWidth) {
                                    pos = 0;
                                    StatUtils.log("m111");
                                    infoScrollView.smoothScrollTo(0, 0);
                                }
                            }
                        }
                        if (pos != -1) {
                            selectDot(pos);
                        }
                        // ACTION_UP and ACTION_CANCEL are always consumed; down and move events
                        // return false so the scroll view still follows the finger.
                        return true;
                }
                return false;
            }
        });

        infoContainer = infoView.findViewById(R.id.profileInfoContainer);
        // The header container starts at collapsedHeight; the list touch listener changes this
        // height directly to stretch or shrink it.
        infoContainer.setLayoutParams(new AbsListView.LayoutParams(-1, collapsedHeight));

        descView = (TextView) infoView.findViewById(R.id.desc);
        nicknameView = (TextView) infoView.findViewById(R.id.nickname);
        levelView = (TextView) infoView.findViewById(R.id.level);
        tagView = (TextView) infoView.findViewById(R.id.tag);
        genderView = (ImageView) infoView.findViewById(R.id.gender);
        mailButton = infoView.findViewById(R.id.mailBtn);
        mailButton.setBackgroundDrawable(NeteaseMusicUtils.createStateDrawable(getActivity(),
                R.drawable.profile_btn_alpha_right, R.drawable.profile_btn_alpha_right_prs, -1, -1));
        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending a message needs a loaded profile with a non-zero user id, and
                // ToastUtils.isActionBlocked can still stop it after the statistics call.
                if (profile == null || profile.getUserId() == 0) {
                    ToastUtils.show(getActivity(), R.string.loading);
                    return;
                }
                StatUtils.log("m121");
                if (ToastUtils.isActionBlocked(getActivity())) {
                    return;
                }
                PrivateMsgDetailActivity.start(getActivity(), profile);
            }
        });
        followButton = (TextView) infoView.findViewById(R.id.followBtn);
        // The checks run in order: anonymous users go to login, a missing profile shows a wait
        // toast, one's own profile opens the editor, and a blacklisted user is removed from the
        // blacklist. Only after all of these does the button follow or unfollow.
        followClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NeteaseMusicUtils.isAnonymous()) {
                    LoginActivity.start(getActivity());
                    return;
                }
                if (profile == null) {
                    ToastUtils.show(getActivity(), R.string.loadingWait);
                    return;
                }
                if (profile.getUserId() == AccountManager.getInstance().getCurrentUserId()) {
                    StatUtils.log("m119");
                    ProfileModifyActivity.start(getActivity());
                    return;
                }
                if (profile.isInBlacklist()) {
                    toggleFollow(false);
                    return;
                }
                if (!profile.isFollowing()) {
                    StatUtils.log("m112");
                } else {
                    StatUtils.log("m122");
                }
                toggleFollow(true);
            }
        };
        loadingClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastUtils.show(getActivity(), R.string.loadingWait);
            }
        };
        followButton.setOnClickListener(followClickListener);
        infoView.findViewById(R.id.viewArtistBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtils.log("m161");
                // refreshViews hides this button when the artist id is not positive, but the click
                // checks the id again and toasts instead of opening an artist page.
                if (profile.getArtistId() <= 0) {
                    ToastUtils.show(getActivity(), R.string.artistCantFind);
                    return;
                }
                ArtistActivity.start(getActivity(), profile.getArtistId());
            }
        });
        infoView.findViewById(R.id.trackCount).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtils.log("m114");
                UserTrackActivity
                        .start(getActivity(), userId, UserTrackFragment.TYPE_USER_TRACKS);
            }
        });
        infoView.findViewById(R.id.followedCount).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtils.log("m116");
                // Uses userId when known and falls back to the profile's id; followedCount passes
                // 1 and followingCount passes 2 as the list type.
                RelativePeopleActivity.startWithUserId(getActivity(), 1,
                        (userId != 0 ? userId : profile.getUserId()));
            }
        });
        infoView.findViewById(R.id.followingCount).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatUtils.log("m115");
                RelativePeopleActivity.startWithUserId(getActivity(),
                        2,
                        (userId != 0 ? userId : profile.getUserId()));
            }
        });
        // The info panel is the list's first header, so list position 0 is this panel, which is
        // what the list's touch and scroll listeners test for.
        listView.addHeaderView(infoView);
        listView.addEmptyToast();
        bindEmptyToast(listView.getEmptyToast());
        listView.getEmptyToast().setText(R.string.loadFailClick);
        otherInfoView = infoView.findViewById(R.id.profileOtherInfo);
        otherInfoView.findViewById(R.id.sinaBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each SNS button opens its url only when one is stored under its key.
                if (snsUrls.get(2) != null) {
                    openSnsUrl(2);
                }
            }
        });
        otherInfoView.findViewById(R.id.renrenBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (snsUrls.get(4) != null) {
                    openSnsUrl(4);
                }
            }
        });
        otherInfoView.findViewById(R.id.doubanBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (snsUrls.get(3) != null) {
                    openSnsUrl(3);
                }
            }
        });
        listView.addLoadingFooter();
        final ProfileAdapter adapter = new ProfileAdapter(getActivity());
        listView.setAdapter(adapter);

        backgroundSwitcher = (ImageSwitcher) infoView.findViewById(R.id.profileBackgroundImg);
        // Each switcher child is a center-cropped NetImageView sized like the switcher, so a
        // crossfade between backgrounds keeps the same bounds.
        backgroundSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                NetImageView imageView = new NetImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(backgroundSwitcher
                        .getLayoutParams().width, backgroundSwitcher.getLayoutParams().height));

                return imageView;
            }
        });
        backgroundSwitcher.setInAnimation(getActivity(), android.R.anim.fade_in);
        backgroundSwitcher.setOutAnimation(getActivity(), android.R.anim.fade_out);

        // 列表在顶部时，下拉拉伸头部，上推收回头部
        listView.setOnTouchListener(new View.OnTouchListener() {

            // Acts only while the info header is the first visible item. It returns true to
            // swallow a move while it is resizing the header, and false otherwise so the list
            // scrolls normally.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listView.getFirstVisiblePosition() != 0) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float y = event.getY();
                        // A zero last position means no down was recorded for this gesture, so
                        // this move only sets the starting point.
                        if (lastTouchY == 0) {
                            lastTouchY = y;
                            break;
                        }
                        int dY = (int) (y - lastTouchY);
                        lastTouchY = y;
                        // Pulling down grows the header only while its top is flush with the list
                        // top. For example, with height 600, maximum 640 and dY 60, the height is
                        // clamped to 640 and the event is no longer swallowed, so the list handles
                        // it.
                        if (dY > 0) {
                            if (infoContainer.getLayoutParams().height <= maxCoverHeight
                                    && listView.getChildAt(0).getTop() == 0) {
                                touchDispatched = false;
                                infoContainer.getLayoutParams().height = infoContainer
                                        .getLayoutParams().height + dY;
                                if (infoContainer.getLayoutParams().height > maxCoverHeight) {
                                    infoContainer.getLayoutParams().height = maxCoverHeight;
                                }
                                infoContainer.requestLayout();

                                if (followButton.getVisibility() == View.VISIBLE && profile != null) {
                                }
                                if (infoContainer.getLayoutParams().height < maxCoverHeight) {
                                    return true;
                                }
                            }
                        } else {
                            // Pushing up first shrinks the header down to collapsedHeight and
                            // swallows the event while the header is still taller. With height
                            // 300, resting height 200 and dY -150, the height clamps to 200 and
                            // the event is passed on.
                            if (infoContainer.getLayoutParams().height >= collapsedHeight) {
                                infoContainer.getLayoutParams().height = infoContainer
                                        .getLayoutParams().height + dY;
                                if (infoContainer.getLayoutParams().height < collapsedHeight) {
                                    infoContainer.getLayoutParams().height = collapsedHeight;
                                }
                                infoContainer.requestLayout();
                                if (infoContainer.getLayoutParams().height > collapsedHeight) {
                                    return true;
                                }
                            }
                            // Once the header is collapsed, a cancel and then a new down at the
                            // current point are sent to the list, so the list starts its own
                            // scroll gesture from here; touchDispatched limits this to once per
                            // push.
                            if (!touchDispatched && listView.getChildAt(0).getTop() == 0
                                    && infoContainer.getLayoutParams().height == collapsedHeight) {
                                MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                        SystemClock.uptimeMillis(),
                                        MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), 1);
                                listView.dispatchTouchEvent(e);
                                e = MotionEvent.obtain(SystemClock.uptimeMillis(),
                                        SystemClock.uptimeMillis(),
                                        MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 1);
                                listView.dispatchTouchEvent(e);
                                touchDispatched = true;
                            }
                        }
                        break;
                    // Releasing resets the last position and animates an over-stretched header
                    // back to collapsedHeight over 300 ms.
                    case MotionEvent.ACTION_UP:
                        lastTouchY = 0;
                        if (infoContainer.getLayoutParams().height > collapsedHeight) {
                            HeightAnimation anim = DialogUtils.createHeightAnimation(infoContainer, 300,
                                    collapsedHeight);
                            infoContainer.startAnimation(anim);
                        }
                        if (followButton.getVisibility() == View.VISIBLE && profile != null) {
                        }
                        break;
                }
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Fades the activity header in as the info header scrolls away. The ratio is how far
            // the first child has scrolled up, divided by collapsedHeight minus the count
            // container height minus the action bar (plus the status bar when translucent), capped
            // at 1. With collapsedHeight 600, count height 150 and bar height 200, a top of -125
            // gives 0.5. Any other first item makes the header fully opaque.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (isInactive()) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                if (firstVisibleItem == 0) {
                    int infoHeightWithoutCount = getResources().getDimensionPixelSize(
                            R.dimen.profileInfoCountContainerHeight);
                    int headerHeight = DeviceUtils.hasTranslucentStatusBar() ? NeteaseMusicUtils.getActionBarWithStatusBarHeight(getActivity())
                            : NeteaseMusicUtils.getActionBarHeight(getActivity());
                    float ratio = 1.0f * (-view.getChildAt(0).getTop())
                            / (collapsedHeight - infoHeightWithoutCount - headerHeight);
                    if (ratio > 1) {
                        ratio = 1;
                    }
                    ((ProfileActivity) getActivity()).setHeaderAlpha(ratio);
                } else {
                    ((ProfileActivity) getActivity()).setHeaderAlpha(1);
                }
            }
        });
        listView.setDataLoader(new PagerDataLoader() {

            // Makes the network calls for one page. A user known only by nickname is resolved
            // first; when no mapping comes back it throws ProfileNotFoundException, which
            // onLoadError turns into a toast and a closed activity.
            @Override
            public List loadData() {
                if (userId <= 0) {
                    List<String> nicknames = new ArrayList<String>();
                    nicknames.add(nickname);
                    Map<String, Long> userIdMap = CloudClient.getInstance().getUserIdsByNicknames(nicknames);
                    if (userIdMap == null || !userIdMap.containsKey(nickname)) {
                        throw new ProfileNotFoundException();
                    }
                    userId = userIdMap.get(nickname);
                }
                // The offset is pageSize*(pageIndex-1), so page 1 starts at 0 and page 2 at 10;
                // pageValue receives the has-more flag.
                List<PlayList> list = CloudClient.getInstance()
                        .getUserPlayLists(userId, pageSize, pageSize * (pageIndex - 1), pageValue);
                // The first page also fetches the profile and its extra lists and stores them in
                // loadedData rather than in fields, leaving the fields for onDataLoaded to set.
                if (pageIndex == 1) {
                    loadedData.clear();
                    int[] playCounts = new int[5];
                    // The call fills playCounts with five counts and returns the Profile first;
                    // the next three returned objects go to keys 2 to 4, and playCounts[4] becomes
                    // the play count of the listen-rank entry.
                    List<Object> objects = CloudClient.getInstance().getUserProfile(userId, 5, 0, playCounts);
                    Profile profile = (Profile) objects.get(0);
                    loadedData.put(0, playCounts);
                    loadedData.put(1, profile);
                    loadedData.put(2, objects.get(1));
                    loadedData.put(3, objects.get(2));
                    loadedData.put(4, objects.get(3));
                    // A synthetic playlist with special type 20 goes first in the list. It is
                    // named after the user, or after "me" on one's own profile, and carries the
                    // recently listened songs as its tracks.
                    PlayList listenRank = new PlayList();
                    listenRank.setName(getActivity().getString(R.string.playListListenRank,
                            AccountManager.getInstance().getCurrentUserId() != profile.getUserId() ? profile.getNickname()
                                    : getString(R.string.me)));
                    listenRank.setCreateUser(profile);
                    listenRank.setSpecialType(20);
                    listenRank.setPlayCount(playCounts[4]);
                    list.add(0, listenRank);

                    // 显示最近听列表
                    list.get(0).setMusicCount(profile.getListernedSongs().size());
                    list.get(0).setMusics(profile.getListernedSongs());
                }
                return list;
            }

            // For the first page, moves every loadedData entry into the adapter and fields, clears
            // the map, refreshes the activity menu and redraws the header. It must follow loadData
            // for the same page, because it casts each key to the type that loadData stored there.
            @Override
            public void onDataLoaded(PagerListView view, List data) {
                if (pageIndex == 1) {
                    ((ProfileAdapter) listView.getRealAdapter())
                            .setCounts((int[]) loadedData.get(0));
                    profile = (Profile) loadedData.get(1);
                    snsUrls = (SparseArray<String>) loadedData.get(2);
                    radioList = (List<Radio>) loadedData.get(3);
                    ((ProfileAdapter) listView.getRealAdapter())
                        .setRadioTitle(radioList.size() > 0 ? getString(R.string.profileRadioTitle, radioList.size()) : "");
                    ((ProfileAdapter) listView.getRealAdapter()).setRadios(radioList);
                    List subjectList = (List) loadedData.get(4);
                    ((ProfileAdapter) listView.getRealAdapter())
                            .setSubjectTitle(subjectList.size() > 0 ? getString(R.string.profileSubjectTitle, subjectList.size()) : "");
                    ((ProfileAdapter) listView.getRealAdapter()).setSubjects(subjectList);
                    loadedData.clear();
                    ((ProfileActivity) getActivity()).refreshMenu(profile);
                    refreshViews();
                }
                List<PlayList> myList = new ArrayList<PlayList>();
                List<PlayList> otherList = new ArrayList<PlayList>();
                // Splits the page: playlists created by the shown user go to the own list and all
                // others to the other list. A type 5 list created by the current user is renamed
                // first.
                for (int i = 0; i < data.size(); i++) {
                    PlayList item = (PlayList) data.get(i);
                    if (item.getSpecialType() == 5
                            && item.getCreateUser().getUserId() == AccountManager.getInstance().getCurrentUserId()) {
                        item.setName(getString(R.string.iStarMusic));
                    }
                    if (item.getCreateUser().getUserId() == userId) {
                        myList.add(item);
                    } else {
                        otherList.add(item);
                    }
                }
                adapter.setOwnPlayLists(myList);
                adapter.setOtherPlayLists(otherList);
                adapter.notifyDataSetChanged();
                // Paging stops once pageValue reports no more data; pageIndex advances after every
                // load either way.
                if (!pageValue.isHasMore()) {
                    listView.setNoMoreData();
                }
                pageIndex++;
            }

            // A not-found user closes the activity. Other failures show a toast and, if the
            // adapter is still empty, the clickable retry message.
            @Override
            public void onLoadError(Throwable t) {
                if (t instanceof ProfileNotFoundException) {
                    ToastUtils.show(getActivity(), R.string.notFoundProfile);
                    getActivity().finish();
                } else {
                    ToastUtils.show(getActivity(), R.string.loadFail);
                    if (listView.getRealAdapter().isEmpty()) {
                        listView.showEmptyToast(R.string.loadFailClick, true);
                    }
                }
            }
        });

        // Registered for the fragment's lifetime; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(blacklistReceiver,
                new IntentFilter("cloudmusic.broadcast.action.BLACKLIST_CHANGE"));
        return view;
    }

    /**
     * Opens the stored url for the given key in whatever app handles it, and toasts when no app
     * does.
     */
    private void openSnsUrl(int type) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(snsUrls.get(type)));
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException exp) {
            ToastUtils.show(getActivity(),
                    getString(R.string.cannotopenbrowserorapp));
        }
    }

    /**
     * Closes a stream, ignoring null and only logging an IOException, so a failed close never
     * hides the outcome of the decode or write around it.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a follow toggle (true) or a blacklist removal (false) for the shown user. The click
     * listener is removed and a spinner is placed on the button first, so repeated taps cannot
     * start a second request; the callbacks put both back.
     */
    private void toggleFollow(final boolean followIt) {
        followButton.setOnClickListener(null);
        ProgressDrawable drawable = CustomThemeProgressBar.getCustomThemeProgressBarSmallDrawable();
        followButton.setCompoundDrawablesWithIntrinsicBounds(
                drawable, null, null, null);
        drawable.start();
        final ProfileActivity activity = (ProfileActivity) getActivity();
        if (followIt) {
            // Whatever the result, the button is restored and redrawn from profile.isFollowing();
            // only a successful change refreshes the menu and the follower count.
            followTask = new FollowRequest(activity, profile, new FollowCallback() {
                @Override
                public void onFollowResult(boolean followed) {
                    if (followButton.getCompoundDrawables()[0] instanceof Animatable) {
                        ((Animatable) followButton.getCompoundDrawables()[0]).stop();
                    }
                    followButton.setOnClickListener(followClickListener);
                    updateFollowButton(profile.isFollowing());
                    if (!followed) {
                        return;
                    }
                    activity.refreshMenu(profile);
                    // Moves the follower count by one in the direction of the new state and never
                    // below zero: 10 becomes 11 after following, and 0 stays 0 after unfollowing.
                    int followers = profile.getFolloweds() + (profile.isFollowing() ? 1 : -1);
                    profile.setFolloweds(followers < 0 ? 0 : followers);
                    updateFollowedCount();
                }
            });
            followTask.doExecute(profile.getUserId());
        } else {
            // Only the error callback restores the listener and stops the spinner here; after a
            // success, blacklistReceiver does both when a matching broadcast arrives.
            StatUtils.log("n183");
            BlacklistRequest task = new BlacklistRequest(activity, -1,
                    false, new BlacklistCallback() {
                        @Override
                        public void onFollowError(int errorCode) {
                            followButton.setOnClickListener(followClickListener);
                            if (followButton.getCompoundDrawables()[0] instanceof Animatable) {
                                ((Animatable) followButton.getCompoundDrawables()[0]).stop();
                            }
                        }
                    });
            task.doExecute(profile.getUserId());
        }
    }

    /**
     * Highlights the dot at pos and resets all others; a pos outside the children leaves every dot
     * in its normal state.
     */
    private void selectDot(int pos) {
        ViewGroup dotsView = (ViewGroup) infoView.findViewById(R.id.profileInfoDots);
        int count = dotsView.getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == pos) {
                dotsView.getChildAt(i).setBackgroundResource(R.drawable.dot_focused_profile);
            } else {
                dotsView.getChildAt(i).setBackgroundResource(R.drawable.dot_normal_profile);
            }
        }
    }

    /**
     * Returns the fragment to an empty state: panel on page one, dots and mask reset, overlay
     * hidden, list and adapter cleared. A placeholder profile with an empty nickname is drawn
     * before the user id and nickname are cleared.
     */
    @Override
    public boolean resetState(Bundle args) {
        infoScrollView.scrollTo(0, 0);
        infoMask.setBackgroundColor(0);
        selectDot(0);
        hideBigAvatar();
        pageIndex = 1;
        listView.reset();
        ((ProfileAdapter) listView.getRealAdapter()).clearData();
        profile = new Profile();
        profile.setNickname("");
        snsUrls.clear();
        refreshViews();
        userId = 0;
        nickname = null;
        // Without a loaded background the header must not stretch, so the limit goes back to the
        // resting height.
        maxCoverHeight = collapsedHeight;
        return true;
    }

    /**
     * Picks the user from the intent's serialized profile, else from its userId extra, else from
     * the nickname argument. It toasts and finishes the activity when none of these gives a
     * positive id or a non-empty name. It then resets the header to the default banner and starts
     * the loader.
     */
    @Override
    public void initFromIntent(Bundle arguments) {
        profile = (Profile) getActivity().getIntent().getSerializableExtra("profile");
        if (profile == null) {
            userId = getActivity().getIntent().getLongExtra("userId", 0);
            if (userId <= 0) {
                nickname = arguments.getString("nickname");
            }
        } else {
            userId = profile.getUserId();
        }
        if (userId <= 0 && TextUtils.isEmpty(nickname)) {
            ToastUtils.show(getActivity(), R.string.userCantFind);
            getActivity().finish();
        }
        levelView.setVisibility(View.GONE);
        backgroundSwitcher.setTag(null);
        // The in-animation is removed while the default banner is set, so the banner appears
        // without a fade, and is then restored for later backgrounds. The activity header takes
        // the banner's bitmap, which requires bg_banner to load as a BitmapDrawable, and starts
        // fully transparent.
        backgroundSwitcher.setInAnimation(null);
        backgroundSwitcher.setImageResource(R.drawable.bg_banner);
        ((ProfileActivity) getActivity())
                .setHeaderBackground(((BitmapDrawable) ((ImageView) backgroundSwitcher.getCurrentView())
                        .getDrawable()).getBitmap());
        ((ProfileActivity) getActivity()).setHeaderAlpha(0);
        
        backgroundSwitcher.setInAnimation(getActivity(), android.R.anim.fade_in);
        // The follow button stays invisible until refreshViews calls updateFollowButton; any
        // spinner or removed listener left from a previous user is reset here.
        followButton.setVisibility(View.INVISIBLE);
        if (followButton.getCompoundDrawables()[0] instanceof Animatable) {
            ((Animatable) followButton.getCompoundDrawables()[0]).stop();
        }
        followButton.setOnClickListener(followClickListener);
        // A profile from the intent is drawn at once; otherwise an empty placeholder keeps profile
        // non-null for the listeners, and the artist button stays hidden until data arrives.
        if (profile != null) {
            refreshViews();
        } else {
            profile = new Profile();
            profile.setNickname("");
            infoView.findViewById(R.id.viewArtistBtn).setVisibility(View.GONE);
        }
        ((ProfileAdapter) listView.getRealAdapter()).setUserId(userId);
        listView.load();
    }

    /**
     * Uploads a new avatar bitmap as image type 1 after the superclass call, cancelling any upload
     * still running; a null bitmap starts no upload.
     */
    @Override
    protected void uploadAvatar(Bitmap bm) {
        super.uploadAvatar(bm);
        if (bm != null) {
            if (uploadTask != null) {
                uploadTask.cancel(true);
            }
            uploadTask = new ImageUploadTask(getActivity(), 1, new ImageUploadListener() {

                @Override
                public void onUploaded(String url, int pointIncrement) {
                    boolean success = true;
                    int msgId = R.string.uploadAvatarSuccess;
                    // An empty url means failure; on success the avatar view is rebound to the new
                    // url. The toast adds a second line with the points gained only when the
                    // upload succeeded and pointIncrement is positive.
                    if (StringUtils.isEmpty(url)) {
                        success = false;
                        msgId = R.string.uploadAvatarFailed;
                    } else {
                        profile.setAvatarUrl(url);
                        faceImage.bindAvatar(profile.getAuthStatus(), profile.getAvatarUrl(), profile.getUserType());
                    }
                    ToastUtils.show(
                            getActivity(),
                            getString(msgId)
                                    + (success && pointIncrement > 0 ? "\n"
                                    + getString(R.string.pointIncrease, pointIncrement) : ""));
                }
            });
            uploadTask.doExecute(bm);
        }
    }

    /**
     * Handles an image chosen after a tip: pendingImageType decides whether it becomes the avatar
     * or the cover background, and a null uri is ignored.
     */
    @Override
    protected void onImagePicked(Uri uri, int orientation) {
        if (uri == null) {
            return;
        }
        if (pendingImageType == 1) {
            // A rotated avatar is decoded at up to 640x640, rotated about its centre by the
            // orientation in degrees, and written back over the file at the uri's path as a
            // quality-75 JPEG, so handleImageUri receives an upright image. Any failure here is
            // only logged, and the unrotated file is still handled.
            if (orientation > 0) {
                try {
                    Bitmap bitmap = NeteaseMusicUtils.decodeSampledBitmap(640, 640, uri);
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation,
                            bitmap.getWidth() / 2.0f,
                            bitmap.getHeight() / 2.0f);
                    Bitmap b = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (b != null) {
                        FileOutputStream out = new FileOutputStream(uri.getPath());
                        try {
                            b.compress(Bitmap.CompressFormat.JPEG, 75, out);
                        } finally {
                            closeQuietly(out);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            handleImageUri(uri);
            return;
        }
        if (pendingImageType == 2) {
            try {
                int maxHeight = getMaxCoverHeight();
                // Target bounds are the maximum cover height and a width of at least 640 pixels,
                // or the screen width when that is wider.
                int maxWidth = screenWidth >= 640 ? screenWidth : 640;
                BitmapFactory.Options options 
                        = new BitmapFactory.Options();
                // The first decode reads only the dimensions; a second stream is opened for the
                // real decode because the first one has been consumed.
                options.inJustDecodeBounds = true;
                InputStream boundsStream = getActivity().getContentResolver()
                        .openInputStream(uri);
                try {
                    BitmapFactory.decodeStream(boundsStream, null, options);
                } finally {
                    closeQuietly(boundsStream);
                }
                int srcHeight = options.outHeight;
                int srcWidth = options.outWidth;

                // For 90 or 270 degrees the sizes are swapped, so the ratios are computed for the
                // image as it will look after rotation.
                if (orientation == 90 || orientation == 270) {
                    int temp;
                    temp = srcHeight;
                    //noinspection SuspiciousNameCombination
                    srcHeight = srcWidth;
                    srcWidth = temp;
                }

                // The sample size is the smaller of the two whole-number ratios, so the decoded
                // image still covers the bounds in the tighter dimension: with hRatio 4 and wRatio
                // 2, the image decodes at half size. When neither ratio is above 1, no sampling is
                // set, and a chosen ratio of 0 or 1 keeps full size because BitmapFactory treats
                // values below 2 as 1.
                int hRatio = (int) Math.floor(srcHeight * 1.0f / maxHeight);
                int wRatio = (int) Math.floor(srcWidth * 1.0f / maxWidth);
                Log.d(TAG, "hRatio:" + hRatio + "  wRatio:" + wRatio + ","
                        + srcHeight + "," + srcWidth);
                if (hRatio > 1 || wRatio > 1) {
                    if (hRatio > wRatio) {
                        options.inSampleSize = wRatio;
                    } else {
                        options.inSampleSize = hRatio;
                    }
                }

                options.inJustDecodeBounds = false;
                InputStream dataStream = getActivity()
                        .getContentResolver().openInputStream(uri);
                Bitmap srcBitmap;
                try {
                    srcBitmap = BitmapFactory.decodeStream(dataStream, null, options);
                } finally {
                    closeQuietly(dataStream);
                }
                // A stream that does not decode ends with a failure toast and no upload.
                if (srcBitmap == null) {
                    ToastUtils.show(getActivity(), R.string.operatFail);
                    return;
                }
                Log.d(TAG, ">>>" + srcBitmap.getWidth() + ","
                        + srcBitmap.getHeight());
                if (orientation > 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation, srcBitmap.getWidth() / 2.0f,
                            srcBitmap.getHeight() / 2.0f);
                    Bitmap b = Bitmap.createBitmap(srcBitmap, 0, 0,
                            srcBitmap.getWidth(), srcBitmap.getHeight(),
                            matrix, true);
                    // createBitmap can return the same instance, so the reference changes only
                    // when a new bitmap comes back.
                    if (b != null && b != srcBitmap) {
                        srcBitmap = b;
                    }
                }

                Log.d(TAG, ">>>>>" + srcBitmap.getWidth() + ","
                        + srcBitmap.getHeight());

                // Any running upload is cancelled, so only the latest image's callback updates the
                // header.
                if (uploadTask != null) {
                    uploadTask.cancel(true);
                }
                final Bitmap uploadBitmap = srcBitmap;
                uploadTask = new ImageUploadTask(getActivity(), 2,
                        new ImageUploadListener() {

                            @Override
                            public void onUploaded(String url,
                                                   int pointIncrement) {
                                boolean success = false;
                                int msgId = R.string.uploadBgFailed;

                                // On success, the uploaded bitmap itself, scaled by
                                // scaleBackground, becomes the background without a reload;
                                // tagging the switcher with the new url keeps refreshViews from
                                // loading the same image again.
                                if (StringUtils.isNotEmpty(url)) {
                                    success = true;
                                    backgroundSwitcher.setTag(url);
                                    Bitmap backgroundBitmap = scaleBackground(uploadBitmap);
                                    backgroundSwitcher
                                            .setImageDrawable(new BitmapDrawable(getResources(),
                                                    backgroundBitmap));
                                    ((ProfileActivity) getActivity())
                                            .setHeaderBackground(backgroundBitmap);
                                    msgId = R.string.uploadBgSuccess;
                                }

                                ToastUtils
                                        .show(getActivity(),
                                                getString(msgId)
                                                        + (success && pointIncrement > 0 ? "\n"
                                                        + getString(R.string.pointIncrease,
                                                        pointIncrement)
                                                        : ""));
                            }
                        });
                uploadTask.doExecute(uploadBitmap);
            } catch (FileNotFoundException e) {
                // A missing file, or running out of memory while decoding, ends with the generic
                // failure toast.
                e.printStackTrace();
                ToastUtils.show(getActivity(), R.string.operatFail);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ToastUtils.show(getActivity(), R.string.operatFail);
            }
        }
    }
}
