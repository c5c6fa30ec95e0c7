/*
 * No-argument callback passed to LenovoIdFacade.init for completion.
 */
package com.lenovo.lsf.lenovoid;

/**
 * 初始化完成的回调接口
 */
public interface AuthCompleteListener {

    public void onComplete();

}
