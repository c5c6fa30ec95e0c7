/*
 * Lets a logged-in user edit their profile, with fragments swapped into a container and kept on
 * the back stack. editMode records whether the overview or the nickname or signature editor is
 * showing. It decides whether a Save item is offered and whether finish() closes the activity or
 * only leaves the editor. Save passes the input to the nickname or signature update of the
 * ProfileModifyFragment.
 */
package com.netease.cloudmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.lenovo.music.R;
import com.netease.cloudmusic.ToastUtils;
import com.netease.cloudmusic.fragment.ProfileModifyFragment;
import com.netease.cloudmusic.fragment.TextInputCallback;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;

public class ProfileModifyActivity extends BaseActivity2 {
    // 1: profile overview, 2: editing nickname, 3: editing signature
    private int editMode = 1;
    @Override
    protected boolean isUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_modify);
        setTitle(R.string.headerTitleModifyProfile);
        // Without a login the activity finishes at once; editMode is still 1 here, so finish()
        // really closes it.
        if(NeteaseMusicUtils.isNotLoggedIn()) {
            ToastUtils.show(R.string.pleaseLogin);
            finish();
        }
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        // Adding to the back stack lets back and finish() return from an editor to the overview.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ProfileModifyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Leaving an editor with back resets the mode before the default handling pops that
        // editor's fragment.
        if(editMode == 2 || editMode == 3) {
            editMode = 1;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // finish() called while editing only pops the editor immediately and keeps the activity
        // open; only in overview mode does it close.
        if(editMode == 2 || editMode == 3) {
            editMode = 1;
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            super.finish();
        }
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Save item, id 1, exists only in the nickname and signature modes.
        if(editMode == 2 || editMode == 3) {
            MenuItem menuItem = menu.add(0, 1, 0, getText(R.string.save));
            MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 1) {
            final ProfileModifyFragment fragment = (ProfileModifyFragment) getSupportFragmentManager().findFragmentById(R.id.profileModifyFragment);
            if (editMode == 2) {
                // The nickname is delivered through a callback, while the signature is read
                // directly. A null signature is skipped; any other signature is filtered before it
                // is saved.
                fragment.getNicknameFragment().fetchInput(new TextInputCallback() {
                    @Override
                    public void onInput(String text) {
                        fragment.updateNickname(text);
                    }
                });
            } else if(editMode == 3) {
                String text = fragment.getSignatureFragment().getInput();
                if(text != null) {
                    fragment.updateSignature(NeteaseMusicUtils.filterText(text));
                }
            }
        }
        // The base handler's result is returned even after Save was handled here.
        return super.onOptionsItemSelected(item);
    }
}
