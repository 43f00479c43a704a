/*
 * Stand-in for the web image search service that WebImagePickActivity asks (the service at the
 * address of the setting androjig.imageSearchUrl, which no longer exists). It serves the pictures
 * of one folder: a search for q (URL-encoded keywords) finds the pictures whose file names hold
 * every keyword, sorted by name, and answers 8 of them from start on, as
 * {"responseData": {"results": [{"width", "height", "url", "tbUrl"}, ...]}}, with each picture's
 * real size; url serves the picture's bytes and tbUrl a small thumbnail of it.
 *
 * Run: java stubs/ImageSearchStub.java PORT FOLDER, then set androjig.imageSearchUrl to
 * http://127.0.0.1:PORT/search.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import javax.imageio.ImageIO;

public class ImageSearchStub {

    private static final int RESULTS_PER_PAGE = 8;
    private static final int THUMB_SIZE = 100;

    private final HttpServer server;
    private final File folder;

    /** Serves the pictures of 'folder' on 127.0.0.1:port (0 for a free port). */
    public ImageSearchStub(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search", this::search);
        server.createContext("/image/", this::image);
        server.createContext("/thumb/", this::thumbnail);
        server.start();
    }

    /** The address to give androjig.imageSearchUrl. */
    public String searchUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/search";
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        String keywords = "";
        int start = 0;
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : (query == null ? "" : query).split("&")) {
            String[] pair = param.split("=", 2);
            String value = pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "";
            if (pair[0].equals("q")) keywords = value;
            if (pair[0].equals("start")) start = Integer.parseInt(value);
        }
        List<String> words = new ArrayList<>();
        for (String word : keywords.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty()) words.add(word);
        }
        String[] names = folder.list();
        Arrays.sort(names);
        List<String> found = new ArrayList<>();
        List<BufferedImage> images = new ArrayList<>();
        for (String name : names) {
            String lower = name.toLowerCase(Locale.ROOT);
            BufferedImage image = words.stream().allMatch(lower::contains)
                ? ImageIO.read(new File(folder, name)) : null;
            if (image != null) {
                found.add(name);
                images.add(image);
            }
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder json = new StringBuilder("{\"responseData\": {\"results\": [");
        for (int i = start; i < Math.min(found.size(), start + RESULTS_PER_PAGE); i++) {
            BufferedImage image = images.get(i);
            String name = URLEncoder.encode(found.get(i), StandardCharsets.UTF_8).replace("+", "%20");
            json.append(i > start ? ", " : "")
                .append("{\"width\": ").append(image.getWidth())
                .append(", \"height\": ").append(image.getHeight())
                .append(", \"url\": \"").append(base).append("/image/").append(name)
                .append("\", \"tbUrl\": \"").append(base).append("/thumb/").append(name)
                .append("\"}");
        }
        send(exchange, "application/json",
             json.append("]}}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        File picture = picture(exchange, "/image/");
        if (picture.isFile()) {
            send(exchange, "image/*", Files.readAllBytes(picture.toPath()));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private void thumbnail(HttpExchange exchange) throws IOException {
        BufferedImage image = ImageIO.read(picture(exchange, "/thumb/"));
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight()));
        BufferedImage thumb = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)),
            Math.max(1, (int) (image.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = thumb.createGraphics();
        graphics.drawImage(image, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", bytes);
        send(exchange, "image/png", bytes.toByteArray());
    }

    private File picture(HttpExchange exchange, String prefix) {
        String path = exchange.getRequestURI().getPath();
        return new File(folder, new File(path.substring(prefix.length())).getName());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ImageSearchStub stub = new ImageSearchStub(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Image search stand-in: " + stub.searchUrl());
    }
}
