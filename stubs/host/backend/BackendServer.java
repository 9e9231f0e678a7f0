// Stand-in for the app's backend (a server that can't be had): a JDK HttpServer on 127.0.0.1:18080
// (ApiHost.getBaseUrl()) answering every request the app makes. Its state lives in memory, its
// configuration in backend.json beside this file; files (pages, icons, the APK) come from files/.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer implements HttpHandler {
    /** Folder of the data file and the served files, relative to the project dir (Maven's cwd). */
    public static final File DIR = new File("stubs/host/backend");

    private final int port;
    private final JSONObject data;
    private HttpServer server;
    private ExecutorService pool;

    private final JSONObject version;
    private int nextDeviceId;
    private int nextUpload = 1;
    // devices by id and by "a:" + androidID; users by uid and by "wx:" + code / "tel:" + token
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, Integer> channelCounts = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private int nextUid;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> pageViews = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final Map<String, String> pageAnswers = new HashMap<>();

    public BackendServer() throws Exception {
        this(18080);
    }

    /** port 0 picks a free port (see getBaseUrl). */
    public BackendServer(int port) throws Exception {
        this.port = port;
        data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "backend.json").toPath()), StandardCharsets.UTF_8));
        version = data.getJSONObject("version");
        nextDeviceId = data.getInt("firstDeviceId");
        nextUid = data.getInt("firstUid");
    }

    /** Runs the server until the process ends: java backend.BackendServer [port] */
    public static void main(String[] args) throws Exception {
        new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080).start();
    }

    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ---- test hooks ----

    public synchronized void setVersion(int vncode, String vnname) throws Exception {
        version.put("vncode", vncode).put("vnname", vnname);
    }

    /** Sets the type of ad (2 reward, 3 native, 4/5 interstitial) getTabBarDot.do's advCfg asks to pool. */
    public synchronized void setAdvPosType(int posType) throws Exception {
        data.getJSONObject("advCfg").put("posType", posType);
    }

    /** Answers an API path with this page in place of its JSON, as a Wi-Fi login page would. */
    public synchronized void answerWithPage(String path, String html) {
        pageAnswers.put(path, html);
    }

    /** Parameters (query, form or multipart fields) of the last request to a path, e.g. "pvuv/record.do". */
    public synchronized Map<String, String> lastParams(String path) {
        return lastParams.get(path);
    }

    // ---- requests ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            List<byte[]> imgs = new ArrayList<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, imgs);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            JSONObject answer;
            byte[] file;
            String page;
            synchronized (this) {
                lastParams.put(path, params);
                answer = answer(path, params, imgs, base);
                file = uploads.get(path);
                page = pageAnswers.get(path);
            }
            if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (answer != null) {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            File f = new File(DIR, "files/" + path);
            if (file == null && !path.contains("..") && f.isFile()) {
                file = Files.readAllBytes(f.toPath());
            }
            if (file == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, contentType(path), file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON answer of an API path, or null for a file path. */
    private JSONObject answer(String path, Map<String, String> p, List<byte[]> imgs, String base) throws Exception {
        JSONObject user = userOf(p.get("prv_sign"));
        JSONObject reply = new JSONObject();
        switch (path) {
            case "iploc/checkEffect":
                return reply.put("showPrivacy", data.optBoolean("showPrivacy"));
            case "iploc/checkMenus": {
                long now = System.currentTimeMillis() / 1000L;
                long ttl = data.optLong("menuSeconds");
                JSONArray menus = menus(user, base);
                reply.put("status", menus.length() > 0).put("menus", menus).put("endTime", ttl > 0 ? now + ttl : 0L);
                reply.put("openGdtSensor", data.optBoolean("openGdtSensor")).put("backMaxSeconds", data.optLong("backMaxSeconds"));
                reply.put("welImgUrlV2", base + data.getString("welcomeImage"));
                // the splash ad is offered again only after splashInterval seconds since the last one shown
                if (now - toLong(p.get("lastSplashAdTime")) >= data.optLong("splashInterval")) {
                    reply.put("splashAdvCfg", data.getJSONObject("splash"));
                }
                return reply;
            }
            case "iploc/getIpLoc.do":
                return new JSONObject(data.getJSONObject("ipLocation").toString());
            case "pvuv/check_device.do": {
                String androidId = p.getOrDefault("androidID", "");
                JSONObject d = devices.get(p.getOrDefault("devuid", "0"));
                if (d == null && !androidId.isEmpty()) {
                    d = devices.get("a:" + androidId);
                }
                boolean isNew = d == null;
                if (isNew) {
                    String channel = p.getOrDefault("channel", "0");
                    int chluid = channelCounts.merge(channel, 1, Integer::sum);
                    d = new JSONObject().put("id", nextDeviceId++).put("chluid", chluid).put("channel", (int) toLong(channel));
                    devices.put(String.valueOf(d.getInt("id")), d);
                    if (!androidId.isEmpty()) {
                        devices.put("a:" + androidId, d);
                    }
                }
                return new JSONObject(d.toString()).put("isNewAct", isNew);
            }
            case "pvuv/record.do":
                return reply.put("status", true).put("pv", pageViews.merge(p.getOrDefault("url", ""), 1, Integer::sum));
            case "bind/getOneKeyInfo.do": {
                JSONObject c = new JSONObject(data.getJSONObject("loginConfig").toString());
                if (!c.getString("sdkType").equals(p.get("sdkType"))) {
                    c.remove("authSecret");
                }
                return c;
            }
            case "bind/wx.do": {
                String wxAppid = p.get("wxappid");
                if (wxAppid != null && !wxAppid.equals(data.getJSONObject("loginConfig").getString("wxAppid"))) {
                    return reply.put("status", false).put("msg", "微信应用不匹配");
                }
                return login("wx:", p.get("code"), base);
            }
            case "bind/oneKeyLogin.do":
                return login("tel:", p.get("accessToken"), base);
            case "userNotice/getTabBarDot.do": {
                JSONObject counts = data.getJSONObject("userDefaults").getJSONObject("counts");
                for (Iterator<String> it = counts.keys(); it.hasNext(); ) {
                    String key = it.next();
                    reply.put(key, user == null ? 0 : user.getJSONObject("counts").optInt(key));
                }
                JSONObject notice = new JSONObject(data.getJSONObject("notice").toString());
                if (user != null) {
                    JSONObject notices = user.getJSONObject("notices");
                    for (Iterator<String> it = notices.keys(); it.hasNext(); ) {
                        String key = it.next();
                        notice.put(key, notices.get(key));
                    }
                }
                return reply.put("noticeInfo", notice).put("advCfg", data.getJSONObject("advCfg"));
            }
            case "share/check": {
                JSONObject share = data.getJSONObject("shareCodes").optJSONObject(p.getOrDefault("shareCode", ""));
                if (share == null) {
                    return reply.put("status", false).put("msg", "分享码无效");
                }
                JSONObject param = new JSONObject(share.getJSONObject("param").toString()).put("shareCode", p.get("shareCode"));
                return reply.put("status", true).put("code", share.getString("code")).put("param", param);
            }
            case "version/check.do":
                return reply.put("vncode", version.getInt("vncode")).put("vnname", version.getString("vnname"))
                        .put("url", base + version.getString("apk")).put("msg", version.getString("msg"))
                        .put("alertDays", version.getInt("alertDays"));
            case "upload/img.do": {
                JSONArray urls = new JSONArray();
                for (byte[] img : imgs) {
                    String name = "upload/" + nextUpload++ + ".jpg";
                    uploads.put(name, img);
                    urls.put(base + name);
                }
                return reply.put("status", urls.length() > 0).put("urls", urls);
            }
            default:
                return null;
        }
    }

    /** A WeChat code or phone token maps to one user; a new one creates the next uid. */
    private JSONObject login(String kind, String key, String base) throws Exception {
        if (key == null || key.isEmpty()) {
            return new JSONObject().put("status", false).put("msg", "登录凭证为空");
        }
        JSONObject u = users.get(kind + key);
        if (u == null) {
            u = user(nextUid);
            users.put(kind + key, u);
        }
        JSONObject reply = new JSONObject().put("status", true).put("uid", u.getInt("uid")).put("prv_sign", u.getString("prv_sign"));
        JSONArray menus = menus(u, base);
        if (!menus.toString().equals(menus(null, base).toString())) {
            reply.put("menus", menus);
        }
        return reply;
    }

    /** The user of a uid, made from userDefaults when not yet known (e.g. after a restart). */
    private JSONObject user(int uid) throws Exception {
        JSONObject u = users.get(String.valueOf(uid));
        if (u == null) {
            u = new JSONObject(data.getJSONObject("userDefaults").toString());
            u.put("uid", uid).put("prv_sign", uid + "," + sign(uid));
            users.put(String.valueOf(uid), u);
            nextUid = Math.max(nextUid, uid + 1);
        }
        return u;
    }

    /** The user of a prv_sign "uid,sign" whose sign checks out, else null. */
    private JSONObject userOf(String prvSign) throws Exception {
        String[] parts = (prvSign == null) ? new String[0] : prvSign.split(",");
        if (parts.length != 2 || toLong(parts[0]) <= 0 || !parts[1].equals(sign((int) toLong(parts[0])))) {
            return null;
        }
        return user((int) toLong(parts[0]));
    }

    private String sign(int uid) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest((uid + data.getString("signKey")).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : md5) {
            sb.append(String.format("%02x", b));
        }
        return sb.substring(0, 16);
    }

    /** The tab bar of a user (userMenus) or a guest (menus), icon paths made absolute. */
    private JSONArray menus(JSONObject user, String base) throws Exception {
        JSONArray menus = new JSONArray(data.getJSONArray(user == null ? "menus" : "userMenus").toString());
        for (int i = 0; i < menus.length(); i++) {
            JSONObject m = menus.getJSONObject(i);
            for (String key : new String[] {"icon", "iconUnsel"}) {
                if (!m.optString(key).isEmpty()) {
                    m.put(key, base + m.getString(key));
                }
            }
        }
        return menus;
    }

    // ---- plumbing ----

    private static long toLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0L;
        }
    }

    private static void parseForm(String s, Map<String, String> params) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Text fields go to params, the files of field img[] to imgs. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<byte[]> imgs) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, headEnd, start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
            Matcher m = name.matcher(headers);
            if (m.find()) {
                if (!headers.contains("filename=")) {
                    params.put(m.group(1), new String(content, StandardCharsets.UTF_8));
                } else if ("img[]".equals(m.group(1))) {
                    imgs.add(content);
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (path.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "text/html; charset=utf-8";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
