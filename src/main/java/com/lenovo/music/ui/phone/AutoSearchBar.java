/*
 * Wraps an autocomplete search field and reports user actions through three optional listeners.
 * Pressing Enter or picking a suggestion sends a search keyword. Any edit reports the new text,
 * and an emptied field also asks for history to be loaded. The field is only found in
 * onFinishInflate, so the bar must be inflated from a layout that contains it; before that the
 * text helpers do nothing and getData returns null.
 */
package com.lenovo.music.ui.phone;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.lenovo.music.R;
import com.lenovo.music.utils.LogHelper;

public class AutoSearchBar extends LinearLayout {

    public static final String TAG = AutoSearchBar.class.getSimpleName();

    private AutoCompleteTextView searchEdit;
    private ArrayAdapter<String> adapter;

    private SearchListener searchListener;
    private LoadHistoryListener loadHistoryListener;
    private TextChangedListener textChangedListener;

    public AutoSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        searchEdit = (AutoCompleteTextView) findViewById(R.id.search_edit);
        // Suggestions appear after a single typed character, and the field takes focus as soon as
        // the layout is inflated.
        searchEdit.setThreshold(1);
        searchEdit.requestFocus();

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release searches, with the current text; the press passes through
                // unconsumed, as do all other keys.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    if (searchListener != null) {
                        searchListener.onSearch(getData());
                    }
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (textChangedListener != null) {
                    textChangedListener.onTextChanged(editable);
                }
                // Runs after the text listener, so a cleared field first reports the empty text
                // and then requests history.
                if (TextUtils.isEmpty(editable)) {
                    if (loadHistoryListener != null) {
                        loadHistoryListener.onLoadHistory();
                    }
                }
            }
        });
        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int aArg2, long arg3) {
                int arg2 = aArg2;
                // A negative position is treated as the first suggestion.
                if (arg2 < 0) {
                    arg2 = 0;
                }
                try {
                    searchEdit.dismissDropDown();
                    // The suggestion is read as a String; a failed cast or lookup is caught below
                    // and nothing is searched. An empty suggestion ends here without clearing the
                    // field.
                    String s = (String) arg0.getItemAtPosition(arg2);
                    if (null == s || 0 == s.length()) {
                        return;
                    }

                    if (searchListener != null) {
                        searchListener.onSearch(s);
                    }
                    // Clearing after the search also fires afterTextChanged with empty text, so
                    // the history listener is called too.
                    searchEdit.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
    

    /**
     * Toggles the keyboard 500 ms later on a Handler of the calling thread, which therefore needs
     * a Looper; toggling also hides a keyboard that is already showing.
     */
    public void showSoftInput() {
        LogHelper.info(TAG, "showSoftInput");

        //via inputMethod
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    public void clearText() {
        if (searchEdit != null) {
            searchEdit.setText("");
        }
    }

    public void setData(String data) {
        if (searchEdit != null) {
            searchEdit.setText(data);
        }
    }

    /**
     * Null before inflation; otherwise the current text, which may be empty.
     */
    public String getData() {
        if (searchEdit != null && searchEdit.getText() != null) {
            return searchEdit.getText().toString();
        } else {
            return null;
        }
    }

    public void appendText(String data) {
        if (searchEdit != null) {
            searchEdit.append(data);
        }
    }

    public void setOnLoadHistoryListener(LoadHistoryListener historyListener) {
        loadHistoryListener = historyListener;
    }

    public void setOnSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setOnTextChangedListener(TextChangedListener textChangeListener) {
        this.textChangedListener = textChangeListener;
    }

    /**
     * Unlike the other setters, this needs the bar to be inflated first.
     */
    public void setHintText(int strResId) {
        searchEdit.setHint(strResId);
    }

    public interface SearchListener {
        public void onSearch(String keyword);
    }

    public interface LoadHistoryListener {
        public void onLoadHistory();
    }

    public interface TextChangedListener {
        public void onTextChanged(Editable arg0);
    }
}
