/*
 * Runnable that, when run, calls exit on the held ILSApi with the held Context, so the exit can be
 * posted or run later.
 */
package com.fenterex;

import android.content.Context;

import com.fenterex.lib.ILSApi;

public final class ExitRunnable implements Runnable {
    public final ILSApi owner;
    public final Context context;

    public ExitRunnable(ILSApi api, Context context) {
        this.owner = api;
        this.context = context;
    }

    @Override
    public void run() {
        owner.exit(context);
    }
}
