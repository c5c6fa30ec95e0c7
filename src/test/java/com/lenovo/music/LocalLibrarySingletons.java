package com.lenovo.music;

import com.lenovo.music.business.Singletons;

import java.io.File;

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
        try {
            // The main classes' folder, and the test classes' one of the same package.
            for (java.net.URL dir : java.util.Collections.list(
                    MusicApp.class.getClassLoader().getResources("com/lenovo/music/localsource"))) {
                reset(new File(dir.toURI()), "com.lenovo.music.localsource");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reset(File dir, String pkg) throws ClassNotFoundException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                reset(f, pkg + "." + name);
            } else if (name.endsWith(".class") && !name.contains("$")) {
                Singletons.reset(Class.forName(pkg + "." + name.substring(0, name.length() - 6)));
            }
        }
    }
}
