package com.lenovo.music.onlinesource.manager;

/**
 * Empty abstract base for artist data sources; ArtistManager2 keys these by SDK name.
 */
public abstract class ArtistModule extends OnlineModule {

}
