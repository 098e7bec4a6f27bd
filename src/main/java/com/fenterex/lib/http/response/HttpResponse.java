/*
 * Outcome of one HttpUtils call, serialized to JSON for the caller; isSuccess is true only for
 * status 200.
 */
package com.fenterex.lib.http.response;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class HttpResponse {

    public int statusCode;

    public Map<String, String> headers = new HashMap<String, String>() {
    };

    public String body;

    public String error;

    public Boolean isSuccess() {
        return statusCode == HttpURLConnection.HTTP_OK;
    }
}
