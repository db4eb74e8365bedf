/*
 * Starts downloads by URL and routes each finished range to the caller's callback, tracking
 * pending loads in a static map keyed by URL so the same URL is not requested twice while it is in
 * the map.
 */
package com.torlavio.idle.version.loader;

import android.util.Log;

import java.util.HashMap;

public class QuickMassLoader {
    private static final String TAG = "MassLoader";
    private static HashMap<String, QuickLoaderInfo> infos = new HashMap<String, QuickLoaderInfo>();
    private static QuickLoader _nowLoader;

    static public final int JSON = 1;
    static public final int BYTEARRAY = 2;

    public static QuickLoaderInfo load(int type, String url,
                                       QuickMassLoaderCallback callback) {

        // A URL already in the map is rejected with null; its entry is removed on the first
        // completed range, after which the URL can be loaded again.
        QuickLoaderInfo info = infos.get(url);
        if (info == null) {
            info = new QuickLoaderInfo();
            info.callback = callback;
            info.type = type;
            info.url = url;
            infos.put(url, info);
        } else {
            Log.e(TAG, "load: 资源包出错，重复url = " + url);
            return null;
        }

        Log.e("ResManager", "MassLoader.start");
        start(info);
        return info;
    }

    private static void start(QuickLoaderInfo info) {
        if (infos.isEmpty()) {
            return;
        }

        QuickLoader loader = new QuickLoader();
        Log.e("ResManager", "MassLoader.start() info url : " + info.url);
        loader.load(info);
        // Holds only the most recently started loader.
        _nowLoader = loader;
    }



    public static void onLoadComplete(QuickLoader loader,
                                      QuickLoaderInfo info) {
        infos.remove(info.url);
        // JSON decodes buf with the platform default charset, or hands null on a failed load.
        // Any other type calls no callback.
        if (info.type == JSON) {
            String s = info.buf == null ? null : new String(info.buf);
            info.callback.onLoaded(s);
        } else if (info.type == BYTEARRAY) {
            info.callback.onLoaded(info);
        }
    }

}
