// Stand-in for the app's content server (data: stubs/server/clusters.json), for tests and the start command.
package contentserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ContentServer {

    private final JsonObject mData;
    private final byte[] mPhoto;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private final HttpServer mServer;
    private final Map<String, Integer> mReports = new ConcurrentHashMap<>();
    private final List<String> mFeedbacks = new CopyOnWriteArrayList<>();
    private final Set<String> mTokens = ConcurrentHashMap.newKeySet();

    private ContentServer(int port) throws IOException {
        mData = read("stubs/server/clusters.json");
        mPhoto = Files.readAllBytes(Paths.get("stubs/server/photo.png"));
        mData.getAsJsonArray("deviceTokens").forEach(t -> mTokens.add(t.getAsString()));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public static ContentServer start(int port) {
        try {
            return new ContentServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdown();
    }

    public int openedCount(String link) {
        return mReports.getOrDefault("opened " + link, 0);
    }

    public int sharedCount(String link) {
        return mReports.getOrDefault("shared " + link, 0);
    }

    public List<String> feedbacks() {
        return mFeedbacks;
    }

    public static void main(String[] args) throws IOException {
        int port = URI.create(read("src/main/assets/elnovik_config.json").get("contentHost").getAsString()).getPort();
        start(port);
        System.out.println("Content server on 127.0.0.1:" + port);
    }

    private static JsonObject read(String path) throws IOException {
        return JsonParser.parseString(Files.readString(Paths.get(path))).getAsJsonObject();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath().substring(1);
        byte[] bytes = null;
        try {
            if (path.startsWith("wimg/")) {
                bytes = photo(path.substring(5));
            } else {
                String answer = answer(exchange.getRequestMethod(), path, uri.getRawQuery(),
                        new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                bytes = answer == null ? null : answer.getBytes(UTF_8);
            }
        } catch (RuntimeException e) {
            // a malformed request is not found
        }
        exchange.getResponseHeaders().set("Content-Type", path.startsWith("article") ? "text/html"
                : path.startsWith("wimg/") ? "image/png" : "application/json");
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null || bytes.length == 0 ? -1 : bytes.length);
        if (bytes != null) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    private String answer(String method, String path, String query, String body) {
        String[] p = path.split("/");
        if (method.equals("POST")) {
            if (path.matches("api7/[^/]+/delete_android_device_token\\.do")) {
                String token = JsonParser.parseString(body).getAsJsonObject().get("deviceToken").getAsString();
                return mTokens.remove(token) ? "" : null;
            }
            return path.matches("api7/[^/]+/feedback\\.do") && mFeedbacks.add(body) ? "" : null;
        }
        if (path.matches("[^/]+/sections\\.json")) {
            return topics("");
        }
        if (path.matches("api4/[^/]+/autocomplete/[^/]+\\.json")) {
            return topics(decode(p[3].substring(0, p[3].length() - 5)));
        }
        if (path.matches("article/\\d+")) {
            return article(Long.parseLong(p[1]));
        }
        if (path.matches("api7/[^/]+/clusters/\\d+/\\d+/[^/]+/(all|topic/[^/]+|my(/.*)?)")) {
            Set<String> topics = new HashSet<>();
            for (int i = 7; i < p.length; i++) {
                topics.add(decode(p[i]).toLowerCase());
            }
            return feed(p[3], p[4], clusters().filter(c -> p[6].equals("all")
                    || topics.contains(topic(c).toLowerCase())));
        }
        if (path.matches("api7/[^/]+/notifications/\\d+/\\d+")) {
            String summaryID = param(query, "summaryID");
            return feed(p[3], p[4], clusters().filter(c -> c.has("notification")
                    && (summaryID == null || c.get("clusterID").getAsString().equals(summaryID))));
        }
        if (path.matches("api7/[^/]+/latest_comments")) {
            return latestComments(param(query, "ids").split(","));
        }
        if (path.matches("api7/[^/]+/report/(opened|shared)")) {
            mReports.merge(p[3] + " " + param(query, "url"), 1, Integer::sum);
            return "";
        }
        return path.matches("api7/[^/]+/nfa/interstitial\\.json") ? mData.get("nfa").toString() : null;
    }

    private String feed(String from, String count, Stream<JsonObject> clusters) {
        List<JsonObject> matching = clusters.toList();
        JsonArray page = new JsonArray();
        matching.stream().skip(Long.parseLong(from)).limit(Long.parseLong(count)).forEach(c -> {
            JsonObject cluster = c.deepCopy();
            cluster.remove("notification");
            cluster.addProperty("maxItemsCount", cluster.getAsJsonArray("relatedItems").size());
            page.add(cluster);
        });
        JsonObject result = new JsonObject();
        result.addProperty("maxResults", matching.size());
        result.add("clusters", page);
        return result.toString();
    }

    // The placeholder picture (photo.png) for an image that the data names.
    private byte[] photo(String imageId) {
        return items().anyMatch(item -> item.has("imageId") && item.get("imageId").getAsString().equals(imageId))
                ? mPhoto : null;
    }

    private Stream<JsonObject> clusters() {
        return mData.getAsJsonArray("clusters").asList().stream().map(JsonElement::getAsJsonObject);
    }

    private Stream<JsonObject> items() {
        return clusters().flatMap(c -> c.getAsJsonArray("relatedItems").asList().stream()).map(JsonElement::getAsJsonObject);
    }

    // The topic of a cluster is the name of its last filed-under entry.
    private static String topic(JsonObject cluster) {
        JsonArray filedUnder = cluster.getAsJsonArray("filedUnder");
        return filedUnder.get(filedUnder.size() - 1).getAsJsonObject().get("_1").getAsString();
    }

    // Distinct topics in data order starting with the prefix, case ignored.
    private String topics(String prefix) {
        JsonArray result = new JsonArray();
        clusters().map(ContentServer::topic).distinct()
                .filter(t -> t.toLowerCase().startsWith(prefix.toLowerCase())).forEach(result::add);
        return result.toString();
    }

    private String latestComments(String[] ids) {
        JsonArray result = new JsonArray();
        for (String id : ids) {
            JsonArray comments = mData.getAsJsonObject("comments").getAsJsonArray(id);
            if (comments != null) {
                JsonObject latest = new JsonObject();
                latest.addProperty("itemID", Long.parseLong(id));
                latest.addProperty("maxCommentsInCluster", comments.size());
                latest.add("comment", comment(comments, Collections.max(comments.asList(),
                        Comparator.comparingLong(c -> c.getAsJsonObject().get("time").getAsLong()))));
                result.add(latest);
            }
        }
        return result.toString();
    }

    // A reply's "replyTo" is its parent's index in the item's comments.
    private static JsonObject comment(JsonArray comments, JsonElement data) {
        JsonObject comment = data.getAsJsonObject().deepCopy();
        JsonElement replyTo = comment.remove("replyTo");
        if (replyTo != null) {
            comment.add("parent", comment(comments, comments.get(replyTo.getAsInt())));
        }
        return comment;
    }

    // The item's title and a link to the next item in the data.
    private String article(long id) {
        List<JsonObject> items = items().toList();
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i);
            JsonObject next = items.get((i + 1) % items.size());
            if (item.get("itemID").getAsLong() == id) {
                return "<html><body><h1>" + item.get("title").getAsString() + "</h1><a href=\""
                        + next.get("uri").getAsString() + "\">" + next.get("title").getAsString() + "</a></body></html>";
            }
        }
        return null;
    }

    private static String param(String query, String name) {
        Matcher m = Pattern.compile("(^|&)" + name + "=([^&]*)").matcher(query == null ? "" : query);
        return m.find() ? decode(m.group(2)) : null;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, UTF_8);
    }
}
