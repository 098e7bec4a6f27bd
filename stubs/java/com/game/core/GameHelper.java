/*
 * Stand-in for the game engine's Java-to-Lua bridge. A real engine hands each call to the script thread;
 * this one prints it to stdout and keeps it in a list that a run can read.
 */
package com.game.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameHelper {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void callLuaFunction(String function, int status, String data) {
        String call = function + "(" + status + ", " + data + ")";
        calls.add(call);
        System.out.println("GameHelper.callLuaFunction " + call);
    }
}
