/*
 * Action-mode callback for selecting local music. It adds a single select-all item and titles the
 * bar with a selected count of zero. Each press of the item toggles the activity's allSelected
 * flag and passes it to whichever choose or delete fragment is present. Ending the action mode
 * pops the fragment back stack while the activity stays open.
 */
package com.netease.cloudmusic.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.lenovo.music.R;
import com.netease.cloudmusic.fragment.LocalMusicChooseFragment;
import com.netease.cloudmusic.fragment.LocalMusicDeleteFragment;
import com.netease.cloudmusic.utils.StatUtils;

class ScanMusicActivity$8 implements ActionMode.Callback
{
    final ScanMusicActivity outer;

    ScanMusicActivity$8(ScanMusicActivity activity) {
        this.outer = activity;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem menuItem)
    {
        // Item id 12 is the one added in onCreateActionMode; any other id returns false, so the
        // click is left unhandled.
        if (menuItem.getItemId() == 12)
        {
            StatUtils.logEvent("n11a6");
            this.outer.allSelected = !this.outer.allSelected;
            // The list tag is checked first for either fragment type. The del-choose tag is tried
            // only when the first lookup yields neither type, and it is used only if it is a
            // LocalMusicChooseFragment.
            final Fragment findFragmentByTag = this.outer.getSupportFragmentManager().findFragmentByTag("LocalMusicListChooseFragmentTag");
            if (findFragmentByTag instanceof LocalMusicChooseFragment)
            {
                ((LocalMusicChooseFragment)findFragmentByTag).selectAll(this.outer.allSelected);
            }
            else if (findFragmentByTag instanceof LocalMusicDeleteFragment)
            {
                ((LocalMusicDeleteFragment)findFragmentByTag).selectAll(this.outer.allSelected);
            }
            else
            {
                final Fragment findFragmentByTag2 = this.outer.getSupportFragmentManager().findFragmentByTag("LocalMusicDelChooseFragmentTag");
                if (findFragmentByTag2 instanceof LocalMusicChooseFragment)
                {
                    ((LocalMusicChooseFragment)findFragmentByTag2).selectAll(this.outer.allSelected);
                }
            }
            // The title flips between the localMusicAllCancel and localMusicAll strings to follow
            // the flag that was just toggled.
            int title;
            if (this.outer.allSelected)
            {
                title = R.string.localMusicAllCancel;
            }
            else
            {
                title = R.string.localMusicAll;
            }
            menuItem.setTitle(title);
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu)
    {
        // A show-as-action value of 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps the item on
        // the bar.
        MenuItemCompat.setShowAsAction(menu.add(0, 12, 0, R.string.localMusicAll), 2);
        mode.setTitle(this.outer.getString(R.string.alreadySelectedCount, new Object[] { 0 }));
        // Resetting the flag here makes the first press in each new action mode a select-all.
        this.outer.allSelected = false;
        return true;
    }

    @Override
    public void onDestroyActionMode(final ActionMode actionMode)
    {
        // The back stack is popped only while the activity stays alive, which avoids fragment
        // transactions during its teardown.
        if (!this.outer.isFinishing())
        {
            this.outer.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu)
    {
        // Returning false reports that the menu was not changed, so the item added in
        // onCreateActionMode stays as it is.
        return false;
    }
}
