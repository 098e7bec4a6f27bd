/*
 * Wraps the addView call as a Runnable so it can be scheduled; the manager's window manager, view
 * and layout params are read only when it runs.
 */
package com.fenterex;

/**
 * Adds the float view to its window manager.
 */
public class ShowFloatTask implements Runnable {
    public final FloatWindowManager holder;

    public ShowFloatTask(FloatWindowManager manager) {
        this.holder = manager;
    }

    @Override
    public void run() {
        // addView throws if the view is already attached; the exception is only logged.
        try {
            holder.windowManager.addView(holder.floatView, holder.layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
