/*
 * Stand-in for the festival's API backend (the OAuth token endpoint and /api/*) and for the S3
 * endpoint the photo uploader talks to, both on 127.0.0.1. Content comes from seed.json beside this
 * file; tokens, RSVPs, social profiles, photos, push tokens and uploaded objects are kept in memory
 * from the calls. "{base}" in the seed's texts becomes this server's own URL. Plain sockets, since
 * the JDK's HttpServer sends "ETag" as "Etag", which the AWS SDK does not read.
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FestivalApiServer {

    static final String SEED = "stubs/server/seed.json";
    static final String[] SECTIONS = {"artists", "performances", "rsvps", "filters", "pages", "stages", "help", "news", "info", "places"};
    static final long TOKEN_SECONDS = 3600;

    private static ServerSocket socket;
    private static Thread acceptor;

    private final JSONObject seed;
    private final Map<String, String> tokenUsers = new HashMap<>();
    private final Map<String, Long> tokenExpiries = new HashMap<>();
    /** user (visitor uuid or social uuid) -> "artist_id=<id>" or "performance_id=<id>" -> rsvp code */
    private final Map<String, Map<String, Integer>> rsvps = new HashMap<>();
    /** social uuid -> {"name", "uid", "type"} */
    private final Map<String, JSONObject> socialUsers = new LinkedHashMap<>();
    private final List<JSONObject> photos = new ArrayList<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();

    FestivalApiServer(JSONObject seed) throws JSONException {
        this.seed = seed;
        JSONObject seeded = seed.getJSONObject("objects");
        for (Iterator<String> keys = seeded.keys(); keys.hasNext(); ) {
            String key = keys.next();
            objects.put("/" + key, Base64.getDecoder().decode(seeded.getString(key)));
            objectTypes.put("/" + key, "image/png");
        }
    }

    /**
     * Starts the server with a fresh state from the seed on the given port (0 = any free one) and
     * returns its port; while it runs, returns the running server's port.
     */
    public static synchronized int start(int port) throws IOException, JSONException {
        if (socket == null) {
            final FestivalApiServer handler = new FestivalApiServer(new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)));
            final ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            acceptor = new Thread(() -> {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket connection = serverSocket.accept();
                        // a connection of its own, so a client that sends nothing holds up no other
                        new Thread(() -> {
                            try (Socket open = connection) {
                                open.setSoTimeout(10000);
                                handler.serve(open);
                            } catch (IOException e) {
                                // a broken connection
                            }
                        }).start();
                    } catch (IOException e) {
                        // the server was stopped
                    }
                }
            }, "FestivalApiServer");
            acceptor.setDaemon(true);
            acceptor.start();
            socket = serverSocket;
        }
        return socket.getLocalPort();
    }

    /** Returns once the port is free again: a close while accept() blocks frees it when the acceptor leaves. */
    public static synchronized void stop() throws IOException, InterruptedException {
        if (socket != null) {
            socket.close();
            socket = null;
            acceptor.join();
        }
    }

    /** Argument: the port (0 = any free one). Runs until the process ends. */
    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Festival API stand-in listening on http://127.0.0.1:" + port);
        acceptor.join();
    }

    /** One request per connection, answered with "Connection: close". */
    void serve(Socket connection) throws IOException {
        InputStream in = new BufferedInputStream(connection.getInputStream());
        OutputStream out = connection.getOutputStream();
        String[] request = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            headers.put(line.substring(0, line.indexOf(':')).trim().toLowerCase(Locale.ROOT), line.substring(line.indexOf(':') + 1).trim());
        }
        if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        byte[] body = "chunked".equalsIgnoreCase(headers.get("transfer-encoding")) ? readChunked(in) : readFully(in, Integer.parseInt(headers.getOrDefault("content-length", "0")));
        String method = request[0];
        URI uri = URI.create(request[1]);
        String path = uri.getPath();
        String base = "http://" + headers.get("host");
        synchronized (this) {
            try {
                if (!path.startsWith("/api/") && !path.equals("/oauth/token")) {
                    s3(out, method, path, headers, body);
                    return;
                }
                Map<String, String> params = parseForm(uri.getRawQuery());
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                if (path.equals("/oauth/token")) {
                    sendJson(out, method.equals("POST") ? token(params) : error(405, "method not allowed"), base);
                    return;
                }
                String auth = headers.get("authorization");
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
                Long expiry = tokenExpiries.get(token);
                if (expiry == null || expiry < System.currentTimeMillis()) {
                    sendJson(out, error(401, "missing, unknown or expired bearer token"), base);
                    return;
                }
                sendJson(out, api(method, path.substring("/api".length()), params, token), base);
            } catch (RuntimeException | JSONException e) {
                respond(out, 400, "Content-Type: application/json\r\n", ("{\"status\":400,\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private JSONObject api(String method, String path, Map<String, String> params, String token) throws JSONException {
        String user = tokenUsers.get(token);
        if (method.equals("GET") && path.startsWith("/artists/attendees/")) {
            return new JSONObject().put("attendees", attendees("artist_id=" + path.substring("/artists/attendees/".length())));
        }
        if (method.equals("GET") && path.startsWith("/performances/attendees/")) {
            return new JSONObject().put("attendees", attendees("performance_id=" + path.substring("/performances/attendees/".length())));
        }
        switch (method + " " + path) {
            case "GET /sync":
                return sync(params.containsKey("since") ? Long.parseLong(params.get("since")) : 0);
            case "GET /photostream":
                return photostream(Integer.parseInt(params.get("page")), Integer.parseInt(params.get("limit")), Long.parseLong(params.get("since")));
            case "POST /photostream":
                return addPhoto(required(params, "image_url"), user);
            case "GET /my/rsvp":
                return myRsvps(user);
            case "PUT /my/rsvp":
                return setRsvp(user, Integer.parseInt(required(params, "my_rsvp")), item(params));
            case "GET /recommended_artists":
                return recommended(required(params, "artist_id"), Integer.parseInt(params.get("page")), Integer.parseInt(params.get("limit")));
            case "POST /my/social/register":
                return registerSocial(token, user, required(params, "user_id"), required(params, "type"));
            case "GET /my/social/friends":
                return friends(user, item(params));
            case "GET /published_ad_screens":
                return new JSONObject().put("published_ad_screens", new JSONArray(select(seed.getJSONArray("published_ad_screens"), "publish", true)));
            case "PUT /push_messaging/register/android":
                pushTokens.put(required(params, "reg_id"), user);
                return new JSONObject().put("reg_id", params.get("reg_id"));
            case "DELETE /push_messaging/unregister/android":
                return pushTokens.remove(required(params, "reg_id")) != null
                        ? new JSONObject().put("reg_id", params.get("reg_id")) : error(404, "unknown reg_id");
            default:
                return error(404, "no such endpoint: " + method + " " + path);
        }
    }

    /** The token is bound to the social uuid when one is sent and known, else to the visitor. */
    private JSONObject token(Map<String, String> params) throws JSONException {
        String visitor = required(params, "visitor_uuid");
        required(params, "client_id");
        String uuid = params.get("uuid");
        String token = UUID.randomUUID().toString();
        tokenUsers.put(token, uuid != null && socialUsers.containsKey(uuid) ? uuid : visitor);
        tokenExpiries.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        return new JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", TOKEN_SECONDS)
                .put("scope", params.get("scope")).put("state", params.get("state")).put("visitor_uuid", visitor);
    }

    /**
     * Without since: every item that is not deleted. With since: every item changed after it,
     * tombstones included. The answer's since is the time of this sync.
     */
    private JSONObject sync(long since) throws JSONException {
        JSONObject result = new JSONObject().put("sync_type", since == 0 ? "full" : "delta").put("since", System.currentTimeMillis())
                .put("event_settings", seed.get("event_settings")).put("about", seed.get("about"));
        for (String section : SECTIONS) {
            JSONArray items = new JSONArray();
            for (JSONObject item : list(seed.getJSONArray(section))) {
                if (since == 0 ? !item.optBoolean("deleted") : item.getLong("updated_at") > since) {
                    items.put(item);
                }
            }
            result.put(section, items);
        }
        return result;
    }

    /** Newest first; a since above 0 leaves out photos added after it, so the pages stay put. */
    private JSONObject photostream(int page, int limit, long since) throws JSONException {
        List<JSONObject> shown = new ArrayList<>();
        for (int i = photos.size() - 1; i >= 0; i--) {
            if (since <= 0 || photos.get(i).getLong("created_at") <= since) {
                shown.add(photos.get(i));
            }
        }
        return new JSONObject().put("photostream", page(shown, page, limit)).put("count", shown.size()).put("photostream_base_url", "{base}/photostream");
    }

    private JSONObject addPhoto(String imageUrl, String user) throws JSONException {
        long now = System.currentTimeMillis();
        JSONObject photo = new JSONObject().put("id", String.valueOf(photos.size() + 1)).put("created_at", now).put("updated_at", now)
                .put("image_url", imageUrl).put("visitor_url", user).put("deleted", false);
        photos.add(photo);
        return photo;
    }

    private JSONObject myRsvps(String user) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Integer> rsvp : rsvpsOf(user).entrySet()) {
            String[] item = rsvp.getKey().split("=", 2);
            list.put(new JSONObject().put("rsvp", rsvp.getValue()).put(item[0], item[1]));
        }
        return new JSONObject().put("rsvps", list);
    }

    private JSONObject setRsvp(String user, int code, String item) throws JSONException {
        if (status(code) == null) {
            return error(400, "unknown rsvp code " + code);
        }
        rsvpsOf(user).put(item, code);
        String[] key = item.split("=", 2);
        return new JSONObject().put("rsvp", code).put(key[0], key[1]).put("attendees", attendees(item));
    }

    /**
     * Other artists ranked by how many attendees of this one also attend them; artists of the same
     * category follow.
     */
    private JSONObject recommended(String artistId, int page, int limit) throws JSONException {
        String category = null;
        for (JSONObject artist : select(seed.getJSONArray("artists"), "deleted", false)) {
            if (artist.getString("id").equals(artistId)) {
                category = artist.optString("category");
            }
        }
        List<JSONObject> ranked = new ArrayList<>();
        final Map<String, Integer> scores = new HashMap<>();
        for (JSONObject artist : select(seed.getJSONArray("artists"), "deleted", false)) {
            String id = artist.getString("id");
            int score = 0;
            for (Map<String, Integer> userRsvps : rsvps.values()) {
                if (attending(userRsvps.get("artist_id=" + artistId)) && attending(userRsvps.get("artist_id=" + id))) {
                    score += 2;
                }
            }
            score += artist.optString("category").equals(category) ? 1 : 0;
            if (!id.equals(artistId) && score > 0) {
                scores.put(id, score);
                ranked.add(new JSONObject().put("id", id).put("name", artist.getString("name")));
            }
        }
        ranked.sort((a, b) -> scores.get(b.optString("id")) - scores.get(a.optString("id")));
        return new JSONObject().put("recommended_artists", page(ranked, page, limit)).put("count", ranked.size());
    }

    /**
     * One uuid per social profile. The caller's RSVPs move to it, and the calling token (like every
     * later token requested with this uuid) belongs to it.
     */
    private JSONObject registerSocial(String token, String user, String userId, String type) throws JSONException {
        String uuid = null;
        for (Map.Entry<String, JSONObject> social : socialUsers.entrySet()) {
            if (social.getValue().getString("uid").equals(userId) && social.getValue().getString("type").equals(type)) {
                uuid = social.getKey();
            }
        }
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            socialUsers.put(uuid, new JSONObject().put("name", userId).put("uid", userId).put("type", type));
        }
        if (!uuid.equals(user)) {
            rsvpsOf(uuid).putAll(rsvpsOf(user));
            rsvps.remove(user);
        }
        tokenUsers.put(token, uuid);
        return new JSONObject().put("uuid", uuid);
    }

    /**
     * The other profiles of the caller's social network with an RSVP for the item, grouped by the
     * friends_group of their RSVP status.
     */
    private JSONObject friends(String user, String item) throws JSONException {
        JSONObject result = new JSONObject();
        for (JSONObject status : list(seed.getJSONArray("rsvps"))) {
            result.put(status.getString("friends_group"), new JSONArray());
        }
        JSONObject me = socialUsers.get(user);
        for (Map.Entry<String, JSONObject> social : socialUsers.entrySet()) {
            Integer code = rsvpsOf(social.getKey()).get(item);
            if (me != null && !social.getKey().equals(user) && social.getValue().getString("type").equals(me.getString("type")) && code != null) {
                result.getJSONArray(status(code).getString("friends_group")).put(social.getValue());
            }
        }
        return result;
    }

    private int attendees(String item) throws JSONException {
        int count = 0;
        for (Map<String, Integer> userRsvps : rsvps.values()) {
            count += attending(userRsvps.get(item)) ? 1 : 0;
        }
        return count;
    }

    private boolean attending(Integer code) throws JSONException {
        return code != null && status(code).getBoolean("attending");
    }

    private JSONObject status(int code) throws JSONException {
        for (JSONObject status : select(seed.getJSONArray("rsvps"), "deleted", false)) {
            if (status.getInt("code") == code) {
                return status;
            }
        }
        return null;
    }

    private Map<String, Integer> rsvpsOf(String user) {
        if (!rsvps.containsKey(user)) {
            rsvps.put(user, new LinkedHashMap<String, Integer>());
        }
        return rsvps.get(user);
    }

    /** S3: PUT stores the object and answers its MD5 as ETag, GET serves it. */
    private void s3(OutputStream out, String method, String path, Map<String, String> headers, byte[] body) throws IOException {
        // Requests are served without checking their AWS signature or whether the bucket in the
        // path exists, whereas S3 rejects a request whose SigV4 signature does not match and
        // answers NoSuchBucket for an unknown bucket.
        if (method.equals("PUT")) {
            if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(headers.get("x-amz-content-sha256"))) {
                // The chunk signatures are dropped unchecked, whereas S3 verifies every chunk
                // signature of an aws-chunked upload and fails the request on a mismatch.
                body = readChunked(new ByteArrayInputStream(body));
            }
            objects.put(path, body);
            objectTypes.put(path, headers.get("content-type"));
            respond(out, 200, "ETag: \"" + md5(body) + "\"\r\n", new byte[0]);
        } else if (method.equals("GET") && objects.containsKey(path)) {
            // Range and conditional headers such as If-None-Match are ignored and the whole object
            // is always sent with 200, whereas S3 answers them with 206 or 304.
            respond(out, 200, "Content-Type: " + objectTypes.get(path) + "\r\nETag: \"" + md5(objects.get(path)) + "\"\r\n", objects.get(path));
        } else {
            // Every other method, HEAD and DELETE included, gets this JSON 404, whereas S3 writes
            // its error bodies in XML, answers a HEAD for a missing key with no body, and deletes
            // objects with 204.
            respond(out, 404, "Content-Type: application/json\r\n", "{\"status\":404,\"error\":\"NoSuchKey\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Chunked bodies, also S3's aws-chunked ones: "<hex size>[;chunk-signature=...]\r\n<data>\r\n"
     * up to a chunk of size 0 and the trailer.
     */
    static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
            data.write(readFully(in, size));
        }
        while (!readLine(in).isEmpty()) {
            // trailer lines
        }
        return data.toByteArray();
    }

    static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        for (int read = 0, n; read < length; read += n) {
            if ((n = in.read(data, read, length - read)) < 0) {
                throw new EOFException();
            }
        }
        return data;
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new EOFException();
            }
            line.write(c);
        }
        return line.toString("ISO-8859-1").replaceAll("\r$", "");
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject error(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("error", message);
    }

    static String required(Map<String, String> params, String name) {
        if (params.get(name) == null || params.get(name).isEmpty()) {
            throw new IllegalArgumentException("missing parameter " + name);
        }
        return params.get(name);
    }

    /** The item an RSVP or friends call names: "artist_id=<id>", else "performance_id=<id>". */
    static String item(Map<String, String> params) {
        return params.containsKey("artist_id") ? "artist_id=" + params.get("artist_id") : "performance_id=" + required(params, "performance_id");
    }

    /** Page 1 holds the first limit items. */
    static JSONArray page(List<JSONObject> items, int page, int limit) {
        JSONArray pageItems = new JSONArray();
        for (int i = (page - 1) * limit; i >= 0 && i < items.size() && i < page * limit; i++) {
            pageItems.put(items.get(i));
        }
        return pageItems;
    }

    static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    /** The items whose flag (false when absent) has the given value. */
    static List<JSONObject> select(JSONArray array, String flag, boolean value) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : list(array)) {
            if (item.optBoolean(flag) == value) {
                items.add(item);
            }
        }
        return items;
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (!nameValue[0].isEmpty()) {
                    params.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
                }
            }
        }
        return params;
    }

    static void sendJson(OutputStream out, JSONObject json, String base) throws IOException {
        respond(out, json.optInt("status", 200), "Content-Type: application/json; charset=utf-8\r\n", json.toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }

    static void respond(OutputStream out, int status, String headers, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\n" + headers + "Content-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
