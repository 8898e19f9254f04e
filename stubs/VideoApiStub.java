/*
 * Stand-in for the public video API that the app reads (not the real service, which these machines
 * cannot reach): a small HTTP server on 127.0.0.1 that answers the app's calls from a data file of
 * made-up videos (stubs/videos.tsv: id, channel, language, title, likes, views).
 *
 *   GET /videos?channel=&language=&page=&limit=  one page of the videos of that channel and language
 *                                                (of every video without them), as {"page","limit",
 *                                                "total","has_more","list":[{"id","title","channel"}]};
 *                                                an unknown channel answers 400
 *   GET /video/<id>?fields=a,b,...               that video's asked fields; an unknown id answers 404
 *   GET /thumbnail.png                           the placeholder thumbnail that every video has
 *
 * Run: java stubs/VideoApiStub.java <port> [data file], then point the app at it with
 * -Dvideo_list_url=http://127.0.0.1:<port>/
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class VideoApiStub {
    record Video(String id, String channel, String language, String title, long likes, long views) {}

    static final List<Video> videos = new ArrayList<>();
    static byte[] thumbnail;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/videos.tsv");
        List<String> lines = Files.readAllLines(data);
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split("\t");
            videos.add(new Video(f[0], f[1], f[2], f[3], Long.parseLong(f[4]), Long.parseLong(f[5])));
        }
        thumbnail = Files.readAllBytes(Path.of("stubs/thumbnail.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", VideoApiStub::handle);
        server.start();
        System.out.println("Video API stand-in on http://127.0.0.1:" + port + "/ with " + videos.size() + " videos");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/videos")) {
                send(exchange, 200, "application/json", list(query).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/video/")) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                String body = video(path.substring("/video/".length()), query.getOrDefault("fields", "id,title,channel"), base);
                send(exchange, body == null ? 404 : 200, "application/json",
                        (body == null ? error(404, "Object not found") : body).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/thumbnail.png")) {
                send(exchange, 200, "image/png", thumbnail);
            } else {
                send(exchange, 404, "application/json", error(404, "No such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "application/json", error(400, e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    static String list(Map<String, String> query) {
        String channel = query.get("channel");
        String language = query.get("language");
        if (channel != null && videos.stream().noneMatch(v -> v.channel().equals(channel))) {
            throw new IllegalArgumentException("`channel' parameter: unrecognized value: " + channel);
        }
        int page = number(query, "page", 1);
        int limit = number(query, "limit", 10);
        List<Video> found = videos.stream()
                .filter(v -> channel == null || v.channel().equals(channel))
                .filter(v -> language == null || v.language().equals(language))
                .collect(Collectors.toList());
        int from = Math.min(found.size(), (page - 1) * limit);
        int to = Math.min(found.size(), from + limit);
        return "{\"page\":" + page + ",\"limit\":" + limit + ",\"total\":" + found.size()
                + ",\"has_more\":" + (to < found.size()) + ",\"list\":["
                + found.subList(from, to).stream()
                .map(v -> "{\"id\":" + quote(v.id()) + ",\"title\":" + quote(v.title()) + ",\"channel\":" + quote(v.channel()) + "}")
                .collect(Collectors.joining(",")) + "]}";
    }

    /** The asked fields of one video, in the order asked, or null when no video has that id. */
    static String video(String id, String fields, String base) {
        Video v = videos.stream().filter(x -> x.id().equals(id)).findFirst().orElse(null);
        if (v == null) {
            return null;
        }
        List<String> out = new ArrayList<>();
        for (String field : fields.split(",")) {
            String value;
            switch (field) {
                case "id": value = quote(v.id()); break;
                case "title": value = quote(v.title()); break;
                case "channel": value = quote(v.channel()); break;
                case "thumbnail_large_url": value = quote(base + "thumbnail.png"); break;
                case "likes_total": value = String.valueOf(v.likes()); break;
                case "views_total": value = String.valueOf(v.views()); break;
                case "url": value = quote(base + "video/" + v.id()); break;
                default: throw new IllegalArgumentException("`fields' parameter: unknown field: " + field);
            }
            out.add(quote(field) + ":" + value);
        }
        return "{" + String.join(",", out) + "}";
    }

    static int number(Map<String, String> query, String name, int otherwise) {
        try {
            int n = Integer.parseInt(query.getOrDefault(name, String.valueOf(otherwise)));
            if (n < 1) {
                throw new NumberFormatException();
            }
            return n;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("`" + name + "' parameter: not a positive number");
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":" + quote(message) + "}}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
