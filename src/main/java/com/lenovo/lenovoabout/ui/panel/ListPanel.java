/*
 * Controller for list mode. init finds the list container and the contact and update items and
 * sets the empty view's text to the app label. select marks the matching item as the only checked
 * one and then records the index in the activity. goBack always returns false, so back presses are
 * left to the caller.
 */
package com.lenovo.lenovoabout.ui.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lenovoabout.LenovoAboutActivity;
import com.lenovo.lenovoabout.ui.ListItemView;
import com.lenovo.lenovoabout.update.AppInfo;
import com.lenovo.music.R;

/**
 * 列表模式: 左侧列表显示 关于、联系我们、检查更新
 *
 */
public class ListPanel implements PanelController {

    LenovoAboutActivity activity;

    public ListPanel(LenovoAboutActivity act) {
        this.activity = act;
    }

    /** 上半部分的list */
    LinearLayout listTop;
    ListItemView contactItem;
    ListItemView checkUpdateItem;

    @Override
    public void init() {
        // AppInfo is built here only to get the label shown in the empty view.
        final AppInfo info = new AppInfo(activity);

        TextView empty = (TextView) activity.findViewById(R.id.tvEmpty);
        listTop = (LinearLayout) activity.findViewById(R.id.llListTop);
        contactItem = (ListItemView)activity.findViewById(R.id.tivContact);
        checkUpdateItem = (ListItemView)activity.findViewById(R.id.tivCheckUpdate);

        empty.setText(info.label);
    }

    @Override
    public void select(int position) {
        // Only the update and contact indices change the check state. Any other index, including
        // the top one, leaves the checks as they are and only records the index.
        if (position == LenovoAboutActivity.LIST_INDEX_CHECK_UPDATE) {
            setExclusiveChecked(checkUpdateItem, true);
        } else if (position == LenovoAboutActivity.LIST_INDEX_CONTACT) {
            setExclusiveChecked(contactItem, true);
        }

        activity.setListIndex(position);
    }

    @Override
    public boolean goBack() {
        return false;
    }

    /**
     * 排它性的设置某一项为checked
     *
     */
    void setExclusiveChecked(ListItemView item, boolean checked) {
        item.setChecked(checked);
        if (checked) {
            final int count = listTop.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = listTop.getChildAt(i);
                if (v instanceof ListItemView && v != item) {
                    ((ListItemView) v).setChecked(false);
                }
            }
        }
    }
}
