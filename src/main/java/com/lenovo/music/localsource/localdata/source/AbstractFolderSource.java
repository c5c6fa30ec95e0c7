package com.lenovo.music.localsource.localdata.source;

/**
 * 文件夹接口提供（包括间接依赖具有FolderSource接口方法数据) 抽象实现类（接口FolderSource接口为基类)
 *
 */
public abstract class AbstractFolderSource extends LocalDataSourceBase implements com.lenovo.music.localsource.localdata.listener.FolderSource {

}
