/*
 * Stand-in for the maker's server, which can't be had: an HTTPS server on 127.0.0.1 that answers the
 * app's /api/<name>.php calls from the state kept by StandInState (seeded anew from seed.json at each
 * start), serves the files the app sent it (customers' pictures, documents) at the paths the state
 * gives them, and draws a plain placeholder for every other path (the images of talnonorUrl and
 * themeUrl, a theme's page backgrounds in its page colour; a one-page PDF for ".pdf", a silent MP3
 * for ".mp3", an empty MP4 header for ".mp4").
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final char[] STORE_PASSWORD = "standin".toCharArray();

    private final HttpsServer server;
    private final ExecutorService executor;
    private final StandInState state;
    /** The endpoints called since the start, in order (e.g. "get_biz_free_style"), as a log. */
    public final List<String> calls = new CopyOnWriteArrayList<String>();
    /** The addresses asked for since the start (path and query, as sent), in order. */
    public final List<String> addresses = new CopyOnWriteArrayList<String>();

    private StandInServer(HttpsServer server, ExecutorService executor, StandInState state) {
        this.server = server;
        this.executor = executor;
        this.state = state;
    }

    /**
     * Starts on 127.0.0.1, port from "standin.port" (18443), key store from "standin.keystore",
     * state from the seed file "standin.seed".
     */
    public static StandInServer start() {
        int port = Integer.getInteger("standin.port", 18443);
        try {
            StandInState state = StandInState.load(Paths.get(System.getProperty("standin.seed", "stubs/standin/seed.json")));
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext(System.getProperty("standin.keystore", "target/standin.p12"))));
            ExecutorService executor = Executors.newFixedThreadPool(4);
            server.setExecutor(executor);
            StandInServer standIn = new StandInServer(server, executor, state);
            state.useUrl(standIn.url());
            server.createContext("/", standIn::handle);
            server.start();
            return standIn;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start: " + e, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String url() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer standIn = start();
        System.out.println("Stand-in server running at " + standIn.url());
        new CountDownLatch(1).await();
    }

    private static SSLContext sslContext(String keyStorePath) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keyStorePath))) {
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            addresses.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/api/") && path.endsWith(".php")) {
                Map<String, String> params = new LinkedHashMap<String, String>();
                addParams(exchange.getRequestURI().getRawQuery(), params);
                // the caller's address, which app_market.php action=checkIp looks up
                params.put("_ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                    addParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
                }
                String name = path.substring("/api/".length(), path.length() - ".php".length());
                calls.add(name);
                if (params.containsKey("action")) calls.add(name + ":" + params.get("action"));
                send(exchange, "text/html; charset=utf-8", state.answer(name, params).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/mobile/ZooZPaymentAPI")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                calls.add("ZooZPaymentAPI");
                send(exchange, "application/json", state.zoozPayment(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/partners/merchants/")) {
                calls.add("zoozMerchant");
                send(exchange, "application/json", state.zoozMerchant(path.substring("/partners/merchants/".length())).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/checkip")) {
                // the caller's public address, as checkip.amazonaws.com tells it
                send(exchange, "text/plain", exchange.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8));
            } else {
                String fileName = path.substring(path.lastIndexOf('/') + 1);
                String lower = fileName.toLowerCase(Locale.ENGLISH);
                byte[] stored = state.storedFile(path);
                if (stored != null) {
                    String type = URLConnection.guessContentTypeFromName(lower);
                    send(exchange, type == null ? "application/octet-stream" : type, stored);
                } else if (lower.endsWith(".pdf")) {
                    send(exchange, "application/pdf", pdf(fileName));
                } else if (lower.endsWith(".mp3")) {
                    send(exchange, "audio/mpeg", silentMp3());
                } else if (lower.endsWith(".mp4")) {
                    send(exchange, "video/mp4", emptyMp4());
                } else if (lower.endsWith(".svg")) {
                    send(exchange, "image/svg+xml", svg(fileName).getBytes(StandardCharsets.UTF_8));
                } else if (lower.equals("new_background.jpg") || lower.equals("magicmenu_background.jpg")) {
                    // a theme's page background: its page colour, so the theme's texts and the
                    // app's orange and red messages read on it; pale when no theme is named so
                    String[] parts = path.split("/");
                    String page = state.themePageColor(parts.length > 2 ? parts[parts.length - 2] : "");
                    send(exchange, "image/jpeg", picture(page == null ? 0xFAF7F0 : Integer.parseInt(page.substring(1), 16), "jpg"));
                } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                    send(exchange, "image/jpeg", picture(colorOf(fileName), "jpg"));
                } else {
                    send(exchange, "image/png", picture(colorOf(fileName), "png"));
                }
            }
        } catch (RuntimeException e) {
            System.err.println("standin: " + exchange.getRequestURI() + " failed: " + e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Adds "a=b&c=d" pairs; a later pair wins. Values are URL-decoded, and kept as sent when they
     * aren't valid encoding (the app sometimes sends them raw).
     */
    private static void addParams(String pairs, Map<String, String> params) {
        if (pairs == null) return;
        for (String pair : pairs.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    /** One colour per file name, so different images differ. */
    private static int colorOf(String fileName) {
        int hash = fileName.hashCode() * 0x9E3779B9;
        float hue = ((hash ^ (hash >>> 15)) & 0x7fffffff) % 360 / 360f;
        return Color.HSBtoRGB(hue, 0.45f, 0.85f) & 0xffffff;
    }

    private static byte[] picture(int rgb, String format) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static String svg(String fileName) {
        return String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"48\" height=\"48\" viewBox=\"0 0 48 48\">"
                + "<circle cx=\"24\" cy=\"24\" r=\"20\" fill=\"#%06X\"/></svg>", colorOf(fileName));
    }

    /** A one-page PDF that shows the file's name, with a correct cross-reference table. */
    private static byte[] pdf(String fileName) {
        String title = fileName.replaceAll("[^A-Za-z0-9 ._-]", "_");
        String content = "BT /F1 18 Tf 40 110 Td (" + title + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 240] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * About one second of silence: MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono) whose side
     * information and main data are all zero.
     */
    private static byte[] silentMp3() {
        int frameLength = 417;
        byte[] audio = new byte[frameLength * 38];
        for (int at = 0; at < audio.length; at += frameLength) {
            audio[at] = (byte) 0xFF;
            audio[at + 1] = (byte) 0xFB;
            audio[at + 2] = (byte) 0x90;
            audio[at + 3] = (byte) 0xC4;
        }
        return audio;
    }

    /** The "ftyp" box of an MP4 file: enough to name the format, with no track to play. */
    private static byte[] emptyMp4() {
        return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }
}
