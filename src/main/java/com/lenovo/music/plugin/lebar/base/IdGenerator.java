/*
 * Hands out sequential ints from 0, atomically, shared by every caller in the process.
 */
package com.lenovo.music.plugin.lebar.base;

import java.util.concurrent.atomic.AtomicInteger;

/***
 * 生成唯一ID
 */
public class IdGenerator {
    private static AtomicInteger counter = new AtomicInteger(0);

    public static int nextId(){
        return counter.getAndIncrement();
    }
}
