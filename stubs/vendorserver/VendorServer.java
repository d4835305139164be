/*
 * Stand-in for the vendor's server, which can't be had. It replaces the remote end that
 * utils.ScanParamUtil and HandleDatas.getServerVerCode talk to: a small local HTTP server
 * (the JDK's com.sun.net.httpserver) that answers from its own state. It keeps what is posted
 * and serves the values it is given.
 *
 * Protocol (base = the address the app reads from Configs.getServerUrl(), e.g. http://127.0.0.1:8090):
 *   POST {base}/info        form fields model, android, version (url-encoded); kept; answers "ok"
 *   GET  {base}/param       answers "scanDuration=NNNN" (scan duration in ms)
 *   GET  {base}/time        answers "noSignalTime=NNNN" (no-signal time in ms)
 *   GET  {base}/update.txt  answers the latest version name as its first line
 *   GET  {base}/app/iTpms.apk  answers the bytes of the apk file it was given (404 without one)
 *
 * Run it standalone:
 *   java stubs/vendorserver/VendorServer.java [port [scanDuration [noSignalTime [versionName [apkFile]]]]]
 * (defaults 8090, 10000, 60000, 1.0, no apk), then start the app with
 * -Dtpms.server=http://127.0.0.1:<port> -Dtpms.update=http://127.0.0.1:<port>/update.txt.
 */
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorServer {

    private volatile int scanDuration;
    private volatile int noSignalTime;
    private volatile String versionName;
    private final Path apk;
    private final List<Map<String, String>> posts = new ArrayList<>();
    private HttpServer server;

    /**
     * @param scanDuration what /param serves, in ms
     * @param noSignalTime what /time serves, in ms
     * @param versionName  what /update.txt serves
     * @param apk          the file /app/iTpms.apk serves; null answers 404
     */
    public VendorServer(int scanDuration, int noSignalTime, String versionName, Path apk) {
        this.scanDuration = scanDuration;
        this.noSignalTime = noSignalTime;
        this.versionName = versionName;
        this.apk = apk;
    }

    public void setScanDuration(int scanDuration) {
        this.scanDuration = scanDuration;
    }

    public void setNoSignalTime(int noSignalTime) {
        this.noSignalTime = noSignalTime;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /** The forms posted to /info so far, oldest first. */
    public List<Map<String, String>> getPosts() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    /** Starts listening on 127.0.0.1 at port (0 = any free port); returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/info", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    answer(exchange, 405, "POST only");
                    return;
                }
                Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
                synchronized (posts) {
                    posts.add(form);
                }
                answer(exchange, 200, "ok");
            }
        });
        server.createContext("/param", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 200, "scanDuration=" + scanDuration + "\n");
            }
        });
        server.createContext("/time", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 200, "noSignalTime=" + noSignalTime + "\n");
            }
        });
        server.createContext("/update.txt", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 200, versionName + "\n");
            }
        });
        server.createContext("/app/iTpms.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (apk == null) {
                    answer(exchange, 404, "no apk");
                    return;
                }
                send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk));
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Runs the stand-in from its arguments: port (default 8090), scan duration (10000 ms), no-signal
     * time (60000 ms), version name (1.0) and apk file (none).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int scanDuration = args.length > 1 ? Integer.parseInt(args[1]) : 10000;
        int noSignalTime = args.length > 2 ? Integer.parseInt(args[2]) : 60000;
        String versionName = args.length > 3 ? args[3] : "1.0";
        Path apk = args.length > 4 ? Paths.get(args[4]) : null;
        VendorServer vendorServer = new VendorServer(scanDuration, noSignalTime, versionName, apk);
        int bound = vendorServer.start(port);
        String base = "http://127.0.0.1:" + bound;
        System.out.println("Vendor server stand-in listening on " + base + " (start the app with -Dtpms.server="
                + base + " -Dtpms.update=" + base + "/update.txt)");
    }
}
