// Stand-in for the account service of com.lenovo.lsf (a sign-in service is not rebuilt): a small
// HTTP server on 127.0.0.1 that answers the calls of the account screens in the XML and JSON that
// bind.ResponseParser, RequestSender and HttpJsonParser read. The address resolver is pointed at it
// through its lookup setting, the "lds" value of the account store:
//   AccountStore.getInstance().saveLdsValue(context, "lds", server.getUrl());
// Accounts live in memory; a wrong password is refused with USS-0101, an unknown account with
// USS-0103, a name taken twice with USS-0111, a registration with the wrong captcha (the text of
// the image capt/1.2/getimage gave, kept in lastCaptcha) with USS-0105. The last verify code sent is kept in lastCode,
// and per account in codes; a phone registers or signs in with its code (regLogin), a password is
// reset with the code or a ticket (mpwd), a wrong code is refused. One-key registration waits for
// the SMS with its key, which a test hands over with receiveSms.
// The account page: a name changes (changeAccount) with the new name's code and the password, a
// phone or safe e-mail is bound (aliases) with its code and shown in the user info, third-party
// bindings (thirdBinds) are listed and unbound; its web pages (my information, third-party
// binding and sign-in) are plain pages, and a third-party sign-in or binding reports USS-0193.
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
    /** account -> the verify code last sent to it (SMS or mail) */
    public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** one-key register key -> {password, number the SMS came from (null until it arrives)} */
    private final Map<String, String[]> oneKeys = new ConcurrentHashMap<String, String[]>();
    /** account name -> its bound phone or safe e-mail */
    public final Map<String, String> aliases = new ConcurrentHashMap<String, String>();
    /** account name -> third-party type ("qqsns", "sina") -> tid of the bound third-party account */
    public final Map<String, Map<String, String>> thirdBinds = new ConcurrentHashMap<String, Map<String, String>>();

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
            if (name != null) {
                codes.put(name, lastCode);
            }
            xml(ex, 200, "<Result><Code>200</Code></Result>");
        } else if (path.endsWith("/accounts/1.4/verifySendCode")) {
            if (lastCode != null && lastCode.equals(p.get("code"))
                    && (name == null || lastCode.equals(codes.get(name)))) {
                xml(ex, 200, "<Result>ok</Result>");
            } else {
                error(ex, "USS-0104");
            }
        } else if (path.endsWith("/autheninfo/1.2/getuserinfobytgt") || path.endsWith("/verifyst/1.2/getuserinfo")) {
            String user = tickets.get(String.valueOf(p.get("lpsutgt")));
            if (user == null) {
                send(ex, 403, "application/json", "{\"Error\":{\"Code\":\"USS-0120\"}}");
            } else {
                String alias = aliases.get(user);
                send(ex, 200, "application/json", "{\"IdentityInfo\":{\"AccountID\":\"" + userIds.get(user)
                        + "\",\"Username\":\"" + user + "\",\"verified\":\"1\"" + (alias == null ? ""
                        : ",\"Alias\":[{\"AliasName\":\"" + alias + "\",\"AliasVerified\":\"1\"}]") + "}}");
            }
        } else if (path.endsWith("/authenthird/1.0/getBindThirdList")) {
            if (!tickets.containsKey(String.valueOf(p.get("lpsutgt")))) {
                send(ex, 403, "application/json", "{\"Error\":{\"Code\":\"USS-0120\"}}");
            } else {
                Map<String, String> binds = thirdBinds.get(tickets.get(String.valueOf(p.get("lpsutgt"))));
                StringBuilder json = new StringBuilder("{");
                for (String type : new String[] { "qqsns", "sina" }) {
                    String tid = binds == null ? null : binds.get(type);
                    json.append(json.length() > 1 ? "," : "").append('"').append(type).append("\":[")
                            .append(tid == null ? "" : "{\"tid\":\"" + tid + "\"}").append(']');
                }
                send(ex, 200, "application/json", json.append('}').toString());
            }
        } else if (path.endsWith("/accounts/1.2/passwd/modify")) {
            if (name == null || !String.valueOf(accounts.get(name)).equals(p.get("password"))) {
                error(ex, "USS-0101");
            } else {
                accounts.put(name, p.get("newpassword"));
                xml(ex, 200, "<Result>ok</Result>");
            }
        } else if (path.endsWith("/accounts/1.4/getUid")) {
            if (name != null && (accounts.containsKey(name) || aliases.containsValue(name))) {
                send(ex, 200, "application/json", "{\"uid\":\"" + userIds.get(name) + "\"}");
            } else {
                send(ex, 403, "application/json", "{\"Error\":{\"Code\":\"USS-0103\"}}");
            }
        } else if (path.endsWith("/accounts/1.4/changeAccount")) {
            String old = p.get("oaccount"), to = p.get("naccount");
            if (old == null || !String.valueOf(accounts.get(old)).equals(p.get("password"))) {
                error(ex, "USS-0101");
            } else if (to == null || !String.valueOf(codes.get(to)).equals(p.get("ncode"))) {
                error(ex, "USS-0140");
            } else if (to == null || accounts.containsKey(to)) {
                error(ex, "USS-0104");
            } else {
                accounts.put(to, accounts.remove(old));
                userIds.put(to, userIds.remove(old));
                tickets.values().removeIf(old::equals);
                xml(ex, 200, "<Result>ok</Result>");
            }
        } else if (path.endsWith("/accounts/1.4/bindAccount") || path.endsWith("/accounts/1.4/unbindAccount")) {
            String user = tickets.get(String.valueOf(p.get("lpsutgt")));
            boolean bind = path.endsWith("/bindAccount");
            if (user == null) {
                error(ex, "USS-0120");
            } else if (bind && !String.valueOf(codes.get(p.get("asaccount"))).equals(p.get("ascode"))) {
                error(ex, "USS-0140");
            } else {
                if (bind) {
                    aliases.put(user, p.get("asaccount"));
                } else {
                    aliases.remove(user);
                }
                send(ex, 200, "application/json", "{}");
            }
        } else if (path.endsWith("/authenthird/1.0/unBindThird")) {
            String user = tickets.get(String.valueOf(p.get("lpsutgt")));
            Map<String, String> binds = user == null ? null : thirdBinds.get(user);
            if (binds == null || !String.valueOf(p.get("tid")).equals(binds.get(p.get("thirdpartyname")))) {
                send(ex, 403, "application/json", "{\"Error\":{\"Code\":\"USS-0120\"}}");
            } else {
                binds.remove(p.get("thirdpartyname"));
                send(ex, 200, "application/json", "{}");
            }
        } else if (path.endsWith("/wauthen/oauth")) {
            // A third-party sign-in can't be had here: the page reports the error to the app.
            send(ex, 200, "text/html", "<html><body><a href=\"" + p.get("redirect.uri")
                    + "://errors=USS-0193\">" + p.get("n") + "</a></body></html>");
        } else if (path.endsWith("/wsdk/userInfosingle.jhtml") || path.endsWith("/wsdk/ssostatussingle.jhtml")) {
            // The account service's web pages: my information saves through the page's bridge; a
            // third-party binding can't be had here, so its page reports the error to the app.
            String user = tickets.get(String.valueOf(p.get("ticket")));
            send(ex, user == null ? 403 : 200, "text/html", path.endsWith("userInfosingle.jhtml")
                    ? "<html><body><p>" + user + "</p><button onclick=\"LenovoID.accountInfoSuccess()\">OK</button></body></html>"
                    : "<html><body><a href=\"openapp.lenovoid://errors=USS-0193\">" + p.get("singleAuth") + "</a></body></html>");
        } else if (path.contains("/wauthen/serviceterms/")) {
            send(ex, 200, "text/html", "<html><body><h1>Terms of service</h1><p>The account service keeps"
                    + " the account name, its password and the devices it signs in on.</p></body></html>");
        } else if (path.endsWith("/accounts/1.4/regLogin")) {
            // Registers a phone number (or signs it in) with the SMS code sent to it.
            if (name == null || !String.valueOf(codes.get(name)).equals(p.get("code"))) {
                error(ex, "USS-0101");
            } else {
                codes.remove(name);
                if (!accounts.containsKey(name)) {
                    addAccount(name, "");
                }
                ticket(ex, name);
            }
        } else if (path.endsWith("/accounts/1.4/mpwd")) {
            // type 2: the SMS code sent to the account; type 3: a ticket of the account.
            String proof = p.get("verifycode");
            boolean ok = "3".equals(p.get("type")) ? name != null && name.equals(tickets.get(proof))
                    : name != null && proof != null && proof.equals(codes.get(name));
            if (name == null || !accounts.containsKey(name)) {
                error(ex, "USS-0103");
            } else if (!ok) {
                error(ex, "USS-0101");
            } else {
                codes.remove(name);
                accounts.put(name, p.get("password"));
                xml(ex, 200, "<Result>ok</Result>");
            }
        } else if (path.endsWith("/accounts/1.4/user/new/sms")) {
            // One-key registration: the phone sends the key by SMS to the service number.
            String k = UUID.randomUUID().toString().replace("-", "");
            oneKeys.put(k, new String[] { p.get("password"), null });
            xml(ex, 200, "<Result><k>" + k + "</k><ttl>60</ttl><to>" + SMS_NUMBER + "</to><body>" + k
                    + "</body></Result>");
        } else if (path.endsWith("/accounts/1.4/user/q/sms")) {
            String[] reg = oneKeys.get(String.valueOf(p.get("k")));
            if (reg == null) {
                error(ex, "USS-0200");
            } else if (reg[1] == null) {
                xml(ex, 200, "<Result><status>-1</status></Result>");
            } else {
                // 0: a new account with the sent password; 1: a known one, whose password it now is.
                String status = accounts.containsKey(reg[1]) ? "1" : "0";
                if (accounts.containsKey(reg[1])) {
                    accounts.put(reg[1], reg[0]);
                } else {
                    addAccount(reg[1], reg[0]);
                }
                oneKeys.remove(p.get("k"));
                xml(ex, 200, "<Result><username>" + reg[1] + "</username><password>" + reg[0]
                        + "</password><status>" + status + "</status><flag>1</flag></Result>");
            }
        } else {
            error(ex, "USS-0404");
        }
    }

    /** The number one-key registration SMS go to. */
    public static final String SMS_NUMBER = "1069000";

    /** An SMS that reaches the service number: a one-key key from the phone number from. */
    public void receiveSms(String from, String body) {
        String[] reg = oneKeys.get(String.valueOf(body).trim());
        if (reg != null) {
            reg[1] = from;
        }
    }

    private void ticket(HttpExchange ex, String name) throws IOException {
        String tgt = "TGT-" + UUID.randomUUID();
        tickets.put(tgt, name);
        xml(ex, 200, "<TicketInfo><Value>" + tgt + "</Value><TTL>86400</TTL><Userid>"
                + userIds.get(name) + "</Userid><Username>" + name + "</Username></TicketInfo>");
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
