package com.lenovo.music;

import com.lenovo.music.business.Singletons;

/**
 * The local library (com.lenovo.music.localsource) keeps its stores, caches and observers in
 * process-wide singletons built on the application that first asked. Robolectric gives each test a
 * new application and media store in the same process, so a test that reads the library drops the
 * instances an earlier test built.
 */
public final class LocalLibrarySingletons {
    private LocalLibrarySingletons() {
    }

    public static void reset() {
        Singletons.resetPackage("com/lenovo/music/localsource");
    }
}
