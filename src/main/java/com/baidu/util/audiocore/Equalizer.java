/*
 * Forwards equalizer settings to a wrapped AudioPlayer: per-band gain, left/right balance,
 * surround, bass and preset selection. Each getter and setter passes its argument straight to the
 * player and returns the player's answer, so a player must be supplied through the constructor or
 * setAudioPlayer before any call. Preset ids 0 to 13 double as indexes into a static name table,
 * which is filled once at class load and read only to log the chosen preset.
 */
package com.baidu.util.audiocore;

import com.baidu.utils.LogUtil;

public class Equalizer {

    /**
     * Indexed by the AUDIO_EFFECT_* ids; its length of 14 covers ids 0 through 13, and all slots
     * are filled in the static block below.
     */
    public static final String[] PRESET_EFFECT_NAMES = new String[14];
    private static final String TAG = "Equalizer";

    /**
     * 均衡效果-无
     * 
     */
    public static final int AUDIO_EFFECT_NONE = 0;

    /**
     * 均衡效果-流行
     * 
     */
    public static final int AUDIO_EFFECT_POP = 1;

    /**
     * 均衡效果-摇滚
     * 
     */
    public static final int AUDIO_EFFECT_ROCK = 2;

    /**
     * 均衡效果-金属
     * 
     */
    public static final int AUDIO_EFFECT_METAL = 3;

    /**
     * 均衡效果-爵士
     * 
     */
    public static final int AUDIO_EFFECT_JAZZ = 4;

    /**
     * 均衡效果-舞曲
     * 
     */
    public static final int AUDIO_EFFECT_DANCE = 5;

    /**
     * 均衡效果-古典
     * 
     */
    public static final int AUDIO_EFFECT_CLASSICAL = 6;

    /**
     * 均衡效果-民谣
     * 
     */
    public static final int AUDIO_EFFECT_FOLK = 7;

    /**
     * 均衡效果-嘻哈
     * 
     */
    public static final int AUDIO_EFFECT_HIPHOP = 8;

    /**
     * 均衡效果-沙发音乐
     * 
     */
    public static final int AUDIO_EFFECT_LOUNGE = 9;

    /**
     * 均衡效果-布鲁斯
     * 
     */
    public static final int AUDIO_EFFECT_BRUCE = 10;

    /**
     * 均衡效果-原声音乐
     * 
     */
    public static final int AUDIO_EFFECT_ACOUSTIC = 11;

    /**
     * 均衡效果-低音增强
     * 
     */
    public static final int AUDIO_EFFECT_BASS_BOOST = 12;

    /**
     * 均衡效果-人声
     * 
     */
    public static final int AUDIO_EFFECT_VOICE = 13;

    /**
     * Receives every call; if it is null, whether from the public constructor or from
     * setAudioPlayer, each method throws NullPointerException.
     */
    private AudioPlayer mAudioPlayer;

    private Equalizer() {
    }

    static {
        // Each preset id maps to its display name, so a new id above 13 also needs a larger array,
        // or this block throws ArrayIndexOutOfBoundsException when the class loads.
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_NONE] = "无";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_POP] = "流行";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_ROCK] = "摇滚";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_METAL] = "金属";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_JAZZ] = "爵士";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_DANCE] = "舞曲";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_CLASSICAL] = "古典";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_FOLK] = "民谣";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_HIPHOP] = "嘻哈";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_LOUNGE] = "沙发音乐";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_BRUCE] = "布鲁斯";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_ACOUSTIC] = "原声音乐";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_BASS_BOOST] = "低音增强";
        PRESET_EFFECT_NAMES[AUDIO_EFFECT_VOICE] = "人声";
    }

    public Equalizer(AudioPlayer audioPlayer) {
        mAudioPlayer = audioPlayer;
    }

    /**
     * Swaps the player that later calls go to; values already set on the previous player stay with
     * it.
     */
    public void setAudioPlayer(AudioPlayer audioPlayer) {
        mAudioPlayer = audioPlayer;
    }

    /**
     * 设置某个频段的增益/衰减值
     * 
     * @param band：对应的频段序号
     * @param level：频率增益值
     */
    public void setEQBandLevel(short band, short level) {
        // Passed on unchanged; the valid band numbers and level range are decided by the player.
        mAudioPlayer.setEQBandLevel(band, level);
    }

    /**
     * 获取某个频段的增益值
     * 
     * @param band：对应的频段序号
     * @return 频率增益值
     */
    public short getEQBandLevel(short band) {
        return mAudioPlayer.getEQBandLevel(band);
    }

    /**
     * 设置音量左右均衡
     * 
     * @param level: 均衡值
     */
    public void setBalanceLevel(short level) {
        mAudioPlayer.setBalanceLevel(level);
    }

    /**
     * 获取音量左右均衡
     * 
     * @return 均衡值
     */
    public short getBalanceLevel() {
        return mAudioPlayer.getBalanceLevel();
    }

    /**
     * 设置环绕音强度
     * 
     * @param level : 环绕音强度
     */
    public void setSurroundLevel(short level) {
        mAudioPlayer.setSurroundLevel(level);
    }

    /**
     * 获取环绕音强度
     * 
     * @return 环绕音强度
     */
    public short getSurroundLevel() {
        return mAudioPlayer.getSurroundLevel();
    }

    /**
     * 设置低音强度
     * 
     * @param level : 增强强度
     */
    public void setBassLevel(short level) {
        mAudioPlayer.setBassLevel(level);
    }

    /**
     * 获取低音强度
     * 
     * @return 增强强度
     */
    public short getBassLevel() {
        return mAudioPlayer.getBassLevel();
    }

    /**
     * 设置当前的音效
     * 
     * @param which: 音效的ID 参考Equalizer.AUDIO_EFFECT_XXX
     */
    public void setAudioEffect(short which) {
        // The id indexes the name table before the player sees it, so a value such as 14 or -1
        // throws ArrayIndexOutOfBoundsException here and the preset is never applied.
        LogUtil.debug(TAG, "setAudioEffect : " + PRESET_EFFECT_NAMES[which]);
        mAudioPlayer.useEQPreset(which);
    }

}
