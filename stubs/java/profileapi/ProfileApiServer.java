package profileapi;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for the profile web API, which cannot be reached from here. Serves on 127.0.0.1, from
 * a data folder: players/*.json (the profiles), textures/ (their images) and
 * mod/PlayerProfiles-VERSION.jar (the newest mod build). Prints each request with its status.
 * Usage: ProfileApiServer PORT DATA_FOLDER
 */
public final class ProfileApiServer {

    private static final Gson GSON = new Gson();

    private final Path data;
    private final String base;

    private ProfileApiServer(Path data, String base) {
        this.data = data;
        this.base = base;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Profile API stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Port 0 takes a free one. */
    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ProfileApiServer api = new ProfileApiServer(data, "http://127.0.0.1:" + server.getAddress().getPort());
        server.createContext("/", api::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/api/players/")) {
                JsonObject player = findPlayer(path.substring("/api/players/".length()));
                if (player == null) send(ex, 404, "");
                else send(ex, 200, GSON.toJson(player));
            } else if (path.startsWith("/textures/")) {
                Path file = data.resolve("textures").resolve(path.substring("/textures/".length()));
                if (Files.isRegularFile(file)) send(ex, 200, Files.readAllBytes(file));
                else send(ex, 404, "");
            } else if (path.equals("/api/download/mod/check")) {
                send(ex, 200, GSON.toJson(check(ex.getRequestURI().getQuery())));
            } else if (path.equals("/api/download/mod/file")) {
                Path jar = newestJar();
                if (jar == null) {
                    send(ex, 404, "");
                } else {
                    ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + jar.getFileName() + "\"");
                    send(ex, 200, Files.readAllBytes(jar));
                }
            } else {
                send(ex, 404, "");
            }
        } catch (IOException | RuntimeException e) {
            // A data file that does not read or parse is the server's fault.
            send(ex, 500, String.valueOf(e.getMessage()));
        }
    }

    /** By name ignoring case, or by UUID ignoring hyphens and case. */
    private JsonObject findPlayer(String query) throws IOException {
        String q = query.replace("-", "");
        try (Stream<Path> files = list("players")) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                JsonObject player;
                try (Reader r = Files.newBufferedReader(file)) {
                    player = JsonParser.parseReader(r).getAsJsonObject();
                }
                String name = player.get("name").getAsString();
                String uuid = player.get("uuid").getAsString().replace("-", "");
                if (name.equalsIgnoreCase(query) || uuid.equalsIgnoreCase(q)) {
                    absoluteUrls(player);
                    return player;
                }
            }
        }
        return null;
    }

    /** Texture URLs in the data that start with "/" point at this server. */
    private void absoluteUrls(JsonElement e) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(this::absoluteUrls);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
            JsonElement v = field.getValue();
            if (field.getKey().endsWith("_url") && v.isJsonPrimitive() && v.getAsString().startsWith("/")) {
                field.setValue(new JsonPrimitive(base + v.getAsString()));
            } else {
                absoluteUrls(v);
            }
        }
    }

    private Map<String, Object> check(String query) throws IOException {
        String current = query != null && query.startsWith("v=") ? query.substring(2) : "";
        Path jar = newestJar();
        String latest = jar == null ? current : version(jar);
        boolean newer = compare(latest, current) > 0;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("current", current);
        answer.put("latest", latest);
        answer.put("up_to_date", !newer);
        answer.put("update_available", newer);
        answer.put("download_url", base + "/api/download/mod/file");
        return answer;
    }

    private Path newestJar() throws IOException {
        try (Stream<Path> files = list("mod")) {
            List<Path> jars = files.filter(f -> f.getFileName().toString().matches("PlayerProfiles-.+\\.jar")).toList();
            Path newest = null;
            for (Path jar : jars) {
                if (newest == null || compare(version(jar), version(newest)) > 0) newest = jar;
            }
            return newest;
        }
    }

    private Stream<Path> list(String folder) throws IOException {
        Path dir = data.resolve(folder);
        return Files.isDirectory(dir) ? Files.list(dir) : Stream.empty();
    }

    private static String version(Path jar) {
        String name = jar.getFileName().toString();
        return name.substring("PlayerProfiles-".length(), name.length() - ".jar".length());
    }

    /** Number by number; a part that is no number counts as 0. */
    static int compare(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int d = Integer.compare(number(pa, i), number(pb, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Prints the request before answering it, so the line is there once the client has the answer. */
    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + status);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
