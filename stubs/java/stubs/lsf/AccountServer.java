// Stand-in for the account service of com.lenovo.lsf (a sign-in service is not rebuilt): a small
// HTTP server on 127.0.0.1 that answers the calls of the account screens in the XML and JSON that
// bind.ResponseParser, RequestSender and HttpJsonParser read. The address resolver is pointed at it
// through its lookup setting, the "lds" value of the account store:
//   AccountStore.getInstance().saveLdsValue(context, "lds", server.getUrl());
// Accounts live in memory; a wrong password is refused with USS-0101, an unknown account with
// USS-0103, a name taken twice with USS-0111, a registration with the wrong captcha (the text of
// the image capt/1.2/getimage gave, kept in lastCaptcha) with USS-0105. The last verify code sent is kept in lastCode.
package stubs.lsf;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    private final HttpServer server;
    /** account name -> password */
    public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
    private final Map<String, String> userIds = new ConcurrentHashMap<String, String>();
    /** ticket -> account name */
    private final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
    public volatile String lastCode;
    /** captcha id -> the text its image shows; the last one shown is lastCaptcha */
    private final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
    public volatile String lastCaptcha;

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void addAccount(String name, String password) {
        accounts.put(name, password);
        userIds.put(name, String.valueOf(10000 + userIds.size()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
        String path = ex.getRequestURI().getPath();
        String name = p.containsKey("email") ? p.get("email") : p.get("msisdn");
        if (path.endsWith("/addr/1.0/query")) {
            xml(ex, 200, "<ServiceAddress><Address>" + getUrl() + "</Address><TTL>3600</TTL></ServiceAddress>");
        } else if (path.contains("/authen/1.2/tgt/user/get")) {
            String pw = p.containsKey("password") ? p.get("password") : p.get("onekpass");
            if (name == null || !accounts.containsKey(name)) {
                error(ex, "USS-0103");
            } else if (!accounts.get(name).equals(pw)) {
                error(ex, "USS-0101");
            } else {
                String tgt = "TGT-" + UUID.randomUUID();
                tickets.put(tgt, name);
                xml(ex, 200, "<TicketInfo><Value>" + tgt + "</Value><TTL>86400</TTL><Userid>"
                        + userIds.get(name) + "</Userid><Username>" + name + "</Username></TicketInfo>");
            }
        } else if (path.endsWith("/authen/1.2/st/getbycredential") || path.endsWith("/authen/1.2/st/get")) {
            if (!tickets.containsKey(String.valueOf(p.get("lpsutgt")))) {
                error(ex, "USS-0120");
            } else {
                xml(ex, 200, "<TicketInfo><Name>lpsust</Name><Value>ST-" + UUID.randomUUID()
                        + "</Value><TTL>3600</TTL></TicketInfo>");
            }
        } else if (path.endsWith("/authen/1.2/tgt/renew")) {
            if (!tickets.containsKey(String.valueOf(p.get("lpsutgt")))) {
                error(ex, "USS-0120");
            } else {
                xml(ex, 200, "<TicketInfo><Value>" + p.get("lpsutgt") + "</Value><TTL>86400</TTL></TicketInfo>");
            }
        } else if (path.endsWith("/authen/1.2/clientlogout")) {
            tickets.remove(String.valueOf(p.get("lpsutgt")));
            xml(ex, 200, "<Result>ok</Result>");
        } else if (path.endsWith("/capt/1.2/getimage")) {
            String text = String.valueOf(10000 + (int) (Math.random() * 90000));
            captchas.put(String.valueOf(p.get("t")), text);
            lastCaptcha = text;
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(100, 40,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, 100, 40);
            g.setColor(java.awt.Color.BLACK);
            g.drawString(text, 20, 25);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        } else if (path.endsWith("/accounts/1.2/user/newdevice")) {
            if (!String.valueOf(captchas.remove(String.valueOf(p.get("t")))).equals(p.get("c"))) {
                error(ex, "USS-0105");
            } else if (name == null) {
                error(ex, "USS-0100");
            } else if (accounts.containsKey(name)) {
                error(ex, "USS-0111");
            } else {
                addAccount(name, p.get("password"));
                xml(ex, 200, "<Result>ok</Result>");
            }
        } else if (path.endsWith("/accounts/1.4/sendVerifyCode")) {
            lastCode = String.valueOf(100000 + (int) (Math.random() * 900000));
            xml(ex, 200, "<Result><Code>0</Code></Result>");
        } else if (path.endsWith("/accounts/1.4/verifySendCode")) {
            if (lastCode != null && lastCode.equals(p.get("code"))) {
                xml(ex, 200, "<Result>ok</Result>");
            } else {
                error(ex, "USS-0104");
            }
        } else if (path.endsWith("/autheninfo/1.2/getuserinfobytgt") || path.endsWith("/verifyst/1.2/getuserinfo")) {
            String user = tickets.get(String.valueOf(p.get("lpsutgt")));
            if (user == null) {
                send(ex, 403, "application/json", "{\"Error\":{\"Code\":\"USS-0120\"}}");
            } else {
                send(ex, 200, "application/json", "{\"IdentityInfo\":{\"AccountID\":\"" + userIds.get(user)
                        + "\",\"Username\":\"" + user + "\",\"verified\":\"1\"}}");
            }
        } else if (path.endsWith("/authenthird/1.0/getBindThirdList")) {
            if (!tickets.containsKey(String.valueOf(p.get("lpsutgt")))) {
                send(ex, 403, "application/json", "{\"Error\":{\"Code\":\"USS-0120\"}}");
            } else {
                send(ex, 200, "application/json", "{\"qqsns\":[],\"sina\":[]}");
            }
        } else if (path.endsWith("/accounts/1.2/passwd/modify")) {
            if (name == null || !String.valueOf(accounts.get(name)).equals(p.get("password"))) {
                error(ex, "USS-0101");
            } else {
                accounts.put(name, p.get("newpassword"));
                xml(ex, 200, "<Result>ok</Result>");
            }
        } else {
            error(ex, "USS-0404");
        }
    }

    private static void parse(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"),
                        URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void error(HttpExchange ex, String code) throws IOException {
        xml(ex, 403, "<Error><Code>" + code + "</Code></Error>");
    }

    private static void xml(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }
}
