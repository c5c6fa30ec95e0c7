/*
 * Single-choice dialog callback that applies the chosen list category to the fragment on the
 * activity's current page and logs a stat event for the choice. The dialog index is mapped to a
 * category value through positions. That value is then compared with initialIndex, given at
 * construction, so an unchanged choice is not applied again.
 */
package com.netease.cloudmusic.activity;

import android.view.View;

import com.afollestad.materialdialogs.f;
import com.netease.cloudmusic.fragment.BaseFragment;
import com.netease.cloudmusic.meta.local.category.ListCategory;
import com.netease.cloudmusic.ui.dialog.SingleChoiceCallback;
import com.netease.cloudmusic.utils.StatUtils;

class ScanMusicActivity$7 extends SingleChoiceCallback {
    final ScanMusicActivity activity;
    /**
     * Maps each dialog row index to a ListCategory value; an index past its length throws
     * ArrayIndexOutOfBoundsException.
     */
    final int[] positions;
    final int initialIndex;

    ScanMusicActivity$7(ScanMusicActivity activity, int[] is, int i) {
        this.activity = activity;
        this.positions = is;
        this.initialIndex = i;
    }

    @Override
    public void onItemSelected(f materialDialog, View view, int index, CharSequence charSequence)
    {
        super.onItemSelected(materialDialog, view, index, charSequence);
        int i = this.positions[index];
        if (i != this.initialIndex)
        {
            // ViewPager tag of the fragment on the current page
            ScanPageFragment frag = (ScanPageFragment) this.activity.getSupportFragmentManager().findFragmentByTag("android:switcher:2131624497:" + this.activity.getCurrentPage());
            // The fragment may be missing or may have no view, and in either case the category is
            // not applied.
            if (frag != null && ((BaseFragment) frag).getView() != null) {
                frag.applyCategory(i);
            }
        }
        // Stats are logged only on page 0, and even when the category is unchanged; values other
        // than the five listed log nothing.
        if (this.activity.getCurrentPage() == 0)
        {
            if (i == ListCategory.BY_TIME)
            {
                StatUtils.logEvent("d13102");
            }
            else if (i == ListCategory.BY_NAME)
            {
                StatUtils.logEvent("d13101");
            }
            else if (i == ListCategory.BY_ARTIST)
            {
                StatUtils.logEvent("d13103");
            }
            else if (i == ListCategory.BY_ALBUM)
            {
                StatUtils.logEvent("d13104");
            }
            else if (i == ListCategory.BY_FOLDER)
            {
                StatUtils.logEvent("d13105");
            }
        }
    }
}
