/*
 * Confirms deleting a single song: it stores the song id and, when the positive button is pressed,
 * starts DeleteSongsTask on a new thread.
 */
package com.lenovo.music.activity.phone;

import android.content.DialogInterface;

class DeleteConfirmListener extends DragTapAdapterMain.ItemActionCallback {
    
    final DragTapAdapterMain adapter;
    
    DeleteConfirmListener(DragTapAdapterMain adapter) {
        // The superclass is an inner class of the adapter, so it needs this enclosing instance.
        adapter.super();
        this.adapter = adapter;
    }
    
    long songId;
    @Override
    public void setSongId(long id) {
        songId = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            DeleteSongsTask deleteTask = new DeleteSongsTask(this);
            new Thread(deleteTask).start();
        }        
    }

}
