/*
 * Holds a playlist's id, name, data, song count and a flag for whether it is the "my love" list.
 * Values are set and read back unchanged.
 */
package com.lenovo.music.entry;

public class PlaylistSummary {

    private long id;

    private String name;

    private int songCount;

    /**
     * Defaults to false; the boolean setter and getter simply pass it through.
     */
    private boolean isMyLove;
    private String data;
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }




    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public boolean isMyLove() {
        return isMyLove;
    }

    public void setMyLove(boolean isMyloveList) {
        this.isMyLove = isMyloveList;
    }

}
