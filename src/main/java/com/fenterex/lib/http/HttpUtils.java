/*
 * Performs blocking HTTP calls over HttpURLConnection (GET, JSON POST, form POST) and returns each
 * outcome as an HttpResponse serialized by JsonUtils, so callers get text instead of exceptions.
 * Each call reads the body through readStream only on status 200 and otherwise keeps the server's
 * "error" header. Non-200 replies and all failures except socket timeouts go to reportError, which
 * uses the context held by CoreData.
 */
package com.fenterex.lib.http;

import android.os.Build;
import android.webkit.WebSettings;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.response.HttpResponse;
import com.fenterex.lib.utils.ErrorReporter;
import com.fenterex.lib.utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class HttpUtils {

    /**
     * Method names RequestHelper hands to HttpRequestTask; the calls below set their own method
     * strings and do not read these.
     */
    public static String METHOD_GET = "GET";
    public static String METHOD_POST = "POST";

    /**
     * Buffers the whole stream in 1024-byte chunks and decodes it with the default charset, which
     * is UTF-8 on Android. The stream is closed only on success. Any read failure returns null, so
     * a 200 reply whose body breaks mid-read has a null body.
     */
    public static String readStream(InputStream inputStream) {
        String value = null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(b)) != -1) {
                // Only len bytes are new on each pass, e.g. a last read of 300 bytes writes 300,
                // not the stale 1024.
                output.write(b, 0, len);
            }
            output.close();
            inputStream.close();
            byte[] result = output.toByteArray();
            value = new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Result JSON holds statusCode and body on 200, or statusCode and headers.error on other
     * codes. When anything throws it holds error with the exception message, and statusCode stays
     * 0 if no status was read.
     */
    public static String get(String url) {
        HttpResponse response = new HttpResponse();
        try {
            String requestLog = "Get方式请求，Request--->" + url;
            URL url_addUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url_addUrl.openConnection();
            //设置连接超时为10秒
            conn.setConnectTimeout(10000);
            // Both 10 s timeouts throw SocketTimeoutException on expiry, which the catch keeps out
            // of reportError.
            conn.setReadTimeout(10000);
            conn.setUseCaches(true);
            conn.setRequestMethod("GET");
            conn.addRequestProperty("Connection", "Keep-Alive");// 维持长连接
            // getDefaultUserAgent exists from API 17; older devices send the connection's own
            // default agent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conn.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(CoreData.getInstance().getContext()));
            }
            conn.connect();
            response.statusCode = conn.getResponseCode();
            // Only exactly 200 counts; other 2xx codes such as 204 are reported as errors.
            if (response.statusCode == HttpURLConnection.HTTP_OK) {
                response.body = readStream(conn.getInputStream());
            } else {
                // A missing error header gives null here; reportError then records the text
                // "null".
                response.headers.put("error", conn.getHeaderField("error"));
                reportError(url, conn.getHeaderField("error"));
            }
            conn.disconnect();
        } catch (Exception e) {
            response.error = e.getMessage();
            if (!(e instanceof SocketTimeoutException)) {
                reportError(url, e.getMessage());
            }
        }
        return JsonUtils.toJson(response);
    }

    /**
     * Sends contentStr as the body and returns the same JSON shape as get. A null contentStr
     * throws inside the try and ends as a reported error.
     */
    public static String post(String url, String contentStr) {
        HttpResponse response = new HttpResponse();
        try {
            byte[] data = contentStr.getBytes();
            URL url_addUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url_addUrl.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setInstanceFollowRedirects(true);  //设置是否可以省去跳转步骤，并获取到跳转后的内容
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conn.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(CoreData.getInstance().getContext()));
            }
            conn.connect();
            // 将要上传的内容写入流中
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(data);
            // 刷新、关闭
            dos.flush();
            dos.close();
            // The body is written and its stream closed first, because getResponseCode reads the
            // reply.
            response.statusCode = conn.getResponseCode();
            if (response.statusCode == HttpURLConnection.HTTP_OK) {
                response.body = readStream(conn.getInputStream());
            }else {
                response.headers.put("error", conn.getHeaderField("error"));
                reportError(url, conn.getHeaderField("error"));
            }
            conn.disconnect();
        } catch (Exception e) {
            response.error = e.getMessage();
            if (!(e instanceof SocketTimeoutException)) {
                reportError(url, e.getMessage());
            }
        }
        return JsonUtils.toJson(response);
    }

    /**
     * Posts params as key=value pairs joined by "&" with 60 s timeouts and returns the same JSON
     * result as get. Values are URL-encoded as UTF-8 but keys are not, and pair order follows
     * HashMap iteration. A null value makes URLEncoder throw, which ends as a reported error.
     */
    public static String postForm(String url, HashMap<String, String> params) {
        HttpResponse response = new HttpResponse();
        try {
            StringBuilder stringContent = new StringBuilder();
            int i = 0;
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // The separator goes before every pair but the first: {a: "x y", b: "1"} may
                // become a=x+y&b=1.
                if (i > 0) {
                    stringContent.append("&");
                }
                stringContent.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                i++;
            }
            String content = stringContent.toString();
            String requestLog = "post方式请求，req ---> " + url + "?" + content;
            byte[] data = content.getBytes();
            URL url_addUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url_addUrl.openConnection();
            // 10000 * 6 = 60000 ms, six times the timeouts of get and post.
            conn.setConnectTimeout(10000 * 6);
            conn.setReadTimeout(10000 * 6);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setInstanceFollowRedirects(true);  //设置是否可以省去跳转步骤，并获取到跳转后的内容
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conn.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(CoreData.getInstance().getContext()));
            }
            conn.connect();
            // 将要上传的内容写入流中
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(data);
            // 刷新、关闭
            dos.flush();
            dos.close();
            response.statusCode = conn.getResponseCode();
            if (response.statusCode == HttpURLConnection.HTTP_OK) {
                response.body = readStream(conn.getInputStream());
            }else {
                response.headers.put("error", conn.getHeaderField("error"));
                reportError(url, conn.getHeaderField("error"));
            }
            conn.disconnect();
        } catch (Exception e) {
            response.error = e.getMessage();
            if (!(e instanceof SocketTimeoutException)) {
                reportError(url, e.getMessage());
            }
        }
        return JsonUtils.toJson(response);
    }

    /**
     * Nulls become the text "null" because Properties is a Hashtable, whose put throws on a null
     * value; type is always "1".
     */
    public static void reportError(String url, String error) {
        Properties properties = new Properties();
        properties.put("error", error == null ? "null" : error);
        properties.put("url", url == null ? "null" : url);
        properties.put("type", "1");
        ErrorReporter.report(CoreData.getInstance().getContext(), properties);
    }
}
