package com.lenovo.music.localsource.localdata.cache;

/**
 * 缓存数据接口
 */
public interface Cacheable {

    /**
     * 判断该缓存数据是否有效
     */
    public boolean isValid();

}
