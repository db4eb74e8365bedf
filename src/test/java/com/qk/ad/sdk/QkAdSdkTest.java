/*
 * Checks QkAdSdk's reports end to end. Each test starts a local HTTP server, points the SDK's
 * server setting at it and calls init, then makes SDK calls and reads back the form fields each
 * report carried. The tests cover the shared fields on init, user details carried from register or
 * login into later role and pay reports, a registration event in AppsFlyer's cache, and the device
 * getters, including their results for a null activity.
 */
package com.qk.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torlavio.idle.MainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QkAdSdkTest {
    /**
     * Each request lands here as its path with the form body as a query string, so
     * getQueryParameter reads form fields; the HTTP thread adds to the queue and the test thread
     * takes from it.
     */
    private final LinkedBlockingQueue<Uri> reports = new LinkedBlockingQueue<>();
    private HttpServer server;
    private Activity activity;

    /** Starts a report server, points the QK_AD_SERVER setting at it and starts the SDK. */
    @Before
    public void init() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the server
        // setting.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reports.add(Uri.parse(exchange.getRequestURI().getPath() + "?" + form));
            // The length of 2 matches the two bytes of "OK" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("OK".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The setting is placed in the package's meta-data before QkAdSdk init, so the report
        // server is known when the SDK starts.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("QK_AD_SERVER", "http://localhost:" + server.getAddress().getPort());
        QkAdSdk.getInstance().init(activity, "P100");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** The next report to that path, waited for while the main looper runs. */
    private Uri report(String path) throws InterruptedException {
        // Up to 1000 rounds of a 10 ms wait. Each round first runs the main looper's tasks, so
        // anything posted to the main thread can run. Reports to other paths are taken off the
        // queue and dropped.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Uri report = reports.poll(10, TimeUnit.MILLISECONDS);
            if (report != null && report.getPath().equals(path)) {
                return report;
            }
        }
        throw new AssertionError("no " + path + " report");
    }

    @Test
    public void initStartsAppsFlyerAndReportsAppOnceAdIdAnswers() throws Exception {
        Uri init = report("/init");
        assertEquals("P100", init.getQueryParameter("product_code"));
        assertEquals("1", init.getQueryParameter("version_code"));
        assertEquals("1.0", init.getQueryParameter("version_name"));
        assertFalse(init.getQueryParameter("device_id").isEmpty());

        QkAdSdk.getInstance().registerSuccess("u1", "name1");
        // Registration is also checked in AppsFlyer's request cache, where exactly one
        // registration event must appear.
        MainActivityTest.waitFor(() -> MainActivityTest.tracked(activity, "af_complete_registration") == 1);
    }

    @Test
    public void emptyUsernameFallsBackToUidInLaterRoleReport() throws Exception {
        report("/init");
        QkAdSdk.getInstance().registerSuccess("u1", "");
        Uri register = report("/register");
        assertEquals("u1", register.getQueryParameter("uid"));
        assertEquals("u1", register.getQueryParameter("username"));

        // updateRoleInfo gets no uid or username here, so the values asserted below must come from
        // the earlier register call.
        QkAdSdk.getInstance().updateRoleInfo(true, "r1", "Hero", "7", "s1", "Server 1", "500", "2", "Guild");
        Uri role = report("/role");
        assertEquals("r1", role.getQueryParameter("role_id"));
        assertEquals("Hero", role.getQueryParameter("role_name"));
        assertEquals("Guild", role.getQueryParameter("party_name"));
        assertEquals("u1", role.getQueryParameter("uid"));
        assertEquals("u1", role.getQueryParameter("username"));
    }

    @Test
    public void loginUserGoesWithLaterPayReport() throws Exception {
        report("/init");
        QkAdSdk.getInstance().loginSuccess("u2", "Name");
        Uri login = report("/login");
        assertEquals("u2", login.getQueryParameter("uid"));
        assertEquals("Name", login.getQueryParameter("username"));

        // paySuccess is likewise called without user details, so uid and username must come from
        // the login.
        QkAdSdk.getInstance().paySuccess("4.99", "o1", "gem.02", "Gems", "USD", "r1", "Hero", "s1", "2", "x");
        Uri pay = report("/pay");
        assertEquals("4.99", pay.getQueryParameter("price"));
        assertEquals("o1", pay.getQueryParameter("order_id"));
        assertEquals("USD", pay.getQueryParameter("currency"));
        assertEquals("u2", pay.getQueryParameter("uid"));
        assertEquals("Name", pay.getQueryParameter("username"));
        assertEquals("P100", pay.getQueryParameter("product_code"));
    }

    @Test
    public void deviceGetters() {
        QkAdSdk sdk = QkAdSdk.getInstance();
        assertFalse(sdk.getDeviceId(activity).isEmpty());
        assertFalse(sdk.getDevShortId(activity).isEmpty());
        assertFalse(sdk.getSerialNum(activity).isEmpty());
        assertTrue(sdk.getInfo(activity).contains("\"model\""));
        assertEquals(sdk.getDeviceUniqeId(activity), sdk.getDeviceUniqeId(activity));
        // A null activity gives empty strings rather than an exception.
        assertEquals("", sdk.getDeviceId(null));
        assertEquals("", sdk.getDevShortId(null));
        assertEquals("", sdk.getSerialNum(null));
    }
}
