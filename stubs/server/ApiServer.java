/*
 * Stand-in for the file-sharing web API, its sign-in and the config server that the app talks
 * to (none can be reached here). It serves the audio files of one folder:
 *   GET /oauth/authorize             302 to /oauth/callback?oauth_token=<new token>
 *   GET /oauth/callback              200
 *   GET /files?query=&offset=&limit= {"items":[{"id","name","size"}]}, needs a known token in
 *                                    the header Authorization: OAuth oauth_token="<token>"
 *   GET /files/<id>?oauth_token=     the file's bytes (audio/mpeg)
 *   GET /img/<id>                    the image beside the file (same base name, .jpg or .png)
 *   GET /config                      the folder's config.json
 * Run: java stubs/server/ApiServer.java <port> <folder>
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    static final List<String> AUDIO = Arrays.asList(".mp3", ".m4a", ".ogg", ".wav", ".flac", ".wma");

    final File folder;
    /**
     * Tokens live only in memory, so after a restart every earlier token gets 401 and the app must
     * sign in again.
     */
    final Set<String> tokens = ConcurrentHashMap.newKeySet();
    final SecureRandom random = new SecureRandom();
    HttpServer server;

    public ApiServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer(new File(args[1]));
        api.start(Integer.parseInt(args[0]));
        System.out.println("serving " + args[1] + " on http://127.0.0.1:" + api.port() + "/");
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        // Hands a new token to any request with no user, password or consent page, where a real
        // sign-in asks the user first.
        if (path.equals("/oauth/authorize")) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder token = new StringBuilder();
            for (byte b : bytes) {
                token.append(String.format("%02x", b));
            }
            tokens.add(token.toString());
            exchange.getResponseHeaders().set("Location", "/oauth/callback?oauth_token=" + token);
            send(exchange, 302, "text/plain", new byte[0]);
        } else if (path.equals("/oauth/callback")) {
            send(exchange, 200, "text/html", "<html><body>Signed in</body></html>".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/files")) {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            String token = header == null ? null : header.replaceAll("^OAuth oauth_token=\"(.*)\"$", "$1");
            if (token == null || !tokens.contains(token)) {
                send(exchange, 401, "text/plain", new byte[0]);
                return;
            }
            send(exchange, 200, "application/json", search(query).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/")) {
            if (!tokens.contains(query.getOrDefault("oauth_token", ""))) {
                send(exchange, 401, "text/plain", new byte[0]);
                return;
            }
            File file = find(path.substring("/files/".length()));
            if (file == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "audio/mpeg", Files.readAllBytes(file.toPath()));
            }
        } else if (path.startsWith("/img/")) {
            File file = find(path.substring("/img/".length()));
            File image = null;
            if (file != null) {
                String base = file.getName().substring(0, file.getName().lastIndexOf('.'));
                for (String extension : new String[] {".jpg", ".png"}) {
                    File candidate = new File(folder, base + extension);
                    if (image == null && candidate.isFile()) {
                        image = candidate;
                    }
                }
            }
            if (image == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                String type = image.getName().endsWith(".png") ? "image/png" : "image/jpeg";
                send(exchange, 200, type, Files.readAllBytes(image.toPath()));
            }
        } else if (path.equals("/config") && new File(folder, "config.json").isFile()) {
            send(exchange, 200, "application/json", Files.readAllBytes(new File(folder, "config.json").toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The audio files whose name holds the query (any case), by name, one page of them. */
    String search(Map<String, String> query) {
        String word = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        List<File> matches = new ArrayList<>();
        for (File file : audioFiles()) {
            if (file.getName().toLowerCase(Locale.ROOT).contains(word)) {
                matches.add(file);
            }
        }
        StringBuilder json = new StringBuilder("{\"items\":[");
        for (int index = offset; index < Math.min(matches.size(), offset + limit); index++) {
            File file = matches.get(index);
            if (index > offset) {
                json.append(',');
            }
            json.append("{\"id\":\"").append(id(file)).append("\",\"name\":\"").append(escape(file.getName()))
                    .append("\",\"size\":").append(file.length()).append('}');
        }
        return json.append("]}").toString();
    }

    List<File> audioFiles() {
        List<File> files = new ArrayList<>();
        File[] listed = folder.listFiles();
        for (File file : listed == null ? new File[0] : listed) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isFile() && name.contains(".") && AUDIO.contains(name.substring(name.lastIndexOf('.')))) {
                files.add(file);
            }
        }
        Collections.sort(files);
        return files;
    }

    /** A file's id: the hex of its name's bytes. */
    static String id(File file) {
        StringBuilder id = new StringBuilder();
        for (byte b : file.getName().getBytes(StandardCharsets.UTF_8)) {
            id.append(String.format("%02x", b));
        }
        return id.toString();
    }

    File find(String id) {
        for (File file : audioFiles()) {
            if (id(file).equals(id)) {
                return file;
            }
        }
        return null;
    }

    static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        }
    }
}
