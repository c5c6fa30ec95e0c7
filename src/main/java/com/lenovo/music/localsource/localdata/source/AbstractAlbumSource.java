package com.lenovo.music.localsource.localdata.source;

/**
 * 专辑接口提供（包括间接依赖具有AlbumSource接口方法数据)抽象实现类（接口AlbumSource接口为基类)
 *
 */
public abstract class AbstractAlbumSource extends  LocalDataSourceBase implements com.lenovo.music.localsource.localdata.listener.AlbumSource{

}
