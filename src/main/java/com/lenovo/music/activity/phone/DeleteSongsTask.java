/*
 * Runs off the UI thread to delete the listener's stored song. If any row was removed, it posts
 * localized toast text to the adapter's handler, which shows the toast on that handler's thread.
 */
package com.lenovo.music.activity.phone;

import android.os.Message;

import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistUtils;
import com.lenovo.music.utils.MusicUtils;

class DeleteSongsTask implements Runnable {
    final DeleteConfirmListener listener;

    DeleteSongsTask(DeleteConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        long[] songId = new long[] { listener.songId };
        int count = PlaylistUtils.deleteSongs(listener.adapter.getActivity(), songId);
        if (count > 0) {
            String text = MusicUtils.getPluralString(listener.adapter.getActivity(), R.plurals.local_edit_delete_songs,
                            songId.length);
            Message m = new Message();
            // 770 is the only what value that the adapter's toast handler acts on.
            m.what = 770;
            m.obj = text;
            listener.adapter.getToastHandler().sendMessage(m);
        } 
    }
}
