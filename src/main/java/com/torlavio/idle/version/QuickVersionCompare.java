/*
 * Hands the page a resource map, from disk when the requested version matches the stored one and
 * from the network otherwise. initVersion reads both stored files, loads through QuickMassLoader
 * when needed, and answers through callBack, which runs JavaScript in Global.main's game view.
 * resPath and Global.main must be set before any call.
 */
package com.torlavio.idle.version;

import android.util.Log;
import android.webkit.WebView;

import com.torlavio.idle.R;
import com.torlavio.idle.version.loader.QuickMassLoader;
import com.torlavio.idle.version.loader.QuickMassLoaderCallback;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the page's resource map under QuickResManager.resPath with the version it belongs to,
 * fetches it again only when the page names another version, and calls the page back with it.
 */
public class QuickVersionCompare {
    private static final String TAG = "VersionCompare";

    public void initVersion(final int version, String mapUrl, final String callbackName) {
        final String keptMap = read("resMap.json");
        // The version is compared as text, so version 7 matches a file holding exactly "7"; a map
        // without a version file forces a load.
        if (keptMap != null && String.valueOf(version).equals(read("version"))) {
            callBack(callbackName, keptMap);
            return;
        }
        QuickMassLoader.load(QuickMassLoader.JSON, mapUrl, new QuickMassLoaderCallback<String, Integer>() {
            @Override
            public void onLoaded(String map) {
                if (map == null) {
                    Log.e(TAG, "resource map not loaded, version " + version);
                    // When the load fails, a map kept for another version is still sent; with no
                    // map on disk the page gets an empty object.
                    callBack(callbackName, keptMap != null ? keptMap : "{}");
                    return;
                }
                write("resMap.json", map);
                write("version", String.valueOf(version));
                callBack(callbackName, map);
            }

            @Override
            public void onProgressUpdate(Integer progress) {
            }
        });
    }

    private void callBack(final String callbackName, final String map) {
        // WebView calls belong on its UI thread, while initVersion's answer may come from another
        // thread.
        Global.main.runOnUiThread(() -> {
            WebView webView = Global.main.findViewById(R.id.wing_game_web);
            // The map text is inserted raw as the argument, so callback first with {"v":1} runs
            // first({"v":1}); the map must be valid JavaScript.
            webView.evaluateJavascript(callbackName + "(" + map + ")", null);
        });
    }

    private static String read(String name) {
        File file = new File(QuickResManager.resPath, name);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            Log.e(TAG, "read " + file, e);
            return null;
        }
    }

    private static void write(String name, String text) {
        File file = new File(QuickResManager.resPath, name);
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "write " + file, e);
        }
    }
}
