/*
 * Drives MainActivity under Robolectric through the game page's bridges and the QuickGame SDK's
 * callbacks. It checks what the page receives as loaded URLs or evaluated JavaScript, what the SDK
 * holds, and which events reach AppsFlyer's request cache. Each test launches a fresh activity,
 * acts through the "android" or "Version" interface or an SDK callback, and idles the main looper
 * so posted work runs before it asserts. waitFor and tracked are public and static because
 * QkAdSdkTest uses them.
 */
package com.torlavio.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.qk.ad.sdk.utils.Constant;
import com.quickgame.android.sdk.QuickGameManager;
import com.quickgame.android.sdk.model.QGUserHolder;
import com.sun.net.httpserver.HttpServer;
import com.torlavio.idle.control.QuickGameControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String GAME_URL = "https://h5.idle.example/index.php/enter/play/zyhwone/1710";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * The paid flag is static SDK state, so it is reset after every test to stop a paid test from
     * changing the next one.
     */
    @After
    public void unpaid() {
        QuickGameManager.setTestPaid(false);
    }

    private MainActivity launch() {
        // setup runs create, start, postCreate, resume and visible; idling afterwards lets work
        // posted during launch finish first.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        return activity;
    }

    private ShadowWebView web() {
        return shadowOf((WebView) activity.findViewById(R.id.wing_game_web));
    }

    private MainActivity.IdleJSBridge android() {
        // The object the activity registered under the name the page uses, "android".
        return (MainActivity.IdleJSBridge) web().getJavascriptInterface("android");
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each sleep, so one that already holds returns at once;
        // the final assert fails with "timed out".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** How many events of that name (or name prefix) AppsFlyer itself recorded in its request cache. */
    public static int tracked(Context context, String event) {
        // listFiles gives null while the cache folder does not exist yet, which counts as zero
        // events.
        File[] cached = new File(context.getFilesDir(), "AFRequestCache").listFiles();
        int count = 0;
        for (File file : cached == null ? new File[0] : cached) {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one equals
                // matches even at the file's end: text holding the marker twice splits into three
                // pieces, giving 2. Pattern.quote makes the event text match literally.
                count += text.split(Pattern.quote("\"eventName\":\"" + event), -1).length - 1;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return count;
    }

    private String login() {
        android().doLogin();
        shadowOf(Looper.getMainLooper()).idle();
        String script = web().getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:window.g2b.onLoginSuccess('"));
        // The first single-quoted argument is the uid: "...onLoginSuccess('u5', 0, 't')" split on
        // quotes has u5 as its second piece.
        return script.split("'")[1];
    }

    @Test
    public void launchOpensGamePageWithBridgesAndStartsAdSdk() throws Exception {
        launch();
        // The product code may be stored after launch returns, so the test waits for it.
        waitFor(() -> "YOUR_QUICKGAME_PRODUCT_CODE".equals(Constant.sProductCode));
        WebView webView = activity.findViewById(R.id.wing_game_web);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(GAME_URL, web().getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(web().getJavascriptInterface("android"));
        assertNotNull(web().getJavascriptInterface("Version"));
    }

    @Test
    public void splashStartsGameWhenItFades() throws Exception {
        // QuickGameControl has no setter, so reflection turns the splash on; the finally block
        // restores it because the singleton outlives this test.
        Field splash = QuickGameControl.class.getDeclaredField("mSplash");
        splash.setAccessible(true);
        splash.setBoolean(QuickGameControl.getInstance(), true);
        try {
            launch();
            // Six seconds of main-looper time let the splash finish and hand over to the game.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals(GAME_URL, web().getLastLoadedUrl());
            assertEquals(View.GONE, activity.findViewById(R.id.wing_splash_img).getVisibility());
        } finally {
            splash.setBoolean(QuickGameControl.getInstance(), false);
        }
    }

    @Test
    public void pauseAndResumeStopAndStartMusic() {
        launch();
        controller.pause();
        // The music messages arrive as loaded URLs, so the last loaded URL changes on pause and
        // again on resume.
        assertTrue(web().getLastLoadedUrl().contains("msg:'stopmusic'"));
        controller.resume();
        assertTrue(web().getLastLoadedUrl().contains("msg:'startmusic'"));
    }

    @Test
    public void loginTellsPageAndUncoversGame() {
        launch();
        String uid = login();
        // The call must carry the uid, a 0 and a token of word characters.
        assertTrue(web().getLastEvaluatedJavascript().matches("javascript:window.g2b.onLoginSuccess\\('" + uid + "', 0, '\\w+'\\)"));
        assertEquals(View.GONE, activity.findViewById(R.id.wing_loadbg).getVisibility());
    }

    @Test
    public void failedLoginStateLogsInAgain() throws Exception {
        launch();
        Field field = MainActivity.class.getDeclaredField("mSdkCallback");
        field.setAccessible(true);
        ((QuickGameManager.SDKCallback) field.get(activity)).onLoginFinished(null, new QGUserHolder(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web().getLastEvaluatedJavascript().startsWith("javascript:window.g2b.onLoginSuccess("));
    }

    @Test
    public void logoutFromSdkReloadsPage() {
        launch();
        login();
        // Clicking the SDK's floating view, found by its tag, logs out, after which the page must
        // have reloaded exactly once.
        activity.getWindow().getDecorView().findViewWithTag(QuickGameManager.FLOAT_VIEW_TAG).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, web().getReloadInvocations());
    }

    @Test
    public void unpaidOrderGoesToSdkWithLocalIdAndTracksNothing() throws Exception {
        launch();
        String uid = login();
        android().doPay("499", "r1", "12", "Hero", 3);
        String name = Base64.encodeToString("Hero".getBytes(), Base64.DEFAULT);
        // The expected log line is 17 digits followed by the uid, a space, the product id, role
        // id, server id and encoded role name joined by underscores, then the price; 499 shows as
        // 4.99.
        String expected = "\\d{17}" + uid + " com.torlavio.idle.02_r1_12_" + name + " 4.99";
        waitFor(() -> ShadowLog.getLogsForTag("IdleGame").stream().anyMatch(l -> l.msg.matches(expected)));
        // An unpaid order must leave no af_pay_ event in the cache.
        assertEquals(0, tracked(activity, "af_pay_"));
    }

    @Test
    public void paidOrderTracksFirstPayOfRoleOnce() throws Exception {
        launch();
        login();
        QuickGameManager.setTestPaid(true);
        android().doPay("99", "r1", "1", "Hero", 1);
        android().doPay("99", "r1", "1", "Hero", 1);
        // After two equal paid orders, the wait asks for 4 af_purchasex2 and 2 af_pay_099 events,
        // with the closing quote making that name exact, plus at least one first-pay gift; the
        // assert then allows only one gift.
        waitFor(() -> tracked(activity, "af_purchasex2") == 4 && tracked(activity, "af_pay_099\"") == 2
                && tracked(activity, "af_1stpaygift_get") > 0);
        assertEquals(1, tracked(activity, "af_1stpaygift_get"));
    }

    @Test
    public void enterGameSubmitsRoleAndTracksVipLevelOnce() throws Exception {
        launch();
        // Single-quoted JSON with the page's own key names; %d fills in the VIP level.
        String role = "{'roleId':'r7','roleName':'Hero','level':'3','srvid':'1','vipLivel':'%d','power':'9','currency':'5'}";
        android().updateInfo("enterGame", String.format(role, 2));
        android().updateInfo("enterGame", String.format(role, 2));
        android().updateInfo("enterGame", String.format(role, 3));
        assertEquals("r7", QuickGameManager.getInstance().getRoleInfo().getRoleId());
        // VIP levels 2, 2, 3 must give one af_vip_2 and one af_vip_3, so a repeated level is
        // tracked only once.
        waitFor(() -> tracked(activity, "af_vip_3") == 1 && tracked(activity, "af_vip_2") > 0);
        assertEquals(1, tracked(activity, "af_vip_2"));
    }

    @Test
    public void enterGameWithMissingFieldOrOtherTypeChangesNoRole() {
        launch();
        android().updateInfo("enterGame", "{'roleId':'r8','roleName':'Hero','level':'3','srvid':'1','vipLivel':'1','power':'9','currency':'5'}");
        // Neither a payload with missing fields nor a type other than enterGame may replace the r8
        // role.
        android().updateInfo("enterGame", "{'roleId':'r9'}");
        android().updateInfo("levelUp", "{'roleId':'r10','roleName':'Hero','level':'3','srvid':'1','vipLivel':'1','power':'9','currency':'5'}");
        assertEquals("r8", QuickGameManager.getInstance().getRoleInfo().getRoleId());
    }

    @Test
    public void pageEventsReachAppsFlyer() throws Exception {
        launch();
        android().event_complete_registration();
        android().event_tutorial_completion();
        waitFor(() -> tracked(activity, "af_create_role") == 1 && tracked(activity, "af_tutorial_completion") == 1);
    }

    @Test
    public void versionBridgeFetchesMapOnlyForNewVersion() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Each request gets a new map whose v is the request count, so each answer shows whether a
        // map came from disk or the network.
        server.createContext("/map.json", exchange -> {
            byte[] map = ("{\"v\":" + requests.incrementAndGet() + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, map.length);
            exchange.getResponseBody().write(map);
            exchange.close();
        });
        server.start();
        try {
            launch();
            MainActivity version = (MainActivity) web().getJavascriptInterface("Version");
            String mapUrl = "http://localhost:" + server.getAddress().getPort() + "/map.json";
            String info = "{\"version\":%d,\"mapUrl\":\"%s\",\"callbackName\":\"%s\"}";

            version.initVersionInfo(String.format(info, 1, mapUrl, "first"));
            waitFor(() -> "first({\"v\":1})".equals(web().getLastEvaluatedJavascript()));
            version.initVersionInfo(String.format(info, 1, mapUrl, "same"));
            waitFor(() -> "same({\"v\":1})".equals(web().getLastEvaluatedJavascript()));
            // The second call with version 1 was answered from disk, so only one request was made.
            assertEquals(1, requests.get());
            version.initVersionInfo(String.format(info, 2, mapUrl, "next"));
            waitFor(() -> "next({\"v\":2})".equals(web().getLastEvaluatedJavascript()));

            String unreachable = "http://localhost:" + server.getAddress().getPort() + "/missing.json";
            // With the server stopped, the version 3 load fails, and the page must still get the
            // version 2 map kept on disk.
            server.stop(0);
            version.initVersionInfo(String.format(info, 3, unreachable, "offline"));
            waitFor(() -> "offline({\"v\":2})".equals(web().getLastEvaluatedJavascript()));
        } finally {
            server.stop(0);
        }
    }
}
