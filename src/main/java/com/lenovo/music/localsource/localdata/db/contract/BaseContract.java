package com.lenovo.music.localsource.localdata.db.contract;

/**
 * 数据表字段约束由子类继承提供.
 */
public class BaseContract {
}
