/*
 * Static helpers around MediaStore playlists. showNameDialog drives the name prompt behind
 * createPlaylist and renamePlaylist, which write to the external playlists table and report
 * through PlaylistCallback. A shared cache of the love playlist's id, member audio ids and highest
 * play order is filled by loadLovePlaylistData and kept current by the add and remove methods,
 * whose provider writes run on background threads while the cache changes at once. The remaining
 * methods add songs in bulk, build image intents and crop extras, and map a playlist to a hashed
 * image file.
 */
package com.lenovo.music.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.lenovo.music.R;
import com.lenovo.music.onlinesource.util.FileNameHasher;
import com.lenovo.music.ui.EditDialog;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.MusicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlaylistHelper {
    /**
     * Reassigned by every showNameDialog call; the button, cancel and focus callbacks read this
     * static when they run rather than a captured copy.
     */
    private static EditText editText;
    /**
     * Set true when a dialog is built and false by either button, by cancel or by dismiss; read
     * through isDialogShowing.
     */
    private static boolean dialogShowing = false;
    /**
     * When true, showNameDialog forces focus and the soft keyboard onto the field 200 ms after
     * showing.
     */
    public static boolean focusOnShow = true;
    private static EditDialog dialog = null;
    
    /**
     * -1 means not loaded yet or creation failed; getLovePlaylistId and the add and remove methods
     * reload whenever they see -1.
     */
    private static long lovePlaylistId = -1;
    /**
     * Set of audio ids in the love playlist, values always true; synchronized because background
     * threads write it while callers read it.
     */
    private static Map<Long, Boolean> loveSongs = Collections.synchronizedMap(new HashMap<Long, Boolean>());
    /**
     * Stays -1 until a load finds the playlist id; addSongToLovePlaylist pre-increments it to
     * reserve the next order.
     */
    private static int lovePlaylistOrder = -1;     // highest play order in the love playlist

    /**
     * Shows the create prompt and, on confirm, inserts a playlist row carrying only NAME into
     * external storage. The new id is parsed from the last segment of the returned URI, so a URI
     * ending in /42 gives 42; a null URI or a non-numeric segment throws inside the try and leaves
     * -1. Success needs an id above 0, and failure and cancel both report -1. Every callback use
     * is guarded, so a null callback is allowed.
     */
    public static void createPlaylist(final Context context,
    		final List<String> nameList,
            final PlaylistCallback callback) {
        NameInputListener listener = new NameInputListener() {
            @Override
            public void onConfirm(String editTextStr) {
                // Without a mounted card nothing is written and failure is reported with id -1.
                if (!MusicUtils.isSdCardMounted()){
                	if (null != callback)
                    callback.onFailure(-1, editTextStr);
                } else {
                    ContentResolver resolver = context
                            .getContentResolver();
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Audio.Playlists.NAME,
                            editTextStr);
                    long playlistId = -1;
                    try {
                        Uri uri = resolver.insert(
                                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                        playlistId = Long.parseLong(uri.getLastPathSegment());
                    } catch (Exception ex) {
                    	ex.printStackTrace();
                    }
                    if (playlistId > 0 && null != callback) {
                        callback.onSuccess(playlistId, editTextStr);
                    } else if (null != callback) {
                        callback.onFailure(-1, editTextStr);
                    }
                }

            }

            @Override
            public void onCancel(String editTextStr) {
                if (null != callback) {
                    callback.onCancel(-1, editTextStr);
                }
            }
        };
        showNameDialog(context, nameList, listener, true, null);
    }

    /**
     * Shows the rename prompt pre-filled with defaultText and, on confirm, updates the row whose
     * _ID is playlistId with a new DATA path, NAME and image URI. data must be non-null, since its
     * directory prefix is reused. Success means the update touched at least one row; failure and
     * cancel report the original playlistId.
     */
    public static void renamePlaylist(final Activity activity, final long playlistId,
    		final String data, final List<String> nameList,
            final PlaylistCallback callback, final String defaultText) {
        NameInputListener listener = new NameInputListener() {
            @Override
            public void onConfirm(String editTextStr) {
                if(!MusicUtils.isSdCardMounted()) {
                	if (null != callback) {
                        callback.onFailure(playlistId, editTextStr);
                    }
                } else {
                    ContentValues values = new ContentValues(1);
                    // Keeps everything up to and including the last slash: /x/y/Old with New gives
                    // /x/y/New; with no slash, lastIndexOf gives -1 and the path becomes the bare
                    // name.
                    String dataStr = data.substring(0, data.lastIndexOf('/') + 1) + editTextStr;
                    values.put(MediaStore.Audio.Playlists.DATA, dataStr);
                    values.put(MediaStore.Audio.Playlists.NAME, editTextStr);
                    
                    // Because the image file name hashes the playlist name too, a rename points
                    // the playlist at a different image file; getPlaylistImageUri also creates its
                    // directory if missing.
                    values.put("picasa_id", 
                    		getPlaylistImageUri(playlistId, editTextStr).toString());
                    
                    int  quantity = activity.getContentResolver().update
                            (MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                                    values, MediaStore.Audio.Playlists._ID + "=" + playlistId, null);
                    if (null != callback && quantity > 0) {
                        callback.onSuccess(playlistId, editTextStr);
                    } else if (null != callback) {
                        callback.onFailure(playlistId, editTextStr);
                    }
                }
            }

            @Override
            public void onCancel(String editTextStr) {
                if (null != callback) {
                    callback.onCancel(playlistId, editTextStr);
                }
            }
        };
        showNameDialog(activity, nameList, listener, false, defaultText);
    }

    /**
     * Builds an EditDialog titled for create or rename, caps input at 30 characters and wires both
     * buttons to dismiss, clear dialogShowing, hide the keyboard and then pass the raw, untrimmed
     * text to the listener. Cancel and dismiss only clear the flag and hide the keyboard. After
     * showing, it seeds the text, sets the OK button state once, and only then attaches the
     * watcher that re-evaluates OK on each edit. When focusOnShow is set it creates a Handler, so
     * the calling thread needs a Looper.
     */
    private static void showNameDialog(final Context context,
    		final List<String> nameList,
            final NameInputListener listener, boolean isCreatePlaylist, String defaultText) {

    	final Context sContext=context;
        final EditDialog.EditDialogBuilder editBuilder
                = new EditDialog.EditDialogBuilder(sContext);
        final int defaultTitle;
        if (isCreatePlaylist)
        	defaultTitle=R.string.local_title_create_playlist_new;
        else 
        	defaultTitle=R.string.local_title_rename_playlist;
        
        // Raised before show, so isDialogShowing reports true as soon as the dialog exists.
        dialogShowing = true;
        editBuilder.setTitle(defaultTitle)
                .setNegativeButton(R.string.dialog_cancel_button_text,
                        new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                dialogShowing = false;
                                MusicUtils.hideSoftInput(sContext, editText);
                                if (null != listener)
                                    listener.onCancel(editText.getText()
                                            .toString());
                            }
                        }).setPositiveButton(
                        R.string.dialog_ok_button_text,
                        new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                dialogShowing = false;
                                MusicUtils.hideSoftInput(sContext, editText);
                                if (null != listener)
                                    listener.onConfirm(editText.getText()
                                            .toString());
                            }
                        });
        // The static editText is taken from the built dialog here, after the button listeners
        // above were created; those listeners read it only when clicked.
        dialog = editBuilder.create();
        
        editText = editBuilder.getEditText();
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                        30) });
        
        editBuilder.setTitle(defaultTitle);
        // Outside touches are ignored, while Back still cancels and reaches the cancel listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface arg0) {
                 // Exceptions from hiding the keyboard are swallowed, so closing the dialog does
                 // not throw from here.
                 try {
                     dialogShowing = false;
                     MusicUtils.hideSoftInput(sContext, editText);
                 } catch (Exception e) {
                 }
            }
        });
        dialog.setOnDismissListener(new OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface arg0) {
                try {
                    dialogShowing = false;
                    MusicUtils.hideSoftInput(sContext, editText);
                } catch (Exception e) {
                }
            }
        });
        dialog.show();
        editText.requestFocus();
        // Create mode enables OK at once and suggests a free name by formatting the template with
        // 1, 2, 3 and so on; if nameList already holds the results for 1 and 2, the field gets the
        // one for 3. nameList must be non-null here.
        if (isCreatePlaylist) {
            editBuilder.getPositiveButton().setEnabled(true);
            int playlistNum = 1;
            String template = sContext.getString(R.string.new_playlist_name_template_new);
            String suggestedname;
            suggestedname = String.format(template, playlistNum++);
            // Need to make sure, that the name does not already exist
            while (nameList.contains(suggestedname)) {
                suggestedname = String
                        .format(template, playlistNum++);
            }
            
            Log.i("love_playlist", "suggestedname is:"+suggestedname);
            editText.setText(suggestedname);
            editText.setSelection(editText.getText().length());
        } else {
            // Disable the Ok button
            editBuilder.getPositiveButton().setEnabled(false);
            // Rename mode needs a non-null defaultText; the cursor is placed at its end.
            editText.setText(defaultText);
            editText.setSelection(defaultText.length());
        }
        // Added after the initial setText, so seeding the field does not fire it and the button
        // states set above stand until the user edits.
        editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Enable/disable the Ok button as appropriate.
                // also check for duplicate names
                Button mPositiveButton = editBuilder.getPositiveButton();
                // Checks the trimmed text: empty disables OK; an exact match in nameList shows the
                // duplicate title and disables OK; in rename mode a case-insensitive match with
                // defaultText also disables OK, so Rock typed as rock with spaces around it stays
                // disabled. Any other text restores the mode title and enables OK.
                if(null != editText && null != editText.getEditableText()){
                    String editTextStr = editText.getEditableText().toString().trim();
                    if (!TextUtils.isEmpty(editTextStr)) {
                        if(null != nameList && nameList.contains(editTextStr)){
                            editBuilder
                                    .setTitle(R.string.playlist_duplicate_name);
                            mPositiveButton.setEnabled(false);
                        }else{
                            editBuilder.setTitle(defaultTitle);
                            if (!isCreatePlaylist) {
                                if (defaultText.equalsIgnoreCase(editTextStr)) {
                                    mPositiveButton.setEnabled(false);
                                }else{
                                    mPositiveButton.setEnabled(true);
                                }
                            }else{        
                                mPositiveButton.setEnabled(true);
                            }
                        }
                    } else {
                        editBuilder.setTitle(defaultTitle);
                        // Disable the ok button
                        mPositiveButton.setEnabled(false);
                    }
                }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        if (focusOnShow) {
            // Posted 200 ms after show on the calling thread's Looper, to make the field
            // focusable, focus it and open the soft keyboard.
            new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    MusicUtils.showSoftInput(sContext, editText);
                }
            }, 200);
        }
    }
    
    /**
     * Reports the flag maintained by showNameDialog and its listeners.
     */
    public static boolean isDialogShowing() {
        return dialogShowing;
    }
    
    /**
     * Loads the love playlist cache on a new thread and returns at once, so isLoveSong can answer
     * false until that load ends.
     */
    public static void initLovePlaylist(final Context context) {
        Log.i("love_playlist", "[initLovePlaylistData()] <--->");
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadLovePlaylistData(context);
            }
        }).start();
    }
    
    /**
     * Finds the love playlist id, creating the playlist when the lookup gives -1, then refills
     * loveSongs from its members and records the highest play order. Runs on whichever thread
     * calls it: a worker from initLovePlaylist, or the caller of getLovePlaylistId and the add and
     * remove methods. Query errors are printed, leaving whatever was read before the error.
     */
    private static void loadLovePlaylistData(Context context) {
        Log.i("love_playlist", "[doInitLovePlaylistData()] <--->");
        
        lovePlaylistId = PlaylistUtils.queryLovePlaylistId(context);
        if (lovePlaylistId == -1) {
            Uri loveUri =PlaylistUtils.createLovePlaylist(context); 
        	if (loveUri != null) {
				try {
					// A created URI whose last segment is not a number leaves the id at -1.
					lovePlaylistId = Long.parseLong(loveUri.getLastPathSegment());
				} catch(Exception ex) {}        		
        	}
        }
        
        Log.i("love_playlist", "[doInitLovePlaylistData()] <"+lovePlaylistId+">");
        
        Cursor c = null;
        // Cleared before refilling, so ids no longer in the playlist drop out of the cache.
        loveSongs.clear();
        int mAudioIdIdx;
        try {
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", lovePlaylistId);
            // The raw distinct audio._id as _id entry makes the query return distinct rows; only
            // rows with a non-empty title are read, in play order.
            String cols[] = new String[] {
                    "distinct audio._id as _id",
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Playlists.Members.AUDIO_ID,
                    MediaStore.Audio.Media.ALBUM
            };
            String where = MediaStore.Audio.Media.TITLE + " != ''";
            String orderBy = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
            c = context.getContentResolver().query(uri, cols,
                    where, null, orderBy);
            if (c != null) {
                try {
                    // Falls back to the _id alias when the cursor has no AUDIO_ID column.
                    mAudioIdIdx = c
                            .getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
                } catch (IllegalArgumentException ex) {
                    mAudioIdIdx = c.getColumnIndexOrThrow("_id");
                }
                if (c.getCount() > 0) {
                	while (c.moveToNext()) {
                		loveSongs.put(c.getLong(mAudioIdIdx), true);
                	}
                }
            }
            // Tells observers of the playlists table to reload after the cache is rebuilt.
            context.getContentResolver().notifyChange(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            // closeCursor is followed by a direct close for a cursor it left open.
            MusicUtils.closeCursor(c);
            if(null != c && !c.isClosed()){
                c.close();
            }
        }
        
        // Only a known id has members to take a maximum over; otherwise lovePlaylistOrder keeps
        // its old value.
        if (lovePlaylistId != -1) {
        	lovePlaylistOrder = getMaxPlayOrder (context, lovePlaylistId);
        }
        
        Log.i("MusicApp", "[getLovestPlaylistId()] <mLovePlaylistId=" + lovePlaylistId+">" + loveSongs.keySet());
    }
    
    /**
     * Returns the cached id, loading synchronously on the calling thread, with provider queries,
     * when it is -1; can still return -1 if creation fails.
     */
    public static long getLovePlaylistId(Context context) {
    	if(lovePlaylistId == -1) {
    		loadLovePlaylistData(context);
    	}
    	return lovePlaylistId;
    }
    
    /**
     * Reserves the next play order under the class lock, starts a below-normal-priority thread to
     * insert the member row, and marks songId loved in the cache right away when it is positive
     * and the card is mounted. The cache update does not wait for the insert. The return value is
     * false on every path.
     */
    public static synchronized boolean addSongToLovePlaylist(final Context context, final long songId) {
        Log.i("love_playlist", "[insertSongToLovePlaylist()] <mLovePlaylistId=" + lovePlaylistId +", songId="+songId+">");
        
    	if(lovePlaylistId == -1) {
    		loadLovePlaylistData(context);
    		
    		if(lovePlaylistId == -1)
    			return false;
    	}
    	
    	// Pre-increment under the lock gives concurrent adds distinct orders: with the counter at
    	// 7, two calls get 8 and 9.
    	final int playOrder = ++lovePlaylistOrder;
    	Thread t = new Thread(new Runnable() {
    		@Override
    		public void run() {
    			// The play order was taken above, while holding the class lock.
    			insertSongIntoPlaylist(context, songId, lovePlaylistId, playOrder);
    		}	
    	});
    	// 4 is one below Thread.NORM_PRIORITY, which is 5.
    	t.setPriority(4);
    	t.start();
    	
    	// The key check and put happen together while holding the map's own lock, the same one
    	// synchronizedMap uses internally.
    	synchronized(loveSongs){
	    	if (songId > 0 && MusicUtils.isSdCardMounted()) {
	    		if (loveSongs.get(songId) == null)
	    			loveSongs.put(songId, true);
	    	}
    	}
    	return false;
    }
    
    /**
     * Starts a background delete of songId's member rows and drops songId from the cache right
     * away. Returns true only when songId was positive, the card mounted and the id cached; the
     * provider result is not awaited.
     */
    public static synchronized boolean removeSongFromLovePlaylist(final Context context, final long songId) {
        Log.i("love_playlist", "[removeSongFromLovePlaylist()] <mLovePlaylistId=" + lovePlaylistId +", songId="+songId+">");
        
    	if(lovePlaylistId == -1) {
    		loadLovePlaylistData(context);
    		if(lovePlaylistId == -1)
    			return false;
    	}
    	Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				removeSongFromPlaylist(context, songId, lovePlaylistId);
			}
    	});
    	t.setPriority(4);
    	t.start();
    	
    	synchronized(loveSongs){
	    	if (songId > 0 && MusicUtils.isSdCardMounted()) {
				if (loveSongs.get(songId) != null)
					return loveSongs.remove(songId);
	    	}
    	}
    	return false;
    }
    
    /**
     * Answers from the cache alone; false for ids at or below 0 or with no mounted card.
     */
    public static synchronized boolean isLoveSong(long songId) {
    	return (songId > 0 && MusicUtils.isSdCardMounted() && loveSongs.get(songId) != null);
    }
    
    /**
     * Deletes every member row of playlistId whose AUDIO_ID equals songId and returns whether any
     * row went; false with no mounted card or on error. It does not touch loveSongs.
     */
    public static boolean removeSongFromPlaylist(Context context,
            long songId, long playlistId) {
        int  quantity = 0;
        if(MusicUtils.isSdCardMounted()){
	        try {
	            ContentResolver resolver = context.getContentResolver();
	            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
	                    "external", playlistId);
	            String whereclause = MediaStore.Audio.Playlists.Members.AUDIO_ID
	                    + " = " + songId;
	            quantity = resolver.delete(uri, whereclause, null);
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
        }
        return quantity > 0;
    }
    
    /**
     * Inserts one member row with the given play order. For the love playlist it raises
     * lovePlaylistOrder to at least that order and caches songId, keeping the counter ahead of
     * orders chosen by addSongsToPlaylist. Returns false for a null result URI, no mounted card or
     * any exception.
     */
    private static boolean insertSongIntoPlaylist(Context context, 
    		long songId, long playlistId, int playOrder) {
        Uri uri = null;
        if(MusicUtils.isSdCardMounted()){
	        try {
	            ContentValues values = new ContentValues();
	            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER,
	                    playOrder);
	            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
	            ContentResolver resolver = context.getContentResolver();
	            uri = MediaStore.Audio.Playlists.Members.getContentUri(
	                    "external", playlistId);
	            uri = resolver.insert(uri, values);
	            
	            if (null == uri)
	            	return false;
	            
	            if (playlistId == lovePlaylistId && null != uri) {
	            	synchronized (PlaylistHelper.class) {
	            		// Math.max keeps a counter of 8 at 8 when order 6 lands, and moves it to
	            		// 10 when order 10 lands.
	            		lovePlaylistOrder = Math.max(lovePlaylistOrder, playOrder);
	            	}
	            	loveSongs.put(songId, true);
	            }
	            
	            return true;
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
        }
        return false;
    }
    
    /**
     * Asks the provider for max(play_order) over playlistId's members as a one-row result and
     * returns its first column, or 0 when no cursor or no row comes back.
     */
    private static int getMaxPlayOrder(Context context, long playlistId) {
        Cursor cursor = null;
        int maxOrder = 0;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members
                .getContentUri(
                        "external", playlistId);
        String maxPlayOrder = "max("
                + MediaStore.Audio.Playlists.Members.PLAY_ORDER + ")";
        cursor = resolver
                .query(uri, new String[] {
                    maxPlayOrder
                }, null, null,
                        null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            maxOrder = cursor.getInt(0);
        }
        MusicUtils.closeCursor(cursor);
        return maxOrder;
    }
    
    /**
     * Returns 0 for a null context, a playlist id at or below 0, or no songs. Otherwise each id
     * already in the playlist is skipped and the rest are appended after the current maximum
     * order, numbered by successes so far so failed inserts leave no gaps. With maximum 5 and ids
     * a, b, c where b is present, a goes in at 6, c at 7, and the result is 2.
     */
    public static int addSongsToPlaylist(Context context, long playlistId, long[] songIds){
        int successCount = 0;
        if(context == null || playlistId <=0 || songIds == null || songIds.length <= 0){
            return successCount;
        }
        
        int maxPlayOrder = getMaxPlayOrder(context, playlistId);
        
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        String[] dstCol = new String[]{MediaStore.Audio.Playlists.Members._ID};
        // AUDIO_ID is bound as an argument, one existence query per song.
        String selection = MediaStore.Audio.Playlists.Members.AUDIO_ID +"=?";
        Cursor cursor = null;
        for (int i = 0; i < songIds.length; i++) {
            boolean notInsert = true;
            String[] selectionArgs = new String[]{String.valueOf(songIds[i])};
            try {
                cursor = context.getContentResolver().query(
                        uri, dstCol,
                        selection, selectionArgs, null);
                if (null != cursor && cursor.getCount() > 0) {
                    notInsert = false;
                }
                if (notInsert) {
                    if (insertSongIntoPlaylist(context, songIds[i], playlistId, maxPlayOrder + successCount + 1)) {
                        successCount++;
                    }
                }
            } catch (Exception ex) {
            	ex.printStackTrace();
            } finally {
                // Each iteration's cursor is closed before the next query replaces it.
                MusicUtils.closeCursor(cursor);
            }
        }
        
        return successCount;
    }
    
    /**
     * createPlaylist reports -1 on failure and cancel; renamePlaylist always passes the playlist's
     * own id.
     */
    public interface PlaylistCallback {
        public void onSuccess(long playlistId, String editTextStr);

        public void onFailure(long playlistId, String editTextStr);

        public void onCancel(long playlistId, String editTextStr);
    }

    /**
     * Receives the field text exactly as typed, without trimming.
     */
    public interface NameInputListener {
        public void onConfirm(String editTextStr);

        public void onCancel(String editTextStr);
    }

    /**
     * Starts the crop action on photoUri with getCropExtras, so the cropped JPEG goes to
     * cropedUri; the result arrives in the activity's onActivityResult under requetCode. A failure
     * to start, such as no handling activity, is printed, not thrown.
     */
    public static void cropImage(Activity activity, Uri photoUri, Uri cropedUri, int requetCode) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(photoUri, "image/*");
            intent.putExtras(getCropExtras(activity, cropedUri));
            activity.startActivityForResult(intent, requetCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as cropImage but with ACTION_PICK, so the picker receives the crop extras.
     */
    public static void pickImage(Activity activity, Uri photoUri, Uri cropedUri, int requetCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(photoUri, "image/*");
            intent.putExtras(getCropExtras(activity, cropedUri));
            activity.startActivityForResult(intent, requetCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks a camera app to write a photo to photoUri and report back under requetCode.
     */
    public static void captureImage(Activity activity, Uri photoUri, int requetCode) {
        try {
            Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
            i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            activity.startActivityForResult(i, requetCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * context must be an Activity, since it is cast to read display metrics. Output is screen
     * width by the playlist_pic_height dimension, with aspectX the ratio and aspectY 1: a 1080 by
     * 360 output gives aspectX 3.0. return-data false makes the cropper write to outputUri rather
     * than return a bitmap.
     */
    public static Bundle getCropExtras(Context context, Uri outputUri) {
    	DisplayMetrics dm = new DisplayMetrics();   
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm); 
    	
    	int outputX = dm.widthPixels;
    	int outputY = (int)context.getResources().getDimension(R.dimen.playlist_pic_height);
    	
        Bundle mCropExtras = new Bundle();
        float aspectX = (float)outputX/outputY; 
        float aspectY = 1.0f;

        mCropExtras.putString("crop", "true");
        mCropExtras.putFloat("aspectX", aspectX);
        mCropExtras.putFloat("aspectY", aspectY);
        mCropExtras.putInt("outputX", outputX);
        mCropExtras.putInt("outputY", outputY);
        mCropExtras.putBoolean("scale", true);
        mCropExtras.putBoolean("return-data", false);
        mCropExtras.putParcelable(MediaStore.EXTRA_OUTPUT, outputUri);
        mCropExtras.putString("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        mCropExtras.putBoolean("noFaceDetection", true); // no face detection
        
        LogHelper.info("LocalPlaylistUtils", "[getCropExtras()] <outputX = " + outputX
                + ", outputY = " + outputY + ", aspectX=" + aspectX + ", aspectY=" + aspectY);
        return mCropExtras;
    }
    
    /**
     * Names the image by hashing id, image directory and name, then adding .jpg, inside
     * playlistPath with a trailing slash ensured; the same id and name always give the same file.
     * Creates the directory when missing.
     */
    public static Uri getPlaylistImageUri(long playlistId, String playlistName){
        String outPutFileName = FileNameHasher
                .hash(playlistId + MusicUtils.playlistPath + playlistName)
                + ".jpg";
        String imageDir = MusicUtils.playlistPath;
        if (!imageDir.endsWith("/")) {
            imageDir = imageDir + "/";
        }
        File outputFile = new File(imageDir + outPutFileName);
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }
        return Uri.fromFile(outputFile);
    }
    
    /**
     * Hashes the same inputs plus temp, so its name comes from different input than
     * getPlaylistImageUri's for the same playlist.
     */
    public static Uri getTempPlaylistImageUri(long playlistId, String playlistName){
        String outPutFileName = FileNameHasher
                .hash(playlistId + MusicUtils.playlistPath + playlistName + "temp")
                + ".jpg";
        String imageDir = MusicUtils.playlistPath;
        if (!imageDir.endsWith("/")) {
            imageDir = imageDir + "/";
        }
        File outputFile = new File(imageDir + outPutFileName);
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }
        return Uri.fromFile(outputFile);
    }
    
    /**
     * Collects trimmed NAME values from the first row on, matching the trimmed text the name
     * dialog compares; empty for a null, closed or empty cursor. Leaves the cursor past its last
     * row.
     */
    public static List<String> getPlaylistNames(Cursor mPlaylistCursor){
        List<String> list = new ArrayList<String>();
        if (null != mPlaylistCursor && !mPlaylistCursor.isClosed() && mPlaylistCursor.moveToFirst()) {
            do {
                String plName = mPlaylistCursor
                        .getString(mPlaylistCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
                list.add(plName.trim());
            } while (mPlaylistCursor.moveToNext());
        }
        return list;
    }

}
