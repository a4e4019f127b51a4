// Stands in for the translation API (api.translator.example / api.host.example): GET /translate/api/g, POST /translate/api/i.
package stubs.translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Text: answers "[to] " and the query's words reversed. Image: decodes the base64 "file" and
 * answers its byte count and, when it is an image, its size, with the codes. Every request's path
 * and parameters are kept in received().
 */
public class TranslationServer {
    private final HttpServer server;
    private final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    private TranslationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/translate/api/g", ex -> {
            Map<String, String> p = keep(ex, ex.getRequestURI().getRawQuery());
            StringBuilder out = new StringBuilder("[" + p.get("to") + "]");
            String[] words = p.getOrDefault("query", "").split(" ");
            for (int i = words.length - 1; i >= 0; i--) {
                out.append(' ').append(words[i]);
            }
            answer(ex, out.toString());
        });
        server.createContext("/translate/api/i", ex -> {
            Map<String, String> p = keep(ex, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] file = Base64.getDecoder().decode(p.getOrDefault("file", ""));
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
            answer(ex, "[" + p.get("from") + "->" + p.get("to") + "] " + file.length + " bytes"
                    + (image == null ? "" : ", " + image.getWidth() + "x" + image.getHeight()));
        });
        server.start();
    }

    public static TranslationServer start() throws IOException {
        return new TranslationServer();
    }

    /** Base URL for the translator.api setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What was received, in order: "path" and every parameter. */
    public List<Map<String, String>> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, String> keep(HttpExchange ex, String form) {
        Map<String, String> p = new HashMap<>();
        p.put("path", ex.getRequestURI().getPath());
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        received.add(p);
        return p;
    }

    private static void answer(HttpExchange ex, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
