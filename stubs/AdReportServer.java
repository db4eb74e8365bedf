/*
 * Stand-in for the ad SDK's report server (com.qk.ad.sdk), which can't be had here. It receives
 * each report that ApiUtils posts (init, register, login, role, pay), prints its path and fields,
 * and answers OK. Run beside the app: java stubs/AdReportServer.java [port] (8765 by default, the
 * port that the manifest's QK_AD_SERVER names).
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class AdReportServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            for (String field : body.split("&")) {
                System.out.println("  " + URLDecoder.decode(field.replaceFirst("=", " = "), StandardCharsets.UTF_8));
            }
            byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("ad report server on http://localhost:" + port + "/");
    }
}
