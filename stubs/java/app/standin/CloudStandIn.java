/*
 * Stand-in for the maker's AI cloud server (the host of app.api.ClientRequest, set by
 * app.config.TraceConfig.traceUrl): a plain com.sun.net.httpserver server on 127.0.0.1 that answers
 * the clock, token, upload-domain, upload, AI-card query and the text-art, HD-enhance, profile and
 * expression (cydelin) task calls (submit, stage, result, cancel) from the request it gets. An uploaded
 * image (or the image in an uploaded zip) is kept and served back as the task's result (bytes inverted,
 * the form the app's download step reads; zipped for the profile task). An expression task is the
 * submitted face crop, and each expression submit takes one of the user's free cards. It also stands
 * in for Baidu's image censor (app.config.TraceConfig.censorUrl): a token, and a verdict on the posted
 * image by a skin-colour rule (refused when most of it is skin-toned); and for Baidu's online face
 * detect (the older face editors): the posted crop is taken as the face. The older AI doodle and AI face
 * screens' face change (com.welnolix.perfectme.util.CloudUploader) uses its token and upload, and its
 * /face/change call answers the uploaded face crop the request names as the changed face.
 * It answers the AI profile's experience-qualification query too (used or not, as the test sets it).
 * Started by the run or the test that needs it; not part of the app.
 */
package app.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudStandIn {
    /** Paths of the requests seen, in order. */
    public final List<String> seen = new CopyOnWriteArrayList<>();
    /** The user's free AI cards, as a card query answers them. */
    public volatile int cards = 0;
    /** Ids of the tasks an HD-enhance (or profile) cancel request named, in order. */
    public final List<String> cancelled = new CopyOnWriteArrayList<>();
    /** When set, a result query answers this failure code for the task. */
    public volatile int failCode = 0;
    /** Whether the user has used the AI profile's free experience, as its qualification query answers it. */
    public volatile boolean experienceUsed = false;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;
    private int next = 0;

    public CloudStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        seen.add(path);
        if (path.startsWith("/zips/")) {
            send(ex, 200, zipResult(files.get(path.substring(6))));
            return;
        }
        if (path.startsWith("/files/") || path.startsWith("/results/")) {
            byte[] f = files.get(path.substring(path.lastIndexOf('/') + 1));
            if (f != null && path.startsWith("/results/")) {
                // results go out with every byte inverted: the app inverts them back as it stores
                // them (app.storage.FileCopier)
                f = f.clone();
                for (int i = 0; i < f.length; i++) f[i] = (byte) ~f[i];
            }
            send(ex, f == null ? 404 : 200, f == null ? new byte[0] : f);
            return;
        }
        if (path.startsWith("/rest/2.0/face/")) {
            send(ex, 200, faceDetect(text).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/oauth/") || path.startsWith("/rest/")) {
            send(ex, 200, censor(path, text).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String data;
        switch (path) {
            case "/sys/time": data = "{\"timestamp\":" + System.currentTimeMillis() + "}"; break;
            case "/token": data = "{\"token\":\"t\"}"; break;
            case "/upload/domain": data = "{\"cn\":[\"" + url() + "/upload\"],\"other\":[\"" + url() + "/upload\"]}"; break;
            case "/upload": case "/": {
                String name;
                synchronized (this) { name = "f" + (++next); }
                files.put(name, unzipImage(filePart(text)));
                data = "{\"fileUrl\":\"" + url() + "/files/" + name + "\"}";
                break;
            }
            case "/pmtextart/asubmit": data = "{\"taskId\":\"" + known(text) + "\",\"pos\":0}"; break;
            case "/pmtextart/stage": data = "{\"stage\":-1,\"pos\":0,\"sec\":0}"; break;
            case "/pmtextart/cancel": data = "{}"; break;
            case "/pmtextart/result": {
                String id = known(text);
                String res = failCode != 0
                        ? "{\"resultCode\":" + failCode + ",\"msg\":\"failed\",\"data\":null}"
                        : "{\"resultCode\":100,\"msg\":\"\",\"data\":{\"resultUrl\":\"" + url() + "/results/" + id + "\",\"enhanceState\":1}}";
                data = "{\"results\":{\"" + id + "\":" + res + "}}";
                break;
            }
            case "/pmprocard/cydelin/q": case "/pm-cydelin/cancel": data = cards(); break;
            case "/pm-cydelin/asubmit": data = cydeLinSubmit(text); break;
            case "/pm-cydelin/stage": data = "{\"state\":-1,\"pos\":0,\"sec\":0}"; break;
            case "/pm-cydelin/result": data = cydeLinResult(text); break;
            case "/pmpicenhance/asubmit": case "/pmpicenhance/stage": case "/pmpicenhance/result": case "/pmpicenhance/cancel":
                data = picEnhance(path, text);
                break;
            case "/profile-fusion/asubmit": case "/profile-fusion/stage": case "/profile-fusion/result": case "/profile-fusion/cancel":
                data = profileFusion(path, text);
                break;
            case "/pmprocard/text-art/q": data = "{\"free\":" + cards + ",\"vipGift\":0,\"extraBuy\":0}"; break;
            case "/profile-fusion/experience-qualification/q": data = experience(); break;
            case "/face/change": data = changeFace(text); break;
            default: data = "null";
        }
        send(ex, 200, ("{\"resultCode\":100,\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Baidu's censor: a token, or the verdict on the form's Base64 "image": conclusionType 2 (refused)
     * when more than half its pixels are skin-toned (R>95, G>40, B>20, R>G, R>B, R-min(G,B)>15), else 1.
     */
    private static String censor(String path, String text) throws IOException {
        // Every request gets the same fixed token "t" with expires_in 2592000 s (30 days), and the
        // app's credentials are never checked; the real OAuth endpoint issues a token only against
        // valid client credentials.
        if (path.startsWith("/oauth/")) return "{\"access_token\":\"t\",\"expires_in\":2592000}";
        String image = java.net.URLDecoder.decode(text.substring(text.indexOf("image=") + 6).split("&")[0], "UTF-8");
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(
                new java.io.ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(image)));
        int skin = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int p = img.getRGB(x, y), r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
                if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15) skin++;
            }
        }
        return "{\"log_id\":1,\"conclusionType\":" + (skin * 2 > img.getWidth() * img.getHeight() ? 2 : 1) + "}";
    }

    /**
     * Baidu's online face detect: the posted Base64 "image" is the crop round the spot the user marked as
     * the face, so it is taken as the face box, with the 72 landmarks of the Baidu SDK stand-in's template in it.
     */
    private static String faceDetect(String text) throws IOException {
        String image = java.net.URLDecoder.decode(text.substring(text.indexOf("image=") + 6).split("&")[0], "UTF-8");
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(
                new java.io.ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(image)));
        // The picture's pixels are never examined. Exactly one face is always reported, with its
        // landmarks placed by the image's width and height alone, whereas the real face detect
        // looks for faces in the picture and may report none.
        int[] k = com.baidu.aip.face.FaceDetectManager.landmarks72(0, 0, img.getWidth(), img.getHeight());
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < k.length; i += 2) {
            points.append(i == 0 ? "" : ",").append("{\"x\":").append(k[i]).append(",\"y\":").append(k[i + 1]).append('}');
        }
        return "{\"log_id\":1,\"result_num\":1,\"result\":[{\"landmark72\":[" + points + "]}]}";
    }

    /** The face change: the changed face is the uploaded crop the request's fileUrl names (null: none). */
    private String changeFace(String text) {
        String id = known(text);
        return id.isEmpty() ? null : "{\"resultUrl\":\"" + url() + "/files/" + id + "\"}";
    }

    /** The free expression cards left (3 to start; a submit takes one). */
    private volatile int freeCards = 3;

    /** The AI profile's experience qualification: used or not (no VIP free use). */
    private String experience() {
        return "{\"experienceUsed\":" + experienceUsed + ",\"vipFreeUsed\":false}";
    }

    private String cards() {
        return "{\"free\":" + freeCards + ",\"vipGift\":0,\"extraBuy\":0}";
    }

    /** An expression task on the uploaded face crop the request names; the task's id is its name. */
    private String cydeLinSubmit(String text) {
        String id = known(text);
        if (!id.isEmpty() && freeCards > 0) freeCards--;
        return "{\"taskId\":\"" + id + "\",\"pos\":0,\"procards\":" + cards() + "}";
    }

    /** The task's result: the address of its face crop, served back as the result. */
    private String cydeLinResult(String text) {
        String id = known(text);
        String res = failCode != 0 ? "{\"resultCode\":" + failCode + ",\"msg\":\"failed\",\"data\":null}"
                : "{\"resultCode\":100,\"msg\":\"\",\"data\":\"" + url() + "/results/" + id + "\"}";
        return "{\"results\":{\"" + id + "\":" + res + "},\"procards\":" + cards() + "}";
    }

    /** HD enhance tasks (/pmpicenhance/*): the task is the uploaded file, its result that file. */
    private String picEnhance(String path, String text) {
        String id = known(text);
        switch (path) {
            case "/pmpicenhance/asubmit": return "{\"taskId\":\"" + id + "\"}";
            case "/pmpicenhance/stage": return "{\"state\":-1,\"pos\":0,\"sec\":0}";
            case "/pmpicenhance/result": return "{\"results\":{\"" + id + "\":" + (failCode != 0
                    ? "{\"resultCode\":" + failCode + ",\"msg\":\"failed\",\"data\":null}"
                    : "{\"resultCode\":100,\"msg\":\"\",\"data\":\"" + url() + "/results/" + id + "\"}") + "}}";
            case "/pmpicenhance/cancel": cancelled.add(id); return "{}";
            default: return "{}";
        }
    }

    /** AI profile tasks (/profile-fusion/*): like HD enhance, but the result is a zip of images. */
    private String profileFusion(String path, String text) {
        String reply = picEnhance(path.replace("/profile-fusion/", "/pmpicenhance/"), text);
        return reply.replace("/results/", "/zips/");
    }

    /** The stored image as the one entry of a zip, bytes inverted as results go out. */
    private static byte[] zipResult(byte[] image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("0.jpg"));
            zip.write(image);
        }
        byte[] f = out.toByteArray();
        for (int i = 0; i < f.length; i++) f[i] = (byte) ~f[i];
        return f;
    }

    /** The stored file whose name the request names (a task's id is its uploaded file's name). */
    private String known(String text) {
        for (String name : files.keySet()) {
            if (text.contains("/files/" + name + "\"") || text.contains("\"" + name + "\"")
                    || java.util.regex.Pattern.compile("/files/" + name + "\\b").matcher(text).find() || text.contains("\r\n\r\n" + name + "\r\n")) {
                return name;
            }
        }
        return "";
    }

    /** A zipped upload (source image and mask) gives its first .jpg entry: the image the result is made from. */
    private static byte[] unzipImage(byte[] part) throws IOException {
        if (part.length < 2 || part[0] != 'P' || part[1] != 'K') return part;
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(part))) {
            for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().endsWith(".jpg")) return readAll(zip);
            }
        }
        return part;
    }

    /** The bytes of the first multipart part that carries a filename. */
    private static byte[] filePart(String text) {
        int at = text.indexOf("filename=");
        if (at < 0) return new byte[0];
        int start = text.indexOf("\r\n\r\n", at) + 4;
        int end = text.indexOf("\r\n--", start);
        return text.substring(start, end < 0 ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }
}
