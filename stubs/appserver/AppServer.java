/*
 * Stand-in for the app's own REST server (URI.www + "api/...", every endpoint the app calls), for
 * the IP location lookup SplashScreen makes ("/json") and for the two Instagram API v1 calls of the
 * profile screens (URI.instagram + "v1/users/self" and "v1/users/{id}/media/recent", answered for
 * the Instagram accounts of the data file): a small working replacement on the JDK's
 * HttpServer, in memory, bound to the loopback interface. ServerState holds the state and the
 * endpoint logic; what a server stores besides its users comes from one data file
 * (stubs/appserver/appserver-data.json relative to the working directory, or the path in the system
 * property "appserver.data").
 *
 * Conventions for the app's network layer (WebResources):
 * - JSON requests: body is the JSON object text, Content-Type application/json.
 * - Session token: request header "Authorization" whose value is the raw token from the login reply
 *   (a "Bearer " prefix is tolerated). A missing or unknown token gets messageCode "401".
 * - Uploads (POST_UPLOAD): multipart/form-data with the file in a part named "file" (any part with a
 *   filename is taken), plus text parts "type" (e.g. "user") and "id" (the owner).
 * - Every api reply is HTTP 200 with a JSON object carrying "messageCode"; an unknown path is HTTP 404.
 * - Spaces in URLs should be sent as %20 (e.g. "api/config?type=App%20Settings").
 * Uploaded files are served back at GET files/{id}; GET static/{name} serves placeholder art (a 1x1
 * PNG, or an empty Lottie animation for names ending in .json) for the URLs in the data file.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppServer {

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final String LOTTIE = "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":100,\"h\":100,\"layers\":[]}";

    private final HttpServer http;
    private final ServerState state;

    private AppServer(HttpServer http, ServerState state) {
        this.http = http;
        this.state = state;
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = a free port), with the data file loaded. */
    public static AppServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String path = System.getProperty("appserver.data", "stubs/appserver/appserver-data.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).replace("{base}", base);
        final AppServer server;
        try {
            server = new AppServer(http, new ServerState(new JSONObject(text), base));
        } catch (JSONException e) {
            http.stop(0);
            throw new IOException("Bad data file " + path, e);
        }
        http.createContext("/", server::serve);
        http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT/": the value for URI.www; the location lookup is baseUrl() + "json". */
    public String baseUrl() {
        return state.base;
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server at " + server.baseUrl());
    }

    // ---- direct access for tests ----

    /** Creates a user as a first login would (signup coins included), then applies the given fields
     *  (e.g. name, userName, gender, country, dob, gems, influencer); returns its id. */
    public String register(String email, String password, JSONObject fields) {
        return call(() -> state.register(email, password, fields == null ? new JSONObject() : fields).getString("_id"));
    }

    /** A new session token for the user, as a login would give. */
    public String login(String userId) {
        return call(() -> state.token(userId));
    }

    public String userIdByEmail(String email) {
        return call(() -> state.idByEmail(email));
    }

    /** The user's full record (the shape of api/users/get for oneself), or null. */
    public JSONObject user(String userId) {
        return call(() -> state.user(userId));
    }

    /** Sets fields of a user record directly (gems, superLove, love, influencer, blockedByAdmin, ...). */
    public void patchUser(String userId, JSONObject fields) {
        call(() -> {
            state.patch(userId, fields);
            return null;
        });
    }

    public int gems(String userId) {
        return call(() -> state.user(userId).getInt("gems"));
    }

    /** Newest first. */
    public JSONArray gemsHistory(String userId) {
        return call(() -> state.gemsHistory(userId));
    }

    public List<String> friends(String userId) {
        return call(() -> state.friendIds(userId));
    }

    public List<String> blocked(String userId) {
        return call(() -> state.blockedIds(userId));
    }

    /** Whether the user waits in the random-match search. */
    public boolean isWaiting(String userId) {
        return call(() -> state.isWaiting(userId));
    }

    /** The data of the friend-call push to the callee (type "friend_call", token, tokenRtm, channel, uid,
     *  otherUserId, otherUserName, otherUserProfilePic, otherUserLocation), or null when no call rings. */
    public JSONObject pendingFriendCall(String calleeId) {
        return call(() -> state.pendingCall(calleeId));
    }

    /** Recorded events of one kind: "report", "gift", "love" or "upload". */
    public JSONArray events(String kind) {
        return call(() -> state.log(kind));
    }

    /** Sets the value (and force flag) of one "App Settings" entry of api/config; returns the old value. */
    public String setAppSetting(String key, String value, String force) {
        return call(() -> state.setAppSetting(key, value, force));
    }

    private static <T> T call(Callable<T> c) {
        try {
            return c.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = readAll(ex.getRequestBody());
            if (path.equals("/json")) {
                send(ex, 200, "application/json; charset=utf-8", state.data.getJSONObject("location").toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                ServerState.Upload f;
                synchronized (state) {
                    f = state.files.get(path.substring(7));
                }
                if (f == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, f.contentType, f.bytes);
            } else if (path.startsWith("/v1/")) {
                JSONObject reply = state.instagram(path, query(ex.getRequestURI().getRawQuery()).get("access_token"));
                send(ex, reply.getJSONObject("meta").getInt("code"), "application/json; charset=utf-8",
                        reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/static/")) {
                boolean lottie = path.endsWith(".json");
                send(ex, 200, lottie ? "application/json" : "image/png", lottie ? LOTTIE.getBytes(StandardCharsets.UTF_8) : PNG);
            } else {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                JSONObject body = new JSONObject();
                ServerState.Upload up = null;
                if (type != null && type.toLowerCase().startsWith("multipart/")) up = multipart(type, in, body);
                else if (new String(in, StandardCharsets.UTF_8).trim().length() > 0) body = new JSONObject(new String(in, StandardCharsets.UTF_8));
                String token = ex.getRequestHeaders().getFirst("Authorization");
                if (token != null && token.startsWith("Bearer ")) token = token.substring(7);
                JSONObject reply = state.handle(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()), token, body, up);
                if (reply == null) reply = ServerState.reply("404", "message", "No such endpoint");
                send(ex, reply.getString("messageCode").equals("404") ? 404 : 200, "application/json; charset=utf-8",
                        reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "application/json; charset=utf-8",
                    ("{\"messageCode\":\"500\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /** Text parts go into fields; the (last) part with a filename is the upload. */
    private static ServerState.Upload multipart(String type, byte[] in, JSONObject fields) throws JSONException {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return null;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        ServerState.Upload up = null;
        for (int pos = indexOf(in, delim, 0); pos >= 0; ) {
            int start = pos + delim.length + 2;
            int next = indexOf(in, delim, start);
            int headEnd = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(in, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] part = Arrays.copyOfRange(in, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, ";\\s*name=\"([^\"]*)\""), file = attr(head, ";\\s*filename=\"([^\"]*)\"");
            String ct = attr(head, "(?im)^content-type:\\s*(\\S+)");
            if (file != null) up = new ServerState.Upload(file, ct != null ? ct : file.matches("(?i).*\\.png") ? "image/png" : "image/jpeg", part);
            else if (name != null) fields.put(name, new String(part, StandardCharsets.UTF_8));
            pos = next;
        }
        return up;
    }

    private static String attr(String head, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
