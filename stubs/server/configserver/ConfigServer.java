// Stand-in for the app's config server, which can't be had here: a small HTTP server on loopback
// that answers SplashActivity's POST carrying a "token" with the JSON text it was given.
package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ConfigServer implements AutoCloseable {
    private final HttpServer server;
    public volatile int requests;
    public volatile String tokenParam, tokenHeader;

    public ConfigServer(String json) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String token = null;
            for (String pair : body.split("&")) {
                if (pair.startsWith("token=")) {
                    token = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
                }
            }
            boolean ok = "POST".equals(exchange.getRequestMethod()) && token != null;
            if (ok) {
                requests++;
                tokenParam = token;
                tokenHeader = exchange.getRequestHeaders().getFirst("token");
            }
            byte[] reply = (ok ? json : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(ok ? 200 : 400, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    public static ConfigServer fromFile(String path) throws IOException {
        return new ConfigServer(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
