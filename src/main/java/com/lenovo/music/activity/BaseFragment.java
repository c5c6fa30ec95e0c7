package com.lenovo.music.activity;

import android.app.Fragment;

/**
 * Base fragment that ignores visibility hints while no fragment manager is attached.
 */
public class BaseFragment extends Fragment {

    /**
     * Hints arriving while no fragment manager is attached are dropped instead of passed to
     * Fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (getFragmentManager() != null) {
            super.setUserVisibleHint(isVisibleToUser);
        }
    }
}
