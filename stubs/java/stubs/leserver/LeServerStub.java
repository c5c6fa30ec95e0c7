/*
 * Stand-in for the cloud playlist server (replaces the remote host the leserver package calls,
 * .../music/music/*): keeps each user's song lists, songs and the label list in memory and
 * answers in the JSON that com.lenovo.music.onlinesource.leserver parses. Loopback only.
 */
package stubs.leserver;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LeServerStub {

    private static final String PATH = "/music/music/";

    private final HttpServer server;
    /** uid -> playlist id -> playlist JSON */
    private final Map<String, Map<String, JSONObject>> playlists = new HashMap<>();
    /** uid -> song id -> song JSON */
    private final Map<String, Map<String, JSONObject>> songs = new HashMap<>();
    /** uid -> the access token of its last request */
    private final Map<String, String> tokens = new HashMap<>();
    private final JSONArray labels = new JSONArray();
    private int nextId = 1;

    private LeServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        addLabel("style", "Pop");
        addLabel("style", "Rock");
        addLabel("mood", "Quiet");
    }

    /** Starts on the given port (0: any free one) and points the app's leserver.host at it. */
    public static LeServerStub start(int port) throws IOException {
        LeServerStub stub = new LeServerStub(port);
        stub.server.start();
        System.setProperty("leserver.host", stub.url());
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("leserver.host");
        server.stop(0);
    }

    /** The ids of the songs the user has added, in order. */
    public synchronized java.util.List<String> songIds(String uid) {
        return new java.util.ArrayList<>(of(songs, uid).keySet());
    }

    /** The access token that the user's last request carried. */
    public synchronized String tokenOf(String uid) {
        return tokens.get(uid);
    }

    private void addLabel(String category, String label) {
        try {
            labels.put(new JSONObject().put("id", String.valueOf(labels.length() + 1))
                    .put("category", category).put("label", label));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject answer;
        try {
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(parseForm(readBody(ex.getRequestBody())));
            }
            String op = ex.getRequestURI().getPath().substring(PATH.length());
            synchronized (this) {
                answer = answer(op, params);
            }
        } catch (JSONException | IllegalArgumentException e) {
            answer = error(2, "bad request: " + e.getMessage());
        }
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String op, Map<String, String> p) throws JSONException {
        if ("getLabels".equals(op)) {
            return ok().put("data", labels);
        }
        String uid = p.get("uid");
        if (uid == null || uid.isEmpty()) {
            return error(1, "not signed in");
        }
        tokens.put(uid, p.get("access_token"));
        String postData = p.get("postData");
        switch (op) {
            case "addUserSongLists": {
                JSONArray arr = new JSONArray(postData);
                Map<String, JSONObject> mine = of(playlists, uid);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject list = arr.getJSONObject(i);
                    if (list.optString("id").isEmpty()) {
                        list.put("id", "pl" + (nextId++));
                    }
                    mine.put(list.getString("id"), list);
                }
                return ok();
            }
            case "getUserSongLists":
                return ok().put("data", new JSONArray(of(playlists, uid).values()));
            case "delUserSongLists":
                return remove(of(playlists, uid), new JSONArray(postData));
            case "addUserSongs": {
                JSONArray arr = new JSONArray(postData);
                Map<String, JSONObject> mine = of(songs, uid);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject song = arr.getJSONObject(i);
                    mine.put(song.getString("id"), song);
                }
                return ok();
            }
            case "getUserSongs":
                return ok().put("data", new JSONArray(of(songs, uid).values()));
            case "delUserSongs":
                return remove(of(songs, uid), new JSONArray(postData));
            case "importBaiduUserData":
                // Nothing is held for the other account here; the import only checks its token.
                return postData == null || postData.isEmpty() ? error(3, "no token") : ok();
            default:
                return null;
        }
    }

    private static JSONObject remove(Map<String, JSONObject> mine, JSONArray ids) throws JSONException {
        int removed = 0;
        for (int i = 0; i < ids.length(); i++) {
            if (mine.remove(ids.getString(i)) != null) {
                removed++;
            }
        }
        return removed == 0 ? error(4, "not found") : ok();
    }

    private static Map<String, JSONObject> of(Map<String, Map<String, JSONObject>> all, String uid) {
        return all.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", 0);
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("result", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }
}
