/*
 * Dialog callback that runs a PlaylistManager task on a list of songs in one of two ways: b runs
 * it with file deletion off, and c logs a stat event and runs it with file deletion on.
 */
package com.netease.cloudmusic.activity;

import java.util.List;

import com.afollestad.materialdialogs.f;
import com.afollestad.materialdialogs.h;
import com.netease.cloudmusic.task.PlaylistManager;

final class ScanMusicActivity$9 extends h {
    final PlaylistManager playlistManager;
    final List songs;

    ScanMusicActivity$9(PlaylistManager playlistManager, List list) {
        this.playlistManager = playlistManager;
        this.songs = list;
    }

    @Override
    public void b(final f materialDialog) {
        super.b(materialDialog);
        // The flag is set before startTask, so the task starts with the chosen setting; the songs
        // are passed as a one-element array.
        this.playlistManager.setDeleteFile(false);
        this.playlistManager.startTask(new List[]{this.songs});
    }

    @Override
    public void c(f materialDialog) {
        super.c(materialDialog);
        StatUtils.logEvent("d1333");
        this.playlistManager.setDeleteFile(true);
        this.playlistManager.startTask(new List[]{this.songs});
    }
}
