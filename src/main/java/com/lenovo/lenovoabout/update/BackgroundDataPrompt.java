/*
 * Shows a dialog asking the user to allow background data, unless the user earlier ticked its
 * "don't prompt again" box. promptIfNeeded checks that stored flag in UpdatePrefHelper before
 * calling showPrompt. Both buttons save the flag when the box is checked, but only OK turns
 * background data on through AboutConfig. The Activity passed in is kept as the context, so the
 * dialog appears over that Activity.
 */
package com.lenovo.lenovoabout.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.ui.AlertDialogBuilderFactory;
import com.lenovo.music.R;

public class BackgroundDataPrompt {
    AlertDialogBuilderFactory dialogFactory = new AlertDialogBuilderFactory();
    Context context;
    UpdatePrefHelper prefHelper;
    AboutConfig aboutConfig;
    public BackgroundDataPrompt(Activity activity) {
        context = activity;
        prefHelper = new UpdatePrefHelper(context);
        aboutConfig = new AboutConfig(context);
    }
    
    /**
     * Skips the dialog once the preference is set. showPrompt itself ignores the preference and
     * shows the dialog whenever it is called.
     */
    public void promptIfNeeded() {
        boolean ignorePrompt = prefHelper.isBackGroundDataDontPromt();
        if (!ignorePrompt) {
            showPrompt();
        }
    }

    public void showPrompt() {
    	AlertDialog.Builder dialog = dialogFactory.create(context, aboutConfig);
        View contentView = LayoutInflater.from(context).inflate(R.layout.ab_background_data_prompt, null);
        // Declared final so both click listeners can read the checkbox state at the moment a
        // button is pressed.
        final CheckBox dont_promt_next = (CheckBox) contentView.findViewById(R.id.cbDontPromtAgain);
        dialog
            .setTitle(R.string.lenovo_about_prompt)
            .setView(contentView)
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dont_promt_next.isChecked()) {
                        prefHelper.setBackGroundDataDontPromt();
                    }
                }
            })
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dont_promt_next.isChecked()) {
                        prefHelper.setBackGroundDataDontPromt();
                    }
                    // Only the positive button enables background data; Cancel leaves that setting
                    // unchanged.
                    aboutConfig.backgroundDataEnable(true);
                }
            })
            .show();
    }
}
