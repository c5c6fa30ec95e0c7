/*
 * Empty abstract root type that the per-category online module types extend.
 */
package com.lenovo.music.onlinesource.manager;

public abstract class OnlineModule {

}
