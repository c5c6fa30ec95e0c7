/*
 * Records one song's play history (row id, audio id, last play time and play count) as a simple
 * bean. Of these, only audioId and lastTime can be read back here.
 */
package com.lenovo.music.entry;

public class PlayRecord {
    private long id;
    
    private long audioId;
   
    /**
     * Stored as given and never derived, so it stays 0 until setLastTime is called.
     */
    private long  lastTime;
    
    private int  playTimes;
    
    
    
    public void setId(long _Id) {
        this.id = _Id;
    }
    /**
     * 获取歌曲ID
     */
    public long getAudioId() {
        return audioId;
    }

    /**
     * 设置歌曲ID
     * 
     * @param _AudioId
     */
    public void setAudioId(long _AudioId) {
        this.audioId = _AudioId;
    }
    
    
    public long  getLastTime() {
        return lastTime;
    }
    /**
     * 设置最后播放的时间
     * 
     */
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
    /**
     * 设置播放的次数
     * 
     * @param  playTimes
     */
    public void setPlayTimes(int playTimes) {
      this.playTimes=playTimes;
    }
}
