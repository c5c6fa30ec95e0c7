/*
 * Shows the list of music of a program through a ProgramMusicFragment declared in the layout. The
 * title comes from EXTRA_NAME on creation and again on each reused-instance intent. start packs
 * type, id and name into the extras. Playback progress callbacks are forwarded to the fragment.
 */
package com.netease.cloudmusic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.music.R;
import com.netease.cloudmusic.fragment.ProgramMusicFragment;

public class ProgramMusicActivity extends BaseFragmentActivity {
    private ProgramMusicFragment musicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        musicFragment = (ProgramMusicFragment) getSupportFragmentManager().findFragmentById(R.id.musicListFragment);
        updateTitle();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // After setIntent, updateTitle reads the name from the new intent.
        updateTitle();
    }

    private void updateTitle() {
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(ProgramExtras.EXTRA_NAME));
    }

    public static void start(Context context, int djType, long djId, String djName) {
        Intent intent = new Intent(context, ProgramMusicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ProgramExtras.EXTRA_TYPE, djType);
        bundle.putLong(ProgramExtras.EXTRA_ID, djId);
        bundle.putString(ProgramExtras.EXTRA_NAME, djName);
        intent.putExtras(bundle);
        // REORDER_TO_FRONT brings an existing instance forward, and that instance gets the new
        // extras through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    protected void onProgressChanged(long programId, int progress, long songId) {
        // Progress that arrives before the fragment has been found is dropped.
        if (musicFragment != null) {
            musicFragment.onProgressChanged(programId, progress, songId);
        }
    }
}
