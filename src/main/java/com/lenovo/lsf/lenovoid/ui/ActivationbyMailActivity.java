/*
 * Shows a mail activation screen for the account named in the "current_account" intent extra. It
 * starts SendActivationMailTask for that account as soon as the screen is built, shows the account
 * name, and hands the confirm view to ActivationMailClickListener.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.utils.MessageUtil;
import com.lenovo.lsf.lenovoid.util.ResourceUtil;

public class ActivationbyMailActivity extends Activity {
    private String currentAccount;
    private TextView mailNameText;
    SendActivationMailTask sendTask;

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means that leaving the screen closes it, so coming back needs a fresh
        // launch, and that launch sends another mail.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(this, "layout", "activity_ac_mail"));
        this.currentAccount = getIntent().getStringExtra("current_account");
        this.sendTask = new SendActivationMailTask(this, this);
        // The send starts in onCreate before the views are looked up, so each creation of this
        // activity sends one mail.
        this.sendTask.execute(new String[]{this.currentAccount});
        this.mailNameText = (TextView) findViewById(ResourceUtil.getIdentifier(this, "id", "name_mail"));
        this.mailNameText.setText(this.currentAccount);
        ((TextView) findViewById(ResourceUtil.getIdentifier(this, "id", "ac_ok")))
                .setOnClickListener(new ActivationMailClickListener(this));
    }

    /**
     * Shows the text through MessageUtil, using this activity as the context.
     */
    public final void showMessage(String content) {
        MessageUtil.showMessage(this, content);
    }
}
