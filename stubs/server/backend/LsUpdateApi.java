/*
 * Stand-in for the com.fenterex.lib game's download and web hosts: a new build of the game is published here
 * (LsApi's startup reply then names it, with the MD5 of the file), its APK is served for download (with Range
 * resume), and the web pages the welfare ball and the float menu load are served; all in memory.
 */
package backend;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LsUpdateApi {
    /** Published APKs by path. */
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private static boolean installed;

    /** Per-test switches: answer 200 with the whole APK whatever Range asks; send it without a length. */
    public static boolean ignoreRange, noLength;

    private LsUpdateApi() {
    }

    public static synchronized void install() {
        Backend backend = Backend.get();
        if (installed) {
            return;
        }
        installed = true;
        backend.route(null, "/apk/", LsUpdateApi::download);
        for (String page : new String[]{"/ball/", "/my/", "/gift/", "/more/"}) {
            backend.route(null, page, request -> Backend.Reply.text("<html><body><h1>" + request.path + "</h1><p>"
                    + request.params().getOrDefault("refer", "") + "</p></body></html>"));
        }
    }

    /** Publishes build {@code pver} ("1" forced); the next startup reply offers it. Returns the release. */
    public static JSONObject publish(String pver, boolean forced, byte[] apk) throws Exception {
        String path = "/apk/game-" + pver + ".apk";
        files.put(path, apk);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        LsApi.release = new JSONObject().put("pver", pver).put("url", path).put("file_md5", md5)
                .put("msg", "新版本 " + pver).put("type", forced ? "1" : "0");
        return LsApi.release;
    }

    private static Backend.Reply download(Backend.Request request) {
        byte[] apk = files.get(request.path);
        if (apk == null) {
            return new Backend.Reply(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        }
        List<String> range = ignoreRange ? null : request.headers.get("Range");
        int from = range == null ? 0 : Integer.parseInt(range.get(0).replaceAll("bytes=(\\d+)-.*", "$1"));
        byte[] part = java.util.Arrays.copyOfRange(apk, Math.min(from, apk.length), apk.length);
        Backend.Reply reply = new Backend.Reply(from == 0 ? 200 : 206, "application/vnd.android.package-archive", part);
        reply.chunked = noLength;
        return reply;
    }
}
