package com.torlavio.idle.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The full-screen view of the HTML5 game: JavaScript and DOM storage on for the game and its
 * bridges, and the page's links kept inside the view.
 */
public class GameWebView extends WebView {

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public GameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Without a client, a followed link would leave the view for another app.
        setWebViewClient(new WebViewClient());
    }

    public void clearWebCache() {
        // Passing true also deletes disk-cached files, not only memory.
        clearCache(true);
    }
}
