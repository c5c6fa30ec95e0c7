/*
 * Serializable model of a radio channel: its DJ profile, category, description, counters, ranking
 * fields, cover picture, recommendation text and an optional list of its programs. Besides plain
 * accessors it offers DJ shortcuts that handle a null DJ and a toggle for the asc sort flag.
 * radioInfo formats a localized summary line from the program count, DJ nickname and subscriber
 * count.
 */
package com.netease.cloudmusic.meta;

import com.lenovo.music.R;
import com.netease.cloudmusic.NeteaseMusicApplication;
import com.netease.cloudmusic.utils.NeteaseMusicUtils;

import java.io.Serializable;
import java.util.List;

public class Radio implements Serializable {
    private static final long serialVersionUID = -6942033235682215492L;

    private Profile dj;
    private String category;
    private long categoryId;
    private long radioId;
    private String desc;
    private long createTime;
    private int subCount;
    private int programCount;
    private String name;
    private int newProgramCount;
    private boolean isSubscribed;
    private String rcmdText;
    private String copyWriter;

    //记录当前的排序规则
    private boolean asc;
    /**
     * score, lastRank and rank are plain ints set from outside; nothing here keeps them consistent
     * with each other.
     */
    private int score;
    private int lastRank;
    private int rank;
    private String creatorName;

    private String picUrl;

    /**
     * Held by reference rather than copied, and left out of toString.
     */
    private List<Program> programs;

    public String getLastProgramName() {
        return lastProgramName;
    }

    public void setLastProgramName(String lastProgramName) {
        this.lastProgramName = lastProgramName;
    }

    private String lastProgramName;
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLastRank() {
        return lastRank;
    }

    public void setLastRank(int lastRank) {
        this.lastRank = lastRank;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCopyWriter() {
        return copyWriter;
    }

    public void setCopyWriter(String copyWriter) {
        this.copyWriter = copyWriter;
    }

    public boolean isAsc() {
        return asc;
    }

    /**
     * Flips the order flag in place, false to true and back, so two calls restore the starting
     * value.
     */
    public void reverseAsc() {
        this.asc = !asc;
    }

    public void setAsc(boolean asc) {
        this.asc = asc;
    }

    public String getRcmdText() {
        return rcmdText;
    }

    public void setRcmdText(String rcmdText) {
        this.rcmdText = rcmdText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Profile getDj() {
        return dj;
    }

    /**
     * Without a DJ profile these return "" and 0 instead of throwing.
     */
    public String getDJNickName(){
        return this.dj!=null?this.dj.getNickname():"";
    }

    public long getDJId(){
        return this.dj!=null?this.dj.getUserId():0;
    }

    public void setDj(Profile dj) {
        this.dj = dj;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getRadioId() {
        return radioId;
    }

    public void setRadioId(long radioId) {
        this.radioId = radioId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getProgramCount() {
        return programCount;
    }

    public void setProgramCount(int programCount) {
        this.programCount = programCount;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public List<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }

    public int getNewProgramCount() {
        return newProgramCount;
    }

    public void setNewProgramCount(int newProgramCount) {
        this.newProgramCount = newProgramCount;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public Radio() {
        super();
    }
    /**
     * Unlike the shortcuts above, this calls getDj().getNickname() directly, so dj must be set or
     * a NullPointerException results. It also needs the application instance. The subscriber count
     * goes through NeteaseMusicUtils.formatCount before it is passed as the third format argument.
     */
    public String radioInfo() {
        return NeteaseMusicApplication.getInstance().getResources().getString(R.string.radioCategoryInfo, getProgramCount(), getDj().getNickname(),
                  NeteaseMusicUtils.formatCount(getSubCount()));
    }
    
    /**
     * Sets only the id; every other field keeps its default of null, 0 or false.
     */
    public Radio(long radioId) {
        super();
        this.radioId = radioId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Covers every field except programs and lastProgramName, so printing a radio never walks into
     * its programs, whose own toString prints only this radio's name.
     */
    @Override
    public String toString() {
        return "Radio{" +
                "dj=" + dj +
                ", category='" + category + '\'' +
                ", categoryId=" + categoryId +
                ", radioId=" + radioId +
                ", desc='" + desc + '\'' +
                ", createTime=" + createTime +
                ", subCount=" + subCount +
                ", programCount=" + programCount +
                ", name='" + name + '\'' +
                ", newProgramCount=" + newProgramCount +
                ", isSubscribed=" + isSubscribed +
                ", rcmdText='" + rcmdText + '\'' +
                ", asc=" + asc +
                ", copyWriter='" + copyWriter + '\'' +
                ", score=" + score +
                ", lastRank=" + lastRank +
                ", rank=" + rank +
                ", creatorName='" + creatorName + '\'' +
                ", picUrl='" + picUrl + '\'' +
                '}';
    }
}
