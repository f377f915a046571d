// Stand-in for the maker's house-ads server (not served): a small JDK HttpServer on 127.0.0.1
// serving adcheck.json, homeads.json and the ad images beside this file (read from the class path).
package adsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AdsServer {

    /**
     * Starts the server on 127.0.0.1:port (0 = any free port) and returns it; its real port is
     * getAddress().getPort().
     */
    public static HttpServer start(int port) {
        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = null;
                String type = null;
                if ("GET".equals(exchange.getRequestMethod())) {
                    if (path.equals("/adcheck")) {
                        body = read("adcheck.json");
                        type = "application/json";
                    } else if (path.equals("/homeads")) {
                        byte[] json = read("homeads.json");
                        if (json != null) {
                            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
                            body = new String(json, StandardCharsets.UTF_8).replace("{base}", base)
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        type = "application/json";
                    } else if (path.startsWith("/images/") && path.endsWith(".png")
                            && path.indexOf('/', "/images/".length()) < 0) {
                        body = read("images/" + path.substring("/images/".length()));
                        type = "image/png";
                    }
                }
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", type);
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream os = exchange.getResponseBody();
                    os.write(body);
                    os.close();
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    // A data file beside this class, or null when there is none.
    private static byte[] read(String name) throws IOException {
        InputStream in = AdsServer.class.getResourceAsStream(name);
        if (in == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = start(port);
        System.out.println("Ads server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
