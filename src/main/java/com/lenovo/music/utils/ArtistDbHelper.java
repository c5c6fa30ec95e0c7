/*
 * Converts artist records between content-provider rows, the online Artist2 model and the local
 * ArtistInfo entry, and reads and writes rows through ArtistContract.CONTENT_URI. Lookups by id or
 * by name build a selection string, take the first row sorted by first_char and map it with
 * cursorToArtist. insertArtist calls getArtistById first and inserts only when no row has that id,
 * while updateArtist rewrites every column of the row with the same id. Column names, including
 * "boold_type", have to match across cursorToArtist, insertArtist and updateArtist.
 */
package com.lenovo.music.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.music.entry.ArtistInfo;
import com.lenovo.music.localsource.localdata.db.contract.ArtistContract;
import com.lenovo.music.onlinesource.model.Artist2;

/**
 * 艺术家工具类
 */
public class ArtistDbHelper {
    /**
     * Reads the cursor's current row; callers query with a null projection so every column listed
     * here is present.
     */
    private static ArtistInfo cursorToArtist(Cursor cursor) {
        ArtistInfo entry = new ArtistInfo();
        entry.setArtistId(cursor.getLong(cursor.getColumnIndex("_id")));
        entry.setName(cursor.getString(cursor.getColumnIndex("name")));
        entry.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        entry.setAlbumCount(cursor.getInt(cursor.getColumnIndex("album_count")));
        entry.setMusicCount(cursor.getInt(cursor.getColumnIndex("music_count")));
        entry.setArea(cursor.getString(cursor.getColumnIndex("area")));
        entry.setAvatarHuge(cursor.getString(cursor.getColumnIndex("avatar_huge")));
        entry.setAvatarBig(cursor.getString(cursor.getColumnIndex("avatar_big")));
        entry.setAvatarMiddle(cursor.getString(cursor.getColumnIndex("avatar_middle")));
        entry.setAvatarSmall(cursor.getString(cursor.getColumnIndex("avatar_small")));
        entry.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
        entry.setBloodType(cursor.getString(cursor.getColumnIndex("boold_type")));
        entry.setCompany(cursor.getString(cursor.getColumnIndex("company")));
        entry.setConstellation(cursor.getString(cursor.getColumnIndex("constellation")));
        entry.setCountry(cursor.getString(cursor.getColumnIndex("country")));
        entry.setHeight(cursor.getString(cursor.getColumnIndex("height")));
        entry.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
        entry.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        entry.setFirstChar(cursor.getString(cursor.getColumnIndex("first_char")));
        // Holds the millisecond timestamp that toArtistInfo takes from System.currentTimeMillis.
        entry.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        return entry;
    }

    /**
     * Returns null for a null input or an empty artistId. The id and counts are parsed from
     * strings, so a non-numeric value throws NumberFormatException, while empty counts become 0.
     * firstChar is not filled here.
     */
    public static ArtistInfo toArtistInfo(Artist2 artist2) {
        ArtistInfo entry = null;
        if (artist2 != null && !TextUtils.isEmpty(artist2.artistId)) {
            entry = new ArtistInfo();
            entry.setArtistId(Long.parseLong(artist2.artistId));
            entry.setName(artist2.name);
            entry.setAlbumCount(TextUtils.isEmpty(artist2.albumCount) ? 0 : Integer.parseInt(artist2.albumCount));
            entry.setMusicCount(TextUtils.isEmpty(artist2.musicCount) ? 0 : Integer.parseInt(artist2.musicCount));
            entry.setArea(artist2.area);
            entry.setAvatarHuge(artist2.pic1000);
            entry.setAvatarBig(artist2.avatarBig);
            entry.setAvatarMiddle(artist2.avatarMiddle);
            entry.setAvatarSmall(artist2.avatarSmall);
            entry.setBirthday(artist2.birth);
            entry.setBloodType(artist2.bloodType);
            entry.setCompany(artist2.company);
            entry.setConstellation(artist2.constellation);
            entry.setCountry(artist2.country);
            entry.setHeight(artist2.height);
            entry.setWeight(artist2.weight);
            entry.setUid(artist2.uid);
            entry.setInfo(artist2.intro);
            // Records when the online data was converted, not when it was published.
            entry.setTime(System.currentTimeMillis());
        }
        return entry;
    }

    /**
     * 根据艺术家Id从DB中获取该艺人信息
     */
    public static ArtistInfo getArtistById(Context context, long artistId) {
        ArtistInfo artist = null;
        // A null context or an id of zero or below returns null without querying.
        if (context != null && artistId > 0) {
            // For id 42 the selection is _id='42'.
            String sql = "_id" + "='" + artistId + "'";
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        ArtistContract.CONTENT_URI, null, sql, null,
                        "first_char asc");
                // Only the first row is used; the first_char ordering decides which one if several
                // match.
                if (cursor != null && cursor.moveToNext()) {
                    artist = cursorToArtist(cursor);
                }
            } catch (Exception e) {
            } finally {
                // Runs on both the success and the failure path, so the cursor is always released.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return artist;
    }

    /**
     * 根据艺术家名字从DB中获取该艺人信息
     */
    public static ArtistInfo getArtistByName(Context context, String name) {
        ArtistInfo artist = null;
        if (context != null && !TextUtils.isEmpty(name)) {
            // Single quotes are doubled so the name stays one SQL literal, e.g. Rock 'n' Roll
            // becomes name='Rock ''n'' Roll'.
            String sql = "name" + "='" + name.replaceAll("'", "''") + "'";
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        ArtistContract.CONTENT_URI, null, sql, null,
                        "first_char asc");
                if (cursor != null && cursor.moveToNext()) {
                    artist = cursorToArtist(cursor);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return artist;
    }

    /**
     * 插入艺术家信息，避免插入相同数重的数据
     */
    public static boolean insertArtist(Context context, ArtistInfo artist) {
        boolean result = false;
        if (context != null && artist != null) {
            // Skips insertion when a row with this id exists; since a failed lookup also returns
            // null, a query error leads to an insert attempt.
            ArtistInfo exist = getArtistById(context, artist.getArtistId());
            if (exist == null) {
                ContentValues values = new ContentValues();
                values.put("_id", artist.getArtistId());
                values.put("name", artist.getName());
                values.put("album_count", artist.getAlbumCount());
                values.put("music_count", artist.getMusicCount());
                values.put("area", artist.getArea());
                values.put("info", artist.getInfo());
                values.put("avatar_huge", artist.getAvatarHuge());
                values.put("avatar_big", artist.getAvatarBig());
                values.put("avatar_middle", artist.getAvatarMiddle());
                values.put("avatar_small", artist.getAvatarSmall());
                values.put("birthday", artist.getBirthday());
                values.put("boold_type", artist.getBloodType());
                values.put("company", artist.getCompany());
                values.put("constellation", artist.getConstellation());
                values.put("country", artist.getCountry());
                values.put("height", artist.getHeight());
                values.put("weight", artist.getWeight());
                values.put("uid", artist.getUid());
                values.put("first_char", artist.getFirstChar());
                values.put("time", artist.getTime());
                Uri uri = context.getContentResolver().insert(
                        ArtistContract.CONTENT_URI, values);
                // False both when the provider returns no URI and when the id already existed.
                result = (uri != null);
            }
        }
        return result;
    }

    /**
     * 更新艺术家的信息
     */
    public static boolean updateArtist(Context context, ArtistInfo artist) {
        boolean result = false;
        if (context != null && artist != null) {
            String sql = "_id" + "='" + artist.getArtistId() + "'";
            ContentValues values = new ContentValues();
            values.put("_id", artist.getArtistId());
            values.put("name", artist.getName());
            values.put("album_count", artist.getAlbumCount());
            values.put("music_count", artist.getMusicCount());
            values.put("area", artist.getArea());
            values.put("info", artist.getInfo());
            values.put("avatar_huge", artist.getAvatarHuge());
            values.put("avatar_big", artist.getAvatarBig());
            values.put("avatar_middle", artist.getAvatarMiddle());
            values.put("avatar_small", artist.getAvatarSmall());
            values.put("birthday", artist.getBirthday());
            values.put("boold_type", artist.getBloodType());
            values.put("company", artist.getCompany());
            values.put("constellation", artist.getConstellation());
            values.put("country", artist.getCountry());
            values.put("height", artist.getHeight());
            values.put("weight", artist.getWeight());
            values.put("uid", artist.getUid());
            values.put("first_char", artist.getFirstChar());
            values.put("time", artist.getTime());

            int number = context.getContentResolver().update(
                    ArtistContract.CONTENT_URI, values, sql, null);
            if (number > 0) {
                result = true;
            }
        }
        return result;
    }
}
