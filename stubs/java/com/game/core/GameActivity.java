/*
 * Stand-in for the game engine's host activity (a Lua game-engine host, not rebuilt here). The engine's
 * scripts call these methods on the live activity; this stand-in only publishes that activity so a run
 * can make the same calls.
 */
package com.game.core;

import android.app.Activity;
import android.os.Bundle;

public class GameActivity extends Activity {
    protected final String TAG = getClass().getSimpleName();
    private static GameActivity instance;

    public static GameActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public boolean checkConfig(String key) {
        return false;
    }

    public boolean isSwitchAccount() {
        return false;
    }

    public void login() {
    }

    public void switchAccount() {
    }

    public void submitExtraData(String data) {
    }

    public void pay(String payInfo) {
    }

    public void sdkexit() {
    }

    public int getGame_pkg() {
        return 0;
    }
}
