package com.lenovo.music.localsource.localdata.source;

/**
 * 歌曲接口提供（包括间接依赖具有SongSource接口方法数据)抽象实现类（接口SongSource接口为基类)
 *
 */
public abstract class AbstractMusicSource extends  LocalDataSourceBase implements com.lenovo.music.localsource.localdata.listener.SongSource{

}
