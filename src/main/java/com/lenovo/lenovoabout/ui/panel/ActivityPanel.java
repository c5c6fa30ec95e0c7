package com.lenovo.lenovoabout.ui.panel;

import com.lenovo.lenovoabout.LenovoAboutActivity;
import com.lenovo.music.R;

/**
 * 无列表模式: 全部由Activity管理
 *
 */
public class ActivityPanel implements PanelController {

    LenovoAboutActivity activity;

    public ActivityPanel(LenovoAboutActivity act) {
        this.activity = act;
    }

    @Override
    public void init() {

    }

    /**
     * Only position 0 shows the center view; any other value hides it. Values outside 0–2 leave
     * the title as it was.
     */
    @Override
    public void select(int position) {
        activity.setListIndex(position);
        switch (position) {
            case 0:
                activity.showCenterView();
                break;
            default:
                activity.hideCenterView();
                break;
        }
        switch (position) {
            case 0:
                activity.setTitle(R.string.lenovo_about);
                break;
            case 1:
                activity.setTitle(R.string.ab_contacts);
                break;
            case 2:
                activity.setTitle(R.string.lenovo_about_update);
                break;
        }
    }

    @Override
    public boolean goBack() {
        // Back from contact (1) or update (2) returns to about and consumes the event; any other
        // index lets it propagate.
        final int index = activity.getListIndex();
        if (index == 1 || index == 2) {
            select(0);
            return true;
        }
        return false;
    }
}
