/*
 * Plain mutable holder pairing a view with a string id and an intent; each setter stores the given
 * reference as is, with no checks, so null is accepted.
 */
package com.lenovo.music.ui.phone;

import android.content.Intent;
import android.view.View;

public class PhoneItemInfo {

    private View view;

    private String id;

    private Intent intent;

    public View getView() {
        return view;
    }

    public void setView(View mContentView) {
        view = mContentView;
    }

    public String getId() {
        return id;
    }

    public void setId(String mId) {
        id = mId;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent mIntent) {
        intent = mIntent;
    }
}
