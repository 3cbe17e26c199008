// Stand-in for the app's REST API servers: serves the endpoints of RadioDevsService and KissService from a data folder of JSON files.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * One small HTTP server on 127.0.0.1 answering the paths both app services call (the app reaches it
 * through the KEY_API_BASE_URL setting). Every answer is worked out per request from the files in the
 * data folder (see stubs/server/README.md), so a user edit shows on the next call:
 * <ul>
 * <li>content lists (news, photos, videos, podcasts, posters, charts) come from their files, with the
 * view/like/play/download counters raised by the statistics reports and chart likes received so far;</li>
 * <li>verify calls answer which of the sent external ids the data no longer holds;</li>
 * <li>the schedule is a weekly grid: each entry gets the date of its weekday in the current week, and the
 * current program is the entry running now;</li>
 * <li>song lists play each station's playlist in rotation by the clock: the last songs up to now, newest
 * first, with their start times;</li>
 * <li>what the app posts (statistics reports, chart likes) is appended to reports.json / likes.json.</li>
 * </ul>
 * String values starting with "/files/" are answered as absolute URLs on this server, which serves the
 * data folder's files/ under that path (stream and image placeholders).
 */
public class StandInApiServer {

    private static final String[] STATIONS = {"digital", "trendz", "deep", "black", "ukraine"};
    private static final String[] KISS_PATHS = {"kissdigital", "kisstrendz", "kissdeep", "kissblack", "kissukr"};
    private static final int RECENT_SONGS = 10;

    private final File dataDir;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private HttpServer server;

    public StandInApiServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Binds 127.0.0.1 on a free port and returns that port. */
    public int start() throws IOException {
        return start(0);
    }

    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    /** Every statistics record the app has posted to /api/v3/reports/, oldest first. */
    public synchronized List<JsonObject> reports() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : readArray("reports.json")) result.add(e.getAsJsonObject());
        return result;
    }

    /** The song ids of every chart like posted, oldest first. */
    public synchronized List<Integer> likes() {
        List<Integer> result = new ArrayList<>();
        for (JsonElement e : readArray("likes.json")) result.add(e.getAsJsonObject().get("id").getAsInt());
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files/".length()));
                return;
            }
            JsonElement answer = "POST".equals(method) ? post(path, body) : "GET".equals(method) ? get(path) : null;
            if (answer == null) {
                send(exchange, 404, error("no endpoint " + method + " " + path));
            } else if (answer.isJsonNull()) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                send(exchange, 200, answer);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonElement get(String path) {
        switch (path) {
            case "/api/v3/news": return counted(readArray("news.json"), "source_news", "views", "likes", null);
            case "/api/v3/photos": return counted(readArray("photos.json"), "source_photo", "views", "likes", null);
            case "/api/v3/videos": return counted(readArray("videos.json"), "source_video", "views", "likes", null);
            case "/api/v3/posters": return counted(readArray("posters.json"), "source_poster", "views", "likes", null);
            case "/api/v3/podcasts": return counted(readArray("podcasts.json"), "source_podcast", "played", "liked", "downloaded");
            case "/api/v3/tendance": return chartLikes(readArray("tendance.json"));
            case "/api/v3/top40": return chartLikes(readArray("top40.json"));
            case "/api/v3/schedule": return schedule();
            case "/api/v3/metadata/program": return program();
            case "/api/v3/metadata/onair": return onAir();
            case "/api/v4/settings": return readObject("settings.json");
            case "/kiss": return rotation("main", "cover");
            default:
                for (int i = 0; i < STATIONS.length; i++) {
                    if (path.equals("/api/v3/metadata/" + STATIONS[i]) || path.equals("/" + KISS_PATHS[i])) {
                        return rotation(STATIONS[i], "img");
                    }
                }
                return null;
        }
    }

    private synchronized JsonElement post(String path, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        switch (path) {
            case "/api/v3/news/verify": return verify(text, "news.json");
            case "/api/v3/photos/verify": return verify(text, "photos.json");
            case "/api/v3/videos/verify": return verify(text, "videos.json");
            case "/api/v3/podcasts/verify": return verify(text, "podcasts.json");
            case "/api/v3/reports": {
                JsonArray stored = readArray("reports.json");
                stored.addAll(JsonParser.parseString(text).getAsJsonArray());
                write("reports.json", stored);
                return JsonNull.INSTANCE;
            }
            case "/hitlist/like": {
                JsonObject like = new JsonObject();
                like.addProperty("id", Integer.parseInt(formField(text, "id")));
                JsonArray stored = readArray("likes.json");
                stored.add(like);
                write("likes.json", stored);
                return JsonNull.INSTANCE;
            }
            default:
                return null;
        }
    }

    /**
     * The sent ids that no item of the file carries any more; the dates come back as sent (an empty
     * start_date tells the app there is nothing to remove).
     */
    private JsonObject verify(String request, String file) {
        JsonObject data = JsonParser.parseString(request).getAsJsonObject();
        Set<Integer> present = new HashSet<>();
        for (JsonElement e : readArray(file)) present.add(e.getAsJsonObject().get("external_id").getAsInt());
        JsonArray gone = new JsonArray();
        JsonArray sent = data.has("external_ids") ? data.getAsJsonArray("external_ids") : new JsonArray();
        for (JsonElement id : sent) {
            if (!present.contains(id.getAsInt())) gone.add(id.getAsInt());
        }
        JsonObject answer = new JsonObject();
        answer.add("external_ids", gone);
        answer.add("start_date", data.has("start_date") ? data.get("start_date") : new JsonPrimitive(""));
        answer.add("end_date", data.has("end_date") ? data.get("end_date") : new JsonPrimitive(""));
        return answer;
    }

    /**
     * Adds the counts of the received reports of this source to each item: "view" to viewField, "like"
     * to likeField, "play" to viewField too (podcasts count plays), "download" to downloadField.
     */
    private JsonArray counted(JsonArray items, String source, String viewField, String likeField, String downloadField) {
        JsonArray reports = readArray("reports.json");
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            int id = item.get("external_id").getAsInt();
            for (JsonElement r : reports) {
                JsonObject report = r.getAsJsonObject();
                if (!source.equals(str(report, "source")) || report.get("external_id").getAsInt() != id) continue;
                String type = str(report, "type");
                String field = "like".equals(type) ? likeField
                        : "download".equals(type) ? downloadField
                        : viewField;
                if (field != null) add(item, field, report.get("count").getAsInt());
            }
        }
        return items;
    }

    /** Each chart entry's "liked" count grows by the likes posted for its song id. */
    private JsonArray chartLikes(JsonArray charts) {
        List<Integer> likes = likes();
        for (JsonElement e : charts) {
            JsonObject chart = e.getAsJsonObject();
            int songId = chart.get("song_id").getAsInt();
            for (int id : likes) if (id == songId) add(chart, "liked", 1);
        }
        return charts;
    }

    /** The weekly grid with each entry dated on its weekday of the current week (Monday first). */
    private JsonArray schedule() {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        JsonArray grid = readArray("schedule.json");
        for (JsonElement e : grid) {
            JsonObject entry = e.getAsJsonObject();
            DayOfWeek day = DayOfWeek.valueOf(str(entry, "day").toUpperCase(Locale.US));
            entry.addProperty("date", monday.plusDays(day.getValue() - 1).toString());
        }
        return grid;
    }

    /** The schedule entry of today that started last before now; "Loading..." when none has. */
    private JsonObject program() {
        LocalDateTime now = LocalDateTime.now();
        String today = now.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US).toLowerCase(Locale.US);
        JsonObject current = null;
        LocalTime currentStart = null;
        for (JsonElement e : readArray("schedule.json")) {
            JsonObject entry = e.getAsJsonObject();
            if (!today.equals(str(entry, "day"))) continue;
            LocalTime start = LocalTime.parse(str(entry, "time"));
            if (!start.isAfter(now.toLocalTime()) && (currentStart == null || start.isAfter(currentStart))) {
                current = entry;
                currentStart = start;
            }
        }
        JsonObject program = new JsonObject();
        program.addProperty("name", current == null ? "Loading..." : str(current, "title"));
        program.addProperty("image", current == null ? "" : str(current, "image"));
        return program;
    }

    /** The main station's recent songs in the on-air metadata form: {songs: [{onair, image, timestamp}]}. */
    private JsonObject onAir() {
        JsonArray songs = new JsonArray();
        for (JsonElement e : rotation("main", "cover")) {
            JsonObject song = e.getAsJsonObject();
            JsonObject onair = new JsonObject();
            onair.addProperty("onair", str(song, "singer") + " - " + str(song, "song"));
            onair.addProperty("image", str(song, "cover"));
            onair.addProperty("timestamp", Long.parseLong(str(song, "timestamp")));
            songs.add(onair);
        }
        JsonObject metadata = new JsonObject();
        metadata.add("songs", songs);
        return metadata;
    }

    /**
     * Plays playlists/STATION.json ([{singer, song, image, duration (s)}]) round the clock from the Unix
     * epoch and returns the songs that started up to now, newest first, at most RECENT_SONGS, each with
     * its start time as a string of seconds and its image under imageField.
     */
    private JsonArray rotation(String station, String imageField) {
        JsonArray playlist = readArray("playlists/" + station + ".json");
        JsonArray played = new JsonArray();
        long cycle = 0;
        for (JsonElement e : playlist) cycle += Math.max(1, e.getAsJsonObject().get("duration").getAsLong());
        if (cycle == 0) return played;
        long now = System.currentTimeMillis() / 1000;
        long cycleStart = now - now % cycle;
        int index = 0;
        long start = cycleStart;
        // Find the song playing now, then walk back through the playlist.
        while (start + duration(playlist, index) <= now) {
            start += duration(playlist, index);
            index++;
        }
        for (int n = 0; n < Math.min(RECENT_SONGS, playlist.size()); n++) {
            JsonObject item = playlist.get(index).getAsJsonObject();
            JsonObject song = new JsonObject();
            song.addProperty("singer", str(item, "singer"));
            song.addProperty("song", str(item, "song"));
            song.addProperty(imageField, absolute(str(item, "image")));
            song.addProperty("timestamp", String.valueOf(start));
            played.add(song);
            index = (index + playlist.size() - 1) % playlist.size();
            start -= duration(playlist, index);
        }
        return played;
    }

    private static long duration(JsonArray playlist, int index) {
        return Math.max(1, playlist.get(index).getAsJsonObject().get("duration").getAsLong());
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(new File(dataDir, "files"), URLDecoder.decode(name, "UTF-8"));
        if (!file.getCanonicalPath().startsWith(new File(dataDir, "files").getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, error("no file " + name));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private void send(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        byte[] bytes = gson.toJson(resolveFiles(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Turns every "/files/..." string into an absolute URL on this server. */
    private JsonElement resolveFiles(JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) array.set(i, resolveFiles(array.get(i)));
        } else if (element.isJsonObject()) {
            for (String key : element.getAsJsonObject().keySet()) {
                element.getAsJsonObject().add(key, resolveFiles(element.getAsJsonObject().get(key)));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(absolute(element.getAsString()));
        }
        return element;
    }

    private String absolute(String value) {
        return value.startsWith("/files/") ? baseUrl() + value.substring(1) : value;
    }

    private JsonArray readArray(String name) {
        File file = new File(dataDir, name);
        if (!file.isFile()) return new JsonArray();
        return JsonParser.parseString(read(file)).getAsJsonArray();
    }

    private JsonObject readObject(String name) {
        File file = new File(dataDir, name);
        if (!file.isFile()) throw new IllegalStateException("missing " + name + " in " + dataDir);
        return JsonParser.parseString(read(file)).getAsJsonObject();
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(String name, JsonElement content) {
        try {
            Files.write(new File(dataDir, name).toPath(), gson.toJson(content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("missing form field " + name);
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void add(JsonObject object, String field, int by) {
        int current = object.has(field) ? object.get(field).getAsInt() : 0;
        object.addProperty(field, current + by);
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    /** Usage: StandInApiServer DATA_FOLDER [PORT]; runs until the process is stopped. */
    public static void main(String[] args) throws IOException {
        StandInApiServer server = new StandInApiServer(new File(args.length > 0 ? args[0] : "stubs/server/data"));
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Stand-in API server on http://127.0.0.1:" + port + "/ serving " + server.dataDir.getAbsolutePath());
    }
}
