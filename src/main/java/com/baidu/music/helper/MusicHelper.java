/*
 * Static helpers for song requests and downloads: choosing the song endpoint by request type and
 * quality, hashing a song URL into a digest, clamping page sizes, and composing a download file
 * name from track metadata.
 */
package com.baidu.music.helper;

import com.baidu.music.onlinedata.MusicManager;
import com.baidu.utils.DigestUtil;
import com.baidu.utils.FileUtil;
import com.baidu.utils.StringUtils;

public class MusicHelper {
    /**
     * HD switches only the download and listen endpoints to HTTPS; any other request type maps to
     * the plain-HTTP base-info endpoint even when HD is set.
     */
    public static String getMusicUrl(int requestType,boolean isHD){
        if(isHD){
            if(requestType == MusicManager.TYPE_DOWNLOAD){
                return "https://openapi.baidu.com/rest/2.0/music/song/down?";
            }
            else if(requestType == MusicManager.TYPE_LISTEN){
                return "https://openapi.baidu.com/rest/2.0/music/song/getInfos?";
            }
        }
        return requestType == MusicManager.TYPE_DOWNLOAD?"http://openapi.baidu.com/rest/2.0/music/song/down?":(requestType == MusicManager.TYPE_LISTEN?"http://openapi.baidu.com/rest/2.0/music/song/getInfos?":"http://openapi.baidu.com/rest/2.0/music/song/baseInfo?");
    }
    public static String getSongUrlDigest(long id,int requestType,String bitrate){
        // Bitrates above 128 count as HD, e.g. "320" selects HTTPS and "128" HTTP; a null or
        // non-numeric bitrate throws NumberFormatException.
        boolean isHD = Integer.parseInt(bitrate)>128 ;
        StringBuilder builder = new StringBuilder();
        // The chosen URL already ends with "?", so the digested string looks like
        // "...down?&songid=42".
        builder.append(getMusicUrl(requestType,isHD))
                .append("&songid=")
                .append(Long.toString(id));
        return DigestUtil.digest(builder.toString());
    }

    /**
     * Clamps to 10..100 with 10 as the fallback: 0 or -5 gives 10, 37 stays 37, 250 gives 100.
     */
    public static int getPageSize(int size){
        int pageSize = size;
        if(pageSize<=0){
            pageSize = 10;
        }else if(pageSize >= 100){
            pageSize = 100;
        }
        return pageSize;
    }
    /**
     * Parts are joined with "-" and each is skipped when blank or too long (artist or title of 50+
     * chars, album of 30+); rate has no limit and postfix is added without a dash. E.g. "A", "B",
     * "C", "320", ".mp3" gives "A-B-C-320.mp3" before toValidFileName.
     */
    public static String generateFileName(String artist,String album,String trackTitle,String rate,String postfix){
        String fileName = "";
        if(!StringUtils.isBlank(artist) && artist.length()<50){
            fileName += artist;
        }
        if(!StringUtils.isBlank(album) && album.length()<30){
            if(!StringUtils.isBlank(fileName))
                fileName += "-";
            fileName += album;
        }
        if(!StringUtils.isBlank(trackTitle) && trackTitle.length()<50){
            if(!StringUtils.isBlank(fileName))
                fileName += "-";
            fileName += trackTitle;
        }
        if(!StringUtils.isBlank(rate)){
            if(!StringUtils.isBlank(fileName))
                fileName += "-";
            fileName += rate;
        }
        if(!StringUtils.isBlank(postfix)){
            fileName += postfix;
        }
        return FileUtil.toValidFileName(fileName);
    }
}
