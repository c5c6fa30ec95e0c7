/*
 * Finds and downloads lyric files. requestLyric hands the title, artist and target directory to
 * the lyric module, which answers through the caller's callback. saveLyric downloads a lyric URL
 * into a file on the calling thread and reuses an existing file with the same name. Modules come
 * from the SDK registry as in the other managers, and getInstance returns null when the registry
 * has no SDK set.
 */
package com.lenovo.music.onlinesource.manager;

import android.content.Context;
import android.util.Log;

import com.baidu.music.helper.ConfigurationHelper;
import com.baidu.music.net.HttpHelper;
import com.lenovo.music.onlinesource.config.SdkRegistry;
import com.lenovo.music.onlinesource.exception.ConfigurationException;
import com.lenovo.music.onlinesource.callback.LyricCallbacks;
import com.lenovo.music.onlinesource.impl.LyricImpl;
import com.lenovo.music.onlinesource.util.FileUtils;
import com.lenovo.music.onlinesource.util.NetworkUtils;
import com.lenovo.music.onlinesource.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LyricManager2 extends ManagerBase implements LyricCallbacks {
    /**
     * Filled once during construction by initModules and read only by requestLyric.
     */
    private Map<String, LyricModule> modules = null;

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile LyricManager2 instance = null;
    
    protected LyricManager2(Context context) throws ConfigurationException {
        this.context = context;
        initModules(context);
    }

    /**
     * Returns the shared instance, creating it on first use.
     * Returns null if the SDK configuration is missing.
     */
    protected static LyricManager2 getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        
        synchronized(LyricManager2.class) {
            if (instance == null) {
                try {
                    instance = new LyricManager2(context);
                } catch (ConfigurationException e) {
                }
            } 
        }
        return instance;
    }

    /**
     * Same registry rules as the other managers: a null set throws, an empty set leaves the map
     * empty, and only "BAIDU" adds a module.
     */
    private boolean initModules(Context context) throws ConfigurationException {
        modules = new HashMap<String, LyricModule>();
        Set<String> supportedSdks = SdkRegistry.getInstance(context).getSupportedSdks();
        if (supportedSdks == null) {
            throw new ConfigurationException("Not configured currectly! ");
        }

        Iterator<String> iter = supportedSdks.iterator();
        while (iter.hasNext()) {
            String sdk = iter.next();
            if (sdk.equals("BAIDU")) {
                LyricImpl baiduModule = LyricImpl.getInstance(context);
                modules.put("BAIDU", baiduModule);
            } else if (sdk.equals("ATMD")) {
                // no module registered
            } else if (sdk.equals("LESERVER")) {
                // no module registered
            }
        }
        return true;
    }

    public void requestLyric(String musicTitle, String artist, String dirPath, LyricCallbacks.LyricDownloadCallback listener) {
        // Without a registered module the request is dropped and the listener is never called.
        if (modules != null && modules.containsKey("BAIDU")) {
            LyricImpl module = (LyricImpl) modules.get("BAIDU");
            if (module != null) {
                module.getLyricFile(musicTitle, artist, dirPath, listener);
            }
        }
    }

    public String saveLyric(String savePath, String lyricName, String lyricUrl) {
        // Returns null when the name is blank or there is no network. It returns an empty string
        // on a blank URL, a non-200 status or any exception. Otherwise it returns the absolute
        // path of the file.
        Log.i("LyricManager", "savePath == " + savePath + " lyricUrl = " + lyricUrl);
        if (StringUtils.isBlank(lyricName)
                || (!NetworkUtils.isNetworkAvailable(context))) {
            return null;
        }
        if (StringUtils.isBlank(lyricUrl)) {
             lyricUrl = "";
        }
        if (StringUtils.isBlank(lyricUrl)) {
            return "";
        }
        if (StringUtils.isBlank(savePath)) {
            // A blank save path falls back to ConfigurationHelper's default lyric directory.
            savePath = ConfigurationHelper.getDefaultLyricPath();
        }
        try {
            // If the directory cannot be created, the later createNewFile throws and the method
            // ends with an empty string.
            File file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String end = FileUtils.getExtension(lyricUrl);
        if (StringUtils.isBlank(end)) {
        }
        // The file name is lyricName followed by whatever FileUtils.getExtension returns for the
        // URL.
        String fileName = lyricName + FileUtils.getExtension(lyricUrl);
        File myCaptureFile = new File(savePath + File.separator + fileName);
        // An existing file is treated as a finished download and returned without a request. The
        // network check above still applies first.
        if (myCaptureFile.exists()) {
            return myCaptureFile.getAbsolutePath();
        }
        DefaultHttpClient httpClient = HttpHelper.createHttpClient();
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            HttpGet getRequest = new HttpGet(lyricUrl.trim());
            HttpResponse response = httpClient.execute(getRequest);
            // A non-200 status returns before any file is created, so nothing partial is left on
            // disk.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return "";
            }
            HttpEntity resEntity = response.getEntity();
            myCaptureFile.createNewFile();
            is = resEntity.getContent();
            fos = new FileOutputStream(myCaptureFile);
            int value;
            boolean iscancel = false;
            // Copies the response body one byte per call until read returns -1 at end of stream.
            while ((value = is.read()) != -1) {
                fos.write(value);
            }
            fos.close();
            is.close();
            if (iscancel) {
                if (myCaptureFile.exists()) {
                    myCaptureFile.delete();
                }
                return "";
            }
            return myCaptureFile.getAbsolutePath();
        } catch (Exception e) {
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (Exception ignored) {
            }
            // The partial file is deleted because the exists shortcut above would otherwise return
            // a truncated file as a finished download.
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
        }
        return "";
    }
}
