/*
 * Process-wide entry point that hands out the manager and repository singletons. It always passes
 * the application context captured when the factory was first created, not the context given to
 * each getter. The short-named methods at the end are aliases that return the same singletons
 * under job-based names.
 */
package com.lenovo.music.onlinesource.manager;

import android.content.Context;

public class ManagerFactory {
    private static volatile ManagerFactory instance = null;
    private Context appContext;
    
    private ManagerFactory(Context context) {
        // The application context comes from whichever caller first creates the factory; contexts
        // passed later are ignored.
        appContext = context.getApplicationContext();
        init(appContext);
    }

    /**
     * Returns the shared instance, creating it on first use.
     * Managers are created with the application context.
     */
    public static ManagerFactory getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        
        synchronized(ManagerFactory.class) {
            if (instance == null) {
                // The constructor throws no checked exception, so unlike the managers this
                // instance is never left null.
                instance = new ManagerFactory(context);
            } 
        }
        return instance;
    }
    
    private void init(Context context) {
        
    }
    
    public SearchRepository getSearchRepository(Context context) {
        // The context parameter is unused here and in every getter below; appContext is always
        // passed on.
        return SearchRepository.getInstance(appContext);
    }
    
    public RadioRepository getRadioRepository(Context context) {
        return RadioRepository.getInstance(appContext);
    }
    
    public MusicManager2 getMusicManager(Context context) {
        // MusicManager2.getInstance returns null when the SDK registry has no set, so callers must
        // check the result.
        return MusicManager2.getInstance(appContext);
    }
    
    public TopListRepository getTopListRepository(Context context) {
        return TopListRepository.getInstance(appContext);
    }
    
    public ArtistManager2 getArtistManager(Context context) {
        return ArtistManager2.getInstance(appContext);
    }
    
    public TopicRepository getTopicRepository(Context context) {
        return TopicRepository.getInstance(appContext);
    }
    
    public MusicSourceManager getMusicSourceManager(Context context) {
        return MusicSourceManager.getInstance(appContext);
    }
    
    public LyricManager2 getLyricManager(Context context) {
        // May return null for the same missing-configuration reason.
        return LyricManager2.getInstance(appContext);
    }
    
    public FocusManager2 getFocusManager(Context context) {
        return FocusManager2.getInstance(appContext);
    }
    
    public FreshMusicManager2 getFreshMusicManager(Context context) {
        // May return null when the SDK registry has no set.
        return FreshMusicManager2.getInstance(appContext);
    }
    
    public PlaylistManager2 getPlaylistManager(Context context) {
        return PlaylistManager2.getInstance(appContext);
    }

    /*
     * The screens ask for the managers by their jobs; each answers with the one that does it.
     */
    public MusicManager2 getManager(Context context) {
        return getMusicManager(context);
    }

    public MusicSourceManager getAlbumManager(Context context) {
        return getMusicSourceManager(context);
    }

    public RadioRepository getRadioManager(Context context) {
        return getRadioRepository(context);
    }

    public TopicRepository getTopicManager(Context context) {
        return getTopicRepository(context);
    }

    public TopListRepository getTopListManager(Context context) {
        return getTopListRepository(context);
    }

    public SearchRepository getSearchManager(Context context) {
        return getSearchRepository(context);
    }
}
