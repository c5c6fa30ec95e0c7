package com.lenovo.music.business;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
     * Drops the singleton instances of each class in the package folder dir and below, in the
     * main classes' folder and in the test classes' one of the same package.
     */
    public static void resetPackage(String dir) {
        try {
            java.util.List<java.io.File> todo = new java.util.ArrayList<>();
            for (java.net.URL url : java.util.Collections.list(Singletons.class.getClassLoader().getResources(dir))) {
                todo.add(new java.io.File(url.toURI()));
            }
            while (!todo.isEmpty()) {
                java.io.File f = todo.remove(0);
                java.io.File[] files = f.listFiles();
                if (files != null) {
                    java.util.Collections.addAll(todo, files);
                } else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
                    String path = f.getPath();
                    reset(Class.forName(path.substring(path.lastIndexOf(dir), path.length() - 6).replace('/', '.')));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The online catalogue objects, which keep the first application (and its token) too. */
    public static void resetOnline() {
        try {
            reset(com.baidu.music.SDKEngine.class,
                    com.baidu.music.onlinedata.MusicManager.class,
                    com.baidu.music.download.DownloadManager.class,
                    Class.forName("com.baidu.music.download.DownloadController"),
                    com.baidu.music.download.db.DBHelper.class,
                    com.baidu.music.onlinedata.OnlineManagerEngine.class,
                    com.baidu.music.player.Configuration.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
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
