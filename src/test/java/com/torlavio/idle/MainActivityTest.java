package com.torlavio.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static ShadowWebView web(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.wing_game_web));
    }

    @Test
    public void launchOpensGamePageWithBridges() {
        MainActivity activity = launch();
        WebView webView = activity.findViewById(R.id.wing_game_web);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("https://h5.idle.example/index.php/enter/play/zyhwone/1710", web(activity).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(web(activity).getJavascriptInterface("android"));
        assertNotNull(web(activity).getJavascriptInterface("Version"));
    }
}
