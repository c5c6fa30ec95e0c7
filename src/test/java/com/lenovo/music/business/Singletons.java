package com.lenovo.music.business;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The playback and download objects are process-wide singletons (the app's process ends with
 * its service). Robolectric runs every test in one process with a new application, so each test
 * drops the instances that an earlier test built on its old application.
 */
public final class Singletons {
    private Singletons() {
    }

    public static void reset(Class<?>... classes) {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && f.getType() == c) {
                    try {
                        f.setAccessible(true);
                        f.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * The online catalogue objects (of the online and sdk parts), which keep the first
     * application and the token stored in it: every such singleton is dropped, so the next test
     * builds them on its own application.
     */
    public static void resetOnline() {
        resetPackage("com/baidu/music");
        resetPackage("com/lenovo/music/onlinesource");
    }

    private static void resetPackage(String dir) {
        ClassLoader loader = Singletons.class.getClassLoader();
        URL url = loader.getResource(dir);
        if (url == null || !"file".equals(url.getProtocol())) {
            return;
        }
        List<File> files = new ArrayList<File>();
        files.add(new File(url.getPath()));
        while (!files.isEmpty()) {
            File f = files.remove(files.size() - 1);
            File[] children = f.listFiles();
            if (children != null) {
                files.addAll(Arrays.asList(children));
            } else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
                String path = f.getPath();
                String name = path.substring(path.indexOf(dir), path.length() - 6).replace('/', '.');
                try {
                    reset(Class.forName(name, false, loader));
                } catch (Throwable e) {
                    // a class that cannot be loaded holds no instance
                }
            }
        }
    }

    /** The objects that local playback and downloads keep. */
    public static void resetPlayback() {
        reset(com.lenovo.music.business.manager.MediaPlayManager.class,
                com.lenovo.music.business.manager.MusicPlayer.class,
                com.lenovo.music.business.manager.LocalPlayer.class,
                com.lenovo.music.business.manager.OnlinePlayerManager.class,
                com.lenovo.music.business.manager.QueueManager.class,
                com.lenovo.music.business.manager.PlayModeController.class,
                com.lenovo.music.business.manager.AlbumCoverManager.class,
                com.lenovo.music.business.service.DownloadProxyIpc.class,
                com.lenovo.music.business.service.DownloadProxy.class);
        com.lenovo.music.business.service.RadioService.isServiceRunning = false;
    }
}
