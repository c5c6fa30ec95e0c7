package com.lenovo.music.localsource.localdata.source;

/**
 * 播放列表接口提供（包括间接依赖具有PlaylistSource接口方法数据)抽象实现类（接口PlaylistSource接口为基类)
 *
 */
public abstract class AbstractPlaylistSource extends  LocalDataSourceBase implements com.lenovo.music.localsource.localdata.listener.PlaylistSource {

}
