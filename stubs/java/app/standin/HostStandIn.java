/*
 * Stand-in for the app's other hosts: the config CDN (app.device2.EncryptUtil.cdnBaseUrl, and the older
 * editors' com.welnolix.perfectme.util.NetworkUtil LOCK_URL/HOST/HOST_RES), the feedback server
 * (MessageRepository.feedbackHost), the refund server (FeedbackManager.refundHost) and the survey server
 * (JalroDexManager.surveyHost). A plain com.sun.net.httpserver server on 127.0.0.1:
 * - the CDN serves each file by its path from the folder stubs/cdn (plain files: configs, zips, LUTs,
 *   stickers, looks, thumbnails, the survey's questionnaire gzy/<package>.json), or a file a caller put;
 *   any other path is a 404;
 * - feedback keeps the messages sent, per app key (a request without one is refused), and answers the
 *   message list from them, the send with their new ids, the keyword list and keyword replies from its
 *   small table (a reply joins the conversation), and its auto-reply script;
 * - refund answers its reason list, keeps each uploaded picture (served back at the address it answers)
 *   and each order (refused unless it names an order number and pictures it holds), and lists a device's
 *   orders;
 * - the survey answers check from its questionnaire (enabled until the survey is answered) and keeps the
 *   answers sent to a content the questionnaire holds.
 * Started by the run or the test that needs it; not part of the app.
 */
package app.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostStandIn {
    /** Paths of the requests seen, in order. */
    public final List<String> seen = new CopyOnWriteArrayList<>();
    /** The survey answers kept (the bodies sent), in order. */
    public final List<JsonNode> answers = new CopyOnWriteArrayList<>();
    /** The refund orders kept, in order. */
    public final List<JsonNode> orders = new CopyOnWriteArrayList<>();
    /** The uploaded pictures, by the name in their address. */
    public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    /** The feedback conversations (messages oldest first), by app key. */
    public final Map<String, List<ObjectNode>> talks = new ConcurrentHashMap<>();

    /** The feedback keywords and the reply to each. */
    private static final Map<String, String> KEYWORDS = Map.of("refund", "Refunds go through the store.");
    private static final String AUTO_REPLY = "{\"autoReplys\":[{\"eContent\":\"How can we help?\",\"cContent\":\"How can we help?\"}],\"questions\":[]}";
    private static final String REASONS = "{\"reasons\":[{\"shortText\":\"Charged twice\"},{\"shortText\":\"Bought by mistake\"}]}";
    /** Messages in one page of the feedback list. */
    private static final int PAGE = 20;

    private final ObjectMapper json = new ObjectMapper();
    private final File folder = new File("stubs/cdn");
    private final Map<String, byte[]> put = new ConcurrentHashMap<>();
    private final Set<Integer> answered = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    private long lastId = 0;

    public HostStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves these bytes at the CDN path (one the folder doesn't hold, e.g. a model too big to keep in it). */
    public void put(String path, byte[] bytes) {
        put.put(path, bytes);
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        seen.add(path);
        String reply;
        try {
            reply = "GET".equals(ex.getRequestMethod()) ? null : post(path, body);
        } catch (IllegalArgumentException e) {
            send(ex, 400, e.getMessage().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (reply != null) {
            send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] f = path.startsWith("/pictures/") ? pictures.get(path.substring(10)) : file(path.substring(1));
        send(ex, f == null ? 404 : 200, f == null ? new byte[0] : f);
    }

    /** A CDN file: one put, else the folder's. */
    private byte[] file(String path) throws IOException {
        byte[] f = put.get(path);
        File file = new File(folder, path);
        return f != null || path.contains("..") || !file.isFile() ? f : Files.readAllBytes(file.toPath());
    }

    /** The answer to a POST, or null when the path is none of the servers' calls. */
    private String post(String path, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8);
        if (path.startsWith("/feedback/")) return feedback(path.substring(10), json.readTree(text));
        if (path.startsWith("/service/ans/") || path.startsWith("/surveysys/ans/")) return survey(path.substring(path.indexOf("/ans/") + 5), json.readTree(text));
        switch (path) {
            case "/guest/list/refund/reason": return REASONS;
            case "/file/upload/v2": {
                String name;
                synchronized (this) { name = "p" + (++lastId) + ".jpg"; }
                pictures.put(name, filePart(body));
                return "{\"imgUrl\":\"" + url() + "pictures/" + name + "\"}";
            }
            case "/guest/c/refund/order": return order(json.readTree(text));
            case "/guest/list/refund/progress": {
                ArrayNode mine = json.createArrayNode();
                String token = form(text, "token");
                for (JsonNode o : orders) if (o.path("token").asText().equals(token)) mine.add(o);
                return "{\"orders\":" + mine + "}";
            }
            case "/guest/refund/progress/unreadcount": return "{\"unreadCount\":0}";
            default: return null;
        }
    }

    /** A refund order: kept when it names its order number and its pictures are ones uploaded here. */
    private String order(JsonNode o) {
        if (o.path("wxorderNum").asText().isEmpty()) throw new IllegalArgumentException("no order number");
        for (JsonNode pic : o.path("dealPics")) {
            String p = pic.asText();
            if (!p.startsWith(url() + "pictures/") || !pictures.containsKey(p.substring(p.lastIndexOf('/') + 1))) {
                throw new IllegalArgumentException("unknown picture " + p);
            }
        }
        orders.add(o);
        return "{}";
    }

    /** The feedback calls, on the conversation of the request's app key. */
    private String feedback(String call, JsonNode req) {
        String key = req.path("appKey").asText(null);
        if (key == null) return "{\"resultCode\":401,\"msg\":\"no app key\"}";
        List<ObjectNode> talk = talks.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        ArrayNode data = json.createArrayNode();
        boolean more = false;
        switch (call) {
            case "message/send":
                for (JsonNode m : req.path("messages")) {
                    ObjectNode kept = ((ObjectNode) m).put("msgId", nextId()).put("userMessage", true);
                    talk.add(kept);
                    data.add(kept.get("msgId"));
                }
                break;
            case "message/list": {
                long from = req.path("fromId").asLong();
                List<ObjectNode> before = new ArrayList<>();
                for (ObjectNode m : talk) if (from == 0 || m.get("msgId").asLong() < from) before.add(m);
                more = before.size() > PAGE;
                data.addAll(before.subList(Math.max(0, before.size() - PAGE), before.size()));
                break;
            }
            case "keywords": KEYWORDS.keySet().forEach(data::add); break;
            case "keyword/replies":
                for (JsonNode k : req.path("keywords")) {
                    String msg = KEYWORDS.get(k.asText());
                    if (msg == null) continue;
                    ObjectNode reply = json.createObjectNode().put("msgId", nextId()).put("content", msg)
                            .put("userMessage", false).put("sendTime", System.currentTimeMillis());
                    talk.add(reply);
                    data.addObject().put("msgId", reply.get("msgId").asLong()).put("msg", msg);
                }
                break;
            case "autoreply": return "{\"resultCode\":100,\"hasMore\":false,\"data\":" + AUTO_REPLY + "}";
            case "question/reset": return "{\"resultCode\":100,\"hasMore\":false,\"data\":true}";
            default: return "{\"resultCode\":404,\"msg\":\"unknown call\"}";
        }
        return "{\"resultCode\":100,\"hasMore\":" + more + ",\"data\":" + data + "}";
    }

    /** The survey calls: check against the questionnaire, keep the answers to a content it holds. */
    private String survey(String call, JsonNode req) throws IOException {
        int sid = req.path("sid").asInt(-1);
        JsonNode content = null;
        for (JsonNode q : questionnaires()) {
            if (q.path("sid").asInt() == sid) content = q.path("svContents").path(0);
        }
        switch (call) {
            case "check": {
                boolean enabled = content != null && !answered.contains(sid);
                return "{\"resultCode\":100,\"data\":{\"enabled\":" + enabled + ",\"sid\":" + sid + ",\"cid\":"
                        + (content == null ? -1 : content.path("contentId").asInt()) + "}}";
            }
            case "send": {
                boolean known = content != null && content.path("contentId").asInt() == req.path("cid").asInt(-2);
                if (known) {
                    answers.add(req);
                    answered.add(sid);
                }
                return "{\"resultCode\":100,\"data\":" + (known ? 1 : 0) + "}";
            }
            default: return "{\"resultCode\":100,\"data\":1}";
        }
    }

    /** The questionnaires the CDN holds (gzy/*.json). */
    private List<JsonNode> questionnaires() throws IOException {
        List<JsonNode> all = new ArrayList<>();
        File[] files = new File(folder, "gzy").listFiles();
        for (File f : files == null ? new File[0] : files) all.add(json.readTree(f));
        return all;
    }

    private synchronized long nextId() {
        return ++lastId;
    }

    /** A field of a url-encoded form. */
    private static String form(String text, String name) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        }
        return "";
    }

    /** The bytes of the first multipart part that carries a filename. */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("filename=");
        if (at < 0) return new byte[0];
        int start = text.indexOf("\r\n\r\n", at) + 4;
        int end = text.indexOf("\r\n--", start);
        return text.substring(start, end < 0 ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }
}
