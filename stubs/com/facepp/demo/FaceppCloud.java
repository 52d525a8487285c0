package com.facepp.demo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Face++ v3 cloud API on 127.0.0.1, for facepp/v3/detect and facepp/v3/compare
 * with form fields and JSON replies as that API has them. Face detection and recognition are not
 * rebuilt: detect finds one face in an image that decodes and none in one that does not; compare's
 * confidence is how alike the two decoded images are (the same picture gives 100).
 * Run: java -cp target/classes com.facepp.demo.FaceppCloud [port]
 */
public class FaceppCloud {
    private static final String THRESHOLDS = "{\"1e-3\":62.327,\"1e-4\":69.101,\"1e-5\":73.975}";

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/facepp/v3/detect", exchange -> {
            Map<String, String> form = form(exchange);
            if (missing(exchange, form, "image_base64")) {
                return;
            }
            BufferedImage image = decode(form.get("image_base64"));
            // Each decodable image gets one face whose rectangle is the whole image, whereas the
            // Face++ API boxes only the face it finds. Its replies also carry request_id and
            // time_used, which this stub leaves out.
            reply(exchange, 200, image == null ? "{\"faces\":[],\"face_num\":0}"
                    : "{\"faces\":[{\"face_token\":\"" + Integer.toHexString(form.get("image_base64").hashCode())
                    + "\",\"face_rectangle\":{\"top\":0,\"left\":0,\"width\":" + image.getWidth()
                    + ",\"height\":" + image.getHeight() + "}}],\"face_num\":1}");
        });
        server.createContext("/facepp/v3/compare", exchange -> {
            Map<String, String> form = form(exchange);
            if (missing(exchange, form, "image_base64_1") || missing(exchange, form, "image_base64_2")) {
                return;
            }
            BufferedImage first = decode(form.get("image_base64_1"));
            BufferedImage second = decode(form.get("image_base64_2"));
            if (first == null || second == null) {
                reply(exchange, 400, "{\"error_message\":\"IMAGE_ERROR_UNSUPPORTED_FORMAT: "
                        + (first == null ? "image_base64_1" : "image_base64_2") + "\"}");
                return;
            }
            reply(exchange, 200, "{\"confidence\":" + alike(first, second) + ",\"thresholds\":" + THRESHOLDS + "}");
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Face++ stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    /**
     * Only image_base64 counts as the image here. The Face++ API also accepts image_url or
     * image_file, which this stub reports as missing.
     */
    private static boolean missing(HttpExchange exchange, Map<String, String> form, String image) throws IOException {
        for (String field : new String[]{"api_key", "api_secret", image}) {
            if (form.get(field) == null || form.get(field).isEmpty()) {
                reply(exchange, 400, "{\"error_message\":\"MISSING_ARGUMENTS: " + field + "\"}");
                return true;
            }
        }
        return false;
    }

    private static BufferedImage decode(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    /** 100 less the mean grey difference of the two images at 32x32, in percent. */
    private static float alike(BufferedImage first, BufferedImage second) {
        int[] a = grey(first);
        int[] b = grey(second);
        long difference = 0;
        for (int i = 0; i < a.length; i++) {
            difference += Math.abs(a[i] - b[i]);
        }
        return 100f - 100f * difference / (255f * a.length);
    }

    private static int[] grey(BufferedImage image) {
        BufferedImage small = new BufferedImage(32, 32, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D graphics = small.createGraphics();
        graphics.drawImage(image, 0, 0, 32, 32, null);
        graphics.dispose();
        return small.getRaster().getPixels(0, 0, 32, 32, (int[]) null);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
