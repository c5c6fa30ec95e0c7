// Stand-in for the feedback hosts (the feedback SDK's server and the feedbackWeb host the screens
// post to), which cannot be reached here: a small HTTP server on 127.0.0.1 (JDK httpserver) that
// keeps the submitted topics, their files and messages in memory and answers the queries from
// them, plus the module list. It also answers requests sent to it as an HTTP proxy (absolute
// URLs), which is how the screens' own host names reach it (system property "feedback.server").
// reply() adds an answer from the feedback staff to a topic.
package stubs.feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackServer {
    public static class Msg {
        public String id, loginId, loginIdType, name, body, label, extra;
        public long serverTime;
        public boolean hidden;
        public final List<String[]> files = new ArrayList<String[]>(); // {type, url}
        public final List<Msg> replies = new ArrayList<Msg>();
    }

    private final HttpServer server;
    private final List<Msg> topics = new ArrayList<Msg>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private String moduleList = "{\"version\":\"1\",\"modules\":[]}";
    private int nextId = 1;
    private long clock = System.currentTimeMillis();

    public FeedbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** host:port, the value for the "feedback.server" property. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Msg> topics() {
        return new ArrayList<Msg>(topics);
    }

    public synchronized void setModuleList(String json) {
        moduleList = json;
    }

    /** The staff's answer to a topic; returns its id. */
    public synchronized String reply(String topicId, String body) {
        Msg m = new Msg();
        m.id = "r" + nextId++;
        m.loginId = "official";
        m.name = "official";
        m.body = body;
        m.serverTime = ++clock;
        find(topicId).replies.add(m);
        return m.id;
    }

    Msg find(String topicId) {
        for (Msg t : topics) {
            if (t.id.equals(topicId)) {
                return t;
            }
        }
        throw new IllegalArgumentException("no topic " + topicId);
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    static JSONObject toJson(Msg m) throws Exception {
        JSONObject o = new JSONObject().put("id", m.id).put("loginId", m.loginId).put("loginIdType", m.loginIdType)
                .put("name", m.name).put("body", m.body).put("label", m.label).put("extra", m.extra)
                .put("serverTime", m.serverTime);
        long latest = m.serverTime;
        for (Msg r : m.replies) {
            latest = Math.max(latest, r.serverTime);
        }
        o.put("latestReplyTime", latest);
        JSONArray list = new JSONArray();
        for (String[] f : m.files) {
            list.put(new JSONObject().put("type", f[0]).put("url", f[1]));
        }
        return o.put("files", list);
    }

    /** Newest first, at most size, from the messages before index end. */
    static JSONObject page(List<Msg> messages, int end, int size) throws Exception {
        JSONArray list = new JSONArray();
        int start = Math.max(0, end - size);
        for (int i = end - 1; i >= start; i--) {
            list.put(toJson(messages.get(i)));
        }
        return new JSONObject().put("left", start).put("messages", list);
    }

    synchronized Object answer(String method, String path, Map<String, String> q, String body, String host) throws Exception {
        if (path.equals("/sdk/topic")) {
            JSONObject o = new JSONObject(body);
            Msg t = new Msg();
            t.id = String.valueOf(nextId++);
            t.loginId = o.optString("loginId");
            t.loginIdType = o.optString("loginIdType");
            t.name = o.optString("name");
            t.body = o.optString("body");
            t.label = o.optString("label");
            t.extra = o.isNull("extra") ? null : o.optString("extra");
            t.serverTime = ++clock;
            JSONArray list = o.optJSONArray("files");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject f = list.getJSONObject(i);
                String name = t.id + "_" + i + "_" + f.getString("name");
                files.put(name, java.util.Base64.getDecoder().decode(f.getString("data")));
                t.files.add(new String[]{f.getString("type"), "http://" + host + "/files/" + name});
            }
            topics.add(t);
            return new JSONObject().put("id", t.id);
        } else if (path.equals("/sdk/topics")) {
            List<Msg> mine = new ArrayList<Msg>();
            for (Msg t : topics) {
                if (t.loginId.equals(q.get("loginId"))) {
                    mine.add(t);
                }
            }
            return page(mine, mine.size(), Integer.parseInt(q.get("size")));
        } else if (path.equals("/sdk/replies")) {
            List<Msg> replies = new ArrayList<Msg>();
            for (Msg r : find(q.get("topicId")).replies) {
                if (!r.hidden) {
                    replies.add(r);
                }
            }
            int end = replies.size();
            String before = q.get("before");
            for (int i = 0; before != null && i < replies.size(); i++) {
                if (replies.get(i).id.equals(before)) {
                    end = i;
                }
            }
            return page(replies, end, Integer.parseInt(q.get("size")));
        } else if (path.equals("/sdk/message")) {
            JSONObject o = new JSONObject(body);
            Msg m = new Msg();
            m.id = "m" + nextId++;
            m.loginId = o.optString("loginId");
            m.name = o.optString("name");
            m.body = o.optString("body");
            m.serverTime = ++clock;
            find(o.getString("topicId")).replies.add(m);
            return new JSONObject().put("id", m.id);
        } else if (path.startsWith("/files/")) {
            return files.get(path.substring("/files/".length()));
        } else if (path.equals("/feedbackWeb/replied")) {
            return "ok";
        } else if (path.equals("/feedbackWeb/hide")) {
            for (Msg t : topics) {
                for (Msg r : t.replies) {
                    if (r.id.equals(q.get("messageID"))) {
                        r.hidden = true;
                    }
                }
            }
            return "ok";
        } else if (path.equals("/feedbackWeb/script/module.txt")) {
            return moduleList;
        }
        return null;
    }

    void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            String body = buffer.toString("UTF-8");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())
                    && String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
                q.putAll(query(body));
            }
            Object answer = answer(ex.getRequestMethod(), ex.getRequestURI().getPath(), q, body, address());
            if (answer == null) {
                status = 404;
                out = new byte[0];
            } else {
                out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }
}
