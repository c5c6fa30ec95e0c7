/*
 * Drives the feedback row of the about screen. bind shows the row only when an activity resolves
 * for the feedback intent and the config enables feedback. It then wires a tap to the feedback
 * form and a long press to the user's past feedback. Both intents carry the host package name, an
 * "about" entry tag and the configured theme.
 */
package com.lenovo.lenovoabout;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.lenovo.feedback.feedback.FeedbackActivity;
import com.lenovo.feedback.feedback.query.MyFeedbackActivity;
import com.lenovo.lenovoabout.ui.AboutPresenter;
import com.lenovo.lenovoabout.ui.ListItemView;
import com.lenovo.music.R;

import java.util.List;

public class FeedbackEntry implements AboutPresenter {
    ListItemView feedbackItem;
    LenovoAboutActivity activity;
    PackageManager packageManager;

    public FeedbackEntry(LenovoAboutActivity activity) {
        this.activity = activity;
        feedbackItem = (ListItemView) activity.findViewById(R.id.tivFeedback);
        packageManager = this.activity.getPackageManager();
    }

    @Override
    public void bind() {
        boolean installed = isFeedbackAppInstalled();
        if (installed && activity.mAboutConfig.isShowFeedback()) {
            feedbackItem.setVisibility(View.VISIBLE);
        } else {
            feedbackItem.setVisibility(View.GONE);
        }

        // The listeners are attached even when the row is hidden, so they take effect whenever it
        // is shown.
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = createFeedbackIntent();
                // A failed launch is caught, so the tap then has no visible effect.
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        feedbackItem.setLongClickable(true);
        feedbackItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                try {
                    activity.startActivity(createMyFeedbackIntent());
                } catch (Exception e) {
                }
                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            }
        });
    }

    /**
     * Asks the package manager whether any activity matches the explicit feedback intent under
     * MATCH_DEFAULT_ONLY; a null or empty result counts as not installed.
     */
    boolean isFeedbackAppInstalled() {
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                createFeedbackIntent(), PackageManager.MATCH_DEFAULT_ONLY);

        return (resolveInfo != null && resolveInfo.size() > 0);
    }

    Intent createFeedbackIntent() {
        final Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("pkgname", activity.getPackageName());
        intent.putExtra("entry", "about");
        intent.putExtra("theme", activity.mAboutConfig.getTheme());
        return intent;
    }

    Intent createMyFeedbackIntent() {
        final Intent intent = new Intent(activity, MyFeedbackActivity.class);
        intent.putExtra("pkgname", activity.getPackageName());
        intent.putExtra("entry", "about");
        intent.putExtra("theme", activity.mAboutConfig.getTheme());
        return intent;
    }

    @Override
    public void release() {

    }
}
