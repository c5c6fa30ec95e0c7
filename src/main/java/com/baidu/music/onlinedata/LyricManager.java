/*
 * Finds, downloads and parses lyric files. downloadLyricSync drives the download: it looks up a
 * lyric URL through SearchManager (picture-lyric search first, text search as fallback), builds a
 * file name from title and artist, and downloads into dirPath or the default lyric directory
 * unless that file already exists. Along the way it records a status in a State object, which the
 * async path passes to LyricDownloadListener. parseLyricFile hands a saved file to Lyric inside an
 * AsyncTask, and results and errors are reported through ParserHandler. The single instance keeps
 * the Context from the first getInstance call and uses it for searches and the network check.
 */
package com.baidu.music.onlinedata;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.music.helper.ConfigurationHelper;
import com.baidu.music.manager.Job;
import com.baidu.music.manager.JobManager;
import com.baidu.music.model.LrcPic;
import com.baidu.music.model.LrcPicList;
import com.baidu.music.model.Lyric;
import com.baidu.music.model.Lyric.ParserHandler;
import com.baidu.music.net.HttpHelper;
import com.baidu.utils.FileUtils;
import com.baidu.utils.NetworkUtils;
import com.baidu.utils.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 歌词类，负责获取歌词url、下载歌词，然后将歌词转换成类
 */
public class LyricManager
{
    //歌曲名称和歌手的分割词
    private static final String LYRIC_SEP = "-";
    
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile LyricManager instance = null;
    
    public static final int MESSAGE_GET_LAYRIC_SUCCESS = 100;
    
    /**
     * Set only from the first getInstance call; contexts passed on later calls are ignored.
     */
    private Context mContext;    

    private LyricManager()
    {
    }

    /**
     * Double-checked locking: the context is stored only when this call creates the instance.
     */
    protected static LyricManager getInstance(Context context)
    {
        if (instance != null)
        {
            return instance;
        }
        else
        {
            synchronized (LyricManager.class)
            {
                if (instance == null)
                {
                    instance = new LyricManager(context);
                }
            }
            return instance;
        }
    }

    private LyricManager(Context context)
    {
        mContext = context;
    }    

    /**
     * Blocks the calling thread. The State is created and then dropped, so callers see only the
     * returned path, which is null or empty on failure.
     */
    public String getLyricFileSync(String musicTitle, String artist, String dirPath)
    {
        State state = new State();
        return downloadLyricSync(musicTitle, artist, dirPath, state);
    }
    
    /**
     * Runs on JobManager rather than DataRequestThreadPool. The Job is returned so the caller
     * keeps a handle to the submitted work.
     */
    public Job getLyricFileAsync(final String musicTitle, final String artist, final String dirPath, final LyricDownloadListener listener)
    {
        Job job = new Job()
        {
            private String mLyricPath;
            // Each job has its own State, so concurrent downloads never overwrite each other's
            // status.
            private State mState = new State();
            public void run(){
                mLyricPath = downloadLyricSync(musicTitle, artist, dirPath, mState);
            }
            protected void onPostRun(){
                if (listener != null)
                {
                    listener.onDownloaded(mState.getState(), mLyricPath, musicTitle, artist);
                }
            }
        };
        JobManager.submit(job);
        return job;
    }
    
    /**
     * State stays at -1 when the title is blank, and null is returned without any request.
     * Otherwise it is set to success first and overwritten only by a failing step. For example, a
     * blank URL gives STATUS_INVALID_URL and a null path.
     */
    private String downloadLyricSync(String musicTitle, String artist, String dirPath, State state)
    {
        String lyricPath = null;
        if(!StringUtils.isBlank(musicTitle))
        {
            if(state != null)
            {
                state.setState(LyricDownloadListener.STATUS_SUCCESS);
            }
            String lyricUrl = getLyricUrlSync(musicTitle, artist);
            if(StringUtils.isBlank(lyricUrl))
            {
                if(state != null)
                {
                    state.setState(LyricDownloadListener.STATUS_INVALID_URL);
                }
            }
            else
            {
                String fileName = buildLyricName(musicTitle, artist);
                lyricPath = downloadLyricile(dirPath, fileName, lyricUrl);
                // A blank path from downloadLyricile marks the download as failed, whichever of
                // its early exits produced it.
                if(StringUtils.isBlank(lyricPath))
                {
                    if(state != null)
                    {
                        state.setState(LyricDownloadListener.STATUS_DOWNLOAD_FAIL);
                    }
                }
            }
        }        
        return lyricPath;
    }
    
    /**
     * Return lyric url
     */
    public String getLyricUrlSync(String musicTitle, String artist)
    {
        // A blank title returns null before any search request is made.
        if(StringUtils.isBlank(musicTitle))
        {
            return null;
        }
        // The link from the lyric-picture search is tried first. searchLyricSync is the fallback
        // when that list is null or empty or its first entry is null.
        LrcPicList lrc = SearchManager.getInstance(mContext).getLyricPic(mContext, musicTitle, artist);
        List<LrcPic> lrcpics = lrc.getItems();
        if(lrcpics != null && !lrcpics.isEmpty())
        {
            LrcPic pic = lrcpics.get(0);
            if(pic != null)
            {
                return pic.getLrclink();
            }
        }  
        return SearchManager.getInstance(mContext).searchLyricSync(musicTitle, artist);
    }
    
    /**
     * 解析歌词， 主要为异步形式
     */
    public void parseLyricFile(String lyricPath, ParserHandler parseHandler)
    {
        // Each call creates a new AsyncTask, and an AsyncTask instance can be executed only once.
        // Android requires execute to be called on the main thread.
        ParserLyricThread thread = new ParserLyricThread(lyricPath, parseHandler);
        thread.execute();       
    }
    
    /**
     * 下载歌词接口
     *
     */
    public interface LyricDownloadListener
    {
        /**
         * A State left at -1 is outside these codes; it reaches the listener when the title was
         * blank.
         */
        public static int STATUS_SUCCESS = 1;
        public static int STATUS_INVALID_URL = 2;
        public static int STATUS_DOWNLOAD_FAIL = 3;
        void onDownloaded(int stats, String lyricPath, String musicTitle, String artist);
    }

    /**
     * For example, title "Title" and artist "Singer" give "Title-Singer", and a blank artist gives
     * just "Title". The extension is appended later by downloadLyricile.
     */
    private static String buildLyricName(String song, String artist)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(song);
        if(!StringUtils.isBlank(artist))
        {
            builder.append(LYRIC_SEP).append(artist);
        }
        return builder.toString();
    }

    /**
     * 下载歌词文件
     * @param savePath 保存路径
     * @param fileName 要保存的文件名
     * @param lrcUrl 歌词URL
     * @return 歌词路径
     */
    private String downloadLyricile(String savePath, String fileName, String lrcUrl) {
        // A blank name or no network returns null before anything on disk is touched.
        if (StringUtils.isBlank(fileName)) {
            return null;
        }
        if(!NetworkUtils.isNetworkAvailable(mContext))
        {
            return null;
        }
        String url = "";

        if (!StringUtils.isBlank(lrcUrl)) {
            url = lrcUrl;
        }

        if (StringUtils.isBlank(url)) {
            return "";
        }
        // A blank savePath falls back to ConfigurationHelper.getDefaultLyricPath.
        if (StringUtils.isBlank(savePath)) {
            savePath = ConfigurationHelper.getDefaultLyricPath();

        }
        // Directory creation errors are only printed. If the directory is missing, creating the
        // file later throws and ends in the catch block below.
        try {
            File file = new File(savePath);
            if (!file.exists()) {
               file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String fileExtName = FileUtils.getExtension(url);

        if (StringUtils.isBlank(fileExtName)) {
        }
        // The extension taken from the URL is appended directly to the title-artist name.
        fileName = fileName + FileUtils.getExtension(url);

        File file = new File(savePath + File.separator + fileName);

        // The name comes from title and artist, so a value containing path segments such as "../"
        // could resolve outside savePath. Such names return "" without any request.
        if (!isInsideDir(savePath, file)) {
            return "";
        }

        // An existing file is returned as is and no request is made, so a complete earlier
        // download is reused.
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        DefaultHttpClient httpClient = HttpHelper.createHttpClient();
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            HttpGet request = new HttpGet(url.trim());
            HttpResponse response = httpClient.execute(request);
            // Any status other than 200 returns "" before the file is created.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return "";
            }
            HttpEntity resEntity = response.getEntity();
            boolean iscancel = false;

            file.createNewFile();
            is = resEntity.getContent();
            fos = new FileOutputStream(file);

            int ch = 0;
            // Copies one byte per read call until the stream reports end of data.
            while ((ch = is.read()) != -1) {
                fos.write(ch);
            }
            fos.close();
            is.close();

            if (iscancel) {
                if (file.exists()) {
                    file.delete();
                }
                return "";
            } else {
                return file.getAbsolutePath();
            }

        } catch (Exception e) {
            // Closes both streams and deletes the partly written file, so a later call does not
            // take it for a finished download through the exists check above.
            closeQuietly(fos);
            closeQuietly(is);
            if (file.exists()) {
                file.delete();
            }
            return "";
        }
    }
        
    /**
     * Accepts null and ignores an IOException thrown by close.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The base gets a
     * trailing separator so that a sibling such as /a/lyrics2 does not pass as inside /a/lyrics.
     * If either path cannot be resolved, the file counts as outside.
     */
    private static boolean isInsideDir(String dirPath, File file) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Mutable status holder shared between run and onPostRun of one job; -1 means no status was
     * set.
     */
    private class State
    {
        private int mState = -1;
        public int getState()
        {
            return mState;
        }
        public void setState(int state)
        {
            this.mState = state;
        }
    }
    
    /**
     * doInBackground runs off the main thread, so ParserHandler.onError is called from a
     * background thread here.
     */
    private class ParserLyricThread extends AsyncTask<Void, Void, Void>{
        private String mLyricPath;        
        private ParserHandler mParserHandler;
        
        public ParserLyricThread(String lyricPath, ParserHandler parseHandler)
        {
            this.mLyricPath = lyricPath;
            this.mParserHandler = parseHandler;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // A blank path reports onError(2) and nothing is parsed.
            if(StringUtils.isBlank(mLyricPath))
            {
                mParserHandler.onError(2); 
            }
            else
            {
                File file = null;
                // If building the File throws, onError(2) is reported and the task ends before
                // Lyric is created.
                try
                {
                    file = new File(mLyricPath);
                }
                catch(NullPointerException e)
                {
                    mParserHandler.onError(2);
                    return null;
                }
                catch(Exception ex)
                {
                    mParserHandler.onError(2);
                    return null;
                }           
                // Parsing, and any further handler calls it makes, happen inside Lyric.init on
                // this background thread.
                Lyric lyric = new Lyric(mParserHandler);
                lyric.setLyricPath(mLyricPath);
                lyric.init(file);
            }           
            return null;
        }        
    }
}
