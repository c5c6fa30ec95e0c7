/*
 * Binds a cursor of audio rows to a list layout and answers fast-scroll section queries. The
 * constructor reads the title, artist, album and id column indexes once. For a PinyinSortCursor it
 * builds a MusicSectionIndexer from that cursor's section index and letters, and changeCursor
 * rebuilds the indexer before passing the new cursor on. The three section methods call the
 * indexer while holding its lock, and return fixed fallbacks when it is null.
 */
package com.lenovo.music.activity.pad;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

import com.lenovo.music.activity.MusicSectionIndexer;
import com.lenovo.music.utils.PinyinSortCursor;

/**
 * The simple list adapter
 * 
 */
public class ListAdapter extends SimpleCursorAdapter implements SectionIndexer {

    protected MusicSectionIndexer sectionIndexer;
    protected int idColumn;
    protected int titleColumn;
    protected int artistColumn;
    protected int albumColumn;

    public ListAdapter(Context context, int layout, Cursor c) {
        // Empty from and to arrays give the superclass no column-to-view mapping, so the stored
        // column indexes are what binding code has to work with.
        super(context, layout, c, new String[0], new int[0], 
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        if (c != null) {
            titleColumn = c.getColumnIndexOrThrow(Media.TITLE);
            artistColumn = c.getColumnIndexOrThrow(Media.ARTIST);
            albumColumn = c.getColumnIndexOrThrow(Media.ALBUM);
            try {
                // If the cursor has no "audio_id" column, the id comes from _ID; if neither
                // exists, the second lookup throws.
                idColumn = c.getColumnIndexOrThrow("audio_id");
            } catch (IllegalArgumentException exception) {
                idColumn = c.getColumnIndexOrThrow(Media._ID);
            }
            if (c instanceof PinyinSortCursor) {
                updateSectionIndexer(c);
            }
        }
    }
    
    @Override
    public void changeCursor(Cursor c) {
        // A non-null cursor passed here must be a PinyinSortCursor, because updateSectionIndexer
        // casts it; null clears the indexer.
        updateSectionIndexer(c);
        super.changeCursor(c);
    }
    
    private void updateSectionIndexer(Cursor cursor) {
        if (cursor != null) {
            sectionIndexer = new MusicSectionIndexer(
                    ((PinyinSortCursor) cursor).getSectionIndex(),
                    ((PinyinSortCursor) cursor).getSectionLetters());
        } else {
            sectionIndexer = null;
        }
    }

    @Override
    public Object[] getSections() {
        Object[] letters;
        if (sectionIndexer == null) {
            // With no indexer, the one-character alphabet yields a single section, {" "}.
            String alphabet = " ";
            letters = new String[alphabet.length()];
            for (int i = 0; i < letters.length; i++) {
                letters[i] = alphabet.substring(i, i + 1);
            }
        } else {
            synchronized (sectionIndexer) {
                letters = sectionIndexer.getSections();
            }
        }
        return letters;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        int pos;
        if (sectionIndexer == null) {
            // -1 signals "no section data" while the indexer is null.
            pos = -1;
        } else {
            synchronized (sectionIndexer) {
                pos = sectionIndexer.getPositionForSection(sectionIndex);
            }
        }
        return pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        int pos;
        if (sectionIndexer == null) {
            pos = -1;
        } else {
            synchronized (sectionIndexer) {
                pos = sectionIndexer.getSectionForPosition(position);
            }
        }
        return pos;
    }
}
