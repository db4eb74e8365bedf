/*
 * Tests QuickMassLoader against a local HTTP server that answers a plain request with its own path
 * and a Range request with that slice of FILE, recording each Range header it gets. The AsyncTask
 * executor is overridden so loads only queue up in background, and runLoads then drains that queue
 * and idles the main looper, so results reach each Kept callback only inside runLoads. The cases
 * cover a JSON load, a sized byte-array load fetched in ranges, six URLs loaded together, and a
 * second load of a URL that is still pending.
 */
package com.torlavio.idle.version.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickMassLoaderTest {
    /**
     * Bytes 0 to 19999 are set to 1, bytes 20000 to 39999 stay 0, and bytes 40000 to 49999 are set
     * to 3, so a chunk that is missing, repeated or out of order changes the joined bytes.
     */
    private static final byte[] FILE = new byte[50000];

    private final ArrayDeque<Runnable> background = new ArrayDeque<>();
    private final List<String> ranges = new ArrayList<>();
    private HttpServer server;

    /** A callback that keeps what it is handed: the text, or a copy of each chunk. */
    private static class Kept implements QuickMassLoaderCallback<Object, Integer> {
        final List<Object> loaded = new ArrayList<>();

        @Override
        public void onLoaded(Object param) {
            // The buffer is copied at the moment of the call, so a later write into the same array
            // can't change what was kept.
            loaded.add(param instanceof QuickLoaderInfo ? ((QuickLoaderInfo) param).buf.clone() : param);
        }

        @Override
        public void onProgressUpdate(Integer progress) {
        }
    }

    @Before
    public void serve() throws Exception {
        Arrays.fill(FILE, 0, 20000, (byte) 1);
        Arrays.fill(FILE, 40000, 50000, (byte) 3);
        // Port 0 lets the system pick a free port, and url() reads it back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // With no Range header the body is the path itself, which is why a JSON load of
            // "/map.json" should hand back exactly "/map.json".
            byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
            if (range != null) {
                ranges.add(range);
                String[] bounds = range.substring("bytes=".length()).split("-");
                int from = Integer.parseInt(bounds[0]);
                // The end is clipped to the file length: "bytes=40000-59999" gives min(50000,
                // 60000) = 50000, so the body is the last 10000 bytes.
                body = Arrays.copyOfRange(FILE, from, Math.min(FILE.length, Integer.parseInt(bounds[1]) + 1));
            }
            exchange.sendResponseHeaders(range != null ? 206 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Loads run when the test says.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /** Runs every queued load before the main thread takes their results, as a busy main thread would. */
    private void runLoads() {
        // The outer loop repeats because work run on the main looper can queue further loads, such
        // as a next chunk, which a single pass would leave unrun.
        while (!background.isEmpty()) {
            while (!background.isEmpty()) {
                background.poll().run();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void jsonLoadHandsTheText() {
        Kept kept = new Kept();
        QuickMassLoader.load(QuickMassLoader.JSON, url("/map.json"), kept);
        runLoads();
        assertEquals(Arrays.asList("/map.json"), kept.loaded);
    }

    @Test
    public void sizedByteArrayLoadComesIn20000ByteRanges() throws Exception {
        Kept kept = new Kept();
        QuickLoaderInfo info = QuickMassLoader.load(QuickMassLoader.BYTEARRAY, url("/big.bin"), kept);
        // The size is set after load returns but before runLoads runs any queued task.
        info.size = FILE.length;
        runLoads();
        // Three 20000-byte ranges cover 50000 bytes; the last asks up to 59999 and the server
        // clips it.
        assertEquals(Arrays.asList("bytes=0-19999", "bytes=20000-39999", "bytes=40000-59999"), ranges);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (Object chunk : kept.loaded) {
            file.write((byte[]) chunk);
        }
        assertArrayEquals(FILE, file.toByteArray());
    }

    @Test
    public void urlsLoadedAtOnceEachArriveOnce() {
        List<Kept> kept = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            kept.add(new Kept());
            QuickMassLoader.load(QuickMassLoader.JSON, url("/" + i + ".json"), kept.get(i));
        }
        runLoads();
        for (int i = 0; i < 6; i++) {
            assertEquals(Arrays.asList("/" + i + ".json"), kept.get(i).loaded);
        }
    }

    @Test
    public void urlStillRegisteredIsNotLoadedAgain() {
        assertNotNull(QuickMassLoader.load(QuickMassLoader.JSON, url("/twice.json"), new Kept()));
        // The first load is still queued here, so the same URL is registered and the second call
        // returns null; runLoads then lets the first one finish.
        assertNull(QuickMassLoader.load(QuickMassLoader.JSON, url("/twice.json"), new Kept()));
        runLoads();
    }
}
