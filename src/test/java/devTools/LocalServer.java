/*
 * Runs a small HTTP server on the loopback interface on a free port and answers each path with
 * bytes given in advance. It records the method, raw query and body of the latest request for
 * tests to read. answer registers paths and returns the server for chaining, and url gives the
 * base that request paths are joined to. The handler answers 404 with no body for any path without
 * an answer.
 */
package devTools;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A small HTTP server on this machine for the tests: answers each path with the bytes it was
 * given and keeps the last request.
 */
public class LocalServer {
    private final HttpServer server;
    private final Map<String, byte[]> answers = new HashMap<>();
    public volatile String lastMethod;
    public volatile String lastQuery;
    public volatile String lastBody;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back. A backlog of 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // These are written on the server's handler thread and read by the test thread;
            // volatile makes the writes visible. Each request overwrites the previous values.
            lastMethod = exchange.getRequestMethod();
            lastQuery = exchange.getRequestURI().getRawQuery();
            lastBody = read(exchange.getRequestBody());
            // Only the path is looked up, so the query string never affects which answer is sent.
            byte[] answer = answers.get(exchange.getRequestURI().getPath());
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (answer != null) out.write(answer);
            }
        });
        server.start();
    }

    public LocalServer answer(String path, String body) {
        return answer(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public LocalServer answer(String path, byte[] body) {
        answers.put(path, body);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
