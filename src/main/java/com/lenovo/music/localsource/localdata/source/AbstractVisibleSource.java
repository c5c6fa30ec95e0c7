package com.lenovo.music.localsource.localdata.source;

/**
 * 已下载歌曲接口提供（包括间接依赖具有TrackSource接口方法数据)抽象实现类（接口TrackSource接口为基类)
 *
 */
public abstract class AbstractVisibleSource extends  LocalDataSourceBase implements com.lenovo.music.localsource.localdata.listener.TrackSource{

}
