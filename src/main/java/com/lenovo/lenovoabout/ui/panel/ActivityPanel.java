/*
 * Controller for the mode without a list, where the activity switches views itself. select records
 * the index, shows the center view only for the top index and sets the title for the three known
 * indices. goBack returns to the top from the contact or update screen.
 */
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

    /**
     * Nothing to set up, because the activity owns all the views.
     */
    @Override
    public void init() {

    }

    @Override
    public void select(int position) {
        activity.setListIndex(position);
        // Any index other than top hides the center view, including unknown indices. Unknown
        // indices also keep the current title, since the second switch has no default.
        switch (position) {
            case LenovoAboutActivity.LIST_INDEX_TOP:
                activity.showCenterView();
                break;
            default:
                activity.hideCenterView();
                break;
        }
        switch (position) {
            case LenovoAboutActivity.LIST_INDEX_TOP:
                activity.setTitle(R.string.lenovo_about);
                break;
            case LenovoAboutActivity.LIST_INDEX_CONTACT:
                activity.setTitle(R.string.ab_contacts);
                break;
            case LenovoAboutActivity.LIST_INDEX_CHECK_UPDATE:
                activity.setTitle(R.string.lenovo_about_update);
                break;
        }
    }

    @Override
    public boolean goBack() {
        // Returns true only after moving back to the top. At the top or at any other index it
        // returns false, so the back press keeps propagating.
        final int index = activity.getListIndex();
        if (index == LenovoAboutActivity.LIST_INDEX_CONTACT || index == LenovoAboutActivity.LIST_INDEX_CHECK_UPDATE) {
            select(LenovoAboutActivity.LIST_INDEX_TOP);
            return true;
        }
        return false;
    }
}
