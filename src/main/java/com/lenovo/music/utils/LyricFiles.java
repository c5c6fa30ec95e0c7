/*
 * Builds the path of a lyric (.lrc) file for a song from its title, album, artist and file path.
 * findLrcPath probes a fixed series of candidate names in the directory held by
 * MusicUtils.lyricPath, then next to the song file itself. It returns the first candidate that
 * exists, or the title-artist name when none does, with '<' and '>' removed from the result.
 * buildLrcPath only composes the title-artist name and never touches the file system.
 */
package com.lenovo.music.utils;

import android.text.TextUtils;

import java.io.File;

public final class LyricFiles {

    /**
     * 生成歌词默认路径
     * 
     * @param title
     *            歌曲标题
     * @param album
     *            专辑名
     * @param artist
     *            歌手
     * @param data
     *            歌曲文件全路径
     * @return 默认的歌词路径
     */
    static public String findLrcPath(String title, String album, String artist, String data) {
        String ret = "";
        // Null or empty fields become empty strings, so a missing artist yields a name like
        // 'Song-.lrc' rather than 'Song-null.lrc'.
        String _title = TextUtils.isEmpty(title) ? "" : title;
        String _album = TextUtils.isEmpty(album) ? "" : album;
        String _artist = TextUtils.isEmpty(artist) ? "" : artist;

        // TrackName - ArtistName
        String defaultPath = MusicUtils.lyricPath + _title + "-" + _artist + ".lrc";

        try {

            // Existence is checked on the name as built; angle brackets are removed only from the
            // string returned.
            if (new File(defaultPath).exists()) {
                return defaultPath.replaceAll("(\\<|\\>)", "");
            }

            System.out.println("trackName=" + _title + ", albumName="
                    + _album + ", artistName=" + _artist + ", _data=" + data);
            // ArtistName - TrackName
            ret = MusicUtils.lyricPath + _artist + "-" + _title + ".lrc";
            System.out.println(ret);
            if (new File(ret).exists()) {
                return ret.replaceAll("(\\<|\\>)", "");
            }

            // AlbumName - TrackName
            ret = MusicUtils.lyricPath + _album + "-" + _title + ".lrc";
            System.out.println(ret);
            if (new File(ret).exists()) {
                return ret.replaceAll("(\\<|\\>)", "");
            }

            // TrackName - AlbumName
            ret = MusicUtils.lyricPath + _title + "-" + _album + ".lrc";
            System.out.println(ret);
            if (new File(ret).exists()) {
                return ret.replaceAll("(\\<|\\>)", "");
            }

            // 文件名.lrc，并处理音乐文件名以 '-' 分割的情况：只取最后一个 '-' 之前的部分再试一次
            if (!TextUtils.isEmpty(data)) {
                // Worked example: data '/sdcard/music/A-B.mp3' puts index at the last slash and
                // index3 at the dot, giving justTitle 'A-B'.
                int index = data.lastIndexOf("/");
                int index3 = data.lastIndexOf(".");
                if (index >= 0 && !TextUtils.isEmpty(data.substring(index))) {
                    // With no dot after the last slash (index3 < index + 1), the whole final
                    // segment becomes the title.
                    String justTitle = index3 < (index + 1) ? data.substring(index + 1) : data
                            .substring(index + 1, index3);

                    ret = MusicUtils.lyricPath + justTitle + ".lrc";
                    System.out.println(ret);
                    if (new File(ret).exists()) {
                        return ret.replaceAll("(\\<|\\>)", "");
                    }

                    // Cut at the last '-', so 'A-B' becomes 'A'; a name without '-' stays
                    // unchanged, which repeats the previous probe.
                    String justTitleBefore = justTitle.lastIndexOf("-") < 0 ? justTitle
                            : justTitle.substring(0, justTitle
                                    .lastIndexOf("-"));
                    ret = MusicUtils.lyricPath + justTitleBefore + ".lrc";
                    System.out.println(ret);
                    if (new File(ret).exists()) {
                        return ret.replaceAll("(\\<|\\>)", "");
                    }

                    // justPath keeps the directory with its trailing slash, e.g. '/sdcard/music/',
                    // so the last two probes look for the lyric beside the song file.
                    String justPath = (index + 1) < 0 ? data : data.substring(0, index + 1);
                    ret = justPath + justTitle + ".lrc";
                    System.out.println(ret);
                    if (new File(ret).exists()) {
                        return ret.replaceAll("(\\<|\\>)", "");
                    }

                    ret = justPath + justTitleBefore + ".lrc";
                    System.out.println(ret);
                    if (new File(ret).exists()) {
                        return ret.replaceAll("(\\<|\\>)", "");
                    }

                }
            }

        } catch (Exception e) {
            // Any exception while probing falls through to the default title-artist path.
            e.printStackTrace();
        }

        // default
        return defaultPath.replaceAll("(\\<|\\>)", "");

    }

    /**
     * 生成歌词默认路径
     * 
     * @param title
     *            歌曲标题
     * @param artist
     *            歌手
     * @return 默认的歌词路径
     */
    static public String buildLrcPath(String title, String artist) {
        // A null or empty title gives null; a null artist gives 'title-.lrc', the same string an
        // empty artist produces.
        return TextUtils.isEmpty(title) ? null
                : (artist == null ? (MusicUtils.lyricPath + title + "-" + ".lrc")
                        : (MusicUtils.lyricPath + title + "-" + artist + ".lrc"));
    }
}
