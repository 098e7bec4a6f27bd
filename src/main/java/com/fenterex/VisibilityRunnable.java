/*
 * Applies a fixed visibility value to a FloatWelfareView2's redPoint view when run, so the change
 * can be queued as a task.
 */
package com.fenterex;

public class VisibilityRunnable implements Runnable {
    public final FloatWelfareView2 owner;
    public final int visibility;

    public VisibilityRunnable(FloatWelfareView2 owner, int visibility) {
        this.owner = owner;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        owner.redPoint.setVisibility(visibility);
    }
}
