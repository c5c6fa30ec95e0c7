/*
 * Stores string settings as "key:value" lines in a plain text file in the app's private files
 * directory, and derives default music, lyric and download folders under external storage. Every
 * write method opens the file with a non-appending FileWriter, so the file afterwards holds
 * exactly the pairs given to that call. readConfig reparses the whole file through loadConfig on
 * each call rather than keeping a long-lived cache. One instance is shared through the
 * synchronized getInstance.
 */
package com.baidu.music.helper;

import android.content.Context;
import android.os.Environment;

import com.baidu.utils.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationHelper {
    private static final char SEPERATOR = ':';
    private static final String TAG = "Configuration";
    /**
     * Created by the first getInstance call; later calls return it whatever context they pass.
     */
    private static ConfigurationHelper mInstance;
    private Context mContext;
    private Map<String,String> mConfig;
    private String mConfigFilename;
    private static final String DIR_MUSIC = "/baidu/music";
    private static final String DIR_LYRIC = "/lyric";
    private static final String DIR_DOWNLOAD = "/download";

    private ConfigurationHelper(Context context){
        mContext = context;
        // Resolved once, e.g. "<filesDir>/baidumusic_config".
        mConfigFilename = mContext.getFilesDir().getAbsolutePath()+File.separator+"baidumusic_config";
    }

    public static synchronized ConfigurationHelper getInstance(Context context){
        if(mInstance == null){
            mInstance = new ConfigurationHelper(context);
        }
        return mInstance;
    }

    private boolean isFileExsit(String filename){
        File file = new File(filename);
        return file.exists();
    }
    /**
     * createNewFile returns false and leaves the file untouched when it already exists.
     */
    private boolean createFile(String filename) throws IOException{
        File file = new File(mConfigFilename);
        return file.createNewFile();
    }

    /**
     * The writer truncates the file, so afterwards readConfig finds only this key; any other
     * stored keys are gone.
     */
    public void writeConfig(String key,String value) throws IOException{
        if(!isFileExsit(mConfigFilename)){
            createFile(mConfigFilename);
        }
        BufferedWriter writer = new BufferedWriter(new FileWriter(mConfigFilename));
        writer.write(key+SEPERATOR+value+"\n");
        writer.close();
    }

    /**
     * Writes each entry in the map's iteration order, replacing earlier contents; a null value is
     * written as the text "null", and an empty map leaves an empty file.
     */
    public void writeBatchConfig(Map<String,String> configs) throws IOException{
        if(configs == null){
            LogUtil.debug(TAG,"illegal params.");
            return;
        }
        if(!isFileExsit(mConfigFilename)){
            createFile(mConfigFilename);
        }
        BufferedWriter writer = new BufferedWriter(new FileWriter(mConfigFilename));
        Set<String> keys = configs.keySet();
        for (String key:keys){
            writer.write(key+SEPERATOR+configs.get(key)+"\n");
        }
        writer.close();
    }
    /**
     * Writing stops at the first null key, so keys {"a", null, "b"} store only "a". Arrays of
     * unequal length are rejected without touching the file.
     */
    public void writeBatchConfig(String[] keys,String[] values) throws IOException{
        if(keys == null || values == null || keys.length != values.length){
            LogUtil.debug(TAG,"illegal params.");
            return;
        }
        if(!isFileExsit(mConfigFilename)){
            createFile(mConfigFilename);
        }
        BufferedWriter writer = new BufferedWriter(new FileWriter(mConfigFilename));
        for (int i = 0;i<keys.length;i++){
            if(keys[i] == null){
                break;
            }
            writer.write(keys[i]+SEPERATOR+values[i]+"\n");
        }
        writer.close();
    }
    /**
     * Returns null when the file is missing, unreadable or lacks the key; mConfig keeps the map
     * from the latest load.
     */
    public String readConfig(String key){
        mConfig = loadConfig();
        return mConfig == null?null:mConfig.get(key);
    }
    private Map<String,String> loadConfig(){
        if(!isFileExsit(mConfigFilename)){
           return null;
        }
        BufferedReader reader = null;
        Map<String,String> map = new HashMap<String,String>();
        try {
            reader = new BufferedReader(new FileReader(mConfigFilename));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Lines split at the first ':', so values may contain ':' but keys cannot. For
                // example "p:/x:y" gives key "p" and value "/x:y". With duplicate keys, the last
                // line wins. A line without ':' (such as the rest of a value written with a
                // newline in it) is skipped.
                int indexofsep = line.indexOf(SEPERATOR);
                if (indexofsep < 0) {
                    continue;
                }
                String key = line.substring(0, indexofsep);
                String value = line.substring(indexofsep + 1);
                map.put(key, value);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e2) {
            e2.printStackTrace();
            return null;
        }finally {
            if (null != reader) {
                try{
                    reader.close();
                }catch (IOException e){
                }
            }
        }
        return map;
    }

    /**
     * Each call reads the external storage root again, giving e.g. "<root>/baidu/music"; the lyric
     * and download folders append "/lyric" and "/download" to that.
     */
    public static String getMusicBasePath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath()+DIR_MUSIC;
    }
    public static String getDefaultLyricPath(){
        return getMusicBasePath() + DIR_LYRIC;
    }
    public static String getDefaultDownloadPath(){
        return getMusicBasePath()+DIR_DOWNLOAD;
    }

}
