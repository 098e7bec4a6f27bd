/*
 * Holds a reply's data, code, message and a map of extra strings.
 */
package com.fenterex;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    public String data;
    public int code;
    public String message;
    public Map<String, String> extras = new HashMap<String, String>() {
    };
}
