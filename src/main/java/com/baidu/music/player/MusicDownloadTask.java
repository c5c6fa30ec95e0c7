package com.baidu.music.player;

import android.os.Handler;
import android.os.Looper;

import com.baidu.music.manager.Job;
import com.baidu.music.net.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads one song into the stream player's cache file. A file already partly there is
 * continued with a Range request, so a cancelled task can be resumed. Progress and the outcome
 * are told to the listener on the main thread.
 */
public class MusicDownloadTask extends Job implements Runnable {

    public interface MusicDownloadTaskListener {
        void taskStarted(MusicDownloadTask task);

        void taskProgress(MusicDownloadTask task, long progress, long max);

        void taskCancelled(MusicDownloadTask task, Object result);

        void taskCompleted(MusicDownloadTask task, Object result);

        void taskFailed(MusicDownloadTask task, Throwable error);
    }

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final String mUrl;
    private final String mFileName;
    private volatile MusicDownloadTaskListener mListener;
    private volatile boolean mCancel;
    private volatile boolean mDone;

    public MusicDownloadTask(String url, String fileName, MusicDownloadTaskListener listener) {
        mUrl = url;
        mFileName = fileName;
        mListener = listener;
        setMaxTime(0);
    }

    public void setListener(MusicDownloadTaskListener listener) {
        mListener = listener;
    }

    public void cancelTask() {
        mCancel = true;
    }

    public boolean isCancel() {
        return mCancel;
    }

    /** Lets a cancelled task run again from where its file ends. */
    public void resume() {
        mCancel = false;
    }

    public boolean isFinished() {
        return mDone;
    }

    @Override
    public void run() {
        File file = new File(mFileName);
        long have = file.exists() ? file.length() : 0;
        HttpGet get = new HttpGet(mUrl);
        if (have > 0) {
            get.addHeader("Range", "bytes=" + have + "-");
        }
        RandomAccessFile out = null;
        InputStream in = null;
        HttpClient client = null;
        try {
            post(0, 0, 0, null);
            client = HttpHelper.createHttpClient();
            HttpResponse response = client.execute(get);
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (status == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
                // the file is already whole
                mDone = true;
                post(3, have, have, null);
                return;
            }
            if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
                throw new IOException("HTTP " + status);
            }
            if (status == HttpStatus.SC_OK) {
                have = 0;
            }
            long max = entity.getContentLength() < 0 ? -1 : have + entity.getContentLength();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            out.setLength(have);
            out.seek(have);
            in = entity.getContent();
            byte[] buf = new byte[8192];
            int n;
            long done = have;
            while (!mCancel && (n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                post(1, done, max, null);
            }
            if (mCancel) {
                get.abort();
                post(2, done, max, null);
            } else {
                mDone = true;
                post(3, done, max, null);
            }
        } catch (IOException e) {
            post(4, 0, 0, e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    private void post(final int what, final long progress, final long max, final Throwable error) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                MusicDownloadTaskListener l = mListener;
                if (l == null) {
                    return;
                }
                switch (what) {
                    case 0:
                        l.taskStarted(MusicDownloadTask.this);
                        break;
                    case 1:
                        l.taskProgress(MusicDownloadTask.this, progress, max);
                        break;
                    case 2:
                        l.taskCancelled(MusicDownloadTask.this, null);
                        break;
                    case 3:
                        l.taskCompleted(MusicDownloadTask.this, mFileName);
                        break;
                    default:
                        l.taskFailed(MusicDownloadTask.this, error);
                        break;
                }
            }
        });
    }
}
