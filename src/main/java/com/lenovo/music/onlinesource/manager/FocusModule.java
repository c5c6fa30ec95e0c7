package com.lenovo.music.onlinesource.manager;

/**
 * Empty abstract base for focus data sources used by FocusManager2.
 */
public abstract class FocusModule extends OnlineModule {

}
