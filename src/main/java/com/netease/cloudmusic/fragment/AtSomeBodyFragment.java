/*
 * Lets the user pick followed users to mention and returns the choice to the calling activity.
 * onCreateView wires a search box, a row of chips (selectedWrapper, whose last child is the search
 * input) and a paged list. The list's loader calls loadEntries, which fetches follows, builds
 * pinyin spellings, sorts them and puts the stored recent persons first; the result is kept in
 * allEntries, which the text watcher filters and the key and item handlers update. Every tap on a
 * list item toggles its selected flag and then calls confirmSelection, which stores up to five
 * recent persons, puts the selected entries in the result under "selectedPersons" and finishes the
 * activity.
 */
package com.netease.cloudmusic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import com.lenovo.music.R;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.account.AccountManager;
import com.netease.cloudmusic.adapter.PersonListAdapter;
import com.netease.cloudmusic.meta.PageValue;
import com.netease.cloudmusic.meta.Profile;
import com.netease.cloudmusic.meta.virtual.AtSomebodyEntry;
import com.netease.cloudmusic.network.api.CloudClient;
import com.netease.cloudmusic.ui.CheckTextView;
import com.netease.cloudmusic.ui.IndexBar;
import com.netease.cloudmusic.ui.PagerDataLoader;
import com.netease.cloudmusic.ui.PagerListView;
import com.netease.cloudmusic.ui.SpecificFlowLayout;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;
import com.netease.cloudmusic.utils.PinyinUtils;
import com.netease.cloudmusic.utils.StatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtSomeBodyFragment extends BaseFragment {
    PagerListView listView;
    EditText searchInput;
    SpecificFlowLayout selectedWrapper;
    List<AtSomebodyEntry> allEntries = new ArrayList<AtSomebodyEntry>();
    PersonListAdapter adapter;
    private IndexBar sideBar;
    /**
     * Chip padding in pixels, computed in onCreateView from 9dp horizontally and 3dp vertically.
     */
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private LayoutInflater inflater;
    /**
     * Flips the checked state of the clicked CheckTextView and redraws the list so the change
     * shows.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean check = ((CheckTextView) v).isChecked();
            ((CheckTextView) v).setChecked(!check);
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * The search box's original hint, restored whenever no chips remain.
     */
    String hintText;
    /**
     * Stays null until loadEntries reads the stored recent persons; while null, saveRecentPersons
     * writes nothing.
     */
    private List<AtSomebodyEntry> recentEntries;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_at_somebody, container, false);
        selectedWrapper = (SpecificFlowLayout) root.findViewById(R.id.atSomebodySearchWrapper);
        this.inflater = inflater;
        searchInput = (EditText) root.findViewById(R.id.atSomebodySearch);
        // Top bar, bottom bar and chip row share one background colour, chosen by night mode.
        root.findViewById(R.id.atSomebodySearchTop).setBackgroundColor(
                getResources().getColor(NeteaseMusicUtils.isNightMode() ? R.color.nightYa : R.color.normalCa));
        root.findViewById(R.id.atSomebodySearchBottom).setBackgroundColor(
                getResources().getColor(NeteaseMusicUtils.isNightMode() ? R.color.nightYa : R.color.normalCa));
        selectedWrapper.setBackgroundColor(
                getResources().getColor(NeteaseMusicUtils.isNightMode() ? R.color.nightYa : R.color.normalCa));
        searchInput.setTextColor(
                getResources().getColor(NeteaseMusicUtils.isNightMode() ? R.color.nightY4 : R.color.normalC3));
        // Captured before any code clears the hint, so it can be put back later.
        hintText = searchInput.getHint().toString();
        searchInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete works in two presses: with no chip checked and the input empty, the last
                // chip (index count - 2, since the input is last) is marked checked; the next
                // Delete removes every checked chip and clears the matching entries' selected
                // flags.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    List<CheckTextView> checkTextViews = new ArrayList<CheckTextView>();
                    // the last child of the wrapper is the search input itself
                    for (int i = 0; i < selectedWrapper.getChildCount() - 1; i++) {
                        CheckTextView tv = (CheckTextView) selectedWrapper.getChildAt(i);
                        if (tv.isChecked()) {
                            checkTextViews.add(tv);
                        }
                    }
                    if (checkTextViews.size() > 0) {
                        for (CheckTextView tv : checkTextViews) {
                            String nickname = tv.getText().toString();
                            for (AtSomebodyEntry entry : allEntries) {
                                // Matched by nickname and stops at the first hit, so with
                                // duplicate nicknames only the first entry is unselected.
                                if (entry.getNickname().equals(nickname)) {
                                    entry.setSelected(false);
                                    break;
                                }
                            }
                            selectedWrapper.removeView(tv);
                        }
                        // More than one child means at least one chip is left besides the input,
                        // so the hint stays hidden.
                        if (selectedWrapper.getChildCount() > 1) {
                            searchInput.setHint("");
                        } else {
                            searchInput.setHint(hintText);
                        }
                        adapter.notifyDataSetChanged();
                        // Returning true consumes the key, so the input does not also delete a
                        // character.
                        return true;
                    } else if (selectedWrapper.getChildCount() > 1 && searchInput.length() == 0) {
                        ((CheckTextView) selectedWrapper.getChildAt(
                                selectedWrapper.getChildCount() - 2))
                                .setChecked(true);
                        return true;
                    }
                }
                // Other keys, and Delete while text is typed and no chip is checked, get the
                // EditText's normal handling.
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query shows everything. A query with a symbol matches nothing. An
                // all-letter query matches any pinyin spelling, e.g. "li" would match a spelling
                // "lihua". Anything else is a substring match on the nickname, ignoring case.
                String q = s.toString().trim().toLowerCase();
                if (TextUtils.isEmpty(q)) {
                    showEntries(allEntries);
                } else {
                    List<AtSomebodyEntry> entries = new ArrayList<AtSomebodyEntry>();
                    if (!PinyinUtils.containsSymbol(q)) {
                        if (PinyinUtils.isAllLetters(q)) {
                            for (AtSomebodyEntry entry : allEntries) {
                                for (String pinyin : entry.getAllPinyin()) {
                                    if (pinyin.contains(q)) {
                                        entries.add(entry);
                                        // Break so an entry is added only once even if several of
                                        // its spellings match.
                                        break;
                                    }
                                }
                            }
                        } else {
                            for (AtSomebodyEntry entry : allEntries) {
                                if (entry.getNickname().toLowerCase().contains(q)) {
                                    entries.add(entry);
                                }
                            }
                        }
                    }
                    showEntries(entries);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The index bar starts hidden; it is given the letter popup view here and the list further
        // down.
        sideBar = (IndexBar) root.findViewById(R.id.atSomebodySideBar);
        sideBar.setTextView((TextView) root.findViewById(R.id.indexText));
        sideBar.setVisibility(View.GONE);
        listView = (PagerListView) root.findViewById(R.id.atSomebodyList);
        listView.addEmptyToast();
        setEmptyToast(listView.getEmptyToast());
        // loadListData builds the entries, onDataLoaded shows the "followed nobody" text when the
        // page is empty, and onLoadFail shows a clickable error only if nothing is listed yet.
        listView.setDataLoader(new PagerDataLoader() {

            @Override
            public void onDataLoaded(PagerListView pagerListView, List newlyPageData) {
                listView.hideLoading();
                if (newlyPageData.size() == 0) {
                    listView.showEmptyText(R.string.atFollowedNobody);
                }
            }

            @Override
            public List loadListData() {
                // Returns the field allEntries, which loadEntries has just filled.
                return loadEntries();
            }

            @Override
            public void onLoadFail(Throwable error) {
                if (listView.getRealAdapter().isEmpty()) {
                    listView.showErrorText(R.string.loadFailClick, true);
                }
            }
        });
        adapter = new PersonListAdapter(getActivity());
        listView.setAdapter(adapter);
        paddingLeft = NeteaseMusicUtils.dpToPx(9);
        paddingTop = NeteaseMusicUtils.dpToPx(3);
        paddingRight = NeteaseMusicUtils.dpToPx(9);
        paddingBottom = NeteaseMusicUtils.dpToPx(3);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logs a statistics event for each item tap.
                StatUtils.logEvent("n1421");
                AtSomebodyEntry entry = (AtSomebodyEntry) parent.getItemAtPosition(position);
                if (entry != null) {
                    boolean check = !entry.isSelected();
                    if (check) {
                        // Eleven children means ten chips plus the input, so a further selection
                        // is refused with a toast.
                        if (selectedWrapper.getChildCount() >= 11) {
                            ToastUtils.show(getActivity(), R.string.shareTargetReachCeiling);
                            return;
                        }
                        // Clearing the text fires the text watcher with an empty query, which
                        // shows the full list again.
                        searchInput.setText("");
                        entry.setSelected(true);
                        if (selectedWrapper.getChildCount() > 1) {
                            searchInput.setHint("");
                        } else {
                            searchInput.setHint(hintText);
                        }
                    } else {
                        // The loop stops before the last child because that child is the search
                        // input, not a chip.
                        for (int i = 0; i < selectedWrapper.getChildCount() - 1; i++) {
                            CheckTextView tv = (CheckTextView) selectedWrapper.getChildAt(i);
                            if (tv.getText().toString().equals(entry.getNickname())) {
                                selectedWrapper.removeView(tv);
                                break;
                            }
                        }
                        searchInput.setText("");
                        entry.setSelected(false);
                        if (selectedWrapper.getChildCount() > 1) {
                            searchInput.setHint("");
                        } else {
                            searchInput.setHint(hintText);
                        }
                    }
                    // A single tap ends the screen: the result is built and the activity finishes
                    // right after this toggle.
                    confirmSelection();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        sideBar.setListView(listView);
        loadData(null);
        return root;
    }

    /**
     * Collects the selected entries in allEntries order, so any selected recent entries come
     * before selected follows.
     */
    final void confirmSelection() {
        Intent data = new Intent();
        List<AtSomebodyEntry> selectedEntries = new ArrayList<AtSomebodyEntry>();
        for (AtSomebodyEntry entry : allEntries) {
            if (entry.isSelected()) {
                selectedEntries.add(entry);
            }
        }
        saveRecentPersons(selectedEntries);
        // ArrayList implements Serializable, so the cast holds; the caller reads this list under
        // the key "selectedPersons".
        data.putExtra("selectedPersons", (Serializable) selectedEntries);
        hideKeyboard();
        // The result is set before finish so it reaches the calling activity.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    private void saveRecentPersons(List<AtSomebodyEntry> selectedPersons) {
        if (recentEntries == null || selectedPersons == null) {
            return;
        }
        // newly selected persons first, then the previous recent ones, without duplicates
        List<AtSomebodyEntry> newlySelectedPersons = new ArrayList<AtSomebodyEntry>();
        for (AtSomebodyEntry entry : selectedPersons) {
            // Duplicate checks rely on AtSomebodyEntry's equals.
            if (!newlySelectedPersons.contains(entry)) {
                newlySelectedPersons.add(entry);
            }
        }
        for (AtSomebodyEntry entry : recentEntries) {
            if (!newlySelectedPersons.contains(entry)) {
                newlySelectedPersons.add(entry);
            }
        }
        // Keeps at most five. Example: 2 newly selected and 4 previous recents with one overlap
        // give 5 distinct entries, so all 5 are written; with 7 distinct entries only the first 5
        // are.
        int maxSize = Math.min(5, newlySelectedPersons.size());
        JSONArray array = new JSONArray();
        int i = 0;
        for (AtSomebodyEntry entry : newlySelectedPersons) {
            if (i < maxSize) {
                JSONObject jObj = AtSomebodyEntry.toJson(entry);
                // An entry whose toJson gives null is skipped but still counts toward the five,
                // since i is incremented either way.
                if (jObj != null) {
                    array.put(jObj);
                }
            } else {
                break;
            }
            i += 1;
        }
        SharedPreferences preferences = NeteaseMusicApplication.getInstance()
                .getSharedPreferences(
                        "com.netease.cloudmusic.preferences",
                        0);
        // commit writes synchronously; loadRecentPersons reads this same key back.
        preferences.edit().putString("recentAtPersons", array.toString())
                .commit();
    }

    private List<AtSomebodyEntry> loadRecentPersons() {
        List<AtSomebodyEntry> entries = new ArrayList<AtSomebodyEntry>();
        SharedPreferences preferences = NeteaseMusicApplication.getInstance()
                .getSharedPreferences(
                        "com.netease.cloudmusic.preferences",
                        0);
        // Nothing has been saved yet when the key is missing, and the method then returns an empty
        // list.
        String jsonArray = preferences.getString("recentAtPersons", null);
        if (jsonArray != null) {
            try {
                JSONArray array = new JSONArray(jsonArray);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    AtSomebodyEntry entry = AtSomebodyEntry.toEntry(obj);
                    if (entry != null) {
                        // Each restored entry is tagged with the recent-persons label as its
                        // catalog.
                        entry.setCatalogStr(getString(R.string.recentAtPersons));
                        entries.add(entry);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return entries;
    }

    /**
     * Called from the list loader. Requests up to 2000 follows of the current account from offset
     * 0. The local list shadows the field; the field receives the recent entries and then this
     * sorted list at the end.
     */
    final List<AtSomebodyEntry> loadEntries() {
        List<Profile> originEntries = CloudClient.getInstance().getFollows(
                AccountManager.getInstance().getProfile().getUserId(), 2000, 0, true, new PageValue());
        List<AtSomebodyEntry> allEntries = new ArrayList<AtSomebodyEntry>();
        for (Profile entry : originEntries) {
            // One lower-cased pinyin string per character of the nickname, in order; getAllPinyin
            // turns this list into the set of spellings the search box matches.
            List<String> INPUTS = new ArrayList<String>();
            for (int i = 0; i < entry.getNickname().length(); i++) {
                INPUTS.add(PinyinUtils.toPinyin(Character.toString(entry.getNickname()
                        .charAt(i)))
                        .toLowerCase());
            }
            Set<String> allPinyin = PinyinUtils.getAllPinyin(INPUTS);
            AtSomebodyEntry ppEntry = new AtSomebodyEntry(entry.getUserId(), entry.getNickname(),
                    entry.getAvatarUrl(), entry.getAuthStatus(), entry.getUserType(),
                    entry.getGender(),
                    allPinyin);
            allEntries.add(ppEntry);
        }
        // Caches each nickname's full pinyin so a nickname is converted once during the sort
        // rather than on every comparison.
        final HashMap<String, String> pinyinMap = new HashMap<String, String>();
        Collections.sort(allEntries, new Comparator<AtSomebodyEntry>() {

            @Override
            public int compare(AtSomebodyEntry lhs, AtSomebodyEntry rhs) {
                int result;
                // entries in the "*" catalog go last
                if (lhs.getCatalogStr().equals("*") && !rhs.getCatalogStr().equals("*")) {
                    result = 1;
                } else if (rhs.getCatalogStr().equals("*") && !lhs.getCatalogStr().equals("*")) {
                    result = -1;
                } else {
                    String lPinyin = pinyinMap.get(lhs.getNickname());
                    if (lPinyin == null) {
                        lPinyin = PinyinUtils.toPinyin(lhs.getNickname());
                        pinyinMap.put(lhs.getNickname(), lPinyin);
                    }
                    String rPinyin = pinyinMap.get(rhs.getNickname());
                    if (rPinyin == null) {
                        rPinyin = PinyinUtils.toPinyin(rhs.getNickname());
                        pinyinMap.put(rhs.getNickname(), rPinyin);
                    }
                    // Otherwise entries are ordered by plain string comparison of their full
                    // pinyin.
                    result = lPinyin.compareTo(rPinyin);
                }
                return result;
            }
        });
        // Recent entries go ahead of the sorted follows, and the adapter is told how many leading
        // rows are recent.
        recentEntries = loadRecentPersons();
        this.allEntries.addAll(recentEntries);
        this.allEntries.addAll(allEntries);
        adapter.setRecentCount(recentEntries.size());
        return this.allEntries;
    }

    /**
     * Replaces what the list shows; callers pass either the full list or a filtered copy.
     */
    private void showEntries(List<AtSomebodyEntry> entries) {
        adapter.setEntries(entries);
    }

    /**
     * Skipped while the activity is finishing.
     */
    public void hideKeyboard() {
        if(!isActivityFinishing()){
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        }
    }

    /**
     * Starts the paged list's load, which runs the data loader set up in onCreateView.
     */
    @Override
    public void onLoadData(Bundle savedInstanceState) {
        listView.load();
    }
}
