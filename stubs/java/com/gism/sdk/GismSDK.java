/* Stand-in for the Gism attribution SDK (outside ad SDK): records what it is sent; no ad server. */
package com.gism.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GismSDK {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    static boolean debug;
    static GismConfig config;

    public static void debug() {
        debug = true;
    }

    public static void init(GismConfig gismConfig) {
        config = gismConfig;
        events.add("init " + gismConfig.appId + " " + gismConfig.appChannel);
    }

    public static void onLaunchApp() {
        events.add("launch");
    }

    public static void onEvent(GismEventBuilder.Event event) {
        events.add(event.description);
    }
}
