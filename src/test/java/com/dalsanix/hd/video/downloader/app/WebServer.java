/*
 * Serves canned HTTP/1.1 responses on a loopback port for the tests. One daemon thread accepts
 * connections and starts a daemon thread for each, so nothing keeps the JVM alive. serve() reads
 * the request head, records the request target and answers from the pages map, or with 404. Pages
 * may be added while the server runs, and tests can poll requests from their own thread, because
 * both collections are concurrent. close() stops accepting; connections already open finish on
 * their own threads.
 */
package com.dalsanix.hd.video.downloader.app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The web sites of the tests: a plain HTTP/1.1 server on loopback that serves the pages it is
 * given (404 otherwise), also as a proxy, and records each request's target.
 */
class WebServer implements AutoCloseable {
    private final ServerSocket socket;
    /**
     * Each value holds the status code, the content type and the body bytes, keyed by raw path.
     */
    private final Map<String, Object[]> pages = new ConcurrentHashMap<>();
    final List<String> requests = new CopyOnWriteArrayList<>();

    WebServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() then reports.
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            // Once close() closes the socket, accept throws and the loop condition ends the
            // thread.
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    Thread t = new Thread(() -> serve(s));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException ignored) {
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    WebServer page(String path, int status, String type, byte[] body) {
        pages.put(path, new Object[]{status, type, body});
        return this;
    }

    WebServer page(String path, String type, String body) {
        return page(path, 200, type, body.getBytes(StandardCharsets.UTF_8));
    }

    int port() {
        return socket.getLocalPort();
    }

    String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    private void serve(Socket s) {
        try (Socket c = s; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            // Reading one byte at a time stops exactly at the blank line that ends the head; no
            // request body is read.
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                // 0x16 opens a TLS handshake: this server speaks plain HTTP only.
                if (b < 0 || (b == 0x16 && head.size() == 0)) {
                    return;
                }
                head.write(b);
            }
            // A request line such as "GET /big.mp4 HTTP/1.1" splits into method GET and target
            // "/big.mp4".
            String[] line = head.toString(StandardCharsets.ISO_8859_1).split("\r\n")[0].split(" ");
            requests.add(line[1]);
            String path = URI.create(line[1]).getRawPath();
            Object[] page = pages.getOrDefault(path.isEmpty() ? "/" : path, new Object[]{404, "text/plain", new byte[0]});
            byte[] body = (byte[]) page[2];
            // Content-Length is always the body's length, HEAD included, so a HEAD for /big.mp4
            // reports 1100000 and then sends no body.
            out.write(("HTTP/1.1 " + page[0] + " X\r\nContent-Type: " + page[1] + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (!line[0].equals("HEAD")) {
                out.write(body);
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
