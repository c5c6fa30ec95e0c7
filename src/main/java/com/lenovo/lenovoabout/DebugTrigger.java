package com.lenovo.lenovoabout;

import android.view.View;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.api.AboutConfigChecker;
import com.lenovo.lenovoabout.ui.AboutPresenter;
import com.lenovo.lenovoabout.ui.debug.AboutDebugPage;
import com.lenovo.music.R;

import java.io.File;

public class DebugTrigger implements AboutPresenter {
    LenovoAboutActivity activity;
    AboutConfig aboutConfig;
    AboutConfigChecker configChecker;
    AboutDebugPage debugPanel;

    public DebugTrigger(LenovoAboutActivity activity) {
        this.activity = activity;
        configChecker = new AboutConfigChecker(activity);
        debugPanel = new AboutDebugPage(activity);
        aboutConfig = new AboutConfig(activity);
    }

    long lastClickTime = -1;
    int iconClickCount = 0;
    int copyrightClickCount = 0;

    /**
     * Stores the current time and reports whether the previous tap, on either view, came less than
     * 2000 ms ago; the first call compares against -1 and so returns false.
     */
    boolean isQuickClick() {
        long last_click_time = lastClickTime;
        lastClickTime = System.currentTimeMillis();
        return (System.currentTimeMillis() - last_click_time) < 2 * 1000;
    }

    boolean isUnlockReady() {
        return iconClickCount >= 2 && copyrightClickCount >= 2;
    }

    @Override
    public void bind() {
        if (isDebugFileExists()) {
            activity.findViewById(R.id.ivAppIcon).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (isQuickClick()) {
                                iconClickCount++;
                                tryOpenDebug();
                            } else {
                                iconClickCount = 1;
                            }
                        }
                    });
        }

        activity.findViewById(R.id.llCopyright).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (isQuickClick()) {
                            copyrightClickCount++;
                            tryOpenDebug();
                        } else {
                            copyrightClickCount = 1;
                        }
                    }
                });

    }

    boolean isDebugFileExists() {
        return new File("/sdcard/about_feedback.debug").exists();
    }

    private void tryOpenDebug() {
        if (isUnlockReady() && isDebugFileExists()) {
            iconClickCount = 0;
            copyrightClickCount = 0;
            try {
                debugPanel.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
    }

}
