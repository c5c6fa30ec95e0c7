/*
 * Two static helpers for local playlists. updateMediaInfo posts a task to a Handler that writes a
 * playlist entry's tag ids, tag names, description and image uri into that playlist's row of the
 * external media store files table. showPlaylistImageMenu shows a two-item list (camera, gallery)
 * in a non-cancelable SimpleDialog kept in a static field. A tap on an item dismisses that dialog
 * and passes the image request to PlaylistHelper. The static dialog is the only state shared
 * between calls: each new menu replaces it, so a tap dismisses whichever dialog was created last.
 */
package com.lenovo.music.activity.phone;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lenovo.music.R;
import com.lenovo.music.activity.PlaylistHelper;
import com.lenovo.music.entry.LocalPlaylistEntry;
import com.lenovo.music.ui.SimpleDialog;

public final class LocalPlaylistUtils {
    private static SimpleDialog dialog;
    /**
     * The last four columns here are the same ones updateMediaInfo writes, so a query with this
     * projection reads back the tag ids, tag names, description and image uri.
     */
    public static final String[] PLAYLIST_COLUMNS = {"_id", "_data", "name", "bookmark", "tags", "description", "picasa_id"};
    /**
     * The first entry is an SQL expression rather than a plain column: distinct drops duplicate
     * rows and the alias keeps the result column named _id.
     */
    public static final String[] AUDIO_COLUMNS = {"distinct audio._id as _id", "title", "artist", "audio_id", "album"};

    public static void updateMediaInfo(final Context context, final LocalPlaylistEntry playlistEntry) {
        // new Handler() binds to the Looper of the calling thread, so this must be called on a
        // thread that has one, such as the main thread; the update then runs later on that thread,
        // not inline.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // media_type 4 is a playlist in the media store files table
                    Uri uri = MediaStore.Files.getContentUri("external");
                    // The id is concatenated into the selection, so id 12 gives media_type=4 and
                    // _id=12; no selection args are passed.
                    String selectionStr = "media_type=4 and _id=" + playlistEntry.getId();
                    ContentValues values = new ContentValues();
                    // The bookmark and picasa_id columns carry the entry's tag ids and image uri.
                    values.put("bookmark", playlistEntry.getTagIds());
                    values.put("tags", playlistEntry.getTagNames());
                    values.put("description", playlistEntry.getDescription());
                    values.put("picasa_id", playlistEntry.getImageUri());
                    // The count of updated rows is ignored: if no row matches, nothing changes and
                    // no error is raised, and any exception is only printed.
                    context.getContentResolver().update(uri, values, selectionStr, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public static void showPlaylistImageMenu(final Activity activity, final LocalPlaylistEntry mPlaylistEntry) {
        View parentView = ((LayoutInflater) activity.getSystemService("layout_inflater"))
                .inflate(R.layout.local_playlist_image_menu_view, null, false);
        ListView mListView = (ListView) parentView.findViewById(R.id.palylist_menu_list);
        String[] itemStrArr = {activity.getResources().getString(R.string.local_playlist_menu_camera),
                activity.getResources().getString(R.string.local_playlist_menu_gallery)};
        // Item order sets the click positions: camera is position 0 and gallery is 1.
        mListView.setAdapter(new ArrayAdapter(activity, R.layout.local_playlist_image_menu_item_view, itemStrArr));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is non-cancelable, and this is the only place in this class that
                // dismisses it.
                if (LocalPlaylistUtils.dialog != null && LocalPlaylistUtils.dialog.isShowing()) {
                    LocalPlaylistUtils.dialog.dismiss();
                }
                Uri imageUri = PlaylistHelper.getTempPlaylistImageUri(mPlaylistEntry.getId(), mPlaylistEntry.getName());
                if (position == 0) {
                    // camera
                    PlaylistHelper.captureImage(activity, imageUri, 257);
                } else if (position == 1) {
                    // gallery
                    Uri finalImageUri = PlaylistHelper.getPlaylistImageUri(mPlaylistEntry.getId(), mPlaylistEntry.getName());
                    // The gallery path passes both the temporary and the final uri, while the
                    // camera path passes only the temporary one; each path uses its own request
                    // code.
                    PlaylistHelper.pickImage(activity, imageUri, finalImageUri, 258);
                }
            }
        });
        dialog = new SimpleDialog.Builder(activity).setContentView(parentView).create();
        dialog.setCancelable(false);
        dialog.show();
    }
}
