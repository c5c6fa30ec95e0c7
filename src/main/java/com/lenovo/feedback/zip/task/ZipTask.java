package com.lenovo.feedback.zip.task;

import android.os.AsyncTask;
import android.os.Message;

import com.lenovo.feedback.zip.ZipUtil;

/**
 * Zips a directory in the background: execute(srcDir, destZipFile).
 */
public class ZipTask extends AsyncTask<String, Integer, String> {
    private ZipHandler handler;

    public ZipTask(ZipHandler handler) {
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        return new ZipUtil().zipDirectory(params[0], params[1]) ? params[1] : null;
    }

    @Override
    protected void onPostExecute(String zipFile) {
        Message msg = handler.obtainMessage(ZipHandler.MSG_ZIP_DONE, zipFile);
        handler.sendMessage(msg);
    }
}
