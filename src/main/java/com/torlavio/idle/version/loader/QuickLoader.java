/*
 * Downloads a URL on the AsyncTask thread pool into a shared QuickLoaderInfo, in one request or,
 * when size is set, in 20000-byte HTTP Range requests. Each task loads one range into buf, then
 * onPostExecute hands the info to QuickMassLoader.onLoadComplete and, unless the file is complete
 * or failed, starts a fresh QuickLoader on the same info, so ranges are fetched in turn and the
 * callback fires once per range.
 */
package com.torlavio.idle.version.loader;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class QuickLoader extends AsyncTask<QuickLoaderInfo, Integer, QuickLoaderInfo> {
    private static final String TAG = "Loader";
    private static int netWork;

    private QuickLoaderInfo loaderInfo = null;

    /**
     * Kept in a field because onPostExecute reads this field, not the value doInBackground
     * returns.
     */
    public void load(QuickLoaderInfo info) {
        Log.e("ResManager", "load rul : " + info.url);
        loaderInfo = info;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
    }

    @Override
    protected QuickLoaderInfo doInBackground(QuickLoaderInfo... params) {
        QuickLoaderInfo info = params[0];
        if (info.error) {
            return info;
        }

        loadFile(info);
        return null;
    }

    @Override
    protected void onPostExecute(QuickLoaderInfo quickLoaderInfo) {
        Log.e(TAG, "");
        QuickMassLoader.onLoadComplete(this, loaderInfo);
        // The next range is loaded on a new task because an AsyncTask can be executed only once,
        // and only now, so that it cannot replace buf before this range was handed on.
        if (!loaderInfo.completeFlag && !loaderInfo.error) {
            QuickLoader loader = new QuickLoader();
            Log.e("MY", "loader.load(info)");
            loader.load(loaderInfo);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.e(TAG, " hahaha : " + values[0]);
    }

    @Override
    protected void onCancelled(QuickLoaderInfo quickLoaderInfo) {
        super.onCancelled(quickLoaderInfo);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    private void loadFile(QuickLoaderInfo info) {
        InputStream is = null;
        URL url;
        int bytesRead;
        HttpURLConnection conn = null;
        try {
            Log.e("MY", "loadFile");
            url = new URL(info.url);
            conn = (HttpURLConnection)url.openConnection();
            // from is advanced before the request, so it names the next range's start: with size
            // 50000 the ranges are 0-19999, 20000-39999 and 40000-59999, the last setting
            // completeFlag since 60000 >= 50000.
            int begin = info.from;
            if (info.size > 0) {
                // 分段下载，每次请求一段
                int currentSize = 20000;//20k
                info.from = begin + currentSize;
                conn.setRequestProperty("Range", "bytes=" + begin + "-" + (info.from - 1));
                if (info.from >= info.size) {
                    info.completeFlag = true;
                }
            } else {
                info.completeFlag = true;
            }
            //关闭缓存
            conn.setRequestProperty("Cache-control", "no-cache");

            is = conn.getInputStream();
            info.bytesLoaded = begin;
            // With size 0 this is the Content-Length, which HttpURLConnection reports as -1 when
            // unknown.
            info.bytesTotal = info.size == 0 ? conn.getContentLength() : info.size;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            while (true) {
                bytesRead = is.read(data);
                if (bytesRead == -1) {
                    break;
                }
                bos.write(data, 0, bytesRead);
                info.bytesLoaded = begin + bos.size();
            }

            // buf holds only this range's bytes, replacing the previous range.
            info.buf = bos.toByteArray();
            bos.close();
            is.close();
        } catch (Exception e) {
            Log.e(TAG, "e.printStackTrace" + e.getMessage());
            e.printStackTrace();
            // Marking the error stops the chaining in onPostExecute.
            info.error = true;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
