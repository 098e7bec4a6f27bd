/*
 * Removes floatView from the window manager held by the given FloatWindowManager, printing and
 * ignoring any failure.
 */
package com.fenterex;

public class RemoveViewRunnable implements Runnable {
    public final FloatWindowManager holder;

    public RemoveViewRunnable(FloatWindowManager manager) {
        this.holder = manager;
    }

    @Override
    public void run() {
        try {
            holder.windowManager.removeView(holder.floatView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
