/*
 * Puts a network-usage confirmation dialog in front of an action when AboutConfig reports CMCC.
 * checkAndPrompt runs the given Runnable at once when that is not the case, or when the user has
 * opted out for this prompt type. Otherwise it shows the dialog and runs the action only after OK.
 * The opt-out is stored per prompt-type string in UpdatePrefHelper.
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

public class CmccPrompt {
    AlertDialogBuilderFactory dialogFactory = new AlertDialogBuilderFactory();
    Context context;
    UpdatePrefHelper prefHelper;
    AboutConfig aboutConfig;
    public CmccPrompt(Activity activity) {
        context = activity;
        prefHelper = new UpdatePrefHelper(context);
        aboutConfig = new AboutConfig(context);
    }
    
    /**
     * next must be non-null. It runs either right here or later from the OK handler.
     */
    public void checkAndPrompt(String promt_type, Runnable next) {
        if (!aboutConfig.isCmcc() ||
                prefHelper.isCmccDontPromt(promt_type)) {
            next.run();
        } else {
            showPrompt(promt_type, next);
        }
    }

    private void showPrompt(final String promt_type, final Runnable next) {
        AlertDialog.Builder dialog = dialogFactory.create(context, aboutConfig);
        View contentView = LayoutInflater.from(context).inflate(R.layout.ab_network_prompt, null);
        final CheckBox dont_promt_next = (CheckBox) contentView.findViewById(R.id.lenovo_about_cmcc_checkbox);
        dialog
            .setTitle(R.string.lenovo_about_prompt)
            .setView(contentView)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dont_promt_next.isChecked()) {
                        // The opt-out is saved before next runs, so the next call with the same
                        // type skips the dialog.
                        prefHelper.setCmccDontPromt(promt_type);
                    } 
                    next.run();
                }
            })
            .show();
    }
}
