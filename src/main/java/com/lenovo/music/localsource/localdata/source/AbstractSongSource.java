package com.lenovo.music.localsource.localdata.source;

/**
 * 最近播放数据源接口提供，
 *
 */
public abstract class AbstractSongSource extends  LocalDataSourceBase implements com.lenovo.music.localsource.localdata.listener.RecentSource{

}
