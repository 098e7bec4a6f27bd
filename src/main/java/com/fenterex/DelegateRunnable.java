/*
 * Wraps showing the holder's delegate as a task, and reads the delegate only when run, not at
 * construction.
 */
package com.fenterex;

/**
 * Shows the welfare dialog that the tapped ball's listener holds.
 */
public final class DelegateRunnable implements Runnable {
    public final DelegateHolder holder;

    public DelegateRunnable(DelegateHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.delegate.show();
    }
}
