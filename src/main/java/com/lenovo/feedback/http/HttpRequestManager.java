/*
 * Runs HTTP requests on AsyncTask background threads and reports each outcome to a
 * HttpResultListener on the main thread. A lazily created singleton owns a HttpExecutorPool. Each
 * task takes an executor from the pool in onPreExecute and runs executePost or executeGet in
 * doInBackground. It turns the outcome into a code (0 success, -1 failure or empty body, -2
 * timeout, -3 cancelled) and hands the code, url and body to the callback in onPostExecute. Tasks
 * reach the pool through the static instance, so they rely on getInstance having run first, which
 * calling postAsync or getAsync on the singleton ensures.
 */
package com.lenovo.feedback.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.feedback.util.Logger;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * http 异步请求管理类,提供 {@link HttpResultListener}的callback<p>
 * 可通过{@link #getInstance()}获取
 * <p>
 * 使用{@code HttpRequestManager.getInstance().postAsync();}或{@code HttpRequestManager.getInstance().getAsync();}
 * <p>
 * 使用此类时，可调用{@link #getInstance()}单例
 * <p>
 * 结果：0 成功，-1 请求失败或返回为空，-2 连接超时，-3 已取消
 * 
 */
public class HttpRequestManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static HttpRequestManager instance; // 并发时，该变量不会被缓存，而是直接从主存读取

    // executor pool
    private HttpExecutorPool executor = null;

    private HttpRequestManager() {
        executor = new HttpExecutorPool();
    }

    public static HttpRequestManager getInstance() {
        // The first check skips locking once the instance exists. The second, under the class
        // lock, stops two threads that both saw null from each building a pool.
        if (null == instance) {// 第一次判断
            synchronized (HttpRequestManager.class) {// 同步
                if (null == instance) { // 第二次判断
                    instance = new HttpRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * 线程获取HttpExecutor实例
     */
    private HttpExecutor createExecutor() {
        // Each task calls this once, before its background work starts.
        return executor.acquire(1);
    }

    /**
     * 异步请求,支持post,取消 <P>
     * 
     * @param paramList 请求参数
     * @param url 服务器网址
     * @param callback 回调，位于主线程
     * 
     */
    public synchronized void postAsync(List<NameValuePair> paramList,
            String url, HttpResultListener callback) {

        // Each call starts a new task; synchronized only serialises creating and starting it, not
        // the request itself.
        PostTask thread = new PostTask(paramList, url, callback);

        thread.execute();

    }

    public void getAsync(String url, HttpResultListener callback) {

        GetTask thread = new GetTask(url, callback);

        thread.execute();

    }

    /**
     * 执行post
     * 
     * -2 连接超时，或者超时
     * 
     * 
     */
    private class PostTask extends AsyncTask<Integer, Integer, Integer> {

        private String url;

        String responseBody = null;

        private HttpExecutor executor;

        HttpResultListener callback;

        List<NameValuePair> params;

        public PostTask(List<NameValuePair> paramList, String url,
                HttpResultListener callback) {
            super();
            this.callback = callback;
            this.params = paramList;
            this.url = url;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the thread that called execute, so the executor is set before doInBackground
            // reads it.
            executor = instance.createExecutor();

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return doRequest(params);
        }

        protected Integer doRequest(Integer... params) {

            try {
                // A cancelled executor ends the task with -3 before anything is logged or sent.
                if (executor.cancelled) {
                    return -3;
                }
                Logger.log(getClass(), "==================================================================");
                Logger.log(getClass(), "【 url】:" + url);
                if (null != this.params && this.params.size() > 0) {
                    Logger.log(getClass(), "【 请求参数】:");
                        for (NameValuePair para : this.params) {
                            Logger.log(getClass(), "          "
                                    + para.getName() + "："
                                    + para.getValue());

                        }
                }
                Logger.log(getClass(), "==================================================================");

                responseBody = executor.executePost(this.params, url);

            } catch (Exception e) {
                
                e.printStackTrace();
                Logger.log(getClass(), "http request Exception!!!",e);
                
                // Cancellation is tested first, so a timeout after the flag was set still reports
                // -3. A SocketTimeoutException with the flag clear gives -2, and an
                // UnknownHostException gives -1.
                if (executor.cancelled
                        || e instanceof CancelledException) {
                    return -3;
                } else if (e instanceof ConnectTimeoutException
                        || e instanceof SocketTimeoutException) {
                    return -2;
                } else {
                    return -1;
                }
            }
            // A 200 with an empty body counts as failure, and so does any non-200 status, since
            // executePost returns null for it.
            if (TextUtils.isEmpty(responseBody)) {
                return -1;
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            deliverResult(result);
        }

        /**
         * Runs on the main thread. The callback gets responseBody even for error codes, where it
         * is null or empty.
         */
        protected void deliverResult(Integer result) {
            super.onPostExecute(result);
            Logger.log(getClass(), "【 url】:" + url);
            if(null!=responseBody){
                Logger.log(getClass(), "【result】:" + result + "【response】:"
                        + responseBody);
            }else {
                Logger.log(getClass(), "【result】:" + result);
            }

            callback.onResult(result, url, responseBody);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

    }

    private class GetTask extends AsyncTask<Integer, Integer, Integer> {

        String responseBody = null;

        HttpResultListener callback;

        private String url;

        private HttpExecutor executor;

        public GetTask(String url, HttpResultListener callback) {
            super();
            this.callback = callback;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            executor = instance.createExecutor();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return doRequest(params);
        }

        /**
         * Same result codes and checks as PostTask.doRequest, but it uses executeGet and logs only
         * the url.
         */
        protected Integer doRequest(Integer... params) {

            try {
                if (executor.cancelled) {
                    return -3;
                }
                Logger.log(getClass(), "【 url】:" + url);

                responseBody = executor.executeGet(url);

            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(getClass(), "http request Exception!!!",e);
                if (executor.cancelled
                        || e instanceof CancelledException) {
                    return -3;
                } else if (e instanceof ConnectTimeoutException
                        || e instanceof SocketTimeoutException) {
                    return -2;
                } else {
                    return -1;
                }
            }
            if (TextUtils.isEmpty(responseBody)) {
                return -1;
            }
            return 0;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        protected void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            deliverResult(result);
        }

        /**
         * Unlike PostTask, the url is not logged here, but it is still passed to the callback.
         */
        protected void deliverResult(Integer result) {
            super.onPostExecute(result);

            if (null != responseBody) {
                Logger.log(getClass(), "【result】:" + result + "【response】:"
                        + responseBody);
            } else {

                Logger.log(getClass(), "【result】:" + result);
            }

            callback.onResult(result, url, responseBody);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

    }

}
