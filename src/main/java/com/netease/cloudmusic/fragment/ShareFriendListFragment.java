/*
 * Lets the user pick followed users either as share targets or as a single invitee, depending on
 * the integer "action_type" extra of the host activity's intent. In share mode, tapping a list row
 * adds or removes a nickname tag in a flow layout whose last child is the search input. The Delete
 * key highlights or removes tags, and typed text filters the list by nickname or pinyin;
 * getSelectedJson later reads the selected entries. In invite mode the tag bar is hidden, and a
 * tap returns the chosen user through the activity result unless their uid is already in
 * "invited_uids". Both modes share the entries list that loadFriends fills when the pager list
 * view loads.
 */
package com.netease.cloudmusic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.lenovo.music.R;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.adapter.ShareFriendListAdapter;
import com.netease.cloudmusic.meta.PageValue;
import com.netease.cloudmusic.meta.Profile;
import com.netease.cloudmusic.meta.virtual.Share2FriendListEntry;
import com.netease.cloudmusic.network.api.CloudClient;
import com.netease.cloudmusic.ui.CheckTextView;
import com.netease.cloudmusic.ui.PagerDataLoader;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.ui.SpecificFlowLayout;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareFriendListFragment extends BaseFragment {
    /**
     * Value of the "action_type" extra that switches the fragment into invite mode; any other
     * value, including the default 0, means share mode.
     */
    public static final int SHARE_TO_MULTI_USER_ACTION_TYPE_INVITE = 1;
    PagerListView listView;
    EditText searchInput;
    ShareFriendListAdapter adapter;
    SpecificFlowLayout flowLayout;
    LayoutInflater inflater;
    /**
     * Tag padding in pixels, converted from dp in onCreateView before the click listener can
     * inflate any tag.
     */
    int paddingLeft, paddingRight, paddingTop, paddingBottom;
    /**
     * Original hint of the search input, restored when the last tag is removed and cleared while
     * any tag is present.
     */
    String hint;
    /**
     * Full unfiltered result of the last loadFriends call. The filter reads from it and selection
     * state lives on its elements, so a reload swaps in freshly built entry objects.
     */
    List<Share2FriendListEntry> entries = new ArrayList<>();
    /**
     * Passed to the getFollows call made by loadFriends.
     */
    private PageValue pageValue = new PageValue();
    int actionType;
    /**
     * Uids parsed from the "invited_uids" extra; only created in invite mode, where the item click
     * handler reads it.
     */
    HashSet<Long> invitedUids;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        actionType = intent.getIntExtra("action_type", 0);
        View view = inflater.inflate(R.layout.fragment_share_friend_list, container, false);
        this.inflater = inflater;

        flowLayout = (SpecificFlowLayout) view.findViewById(R.id.share2FriendSearch);
        View searchPaddingTop = view.findViewById(R.id.searchPaddingTop);
        View searchPaddingBottom = view.findViewById(R.id.searchPaddingBottom);
        searchPaddingTop.setBackgroundColor(getResources().getColor(NeteaseMusicUtils.isNightMode() ? R.color.nightYa : R.color.normalCa));
        searchPaddingBottom.setBackgroundColor(getResources().getColor(NeteaseMusicUtils.isNightMode() ? R.color.nightYa : R.color.normalCa));
        flowLayout.setBackgroundColor(getResources().getColor(NeteaseMusicUtils.isNightMode() ? R.color.nightYa : R.color.normalCa));
        if (actionType == SHARE_TO_MULTI_USER_ACTION_TYPE_INVITE) {
            flowLayout.setVisibility(View.GONE);
            searchPaddingTop.setVisibility(View.GONE);
            searchPaddingBottom.setVisibility(View.GONE);
            // A missing or empty extra leaves the set empty, so no user counts as already invited.
            // If the JSON is malformed, the exception is logged and any uids parsed before the bad
            // element stay in the set.
            invitedUids = new HashSet<>();
            String uids = intent.getStringExtra("invited_uids");
            if (!TextUtils.isEmpty(uids)) {
                try {
                    JSONArray uidsArr = new JSONArray(uids);
                    for (int i = 0; i < uidsArr.length(); i++) {
                        invitedUids.add(uidsArr.getLong(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // searchInput is only assigned in share mode, so every use of it below sits on
            // share-mode paths.
            searchInput = (EditText) view.findViewById(R.id.share2FriendSearchInput);
            searchInput.setTextColor(getResources().getColor(NeteaseMusicUtils.isNightMode() ? R.color.nightY4 : R.color.normalC3));
            hideKeyboard();
            hint = searchInput.getHint().toString();
            searchInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // On a Delete key press, highlighted tags take priority: all of them are
                    // removed and their entries unselected. Otherwise, with tags present and the
                    // input empty, the last tag is highlighted so a second Delete removes it. In
                    // every other case, returning false lets the EditText delete a character
                    // normally.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        List<CheckTextView> removed = new ArrayList<CheckTextView>();
                        // the last child of the flow layout is the search input itself
                        for (int i = 0; i < flowLayout.getChildCount() - 1; i++) {
                            View v1 = flowLayout.getChildAt(i);
                            if (((CheckTextView) v1).isTagChecked()) {
                                removed.add((CheckTextView) v1);
                            }
                        }
                        if (removed.size() > 0) {
                            for (CheckTextView tv : removed) {
                                String nickname = tv.getText().toString();
                                // Tags are matched to entries by nickname text; when two entries
                                // share a nickname, only the first one in entries is unselected.
                                for (Share2FriendListEntry en : entries) {
                                    if (en.getNickname().equals(nickname)) {
                                        en.setSelected(false);
                                        break;
                                    }
                                }
                                flowLayout.removeView(tv);
                            }
                            // More than one child means at least one tag remains besides the
                            // input.
                            if (flowLayout.getChildCount() > 1)
                                searchInput.setHint("");
                            else
                                searchInput.setHint(hint);
                            // Refreshes the list so it reflects the cleared selections.
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                        if (flowLayout.getChildCount() > 1 && searchInput.length() == 0) {
                            // getChildCount() - 2 is the last tag, just before the input; with
                            // three tags and the input the count is 4, so index 2 is highlighted.
                            CheckTextView tv = (CheckTextView) flowLayout.getChildAt(flowLayout.getChildCount() - 2);
                            tv.setChecked(true);
                            return true;

                        }
                    }
                    return false;
                }
            });

            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit, including the setText("") calls in the click handler,
                    // and rebuilds the adapter's list from entries each time.
                    String keyword = s.toString().trim().toLowerCase();
                    List<Share2FriendListEntry> filterUsers = new ArrayList<Share2FriendListEntry>();
                    // A pinyin-style keyword matches a user when any of their pinyin combinations
                    // contains it, and the break adds that user only once. Other keywords are
                    // matched case-insensitively against the nickname, where an empty keyword
                    // matches everyone.
                    if (PinyinUtils.isPinyinQuery(keyword)) {
                        for (Share2FriendListEntry user : entries) {
                            Set<String> allPinyin = user.getAllPinyin();
                            for (String py : allPinyin) {
                                if (py.contains(keyword)) {
                                    filterUsers.add(user);
                                    break;
                                }
                            }
                        }
                    } else {
                        for (Share2FriendListEntry user : entries) {
                            if (user.getNickname().toLowerCase().contains(keyword)) {
                                filterUsers.add(user);
                            }
                        }
                    }
                    // The adapter now holds the filtered list while entries keeps the full one, so
                    // clearing the filter restores all users.
                    adapter.setList(filterUsers);
                }
            });
        }

        listView = (PagerListView) view.findViewById(R.id.share2FriendList);
        listView.initEmptyToast();
        setEmptyToast(listView.getEmptyToast());
        // loadListData delegates to loadFriends. An empty result shows the no-follows message, and
        // a failure shows the retry message only when nothing is displayed yet, so a failed reload
        // keeps existing rows visible.
        listView.setDataLoader(new PagerDataLoader() {
            @Override
            public void onDataLoaded(PagerListView plv, List newData) {
                if (newData.size() == 0) {
                    listView.showEmptyToast(R.string.shareFollowedNobody);
                }
            }

            @Override
            public List loadListData() {
                return loadFriends();
            }

            @Override
            public void onLoadFail(Throwable tr) {
                if (listView.getRealAdapter().isEmpty()) {
                    listView.showErrorToast(R.string.loadFailClick, true);
                }
            }
        });
        adapter = new ShareFriendListAdapter(getActivity());
        listView.setAdapter(adapter);
        paddingLeft = NeteaseMusicUtils.dpToPx(9.0f);
        paddingTop = NeteaseMusicUtils.dpToPx(3.0f);
        paddingRight = NeteaseMusicUtils.dpToPx(9.0f);
        paddingBottom = NeteaseMusicUtils.dpToPx(3.0f);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewitem,
                                    int position, long itemId) {
                Share2FriendListEntry item = (Share2FriendListEntry) parent.getItemAtPosition(position);
                if (item != null) {
                    // Invite mode ends here: a duplicate uid only shows a toast. Otherwise the
                    // entry's simple JSON goes back as "userObj" with RESULT_OK and the activity
                    // finishes.
                    if (actionType == SHARE_TO_MULTI_USER_ACTION_TYPE_INVITE) {
                        if (invitedUids.contains(item.getUid())) {
                            ToastUtils.show(getActivity(), R.string.freeTicketInviteDuplicate);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("userObj", item.toSimpleJsonStr());
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    } else {
                        // selected is the state the entry will have after this tap. It is written
                        // to the entry only at the end, so the ceiling check can return with the
                        // entry untouched.
                        boolean selected = !item.isSelected();
                        if (!selected) {
                            // Unselecting removes the first tag whose text equals the nickname,
                            // skipping the last child, which is the input.
                            for (int i = 0; i < flowLayout.getChildCount() - 1; i++) {
                                CheckTextView v = (CheckTextView) flowLayout.getChildAt(i);
                                if (v.getText().toString().equals(item.getNickname())) {
                                    flowLayout.removeView(v);
                                    break;
                                }
                            }
                            // Clearing the text also resets the filter through the text watcher,
                            // so the full list shows again.
                            searchInput.setText("");
                        } else {
                            // 21 children means 20 tags plus the input, so a further selection is
                            // refused with a toast.
                            if (flowLayout.getChildCount() >= 21) {
                                ToastUtils.show(getActivity(), R.string.shareTargetReachCeiling);
                                return;
                            }
                            CheckTextView v = (CheckTextView) ShareFriendListFragment.this.inflater.inflate(R.layout.friend_text, null);
                            v.setBackgroundStyle(NeteaseMusicUtils.isNightMode() ? R.drawable.btn_name_night_prs : R.drawable.btn_name_prs, NeteaseMusicUtils.isNightMode() ? R.drawable.btn_name_night : R.drawable.btn_name, paddingLeft, paddingTop, paddingRight, paddingBottom);
                            v.setText(item.getNickname());
                            v.setOnClickListener(tagClickListener);
                            // Inserting at getChildCount() - 1 puts the new tag before the input,
                            // keeping the input last as the Delete handler and the loops here
                            // assume.
                            flowLayout.addView(v, flowLayout.getChildCount() - 1);
                            searchInput.setText("");
                        }
                        if (flowLayout.getChildCount() > 1)
                            searchInput.setHint("");
                        else
                            searchInput.setHint(hint);

                        item.setSelected(selected);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        loadData(null);

        return view;
    }

    /**
     * Tapping a tag toggles its highlight; highlighted tags are the ones the next Delete press
     * removes.
     */
    View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean checked = ((CheckTextView) v).isTagChecked();
            ((CheckTextView) v).setChecked(!checked);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Builds a JSON array with a uid and nickname object for every selected entry in the full
     * list, not just the filtered one. The uid is written as a string, and with nothing selected
     * the array is empty.
     */
    public JSONArray getSelectedJson() {
        JSONArray selectedUsers = new JSONArray();
        for (Share2FriendListEntry v : entries) {
            if (v.isSelected()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", v.getUid() + "");
                map.put("nickname", v.getNickname());
                selectedUsers.put(new JSONObject(map));
            }
        }
        return selectedUsers;
    }

    /**
     * Fetches the current account's follows through CloudClient, passing 2000, 0, true, pageValue
     * and the invite flag, and wraps each profile in an entry. Pinyin sets are built only in share
     * mode, because only the share-mode filter reads them; invite-mode entries carry null.
     */
    final List<Share2FriendListEntry> loadFriends() {
        boolean isForInvite = actionType == SHARE_TO_MULTI_USER_ACTION_TYPE_INVITE;
        List<Profile> friends = CloudClient
                .getInstance()
                .getFollows(AccountManager.getInstance().getProfile().getUserId(), 2000, 0, true, pageValue, isForInvite);
        List<Share2FriendListEntry> result = new ArrayList<Share2FriendListEntry>();
        for (Profile f : friends) {
            Set<String> allPinyin = null;
            if (!isForInvite) {
                List<String> pinyin = new ArrayList<String>();
                // Each nickname character is converted to lowercase pinyin on its own, so a
                // three-character name yields a three-item list; getPinyinCombinations turns that
                // list into the set the filter searches.
                for (int j = 0; j < f.getNickname().length(); j++) {
                    pinyin.add(PinyinUtils.toPinyin(Character.toString(f.getNickname().charAt(j))).toLowerCase());
                }
                allPinyin = PinyinUtils.getPinyinCombinations(pinyin);
            }
            result.add(new Share2FriendListEntry(f.getUserId(),
                    f.getNickname(), f.getAvatarUrl(), f.getAuthStatus(), f.getUserType(), f.getGender(), allPinyin));
        }
        // Replacing entries here makes the filter and getSelectedJson work on the latest load.
        entries = result;
        return result;
    }

    @Override
    public void onLoadData(Bundle savedInstanceState) {
        // Starts the list view's load, which goes through the data loader set in onCreateView.
        listView.load();
    }

    /**
     * Hides the soft keyboard for the search input's window. It reads searchInput, so it only
     * works once that field is set in share mode.
     */
    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }
}
