/*
 * Stand-in for the game engine's host activity (a Lua game-engine host, not rebuilt here). The engine's
 * scripts call these methods on the live activity; a run makes the same calls on it.
 */
package com.game.core;

import android.app.Activity;

public class GameActivity extends Activity {
    protected final String TAG = getClass().getSimpleName();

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
