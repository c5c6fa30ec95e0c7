package com.lenovo.music.activity.pad;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * The tab pagers' adapter. The tabs learn that they are shown from setUserVisibleHint, which the
 * support library in the build (r7) does not call; this tells the page that becomes the primary
 * item, and the one it replaces, as later support libraries do.
 */
abstract class VisibleHintPagerAdapter extends FragmentStatePagerAdapter {
    private Fragment shown;

    VisibleHintPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        Fragment fragment = (Fragment) object;
        if (fragment != shown) {
            if (shown != null) {
                shown.setUserVisibleHint(false);
            }
            fragment.setUserVisibleHint(true);
            shown = fragment;
        }
    }
}
