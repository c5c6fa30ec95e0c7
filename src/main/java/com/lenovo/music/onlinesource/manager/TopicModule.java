/*
 * Empty abstract base for topic data sources, extending OnlineModule.
 */
package com.lenovo.music.onlinesource.manager;

public abstract class TopicModule extends OnlineModule {

}
