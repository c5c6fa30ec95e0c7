/*
 * Builds the popup's single menu row in code: a vertical layout holding one padded text item. A
 * click on the item first broadcasts within this app's own package and then starts the settings
 * activity.
 */
package com.lenovo.music.ui.pad;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.music.R;
import com.lenovo.music.activity.phone.SettingsActivity;

/**
 * Content of the pad's settings popup. Choosing the entry opens the settings screen and tells
 * the action bar (broadcast "com.lenovo.music.setting_action") to close the popup.
 */
public class Settings extends LinearLayout {

    public Settings(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xf0303030);
        TextView item = new TextView(context);
        // Converts 16 density-independent pixels to pixels, so density 2.0 gives 32; the int cast
        // truncates any fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setTextColor(0xffffffff);
        item.setText(R.string.menu_settings);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPackage limits delivery to receivers in this same app, and the broadcast goes
                // out before the activity is started.
                context.sendBroadcast(new Intent("com.lenovo.music.setting_action")
                        .setPackage(context.getPackageName()));
                // NEW_TASK lets the start succeed from a context that is not an Activity, which
                // Android otherwise rejects.
                context.startActivity(new Intent(context, SettingsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        addView(item);
    }
}
