package com.lenovo.music.localsource.localdata.source;

/**
 * 艺术家接口提供（包括间接依赖具有ArtistSource接口方法数据)抽象实现类（接口ArtistSource接口为基类)
 *
 */
public abstract class AbstractArtistSource extends  LocalDataSourceBase implements com.lenovo.music.localsource.localdata.listener.ArtistSource{

}
