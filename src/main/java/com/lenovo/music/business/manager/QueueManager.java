/*
 * Keeps the app's single play queue of MusicItem entries in memory, together with the current
 * index and entry, a shuffle order and a shuffle history, and mirrors it to a database through
 * LocalMusicDbUtils and to the private "Music" preferences. Local tracks are read by id from the
 * MediaStore audio table, while online tracks arrive as Music2 objects and are filled from
 * FavoriteStore's cached songs or from the offline download table when a downloaded copy exists.
 * setPosition is the central step that moves the current entry, refills its details and broadcasts
 * a meta change through NotifyController; queue edits broadcast a queue change. Database reloads,
 * full saves and single adds run on QueueTask, an AsyncTask, and reloadQueue raises the reloading
 * flag, which silences setPosition's broadcasts until the reload finishes and makes waitForLoad
 * block for up to one second.
 */
package com.lenovo.music.business.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;

import com.lenovo.music.business.NotifyController;
import com.lenovo.music.business.online.cache.FavoriteStore;
import com.lenovo.music.entry.MusicItem;
import com.lenovo.music.entry.OfflineEntity;
import com.lenovo.music.localsource.localdata.db.contract.OfflineDownloadContract;
import com.lenovo.music.onlinesource.model.Music2;
import com.lenovo.music.utils.LocalMusicDbUtils;
import com.lenovo.music.utils.LogHelper;
import com.lenovo.music.utils.PinyinSortCursor;
import com.lenovo.music.utils.TrackSortCursor;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QueueManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile QueueManager instance = null;
    /**
     * Stays null when getInstance is first called with a null context; then prefs is null too, and
     * every database or preference step below checks for that and does nothing.
     */
    private Context context = null;
    private SharedPreferences prefs = null;

    /**
     * Index into queue of the current entry, or -1 when there is none; setPosition keeps it in
     * step with currentEntry, and it is persisted under "currentposition".
     */
    private int position = -1;
    private MusicItem pendingEntry = null;
    private MusicItem currentEntry = null;
    /**
     * True from reloadQueue until the reload action has replaced the queue; while set, setPosition
     * sends no meta-change broadcast and waitForLoad waits.
     */
    private boolean reloading = false;
    private List<MusicItem> queue = new LinkedList<>();
    /**
     * Entries still to be played in shuffle mode; the head is the next shuffle pick, and
     * createShufflePlaylist replaces the whole list.
     */
    private List<MusicItem> shuffleList = new LinkedList<>();
    /**
     * Entries already passed in shuffle mode, most recent last; a "previous" request in
     * getNextPosition pops from the end.
     */
    private List<MusicItem> history = new LinkedList<>();
    private OnQueueReloadListener listener = null;

    /**
     * Monitor shared only by waitForLoad and the reload action, which calls notifyAll on it when
     * the queue is back.
     */
    private Object loadLock = new Object();

    private QueueManager(Context context) {
        this.context = context;
        if (this.context != null) {
            prefs = this.context.getSharedPreferences("Music",
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * The context of the first call is kept for the life of the singleton; contexts passed on
     * later calls are ignored.
     */
    public static QueueManager getInstance(Context context) {
        if (instance == null) {
            synchronized (QueueManager.class) {
                if (instance == null) {
                    instance = new QueueManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads the saved index (default -1) and lets setPosition range-check it against the reloaded
     * queue, e.g. a saved 7 with five entries becomes -1 with no current entry.
     */
    private void restorePosition() {
        if (prefs != null) {
            position = prefs.getInt("currentposition", -1);
        }
        setPosition(position);
    }

    /**
     * Writes the current index under the same key restorePosition reads; runs on the save task
     * after the queue list is written.
     */
    public void savePosition() {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("currentposition", position);
            EditorCompat.applyEditor(editor);
        }
    }

    /**
     * Asks FavoriteStore for a cached copy keyed by the entry's audio id; resolveEntry sets the
     * entry's success flag as a side effect, so true means a cached copy was found. entry must not
     * be null.
     */
    public boolean checkEntry(MusicItem entry) {
        boolean ok;
        MusicItem mMusicEntry = resolveEntry(entry, entry.getAudioId() + "");
        ok = (mMusicEntry != null ? mMusicEntry.isSuccess() : false);
        return ok;
    }

    /**
     * With isOfflineSucess false this returns true without touching the entry (given entry and
     * context exist). With it true, the entry is filled from the offline download row for its song
     * id whose status is '200', and false is returned when the query fails, yields no cursor or
     * finds no row.
     */
    public boolean loadOfflineEntry(MusicItem entry, boolean isOfflineSucess) {
        boolean ok = false;
        if (entry != null && context != null) {
            if (isOfflineSucess) {
                // The Music2 songId is preferred; an entry without Music2 falls back to its
                // numeric audio id as text.
                String songId = null;
                if (entry.getMusic() != null) {
                    songId = entry.getMusic().songId;
                } else {
                    songId = entry.getAudioId() + "";
                }
                Cursor cursor = null;
                try {
                    StringBuffer selection = new StringBuffer();
                    selection.append("song_id = ?")
                            .append(" and ")
                            .append("status = '200'");
                    cursor = context.getContentResolver().query(OfflineDownloadContract.CONTENT_URI,
                            OfflineDownloadContract.COLUMNS, selection.toString(), new String[]{songId}, null);
                    if (cursor == null) {
                        return false;
                    }
                } catch (SQLiteDiskIOException e) {
                    e.printStackTrace();
                } finally {
                    // A caught SQLiteDiskIOException leaves cursor null, so this return covers
                    // both a failed query and a null result.
                    if (null == cursor) {
                        return false;
                    }
                }
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return false;
                }

                if (cursor.moveToFirst()) {
                    entry.setTrackName(cursor.getString(cursor
                            .getColumnIndexOrThrow("track_title")));

                    entry.setArtistName(cursor.getString(cursor
                            .getColumnIndexOrThrow("artist")));

                    entry.setAlbumName(cursor.getString(cursor
                            .getColumnIndexOrThrow("album")));

                    entry.setMimeType(cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("file_type")));

                    entry.setCachePath(cursor.getString((cursor
                            .getColumnIndexOrThrow("save_path"))));

                    entry.setAudioId(cursor.getLong(cursor
                            .getColumnIndexOrThrow("song_id")));

                    entry.setInitialized(true);
                    entry.setSuccess(true);
                    // The entry is not in the queue yet, so with three queued entries it gets
                    // order 4 and sorts after them.
                    entry.setOrder(queue.size() + 1);
                }
                cursor.close();
            }
            ok = true;

        }
        return ok;
    }

    /**
     * Has three paths: an entry already initialized returns true with no lookup, a local entry is
     * filled from its MediaStore row, and an online entry copies id, title and artist from its
     * Music2. False means no context, no row, a null cursor, or an online entry without Music2.
     */
    private boolean fillEntryInfo(MusicItem entry) {
        boolean ok = false;
        if (entry != null && context != null) {
            if (entry.isInitialized()) {
                ok = true;
            } else if (!entry.isOnline()) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                            Media._ID + "=" + entry.getAudioId(), null, null);
                    if (cursor == null) {
                        return false;
                    }
                } catch (SQLiteDiskIOException sql) {
                    Log.e("QueueManager", "SQLiteDiskIOException :" + sql);
                } finally {
                    if (null == cursor) {
                        return false;
                    }
                }
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return false;
                }

                if (cursor.moveToFirst()) {
                    entry.setTrackName(cursor.getString(cursor
                            .getColumnIndexOrThrow(Media.TITLE)));

                    entry.setArtistName(cursor.getString(cursor
                            .getColumnIndexOrThrow(Media.ARTIST)));

                    entry.setArtistId(cursor.getLong(cursor
                            .getColumnIndexOrThrow(Media.ARTIST_ID)));

                    entry.setAlbumName(cursor.getString(cursor
                            .getColumnIndexOrThrow(Media.ALBUM)));

                    entry.setAlbumId(cursor.getLong(cursor
                            .getColumnIndexOrThrow(Media.ALBUM_ID)));

                    entry.setPath(cursor
                            .getString(cursor.getColumnIndexOrThrow(Media.DATA)));

                    entry.setDuration(cursor.getInt(cursor
                            .getColumnIndexOrThrow(Media.DURATION)));

                    entry.setMimeType(cursor.getString(cursor
                            .getColumnIndexOrThrow(Media.MIME_TYPE)));

                    // The cache path is the external audio content URI followed by the id, e.g.
                    // ".../42", so the track can be opened through the content resolver.
                    entry.setCachePath(Media.EXTERNAL_CONTENT_URI + "/"
                            + entry.getAudioId());

                    entry.setInitialized(true);
                    // An id that LocalMusicDbUtils.queryMusic already knows keeps that stored
                    // order; otherwise it gets one past the current queue size.
                    MusicItem queuEntry = LocalMusicDbUtils.queryMusic(
                            context, entry.getAudioId(), false);
                    if (queuEntry == null) {
                        entry.setOrder(queue.size() + 1);
                    } else {
                        entry.setOrder(queuEntry.getOrder());
                    }

                }
                cursor.close();
            } else {
                if (entry.getMusic() == null) {
                    return false;
                }
                // A songId that is not a decimal long throws NumberFormatException here.
                entry.setAudioId(Long.valueOf(entry.getMusic().songId));
                entry.setTrackName(entry.getMusic().title);
                entry.setArtistName(entry.getMusic().artist);
                entry.setInitialized(true);
                entry.setOrder(entry.getOrder());
            }
            ok = true;
        }
        return ok;
    }

    public void setListener(OnQueueReloadListener listener) {
        this.listener = listener;
    }

    /**
     * Called by the reload action from inside runAction, which runs in doInBackground, so the
     * callback arrives on the task's worker thread rather than the main thread.
     */
    public interface OnQueueReloadListener {
        void onReloaded();
    }

    /**
     * Returns the index of the first local entry with this id, or -1; online entries are skipped
     * even when their id is equal.
     */
    public int indexOfAudio(long id) {
        int index = -1;
        int len = queue.size();
        for (int i = 0; i < len; i++) {
            MusicItem entry = queue.get(i);
            if (entry != null && !entry.isOnline()) {
                if (id == entry.getAudioId()) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Matches online entries by songId text, or by numeric id when the entry has no Music2; on a
     * match the entry's Music2 is replaced with the given object, so the lookup also refreshes it.
     * Returns -1 when nothing matches.
     */
    public int indexOfOnline(Music2 music) {
        int index = -1;
        int len = queue.size();
        for (int i = 0; i < len; i++) {
            MusicItem entry = queue.get(i);
            if (entry != null && entry.isOnline()) {
                if (entry.getMusic() != null) {
                    if (entry.getMusic().songId.equals(music.songId)) {
                        entry.setMusic(music);
                        index = i;
                        break;
                    }
                } else {
                    if (entry.getAudioId() == Long.valueOf(music.songId)) {
                        entry.setMusic(music);
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Empties the in-memory list, then the stored queue, then resets the current, pending and
     * index state before broadcasting meta and queue changes; the shuffle list and history are
     * left as they are.
     */
    public void clearQueue() {
        releaseQueue();
        LocalMusicDbUtils.deleteAllMusic(context);
        position = -1;
        currentEntry = null;
        pendingEntry = null;
        NotifyController.getInstance().notifyChanged(context,
                "com.lenovo.music.metachanged_action");
        NotifyController.getInstance().notifyChanged(context,
                "com.lenovo.music.queuechanged_action");
    }

    /**
     * Resets each entry's Music2 before dropping the entries; the database, position and current
     * entry are not touched.
     */
    public void releaseQueue() {
        if (queue != null) {
            for (MusicItem mm : queue) {
                if (mm != null && mm.getMusic() != null) {
                    mm.getMusic().reset();
                }
            }
            queue.clear();
        }
    }
    /**
     * Same reset-then-clear as releaseQueue, applied to the values of a map the caller passes in.
     */
    public void releaseMap(Map<String, MusicItem> mMaps)  {
        if (mMaps != null) {
            Iterator it = mMaps.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                MusicItem value = (MusicItem) entry.getValue();
                if (value != null && value.getMusic() != null) {
                    value.getMusic().reset();
                }
            }
            mMaps.clear();
        }
    }

    /**
     * Like releaseQueue but for the shuffle history; releaseShuffle below does the same for the
     * shuffle list.
     */
    public void releaseHistory() {
        if (history != null) {
            for (MusicItem mm : history) {
                if (mm != null && mm.getMusic() != null) {
                    mm.getMusic().reset();
                }
            }
            history.clear();
        }
    }

    public void releaseShuffle() {
        if (shuffleList != null) {
            for (MusicItem mm : shuffleList) {
                if (mm != null && mm.getMusic() != null) {
                    mm.getMusic().reset();
                }
            }
            shuffleList.clear();
        }
    }

    /**
     * Keeps the current entry stable when an earlier one is removed. With current 5, removing 2
     * shifts it to 4 silently; with current 3, removing 2 makes it 2, which equals the removed
     * index, so setPosition(2) refreshes and rebroadcasts the same entry; removing the current 5
     * itself leaves index 5, so the following entry becomes current, or none if it was last.
     * Out-of-range indexes are ignored.
     */
    public void removeAt(int position) {
        int len = queue.size();
        if (position >= 0 && position < len) {
            if (this.position > position) {
                this.position--;
            }
            // The removed entry is handed to removeFromDb after the index has been adjusted, which
            // deletes its stored row and broadcasts a queue change.
            removeFromDb(queue.remove(position));
            if (this.position == position) {
                setPosition(this.position);
            }
        }
    }

    /**
     * Sorts ascending by order; Collections.sort is stable, so entries with equal order keep their
     * relative places. position and currentEntry are left as they are, and moveToEntry can realign
     * the index to an entry.
     */
    public void sortQueue() {
        if (queue != null) {
            Collections.sort(queue, new Comparator() {
                public int compareEntries(MusicItem entry0, MusicItem entry1) {
                    return entry0.getOrder() > entry1.getOrder() ? 1
                            : (entry0.getOrder() < entry1.getOrder() ? -1 : 0);
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareEntries((MusicItem) lhs, (MusicItem) rhs);
                }
            });
        }
    }

    /**
     * Matches by audio id whatever the online flag is, and the loop does not stop, so the last
     * match wins; no refill or broadcast is done, unlike setPosition.
     */
    public void moveToEntry(MusicItem mEntry) {
        if (queue != null) {
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).getAudioId() == mEntry.getAudioId()) {
                    position = i;
                    currentEntry = queue.get(position);
                }
            }
        }
    }

    /**
     * When ids match the queue entry by entry, only the current index moves; otherwise the queue
     * is cleared and rebuilt from MediaStore in the title order of PinyinSortCursor, with
     * ids[position] as the new current entry.
     */
    public void playAudioIds(long[] ids, int position) {
        boolean isSamePlaylist = isSamePlaylist(ids);
        Log.d("QueueManager", "dev.x isSamePlaylist = " + isSamePlaylist);
        if (isSamePlaylist) {
            if (position != this.position) {
                setPosition(position);
            }
        } else {
            clearQueue();
            addAudioIdsAt(ids, position,false);
        }
    }

    /**
     * Same as playAudioIds, but the rebuilt queue follows TrackSortCursor's order instead of title
     * order.
     */
    public void playRecordIds(long[] ids, int position) {
        boolean isSamePlaylist = isSamePlaylist(ids);
        Log.d("QueueManager", "dev.x isSamePlaylist = " + isSamePlaylist);
        if (isSamePlaylist) {
            if (position != this.position) {
                setPosition(position);
            }
        } else {
            clearQueue();
            addAudioIdsAt(ids, position,true);
        }
    }

    /**
     * True only when the lengths are equal and every queue slot holds a local entry whose id
     * equals ids at the same index; any online entry makes it false. Two empty lists count as the
     * same.
     */
    private boolean isSamePlaylist(long[] ids) {
        boolean isSamePlaylist = false;
        if (ids.length == queue.size()) {
            isSamePlaylist = true;
            int len = ids.length;
            for (int i = 0; i < len; i++) {
                MusicItem entry = queue.get(i);
                if (entry != null && !entry.isOnline()) {
                    long playListtAudioId = entry.getAudioId();
                    Log.d("QueueManager", "dev.x id[" + i + "]" + ids[i] + "; playListtAudioId = " + playListtAudioId);
                    if (ids[i] == playListtAudioId) {
                        isSamePlaylist = true;
                        continue;
                    } else {
                        isSamePlaylist = false;
                        break;
                    }
                } else {
                    isSamePlaylist = false;
                    break;
                }
            }
        }
        return isSamePlaylist;
    }

    /**
     * Builds an IN list from the ids, e.g. {3, 7, 9} gives "_id IN (3,7,9)", and wraps the
     * MediaStore result in a sorting cursor. Returns null when there is no context or resolver.
     */
    private Cursor queryAudioByIds(long[] ids, boolean isFromRecord) {
        StringBuilder where = new StringBuilder();
        where.append(Media._ID).append(" IN (");
        for (int i = 0; i < ids.length; i++) {
            where.append(ids[i]);
            if (i < ids.length - 1) {
                where.append(",");
            }
        }
        where.append(")");
        Cursor cursor = null;
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                Cursor cursor1 = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                        where.toString(), null, null);
                if (isFromRecord) {
                    cursor = new TrackSortCursor(cursor1,context);
                } else {
                    cursor = new PinyinSortCursor(cursor1, Media.TITLE);
                }
            }
        }
        return cursor;
    }

    private Cursor queryAudioById(long id) {
        Cursor cursor = null;
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                        Media._ID + "=" + id, null, null);
            }
        }
        return cursor;
    }

    /**
     * Appends without changing the current entry unless the queue was empty, in which case the
     * first queued row becomes current.
     */
    public void addAudioIds(long[] ids,boolean isFromRecord) {
        addAudioIdsAt(ids, -1,isFromRecord);
    }

    /**
     * position indexes ids, and the queued entry of ids[position] becomes current (the queue
     * follows the cursor's sort order, not the order of ids). -1 only appends, and any position
     * >= ids.length does nothing at all. On an empty queue every returned row is appended with
     * order equal to its index. Otherwise ids already queued as local entries are skipped, and new
     * ones get the last order plus one.
     */
    public void addAudioIdsAt(long[] ids, int position,boolean isFromRecord) {
        if (ids != null) {
            int length = ids.length;
            if (!(position >= length)) {
                Cursor cursor = null;
                try {
                    cursor = queryAudioByIds(ids,isFromRecord);
                    // When no rows come back, nothing is added, saved or broadcast.
                    if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                        // Taken once, so every row of this call takes the same branch even after
                        // the first row has made the queue non-empty.
                        int oldQueueSize = queue.size();
                        long queryId = -1;
                        int index = -1;
                        long id;
                        int songs;
                        if (position != -1) {
                            // The id that should become current; -1 means no row is chosen.
                            queryId = ids[position];
                        }
                        songs = cursor.getCount();
                        while (!cursor.isAfterLast()) {
                            id = cursor.getLong(cursor
                                    .getColumnIndexOrThrow(Media._ID));
                            if (oldQueueSize == 0) {
                                MusicItem entry = new MusicItem();
                                entry.setAudioId(id);
                                entry.setTrackName(cursor
                                        .getString(cursor
                                                .getColumnIndexOrThrow(Media.TITLE)));
                                entry.setArtistName(cursor
                                        .getString(cursor
                                                .getColumnIndexOrThrow(Media.ARTIST)));
                                entry.setArtistId(cursor
                                        .getLong(cursor
                                                .getColumnIndexOrThrow(Media.ARTIST_ID)));
                                entry.setAlbumName(cursor
                                        .getString(cursor
                                                .getColumnIndexOrThrow(Media.ALBUM)));
                                entry.setAlbumId(cursor
                                        .getLong(cursor
                                                .getColumnIndexOrThrow(Media.ALBUM_ID)));
                                entry.setPath(cursor.getString(cursor
                                        .getColumnIndexOrThrow(Media.DATA)));
                                entry.setDuration(cursor.getInt(cursor
                                        .getColumnIndexOrThrow(Media.DURATION)));
                                entry.setMimeType(cursor.getString(cursor
                                        .getColumnIndexOrThrow(Media.MIME_TYPE)));
                                entry.setCachePath(Media.EXTERNAL_CONTENT_URI
                                        + "/" + entry.getAudioId());
                                entry.setInitialized(true);
                                entry.setOrder(queue.size());
                                queue.add(entry);
                                if (queryId != -1 && queryId == id) {
                                    index = queue.size() - 1;
                                }
                            } else {
                                int itemIndex = indexOfAudio(id);
                                if (itemIndex == -1) {
                                    MusicItem entry = new MusicItem();
                                    entry.setAudioId(id);
                                    entry.setTrackName(cursor
                                            .getString(cursor
                                                    .getColumnIndexOrThrow(Media.TITLE)));
                                    entry.setArtistName(cursor
                                            .getString(cursor
                                                    .getColumnIndexOrThrow(Media.ARTIST)));
                                    entry.setArtistId(cursor
                                            .getLong(cursor
                                                    .getColumnIndexOrThrow(Media.ARTIST_ID)));
                                    entry.setAlbumName(cursor
                                            .getString(cursor
                                                    .getColumnIndexOrThrow(Media.ALBUM)));
                                    entry.setAlbumId(cursor
                                            .getLong(cursor
                                                    .getColumnIndexOrThrow(Media.ALBUM_ID)));
                                    entry.setPath(cursor.getString(cursor
                                            .getColumnIndexOrThrow(Media.DATA)));
                                    entry.setDuration(cursor.getInt(cursor
                                            .getColumnIndexOrThrow(Media.DURATION)));
                                    entry.setMimeType(cursor.getString(cursor
                                            .getColumnIndexOrThrow(Media.MIME_TYPE)));
                                    entry.setCachePath(Media.EXTERNAL_CONTENT_URI
                                            + "/" + entry.getAudioId());
                                    entry.setInitialized(true);
                                    // This branch only runs on a non-empty queue, so the last
                                    // entry exists; with a last order of 12 the new entry gets 13.
                                    entry.setOrder(queue
                                            .get(queue.size() - 1).getOrder() + 1);
                                    queue.add(entry);
                                    if (queryId != -1 && queryId == id) {
                                        index = queue.size() - 1;
                                    }
                                } else {
                                    if (queryId != -1 && queryId == id) {
                                        index = itemIndex;
                                    }
                                }
                            }
                            cursor.moveToNext();
                        }
                        // A matched row wins; otherwise a queue that started empty begins at its
                        // first entry, and a queue that already had entries keeps its current
                        // index.
                        if (index != -1) {
                            setPosition(index);
                        } else if (oldQueueSize == 0) {
                            setPosition(0);
                        }
                        // The whole queue is saved, not just the added rows, since saveQueue
                        // always writes a snapshot of the full list.
                        saveQueue();
                        // Only pure appends announce a count, and that count is every row the
                        // cursor returned, including ids that were already queued.
                        if (position == -1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("music_count", songs);
                            NotifyController.getInstance().notifyChangedAsync(context, "com.lenovo.music.addmusicstoqueue_action", bundle);
                        }
                    }
                } catch (Exception eee) {
                    eee.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }
    }


    public void addAudio(long id) {
        addAudioEntry(id, false);
    }

    /**
     * Ignores ids of zero or less. A new id gets the last entry's order plus one (or 0 on an empty
     * queue), is filled from MediaStore, and is dropped when fillEntryInfo fails; otherwise it is
     * queued and stored. Without play, an added-to-queue or already-in-queue broadcast carries the
     * id and title.
     */
    public void addAudioEntry(long id, boolean play) {
        if (id > 0) {
            int index = indexOfAudio(id);
            if (index == -1) {
                MusicItem entry = new MusicItem();
                entry.setAudioId(id);

                if (getSize() > 0) {
                    MusicItem lastEntry = queue.get(getSize() - 1);
                    entry.setOrder(lastEntry.getOrder() + 1);
                } else {
                    entry.setOrder(0);
                }

                if (!fillEntryInfo(entry)) {
                    return;
                }
                queue.add(entry);
                addToDb(entry);
                if (!play) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", id);
                    bundle.putString("track_name", entry.getTrackName());
                    NotifyController.getInstance().notifyChangedAsync(context, "com.lenovo.music.addmusictoqueue_action", bundle);
                }
            } else if (!play) {
                MusicItem entry = findEntryByAudioId(id);
                if (entry != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", id);
                    bundle.putString("track_name", entry.getTrackName());
                    NotifyController.getInstance().notifyChangedAsync(context, "com.lenovo.music.inqueue_action", bundle);
                } else {
                    NotifyController.getInstance().notifyChanged(context,
                            "com.lenovo.music.inqueue_action");
                }
            }
            // The entry becomes current when play is asked or it is the only entry; setPosition is
            // not used, so there is no refill, and a meta change is broadcast only when this call
            // added the first entry.
            if (play || queue.size() == 1) {
                position = index == -1 ? queue.size() - 1 : index;
                currentEntry = queue.get(position);
                if (index == -1 && queue.size() == 1) {
                    NotifyController.getInstance().notifyChanged(context,
                            "com.lenovo.music.metachanged_action");
                }
            }
        }
    }

    public void addOnline(Music2 music, boolean isOfflineSuccess) {
        addOnlineEntry(music, false, isOfflineSuccess);
    }

    /**
     * The new entry's order comes from parsing Music2.uid as an int, which throws
     * NumberFormatException on non-numeric text. A downloaded copy is filled from the offline
     * table, otherwise from the Music2 fields; either fill failing leaves the queue unchanged.
     */
    public void addOnlineEntry(Music2 music, boolean play, boolean isOfflineSuccess) {
        if (music != null) {
            int index = indexOfOnline(music);

            if (index == -1) {
                MusicItem entry = new MusicItem();
                entry.setOnline(true);
                entry.setMusic(music);
                entry.setOrder(Integer.parseInt(music.uid));
                entry.setSuccess(isOfflineSuccess);
                if (isOfflineSuccess) {
                    if (!loadOfflineEntry(entry, isOfflineSuccess)) {
                        return;
                    }
                } else {
                    if (!fillEntryInfo(entry)) {
                        return;
                    }
                }
                queue.add(entry);
                addToDb(entry);
            }
            // As in addAudioEntry, the entry becomes current without setPosition, so no refill or
            // broadcast happens here.
            if (play || queue.size() == 1) {
                index = index == -1 ? queue.size() - 1 : index;
                position = index;
                currentEntry = queue.get(position);
            }
        }
    }

    /**
     * Returns the live list, so changes made through it act on the queue directly.
     */
    public List<MusicItem> getQueue() {
        return queue;
    }

    /**
     * For next, the current entry moves into history and the shuffle head's queue index is
     * returned. Example with queue [A,B,C], current A and empty lists: a shuffle like [B,C,A] is
     * built, history becomes [A], 1+3 is not 3 so A is removed and B's index 1 returned; then with
     * B current, B is removed and C returned; then with C current, history covers the queue, so a
     * new round is shuffled. For previous, the last history entry is popped. -1 when nothing is
     * left.
     */
    public int getNextPosition(boolean next) {
        if (next) {
            if (history.size() == 0) {
                if (shuffleList.size() != queue.size()) {
                    Log.d("devlog2","history is 0");
                    createShufflePlaylist();
                }
            }
            // currentEntry must be set when next is true, since this line reads it.
            Log.d("devlog2","mCurrentMusic:"+currentEntry.getTrackName()+" id:"+currentEntry.getAudioId());
            history.add(currentEntry);
            // containsAll compares with MusicItem.equals, so a full round is detected once every
            // queued entry has been passed.
            if (history.containsAll(queue)) {
                Log.d("devlog2","recreate the shuffle list");
                history.clear();
                createShufflePlaylist();
            } else {
                Log.d("devlog2","remove from the shuffle list");
                // When the counts add up to the queue size, the current entry is already out of
                // the shuffle list, so only the remainder is reshuffled.
                if (history.size() + shuffleList.size() == queue.size()) {
                    Log.d("devlog2","shuffle the left of the shuffle list");
                    Collections.shuffle(shuffleList);
                } else {
                    shuffleList.remove(currentEntry);
                }
            }
            if (shuffleList.size() > 0) {
                MusicItem entry = shuffleList.get(0);
                Log.d("devlog2","first entry is :"+entry.getAudioId()+" name:"+entry.getTrackName());
                return queue.indexOf(entry);
            }
        } else {
            if (history.size() > 0) {
                Log.d("devlog2","prev");
                return queue.indexOf(history.remove(history.size() - 1));
            }
        }
        return -1;
    }

    /**
     * Looks ahead without changing the shuffle list or history: the shuffle head for next, and the
     * second-to-last history entry for previous, which needs at least two entries. -1 otherwise.
     */
    public int peekPosition(boolean next) {
        if (next) {
            if (shuffleList.size() > 0) {
                MusicItem entry = shuffleList.get(0);
                return queue.indexOf(entry);
            }
        } else {
            if (history.size() > 1) {
                return queue.indexOf(history.get(history.size() - 2));
            }
        }
        return -1;
    }

    /**
     * Copies the whole queue into a fresh list and shuffles it; if the current entry lands first
     * it is swapped with the last one so it is not picked again straight away. The queue must not
     * be empty, since get(0) is read.
     */
    private void createShufflePlaylist() {
        Log.d("devlog2","createShufflePlaylist");
        shuffleList.clear();
        shuffleList = new LinkedList<MusicItem>(queue);
        Collections.shuffle(shuffleList);
        if (currentEntry == shuffleList.get(0)) {
            shuffleList.set(0, shuffleList.get(shuffleList.size() - 1));
            shuffleList.set(shuffleList.size() - 1, currentEntry);
        }
        for (int i = 0; i < shuffleList.size(); i++) {
            MusicItem entry = shuffleList.get(i);
            if (entry != null) {
                Log.d("devlog2","entry id:"+entry.getAudioId()+"name:"+entry.getTrackName()+"isonline:"+entry.isOnline());
            }
        }

    }

    public int getPosition() {
        return position;
    }

    /**
     * Any index outside the queue, including -1, clears the current entry; both paths broadcast a
     * meta change unless a reload is running.
     */
    public void setPosition(int position) {
        if (position >= 0 && position < queue.size()) {
            this.position = position;
            currentEntry = queue.get(this.position);
            // An entry restored from the queue table holds only ids and names until it is read
            // again; the current one is read here so it can be opened.
            refreshCurrent();
            if (!reloading) {
                NotifyController.getInstance().notifyChanged(context,
                        "com.lenovo.music.metachanged_action");
            }
        } else {
            this.position = -1;
            currentEntry = null;
            if (!reloading) {
                NotifyController.getInstance().notifyChanged(context,
                        "com.lenovo.music.metachanged_action");
            }
        }
    }

    public int getSize() {
        return queue.size();
    }

    /**
     * Takes the index from MediaPlayManager; it must be within the queue, or queue.get throws
     * IndexOutOfBoundsException. getNextEntry below works the same way.
     */
    public MusicItem getPreviousEntry() {
        int prePosi = MediaPlayManager.getInstance(context).getPreviousPosition();
        MusicItem mPreMusic = queue.get(prePosi);
        return mPreMusic;
    }


    public MusicItem getNextEntry() {
        int nextPosi = MediaPlayManager.getInstance(context).getNextPosition();
        MusicItem mNextMusic = queue.get(nextPosi);
        return mNextMusic;
    }

    public MusicItem getCurrentEntry() {
        return currentEntry;
    }

    public MusicItem getPendingEntry() {
        return pendingEntry;
    }

    public void setPendingEntry(MusicItem entry) {
        pendingEntry = entry;
    }

    /**
     * Fills the current entry only when it is not yet initialized, since fillEntryInfo returns at
     * once for initialized entries.
     */
    public void refreshCurrent() {
        if (currentEntry != null) {
            fillEntryInfo(currentEntry);
        }
    }

    /**
     * Only a null cursor or zero rows count as missing; with no context, or when the query throws,
     * the track is reported as present.
     */
    public boolean existsAudio(long id) {
        boolean exists = false;
        if (context == null) {
            exists = true;
        } else {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                        Media._ID + "=" + id, null, null);
                if (cursor == null) {
                    return false;
                }
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return false;
                }
                exists = true;
            } catch (Exception e) {
                e.printStackTrace();
                // a failed lookup is treated as present
                exists = true;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return exists;
    }

    /**
     * The flag is raised before the task starts so that restorePosition's setPosition stays silent
     * and waitForLoad blocks until the reload action clears it.
     */
    public void reloadQueue() {
        synchronized (this) {
            LogHelper.info("QueueManager", "reloadQueue");
            reloading = true;
            QueueTask queueTask = new QueueTask();
            queueTask.execute(new Integer[]{QueueTask.ACTION_RELOAD});
        }
    }

    /**
     * The snapshot is copied on the calling thread so that later queue edits do not change the
     * list the background write iterates.
     */
    public void saveQueue() {
        synchronized (this) {
            LogHelper.info("QueueManager", "saveQueue");
            QueueTask queueTask = new QueueTask();
            queueTask.snapshot = new LinkedList<>(queue);
            queueTask.execute(new Integer[]{QueueTask.ACTION_SAVE});
        }
    }

    /**
     * The entry is written on the task's worker thread, and the queue-change broadcast follows
     * only when that write reports success.
     */
    public void addToDb(MusicItem entry) {
        synchronized (this) {
            LogHelper.info("QueueManager", "addToDB");
            QueueTask queueTask = new QueueTask();
            queueTask.setEntry(entry);
            queueTask.execute(new Integer[]{QueueTask.ACTION_ADD});
        }
    }

    /**
     * Unlike saving and adding, the delete runs synchronously on the caller's thread; a null entry
     * is logged and ignored.
     */
    public void removeFromDb(MusicItem entry) {
        synchronized (this) {
            LogHelper.info("QueueManager",
                    "removeFromDB->" + entry);
            if (entry != null) {
                LocalMusicDbUtils.deleteMusic(context,
                        entry.getAudioId(), entry.isOnline());
                NotifyController.getInstance().notifyChanged(context,
                        "com.lenovo.music.queuechanged_action");
            }
        }
    }

    /**
     * values must hold album_name, artist_name and track_name, or toString on a missing value
     * throws NullPointerException; currentEntry must be set too. Matching local entries are
     * renamed in memory, a meta change follows when the current entry was edited, and a queue
     * change always follows.
     */
    public void updateAudioInfo(long audioId, ContentValues values) {
        synchronized (this) {
            LocalMusicDbUtils.updateMusic(
                    context, audioId, false, values);

            int len = queue.size();
            for (int i = 0; i < len; i++) {
                MusicItem entry = queue.get(i);
                if (entry != null && !entry.isOnline()) {
                    if (audioId == entry.getAudioId()) {
                        entry.setAlbumName(values.get("album_name").toString());
                        entry.setArtistName(values.get("artist_name").toString());
                        entry.setTrackName(values.get("track_name").toString());
                        queue.set(i, entry);
                    }
                }
            }
            if (audioId == currentEntry.getAudioId()) {
                NotifyController.getInstance().notifyChanged(context,
                        "com.lenovo.music.metachanged_action");
            }
            NotifyController.getInstance().notifyChanged(context,
                    "com.lenovo.music.queuechanged_action");

        }
    }

    /**
     * These current-entry getters return -1, null, 0 or false when no entry is current, so callers
     * can read them before anything is queued.
     */
    public long getCurrentId() {
        return currentEntry != null ? currentEntry.getAudioId() : -1;
    }

    public String getCurrentTitle() {
        return currentEntry != null ? currentEntry.getTrackName() : null;
    }

    public String getCurrentArtist() {
        return currentEntry != null ? currentEntry.getArtistName() : null;
    }

    public String getCurrentAlbum() {
        return currentEntry != null ? currentEntry.getAlbumName() : null;
    }

    public long getCurrentAlbumId() {
        return currentEntry != null ? currentEntry.getAlbumId() : -1;
    }

    public String getCurrentCachePath() {
        return currentEntry != null ? currentEntry.getCachePath() : null;
    }

    /**
     * A local entry without a path gets it from MediaStore and caches it on the entry; online
     * entries return whatever path they hold, possibly null.
     */
    public String getCurrentPath() {
        String path = null;
        if (currentEntry != null) {
            path = currentEntry.getPath();
            if (path == null && !currentEntry.isOnline()) {
                Cursor cursor = queryAudioById(currentEntry.getAudioId());
                if (cursor == null) {
                    return null;
                }
                if (cursor.moveToNext()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
                    currentEntry.setPath(path);
                }
                if(!cursor.isClosed()){
                    cursor.close();
                }
            }
        }
        return path;
    }

    public int getCurrentDuration() {
        return currentEntry != null ? currentEntry.getDuration() : 0;
    }

    public boolean isCurrentOnline() {
        return currentEntry != null ? currentEntry.isOnline() : false;
    }

    public Music2 getCurrentOnlineSong() {
        return currentEntry != null && currentEntry.isOnline() ? currentEntry
                .getMusic() : null;
    }

    public boolean isReloading() {
        return reloading;
    }

    /**
     * Returns at once when no reload is running, otherwise waits at most one second for the
     * reload's notifyAll, so a caller may continue before the queue is back. An interrupt is
     * logged and the method returns.
     */
    public void waitForLoad() {
        LogHelper.info("QueueManager", "waitLoading");
        synchronized (loadLock) {
            try {
                if (reloading) {
                    LogHelper.info("QueueManager",
                            "wait start");
                    loadLock.wait(1000);
                    LogHelper.info("QueueManager",
                            "wait end");
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Indexes past the end give null; a negative index reaches queue.get and throws.
     */
    public MusicItem getEntryAt(int position) {
        return position >= queue.size() ? null : queue.get(position);
    }

    /**
     * entry is reset at the end of each non-matching pass, so only a local entry with the id
     * survives the loop and a miss returns null.
     */
    public MusicItem findEntryByAudioId(long audioId) {
        MusicItem entry = null;
        int len = queue.size();
        for (int i = 0; i < len; i++) {
            entry = queue.get(i);
            if (entry != null && !entry.isOnline()) {
                if (audioId == entry.getAudioId()) {
                    break;
                }
            }
            entry = null;
        }
        return entry;
    }

    /**
     * Matches id and kind together, so a local and an online entry with the same id are told
     * apart.
     */
    public boolean containsEntry(long audioId, boolean isOnline) {
        boolean found = false;
        int len = queue.size();
        for (int i = 0; i < len; i++) {
            MusicItem entry = queue.get(i);
            if (entry != null && entry.isOnline() == isOnline) {
                if (audioId == entry.getAudioId()) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * An empty state is saved as id -1, offset -1 and local; otherwise the id, MusicProxy's
     * playback offset and the entry's kind are written.
     */
    public void savePlaybackState() {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (currentEntry == null) {
                editor.putLong("music_id", -1);
                editor.putInt("playposition", -1);
                editor.putBoolean("isLocal", true);
            } else {
                editor.putLong("music_id", currentEntry.getAudioId());
                editor.putInt("playposition", MusicProxy.getCurrentPosition());
                editor.putBoolean("isLocal", !currentEntry.isOnline());
            }
            EditorCompat.applyEditor(editor);
        }
    }

    /**
     * True only when both the saved id and the saved kind match; the defaults are -1 and local, so
     * before any save only a local entry with id -1 matches.
     */
    public boolean isSavedEntry(MusicItem entry) {
        boolean match = false;
        if (entry != null) {
            if (prefs != null) {
                long saveId = prefs.getLong("music_id", -1);
                boolean isLocal = prefs.getBoolean("isLocal", true);
                if (entry.getAudioId() == saveId
                        && entry.isOnline() == !isLocal) {
                    match = true;
                }
            }
        }
        return match;
    }

    public int getSavedPosition() {
        return prefs != null ? prefs.getInt("playposition", 0) : 0;
    }

    public long getSavedId() {
        return prefs != null ? prefs.getLong("music_id", -1) : -1;
    }

    /**
     * For the same list, the index of music in the list becomes current unless its songId already
     * equals the current entry's id; queue.get(position) needs a valid index here, and a music
     * missing from the list gives -1, which clears the current entry. A different list clears the
     * queue and history and enqueues the new songs.
     */
    public void setOnlinePlaylist(List<Music2> list,Music2 music) {
        boolean isSamePlaylist = isSameOnlineList(list);
        if (isSamePlaylist) {
            if (music != null && !music.songId.equals(queue.get(position).getAudioId() + "")) {
                int position = list.indexOf(music);
                setPosition(position);
            }
        } else {
            clearQueue();
            releaseHistory();
            playOnlineSongs(list, music);
        }
    }

    /**
     * True only for equal sizes where every queue entry has Music2 and an id equal to the numeric
     * songId at the same index; a null song or an entry without Music2 makes it false. A
     * non-numeric songId throws NumberFormatException.
     */
    private boolean isSameOnlineList(List<Music2> list) {
        boolean isSamePlaylist = false;
        if (list.size() == queue.size()) {
            isSamePlaylist = true;
            int len = list.size();
            for (int i = 0; i < len; i++) {
                MusicItem entry = queue.get(i);
                if (entry != null && entry.getMusic() != null) {
                    long playListtAudioId = entry.getAudioId();
                    Music2 music = list.get(i);
                    if (music == null) {
                        isSamePlaylist = false;
                        break;
                    }
                    long autoId = new Long(music.songId).longValue();
                    if (autoId == playListtAudioId) {
                        isSamePlaylist = true;
                        continue;
                    } else {
                        isSamePlaylist = false;
                        break;
                    }
                } else {
                    isSamePlaylist = false;
                    break;
                }
            }
        }
        return isSamePlaylist;
    }

    /**
     * Does nothing unless the list contains music, which also rules out a null list.
     */
    public void playOnlineSongs(List<Music2> list,Music2 music) {
        if (list != null && list.contains(music)) {
            if (list.size() == 0) {
                return;
            }
            enqueueOnlineSongs(list, music);
        }
    }

    /**
     * Appends every song with a non-empty songId, using the offline-cached entry when there is one
     * and a bare online entry otherwise. position counts from 0 over the songs kept, so it equals
     * a queue index only when the queue was empty beforehand, as setOnlinePlaylist arranges;
     * orders start at queue size plus one, e.g. 1, 2, 3 on an empty queue.
     */
    public void enqueueOnlineSongs(List<Music2> songList,Music2 music) {
        if (songList != null && songList.size() > 0) {
            // The map is keyed by the numeric id as text while lookups use the raw songId, so a
            // cached entry is found only when songId is written as Long prints it, e.g. "42"
            // rather than "042".
            Map<String, MusicItem> maps = buildEntryMap(songList);

            int index = 0, position = 0;
            for (Music2 entry : songList) {
                String id = entry.songId;
                if (!"".equals(id)) {
                    // set current position
                    if(music != null && music.songId.equals(id)){
                        position = index;
                    }
                    MusicItem mMusicEntry = maps.get(id);
                    if (mMusicEntry == null) {
                        mMusicEntry = new MusicItem();
                        mMusicEntry.setOnline(true);
                        mMusicEntry.setSuccess(false);
                        // A non-numeric songId throws NumberFormatException here and stops the
                        // loop with the earlier songs already queued.
                        long audioId = new Long(entry.songId).longValue();
                        mMusicEntry.setAudioId(audioId);
                        mMusicEntry.setMusic(entry);
                    }
                    mMusicEntry.setOrder(queue.size()+1);
                    queue.add(mMusicEntry);
                    index++;
                }
            }
            // The map values are now in the queue too, so the map is only cleared.
            maps.clear();
            setPosition(position);
            saveQueue();
            Bundle bundle = new Bundle();
            // The count is the size of the whole queue after the append, not just the number of
            // songs added here.
            bundle.putInt("music_count", queue.size());
            NotifyController.getInstance().notifyChangedAsync(context, "com.lenovo.music.addmusicstoqueue_action", bundle);
        }
    }

    /**
     * Holds only songs with an offline-cached copy, each given the incoming Music2 so later
     * lookups carry the online details.
     */
    private static Map<String, MusicItem> buildEntryMap(List<Music2> songList) {
        Map<String, MusicItem> maps = new HashMap<>();
        MusicItem mMusicEntry;

        for (Music2 entry : songList) {
            String id = entry.songId;
            mMusicEntry = resolveEntry(null, id);
            if (mMusicEntry != null && mMusicEntry.isSuccess()) {
                mMusicEntry.setMusic(entry);
                maps.put(mMusicEntry.getAudioId() + "", mMusicEntry);
            }
        }
        return maps;
    }


    /**
     * On a cache hit, creates an online entry from the cached fields when none is passed, then
     * marks it successful, initialized and pointing at the saved file. On a miss, a passed entry
     * is marked unsuccessful and returned, and without one the result is null.
     */
    private static MusicItem resolveEntry(MusicItem mMusicEntry, String id) {
        OfflineEntity entity = FavoriteStore.getCachedSong(id);
        if (entity == null) {
            if (mMusicEntry != null) {
                mMusicEntry.setSuccess(false);
            }
        } else {
            if (mMusicEntry == null) {
                mMusicEntry = new MusicItem();
                mMusicEntry.setOnline(true);
                mMusicEntry.setTrackName(entity.getTrackTitle());
                mMusicEntry.setArtistName(entity.getArtist());
                mMusicEntry.setAlbumName(entity.getAlbum());
                mMusicEntry.setMimeType(entity.getFileType());
                long audioId = new Long(entity.getSongId()).longValue();
                mMusicEntry.setAudioId(audioId);
            }
            mMusicEntry.setSuccess(true);
            mMusicEntry.setCachePath(entity.getSavePath());
            mMusicEntry.setInitialized(true);
        }
        return mMusicEntry;
    }

    /**
     * Carries one queue database action per instance; the action number goes to execute as the
     * only parameter, and an AsyncTask instance can be executed only once, so each call site
     * builds a new one.
     */
    class QueueTask extends AsyncTask {

        public static final int ACTION_RELOAD = 0;
        public static final int ACTION_SAVE = 1;
        public static final int ACTION_ADD = 2;

        /**
         * entry is used only by the add action and snapshot only by the save action; both are set
         * before execute.
         */
        private MusicItem entry = null;
        private List<MusicItem> snapshot = null;

        public synchronized void setEntry(MusicItem entry) {
            this.entry = entry;
        }

        /**
         * runAction runs on the worker thread; its Integer result is handed to onPostExecute on
         * the main thread, whose handler does nothing with it.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return runAction((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onActionDone((Integer) result);
        }

        protected final void onActionDone(Integer result) {
        }

        /**
         * Returns 1 or 0: reload and save always give 1, add gives 1 only when saveMusicEntry
         * reports success, an add with no entry falls through to 1, and missing params give 0.
         */
        protected Integer runAction(Integer... params) {
            boolean successed = false;

            if (params != null && params.length != 0) {
                int action = params[0];
                switch (action) {
                    case ACTION_RELOAD:
                        LogHelper
                                .info("QueueManager",
                                        "ACTION_RELOAD");
                        // The queue reference is replaced with the database result, so holders of
                        // the old list from getQueue no longer see the live queue.
                        queue = LocalMusicDbUtils.queryAllMusic(context);
                        // restorePosition runs while reloading is still true, so its setPosition
                        // sends no broadcast; only then is the flag cleared and the listener and
                        // waiters released.
                        restorePosition();
                        reloading = false;
                        if (listener != null) {
                            listener.onReloaded();
                        }
                        LogHelper.info("QueueManager",
                                "wait notifyAll");
                        synchronized (loadLock) {
                            loadLock.notifyAll();
                        }
                        break;
                    case ACTION_SAVE:
                        // The adding flag on PlayProxy is raised around the list write, position
                        // save and queue-change broadcast, and lowered after them.
                        PlayProxy.setAdding(true);
                        LocalMusicDbUtils.saveMusicList(context, snapshot);
                        savePosition();
                        NotifyController.getInstance().notifyChanged(
                                context,
                                "com.lenovo.music.queuechanged_action");
                        PlayProxy.setAdding(false);
                        break;
                    case ACTION_ADD:
                        if (entry != null) {
                            successed = LocalMusicDbUtils.saveMusicEntry(
                                    context, entry);
                            if (successed) {
                                NotifyController.getInstance().notifyChanged(context, "com.lenovo.music.queuechanged_action");
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                        break;
                    default:
                        break;
                }
                successed = true;
            }

            return successed == true ? 1 : 0;
        }
    }

}
