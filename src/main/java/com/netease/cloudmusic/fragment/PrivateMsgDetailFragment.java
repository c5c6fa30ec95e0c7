/*
 * Runs one private-message conversation screen. It reads the other user's profile from the
 * launching intent, shows the thread in a paged list, and lets the user type text and emotions and
 * send them. The first page comes through PrivateMsgPageLoader, older history is fetched by
 * LoadMessagesTask when the list is scrolled to the top, and one refresh is scheduled 15 seconds
 * after creation. Messages still being sent live in a per-user list inside an account-wide cache;
 * fetched pages are merged with that list, and onDestroy prunes it when it is empty. The static
 * nested listeners hold the fragment and read and write its package-private fields directly, and a
 * local broadcast receiver keeps the blacklist menu in step.
 */
package com.netease.cloudmusic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.music.R;
import com.netease.cloudmusic.CacheKeys;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.activity.BaseActivity2;
import com.netease.cloudmusic.activity.EmbedBrowserActivity;
import com.netease.cloudmusic.activity.LoginActivity;
import com.netease.cloudmusic.adapter.MessageDetailAdapter;
import com.netease.cloudmusic.config.ApiConfig;
import com.netease.cloudmusic.meta.PageValue;
import com.netease.cloudmusic.meta.PrivateMessageDetail;
import com.netease.cloudmusic.meta.Profile;
import com.netease.cloudmusic.task.BlacklistCallback;
import com.netease.cloudmusic.task.BlacklistRequest;
import com.netease.cloudmusic.theme.ThemeColors;
import com.netease.cloudmusic.theme.ThemeManager;
import com.netease.cloudmusic.theme.ThemeUtils;
import com.netease.cloudmusic.ui.EmotionListener;
import com.netease.cloudmusic.ui.EmotionView;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.ui.ReportDialog;
import com.netease.cloudmusic.utils.DrawableUtils;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.StatUtils;
import com.netease.cloudmusic.utils.StringUtils;
import com.netease.cloudmusic.utils.UserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PrivateMsgDetailFragment extends BaseFragment {
    /**
     * Paged list of the thread. Its header slot holds the history loading spinner, and its footer
     * holds a spacer matching the input bar height.
     */
    PagerListView<PrivateMessageDetail> listView;
    MessageDetailAdapter adapter;

    private View loadingFooter;

    /**
     * Refresh and history loads are kept in separate slots so onDestroy can cancel each one.
     * RefreshRunnable checks this slot to avoid starting a second refresh while one is running.
     */
    LoadMessagesTask refreshTask;
    LoadMessagesTask loadMoreTask;
    /**
     * Set by HistoryScrollListener when a history load starts, so that repeated idle stops at the
     * top do not start a second load while this stays true.
     */
    boolean loadingHistory = false;
    /**
     * Cleared when a page comes back shorter than pageSize. While false, scrolling to the top no
     * longer asks for older messages.
     */
    boolean hasMore = true;

    /**
     * Used both as the request size and as the short-page test: 10 are requested, and fewer than
     * 10 returned means there is no more history.
     */
    int pageSize = 10;
    /**
     * Paging state passed into the first-page request. Its entry text is what showStrangerHint
     * displays.
     */
    PageValue pageValue = new PageValue();

    // 私信的另一方
    long userId;
    /**
     * Profile of the other party, read from the intent extras. Its blacklist flag picks the menu
     * title and is changed by BlacklistChangeReceiver and UnblockCallback.
     */
    Profile targetProfile;
    Profile selfProfile; // 自己

    View strangerHintBlock;
    private TextView strangerHintText;
    private ImageView closeHintButton;

    ImageView emotionButton;
    EmotionView emotionView;
    EditText editText;
    TextView postButton;
    private ThemeManager themeManager;
    /**
     * Main-thread handler used for the delayed refresh. onDestroy removes that callback if it is
     * still pending.
     */
    Handler handler = new Handler();

    // 发送私信
    final void sendMessage() {
        String text = "";
        Editable editable = editText.getText();
        if (editable != null) {
            text = editable.toString().trim();
        }

        // Whitespace-only input trims to empty and is dropped here, even though MessageTextWatcher
        // enables the button for it.
        if (!StringUtils.isEmpty(text)) {

            JSONArray userIds = new JSONArray();
            userIds.put(userId);
            SendMessageTask sendTask = new SendMessageTask(this, getActivity());
            sendTask.start("text", userIds.toString(), text);
            postButton.setEnabled(false);

        }
    }

    /**
     * Closes the emotion panel if it is open, restoring the emotion icon and tag 0 (panel closed).
     * Returns true only when the panel had been visible.
     */
    public boolean hideEmotionPanel() {
        boolean needHidePanel = emotionView.getVisibility() == View.VISIBLE;
        if (needHidePanel) {
            emotionView.setVisibility(View.GONE);
            setEmotionIcon(true);
            emotionButton.setTag(0);
        }
        return needHidePanel;
    }

    /**
     * Per-conversation list of messages still being sent. The same object is stored in the
     * account-wide cache map, so it is shared by reference. It stays null when userId is not
     * positive.
     */
    ArrayList<PrivateMessageDetail> cachedMessages = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras come from the hosting activity's intent, not from the fragment arguments. A
        // bundle without a profile shows a toast and finishes the activity.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            targetProfile = (Profile) bundle.getSerializable("userProfile");
            if (targetProfile == null) {
                ToastUtils.show(getActivity(), R.string.userCantFind);
                getActivity().finish();
                return;
            }
            getActivity().setTitle(targetProfile.getNickname());
            userId = targetProfile.getUserId();
        }
        selfProfile = AccountManager.getInstance().getProfile();
        // Finds or creates this user's list in the shared cache map, creating the map itself on
        // first use. Because the list object is stored in the map, additions made through either
        // reference are visible through both.
        if (userId > 0) {
            Map<Long, ArrayList<PrivateMessageDetail>> sendingMessages =
                    (Map<Long, ArrayList<PrivateMessageDetail>>) AccountManager.getInstance().getCache(CacheKeys.SENDING_PRIVATE_MESSAGES);
            if (sendingMessages == null) {
                sendingMessages = new HashMap<Long, ArrayList<PrivateMessageDetail>>();
                cachedMessages = new ArrayList<PrivateMessageDetail>();
                sendingMessages.put(userId, cachedMessages);
                AccountManager.getInstance().putCache(CacheKeys.SENDING_PRIVATE_MESSAGES, sendingMessages);
            } else {
                cachedMessages = sendingMessages.get(userId);
                if (cachedMessages == null) {
                    cachedMessages = new ArrayList<PrivateMessageDetail>();
                    sendingMessages.put(userId, cachedMessages);
                }
            }
        }

        // Schedules a single refresh 15 seconds after creation. RefreshRunnable skips it if the
        // activity is gone, and onDestroy removes it if it is still pending.
        handler.postDelayed(delayedRefresh, 15000);
    }

    /**
     * Hands the last item in the adapter back to the calling activity. For an empty thread it
     * sends a placeholder instead, built with Long.MIN_VALUE as the id and an empty body. The flag
     * is passed through under the sendMsg extra.
     */
    public void setActivityResult(boolean shouldUpdateListOnBack) {
        List<PrivateMessageDetail> list = adapter.getItems();
        if (list != null) {

            PrivateMessageDetail singleMsg = null;
            if (list.size() == 0) {
                // The placeholder lets the caller receive a message object even when the
                // conversation has no items.
                singleMsg = new PrivateMessageDetail(Long.MIN_VALUE, targetProfile, selfProfile, null,
                        6, "", 0);
            } else {
                singleMsg = list.get(list.size() - 1);
            }
            Intent intent = new Intent();
            intent.putExtra("updateMsg", singleMsg);
            intent.putExtra("sendMsg", shouldUpdateListOnBack);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
    }

    /**
     * Registered in onCreateView and unregistered in onDestroy.
     */
    private BroadcastReceiver blacklistReceiver = new BlacklistChangeReceiver(this);

    public void openUrl(String url) {
        EmbedBrowserActivity.start(getActivity(), url, 0);
    }

    @SuppressLint("InflateParams") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The theme manager must be set here before setEmotionIcon and the drawable lookups below
        // use it.
        themeManager = ThemeManager.getInstance(getActivity());
        setHasOptionsMenu(true);
        View targetView = inflater.inflate(R.layout.fragment_privatemsg_detail, container, false);

        strangerHintBlock = targetView.findViewById(R.id.strangerHintBlock);
        strangerHintText = (TextView) targetView.findViewById(R.id.strangeHint);
        closeHintButton = (ImageView) targetView.findViewById(R.id.closeHintBtn);

        listView = (PagerListView<PrivateMessageDetail>) targetView.findViewById(android.R.id.list);
        View editBlock = targetView.findViewById(R.id.editBlock);
        // Only the top padding comes from the theme dimension; the other three sides keep their
        // layout values.
        editBlock.setPadding(editBlock.getPaddingLeft(),
                themeManager.getDimen(R.dimen.chatBgPaddingTop), editBlock.getPaddingRight(),
                editBlock.getPaddingBottom());

        editText = (EditText) targetView.findViewById(R.id.edit);
        emotionButton = (ImageView) targetView.findViewById(R.id.emotionBtn);
        postButton = (TextView) targetView.findViewById(R.id.post);
        View line = targetView.findViewById(R.id.line);
        emotionView = (EmotionView) targetView.findViewById(R.id.emotionView);
        boolean isNightModeActivate = themeManager.isNightTheme();

        Drawable drawableHint = themeManager.getDrawable(R.drawable.chat_hint_label);
        Drawable drawablePost = themeManager.getDrawable(R.drawable.chat_post_bg);

        // Under the night theme, both drawables get the night tint and the bar gets a flat color.
        // Otherwise the hint icon is tinted with the hint text color at full alpha, and the root
        // view and the bar get the theme's backgrounds.
        if (isNightModeActivate) {
            editBlock.setBackgroundResource(R.color.nightY0);
            ThemeUtils.tint(drawableHint, ThemeColors.NIGHT_TINT);
            ThemeUtils.tint(drawablePost, ThemeColors.NIGHT_TINT);
        } else {
            ThemeUtils.tint(drawableHint, ColorUtils.setAlphaComponent(
                    themeManager.getColor(R.color.commentBarEditHintTextColor), 255));
            targetView.setBackgroundDrawable(themeManager.getDrawable(R.drawable.chat_bg));
            editBlock.setBackgroundDrawable(themeManager.getDrawable(R.drawable.chatbar_bg));
        }

        editText.setTextColor(themeManager.getColor(R.color.chatBarEditTextColor));
        editText.setHintTextColor(themeManager.getColor(R.color.chatBarEditHintTextColor));
        // The first character of the hint string is drawn as the hint icon instead, at its
        // intrinsic size and aligned to the text baseline.
        SpannableString spanHint = new SpannableString(getText(R.string.write_private_msg));
        drawableHint.setBounds(0, 0, drawableHint.getIntrinsicWidth(),
                drawableHint.getIntrinsicHeight());
        spanHint.setSpan(new ImageSpan(drawableHint, ImageSpan.ALIGN_BASELINE), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        editText.setHint(spanHint);

        setEmotionIcon(true);

        postButton.setBackgroundDrawable(drawablePost);
        postButton.setTextColor(DrawableUtils.createColorStateList(
                themeManager.getColor(R.color.chatBarPostDisableTextColor),
                themeManager.getColor(R.color.chatBarPostTextColor)));

        line.setBackgroundColor(themeManager.getColor(R.color.chatBarLineColor));

        // The stranger hint starts hidden. showStrangerHint reveals it after a page has loaded.
        strangerHintBlock.setVisibility(View.GONE);
        int closeHintBtnImgId = R.drawable.toplay_btn_close;
        int closeHintBtnPrsImgId = R.drawable.toplay_btn_close_prs;
        closeHintButton.setImageDrawable(NeteaseMusicUtils.createSelector(getActivity(), closeHintBtnImgId,
                closeHintBtnPrsImgId, -1, -1));
        closeHintButton.setOnClickListener(new CloseStrangerHintListener(this));

        // The spinner header and the spacer footer are both added before setAdapter, which older
        // ListView versions require.
        addLoadingFooter();
        listView.setUp();
        setEmptyToast(listView.getEmptyToast());

        // Reserves blank space at the bottom of the list. Its height is a fixed dimension under a
        // custom theme, and otherwise the intrinsic height of the input bar's background. If the
        // bar has no background, getBackground returns null.
        View footerSpace = new View(getActivity());
        footerSpace.setClickable(true);
        footerSpace.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                themeManager.isCustomTheme() ? getResources().getDimensionPixelSize(R.dimen.commentBlockHeight)
                        : editBlock.getBackground().getIntrinsicHeight()));
        listView.addFooterView(footerSpace);
        adapter = new MessageDetailAdapter(getActivity(), PrivateMsgDetailFragment.this, listView);
        listView.setAdapter(adapter);

        listView.setDividerHeight(0);
        listView.setOnScrollListener(scrollListener);
        listView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The first page is loaded by PrivateMsgPageLoader. Older pages come from
        // HistoryScrollListener instead.
        listView.setDataLoader(new PrivateMsgPageLoader(this));

        editText.setOnTouchListener(new EditTextTouchListener(this));

        editText.setOnFocusChangeListener(new EditTextFocusListener(this));

        editText.addTextChangedListener(new MessageTextWatcher(this));

        editText.setOnKeyListener(new EnterKeyListener(this));

        emotionButton.setTag(0);
        emotionButton.setOnClickListener(new EmotionButtonListener(this));
        postButton.setOnClickListener(new PostButtonListener(this));

        // The button starts disabled; MessageTextWatcher enables it once there is any text.
        postButton.setEnabled(false);
        emotionView.setOnEmotionItemClickListener(new EmotionPickListener(this));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(blacklistReceiver,
                new IntentFilter("cloudmusic.broadcast.action.BLACKLIST_CHANGE"));

        // load is the base-class entry point. This class's reloadMessages override asks the list
        // for its first page.
        load(getArguments());

        return targetView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Starts history loads when scrolling comes to rest at the top.
     */
    private AbsListView.OnScrollListener scrollListener = new HistoryScrollListener(this);

    Runnable delayedRefresh = new RefreshRunnable(this);

    /**
     * The receiver is unregistered and the pending refresh removed before the tasks are cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(blacklistReceiver);
        if (handler != null) {
            handler.removeCallbacks(delayedRefresh);
        }
        // Only tasks that have not finished are cancelled, and their slots are cleared so nothing
        // later reuses a cancelled task.
        if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        if (loadMoreTask != null && loadMoreTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadMoreTask.cancel(true);
            loadMoreTask = null;
        }

        // The cache entry for this user is dropped only when no message is pending, so unsent
        // messages survive leaving the screen and are merged again on the next visit.
        if ((cachedMessages != null) && (cachedMessages.size() == 0)) {
            Map<Long, ArrayList<PrivateMessageDetail>> sendingMessages = (Map<Long, ArrayList<PrivateMessageDetail>>) AccountManager
                    .getInstance().getCache(CacheKeys.SENDING_PRIVATE_MESSAGES);
            if (sendingMessages != null) {
                sendingMessages.remove(userId);
            }
            cachedMessages = null;
        }
    }

    /**
     * The menu depends on the other party. The secretary account gets one settings item (id 3).
     * Other non-system accounts get the blacklist toggle (id 1) and report (id 2). System accounts
     * get no items. Each id is also used as the item's sort order.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (targetProfile != null) {
            long targetUid = targetProfile.getUserId();
            // The secretary check comes first, so the secretary gets the settings item even when
            // it also counts as a system account.
            if (targetUid == UserUtils.getSecretaryUserId()) {
                int id = 3;
                MenuItem item = menu.add(Menu.NONE, id, id, R.string.secretarySetting);
                item.setIcon(R.drawable.actionbar_menu_icn_msgset);
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
            } else if (!UserUtils.isSystemAccount(targetUid)) {
                int id = 1;
                MenuItem item = menu.add(Menu.NONE, id, id,
                        targetProfile.isInBlacklist() ? R.string.removeFromBlacklist
                        : R.string.addToBlacklist);
                item.setIcon(R.drawable.actionbar_menu_icn_black);
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
                id = 2;
                MenuItem reportItem = menu.add(Menu.NONE, id, id, R.string.report);
                reportItem.setIcon(R.drawable.actionbar_menu_icn_report);
                MenuItemCompat.setShowAsAction(reportItem, MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * For blacklist and report, a logged-out user is sent to login and the event is consumed. The
     * settings item needs no login.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        final BaseActivity2 activity = (BaseActivity2) getActivity();
        if (id == 1) { // blacklist
            if (NeteaseMusicUtils.needLogin()) {
                LoginActivity.start(activity);
                return true;
            } else {
                if (targetProfile.isInBlacklist()) {
                    // remove from blacklist
                    StatUtils.logEvent("n183");

                    // Only the unblock path passes a callback, which clears the local flag on
                    // result 200. The block path passes none, so the local flag changes only when
                    // BlacklistChangeReceiver gets a matching broadcast.
                    BlacklistCallback callback = new UnblockCallback(this, activity);
                    BlacklistRequest req = new BlacklistRequest(activity, -1, true, callback);
                    req.start(targetProfile.getUserId());

                } else {
                    StatUtils.logEvent("n182");
                    // add to blacklist
                    BlacklistRequest req = new BlacklistRequest(activity, 1, true, null);
                    req.start(targetProfile.getUserId());
                }
            }
        } else if (id == 2) {
            StatUtils.logEvent("n181");
            if (NeteaseMusicUtils.needLogin()) {
                LoginActivity.start(getActivity());
                return true;
            } else {
                ReportDialog dialog = new ReportDialog(activity, targetProfile.getUserId(), 3);
                dialog.open();
            }
        } else if (id == 3) {
            // Opens the message settings page under the API base URL in the embedded browser.
            EmbedBrowserActivity.start(activity, ApiConfig.BASE_URL + "/m/message/setting", 0);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void reloadMessages(Bundle arg) {
        // Ignores the bundle and restarts paging from the first page through PrivateMsgPageLoader.
        listView.loadFirstPage();
    }

    /**
     * true shows the emotion icon, used while the panel is closed; false shows the keyboard icon,
     * used while the panel is open. The night theme tints either icon.
     */
    final void setEmotionIcon(boolean shouldShowEmotion) {
        int drawableResId = shouldShowEmotion ? R.drawable.chat_emotion_btn
                : R.drawable.chat_keyboard_btn;
        Drawable drawable = themeManager.getDrawable(drawableResId);
        if (themeManager.isNightTheme()) {
            ThemeUtils.tint(drawable, ThemeColors.NIGHT_TINT);
        }
        emotionButton.setImageDrawable(drawable);
    }

    /**
     * The spinner is attached as a list header because older messages load above the current ones.
     * It is added in its collapsed state.
     */
    public void addLoadingFooter() {
        loadingFooter = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_loading, null);
        loadingFooter.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // Added as a header before the list adapter is set in onCreateView.
        listView.addHeaderView(loadingFooter);

        hideLoadingFooter(false);
    }

    public void removeLoadingFooter() {
        if (listView.getHeaderViewsCount() > 0 && loadingFooter != null) {
            listView.removeHeaderView(loadingFooter);
        }
    }

    /**
     * Collapses the header with a -200 top padding and GONE visibility, and turns off header
     * dividers. With true it also removes the header from the list.
     */
    private void hideLoadingFooter(boolean shouldRemove) {
        if (listView.getHeaderViewsCount() > 0 && loadingFooter != null) {
            listView.setHeaderDividersEnabled(false);
            loadingFooter.setPadding(loadingFooter.getPaddingLeft(), -200,
                    loadingFooter.getPaddingRight(), loadingFooter.getPaddingBottom());
            loadingFooter.setVisibility(View.GONE);
            if (shouldRemove) {
                removeLoadingFooter();
            }
        }
    }

    /**
     * Reverses hideLoadingFooter: the header becomes visible with a 10 px top padding and header
     * dividers on. It does nothing when the list has no header or the spinner was never created.
     */
    final void showLoadingFooter() {
        if (listView.getHeaderViewsCount() > 0 && loadingFooter != null) {
            loadingFooter.setVisibility(View.VISIBLE);
            loadingFooter.setPadding(loadingFooter.getPaddingLeft(), 10,
                    loadingFooter.getPaddingRight(), loadingFooter.getPaddingBottom());
            listView.setHeaderDividersEnabled(true);
        }
    }

    /**
     * Shows the hint at most once while the screen is open. It appears only when the page state
     * carries a non-empty entry, the other party is not a system account, and the user has not
     * closed the hint for this person.
     */
    final void showStrangerHint() {
        String strangerHint = pageValue.getEntry();
        long targetUid = targetProfile.getUserId();
        if (strangerHintBlock.getVisibility() != View.VISIBLE && !UserUtils.isSystemAccount(targetUid)
                && !TextUtils.isEmpty(strangerHint) && !UserUtils.isStrangerHintClosed(targetUid)) {
            strangerHintBlock.setVisibility(View.VISIBLE);
            strangerHintText.setText(strangerHint);
        }
    }

    /**
     * Sends the stored body of an existing message again to that message's recipient, and attaches
     * the message itself to the task. A null message does nothing.
     */
    public void resendMessage(PrivateMessageDetail message) {
        if (message != null) {
            SendMessageTask sendTask = new SendMessageTask(this, getActivity());
            sendTask.setMessage(message);
            String content = message.getMsgContent();
            long uid = message.getToUser().getUserId();
            JSONArray userIds = new JSONArray();
            userIds.put(uid);
            sendTask.start("text", userIds.toString(), content);
        }
    }

    /**
     * Adds pending messages whose time is after startPoint, and also before endPoint when endPoint
     * is positive; both bounds are exclusive. Then it sorts the whole list with
     * MessageTimeComparator. Example: with startPoint 100, endPoint 0 and pending times 90 and
     * 150, only 150 is added; with endPoint 120, neither is.
     */
    final void mergeCachedMessages(List<PrivateMessageDetail> items, long startPoint, long endPoint) {
        // A null or empty page returns here unsorted, so pending messages appear only when at
        // least one fetched message exists.
        if (items == null || items.size() <= 0) {
            return;
        }
        MessageTimeComparator comparator = new MessageTimeComparator(this);
        int len = cachedMessages.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                PrivateMessageDetail cached = cachedMessages.get(i);
                if (endPoint > 0) {
                    if (cached.getTime() > startPoint && cached.getTime() < endPoint) {
                        items.add(cached);
                    }

                } else {
                    if (cached.getTime() > startPoint) {
                        items.add(cached);
                    }
                }
            }
            Collections.sort(items, comparator);
        } else {
            Collections.sort(items, comparator);
        }
    }

    /**
     * Uses the input field's window token to close the soft keyboard.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
    }

    /**
     * Only broadcasts whose user_id matches the other party change state. action_type 1 marks the
     * user blocked and unfollowed, and any other value marks them unblocked. The menu is then
     * rebuilt so the blacklist item shows the right title.
     */
    static class BlacklistChangeReceiver extends BroadcastReceiver {
        final PrivateMsgDetailFragment fragment;

        BlacklistChangeReceiver(PrivateMsgDetailFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            long senderId = intent.getLongExtra("user_id", 0L);
            if ((this.fragment.targetProfile != null) && (this.fragment.targetProfile.getUserId() == senderId))
            {
                if (intent.getIntExtra("action_type", 0) == 1)
                {
                    this.fragment.targetProfile.setInBlacklist(true);
                    this.fragment.targetProfile.setFollowing(false);
                }
                else
                {
                    this.fragment.targetProfile.setInBlacklist(false);
                }
                ((BaseActivity2)this.fragment.getActivity()).invalidateOptionsMenu();
            }
        }
    }

    static class EmotionPickListener implements EmotionListener {
        final PrivateMsgDetailFragment fragment;

        EmotionPickListener(PrivateMsgDetailFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onEmotionPick(String emotion)
        {
            // A null pick stands for the delete key. A synthetic KEYCODE_DEL down event removes
            // the character before the cursor, as a hardware key would.
            if (emotion == null)
            {
                KeyEvent kd = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                this.fragment.editText.onKeyDown(KeyEvent.KEYCODE_DEL, kd);
            }
            else
            {
                // Otherwise the emotion text is inserted at the selection start, leaving any
                // selected text in place.
                this.fragment.editText.getText().insert(this.fragment.editText.getSelectionStart(), emotion);
            }

        }
    }

    static class UnblockCallback implements BlacklistCallback {
        final PrivateMsgDetailFragment fragment;
        final BaseActivity2 activity;

        UnblockCallback(PrivateMsgDetailFragment fragment, BaseActivity2 activity)
        {
            this.fragment = fragment;
            this.activity = activity;
        }

        @Override
        public void onBlacklistResult(int requestType)
        {
            // Only result 200 clears the flag and rebuilds the menu; any other result leaves both
            // unchanged.
            if (requestType == 200)
            {
                this.fragment.targetProfile.setInBlacklist(false);
                activity.invalidateOptionsMenu();
            }
        }
    }

    static class HistoryScrollListener implements OnScrollListener {
        final PrivateMsgDetailFragment fragment;

        HistoryScrollListener(PrivateMsgDetailFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            switch (scrollState)
            {
                // Touch-scroll and fling states fall through to the default case and do nothing.
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                default:
                    break;
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // A history load needs all of these: more pages exist, no load is running, and
                    // the list already has items, so an empty thread never triggers it.
                    boolean shouldLoadHistory = (this.fragment.hasMore) && (!this.fragment.loadingHistory) && (this.fragment.listView.getRealAdapter() != null)
                            && (!this.fragment.listView.getRealAdapter().isEmpty());
                    if ((shouldLoadHistory) && (view.getFirstVisiblePosition() == 0))
                    {
                        this.fragment.showLoadingFooter();
                        this.fragment.loadingHistory = true;
                        // Normal transcript mode scrolls to new items only when the list is
                        // already at the bottom, so the rows loaded above do not pull the view
                        // away.
                        this.fragment.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

                        this.fragment.loadMoreTask = new LoadMessagesTask(this.fragment, this.fragment.getActivity(), false);
                        this.fragment.loadMoreTask.start();

                    }
                    break;
            }
        }
    }

    static class RefreshRunnable implements Runnable {
        final PrivateMsgDetailFragment fragment;

        RefreshRunnable(PrivateMsgDetailFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void run()
        {
            // Skips the refresh when the activity is gone or finishing.
            if (this.fragment.getActivity()==null||(this.fragment.getActivity().isFinishing()))
            {
                return;
            }
            else {
                // A refresh that is RUNNING is left alone, while a finished or pending one is
                // replaced by a new task.
                if ((this.fragment.refreshTask == null) || (this.fragment.refreshTask.getStatus() != AsyncTask.Status.RUNNING)) {
                    this.fragment.refreshTask = new LoadMessagesTask(this.fragment, this.fragment.getActivity(), true);
                    this.fragment.refreshTask.start();
                }
            }
        }
    }

    static class CloseStrangerHintListener implements OnClickListener {
        final PrivateMsgDetailFragment fragment;

        CloseStrangerHintListener(PrivateMsgDetailFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view)
        {
            this.fragment.strangerHintBlock.setVisibility(View.GONE);
            // Records the close for this user, which showStrangerHint checks, so the hint stays
            // hidden for this person later.
            UserUtils.closeStrangerHint(this.fragment.targetProfile.getUserId());
        }
    }

    static class EditTextTouchListener implements OnTouchListener {
        final PrivateMsgDetailFragment fragment;

        EditTextTouchListener(PrivateMsgDetailFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // A touch on the input either redirects to login or closes the emotion panel.
            // Returning false lets the field still handle the touch and take focus.
            if (NeteaseMusicUtils.needLogin())
            {
                LoginActivity.start(this.fragment.getActivity());

            }
            else
            {
                this.fragment.emotionView.setVisibility(View.GONE);
                this.fragment.setEmotionIcon(true);
                this.fragment.emotionButton.setTag(Integer.valueOf(0));
            }
            return false;
        }
    }

    static class EditTextFocusListener implements OnFocusChangeListener {
        final PrivateMsgDetailFragment fragment;

        EditTextFocusListener(PrivateMsgDetailFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus)
        {
            // On gaining focus the hint and any compound drawables are cleared. Losing focus
            // restores nothing.
            if (view == this.fragment.editText)
                if (hasFocus)
                {
                    this.fragment.editText.setHint("");
                    this.fragment.editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
        }
    }

    static class MessageTextWatcher implements TextWatcher {
        final PrivateMsgDetailFragment fragment;

        MessageTextWatcher(PrivateMsgDetailFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Any non-empty text enables the post button, including whitespace-only text, which
            // sendMessage then ignores.
            if ((editable != null) && (editable.toString().length() > 0))
            {
                this.fragment.postButton.setEnabled(true);
            }
            else
            {
                this.fragment.postButton.setEnabled(false);
            }
            // Text over 200 characters is cut to 200, with the cursor at the end. setText runs
            // this watcher again, and that run sees exactly 200 and stops. Example: pasting 230
            // characters leaves the first 200.
            if (editable.length() > 200)
            {
                ToastUtils.show(this.fragment.getActivity(), R.string.textNumExceedLimit);
                this.fragment.editText.setText(editable.toString().substring(0, 200));
                this.fragment.editText.setSelection(200);
            }
            // Emotion spans are reapplied to the current text on every change.
            EmotionView.applyEmotionSpans(this.fragment.editText, editable);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    }

    static class EnterKeyListener implements OnKeyListener {
        final PrivateMsgDetailFragment fragment;

        EnterKeyListener(PrivateMsgDetailFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event)
        {
            // Only the release of Enter sends and is consumed. The press, and every other key,
            // passes through.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
            {
                this.fragment.sendMessage();
                return true;
            }
            return false;
        }
    }

    static class EmotionButtonListener implements OnClickListener {
        final PrivateMsgDetailFragment fragment;

        EmotionButtonListener(PrivateMsgDetailFragment fragment)
        {
            this.fragment = fragment;
        }

        // 获得输入焦点后系统会自动打开输入法，如果此时emotionView也要打开的话，会看到很不协调的效果
        // 所以干脆先主动关闭输入法，再自己弹出emotionView
        @Override
        public void onClick(View view)
        {
            if (NeteaseMusicUtils.needLogin())
            {
                LoginActivity.start(this.fragment.getActivity());
            }
            else
            {
                InputMethodManager imm = (InputMethodManager)this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tag 0 means the panel is closed: the keyboard is hidden first, and the panel
                // opens 200 ms later through ShowEmotionPanelRunnable. Tag 1 closes the panel,
                // raises the keyboard for the input and restores the emotion icon.
                if (this.fragment.emotionButton.getTag().equals(Integer.valueOf(0)))
                {
                    imm.hideSoftInputFromWindow(this.fragment.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    this.fragment.emotionButton.postDelayed(new ShowEmotionPanelRunnable(this), 200L);
                }
                else
                {
                    this.fragment.emotionView.setVisibility(View.GONE);
                    imm.showSoftInput(this.fragment.editText, 0);
                    this.fragment.setEmotionIcon(true);
                    this.fragment.emotionButton.setTag(Integer.valueOf(0));
                }
            }
        }
    }

    static class ShowEmotionPanelRunnable implements Runnable {
        final EmotionButtonListener host;

        ShowEmotionPanelRunnable(EmotionButtonListener host)
        {
            this.host = host;
        }

        @Override
        public void run()
        {
            // The panel opens after a delay, so the fragment's state is checked before its views
            // are touched.
            if (!this.host.fragment.isFragmentInvalid())
            {
                this.host.fragment.emotionView.setVisibility(View.VISIBLE);
                this.host.fragment.setEmotionIcon(false);
                this.host.fragment.emotionButton.setTag(Integer.valueOf(1));
            }
        }
    }

    static class PostButtonListener implements OnClickListener {
        final PrivateMsgDetailFragment fragment;

        PostButtonListener(PrivateMsgDetailFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view)
        {
            // Logs a click event, then sends through the same sendMessage path the Enter key uses.
            if (view == this.fragment.postButton)
            {
                StatUtils.logEvent("f125");
                this.fragment.sendMessage();
            }
        }
    }
}
