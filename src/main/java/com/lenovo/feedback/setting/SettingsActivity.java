/*
 * Shows a form with name, phone, e-mail and QQ filled in from SettingManager, and writes them back
 * on save. The layout is built in code: a vertical LinearLayout with one single-line EditText per
 * field, each with a suitable input type, and a save button. Saving trims the four values, stores
 * them together, sets RESULT_OK with the "saved" extra and closes the screen.
 */
package com.lenovo.feedback.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lenovo.feedback.BaseActivity;
import com.lenovo.music.R;

/**
 * The user's contact details for feedback (name, phone, e-mail, QQ). Saving returns the result
 * extra "saved" = "saved".
 */
public class SettingsActivity extends BaseActivity {
    EditText nameEdit, phoneEdit, emailEdit, qqEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before the views are created and setContentView is called, so they
        // are built with it.
        super.configTheme();
        SettingManager settings = SettingManager.getInstance(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at density 3.0, 48 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        nameEdit = addField(root, R.string.fb_fname, settings.getUserName(), InputType.TYPE_CLASS_TEXT);
        phoneEdit = addField(root, R.string.fb_fphone, settings.getUserPhone(), InputType.TYPE_CLASS_PHONE);
        emailEdit = addField(root, R.string.fb_femail, settings.getUserEmail(),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        qqEdit = addField(root, R.string.fb_fqq, settings.getUserQq(), InputType.TYPE_CLASS_NUMBER);
        Button save = new Button(this);
        save.setText(R.string.fb_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are trimmed, so input that is only spaces is saved as "" and
                // getContact skips it.
                SettingManager.getInstance(SettingsActivity.this).setUserInfo(nameEdit.getText().toString().trim(),
                        phoneEdit.getText().toString().trim(), emailEdit.getText().toString().trim(),
                        qqEdit.getText().toString().trim());
                // The result is set before finish so the calling screen receives it.
                setResult(RESULT_OK, new Intent().putExtra("saved", "saved"));
                finish();
            }
        });
        root.addView(save);
        setContentView(root);
        setTitle(R.string.fb_user_info);
        // configActionBar runs after setContentView, once the window has content.
        super.configActionBar();
        showBackButton();
    }

    /**
     * Adds one EditText to the root with a label hint, a starting value and an input type, and
     * returns it so the click handler can read it later.
     */
    EditText addField(LinearLayout root, int hint, String value, int inputType) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setText(value);
        edit.setInputType(inputType);
        edit.setSingleLine(true);
        root.addView(edit);
        return edit;
    }
}
