/*
 * Template for the vendor id readers. A subclass builds the bind intent, calls read(Intent), and
 * supplies read(IBinder) to turn the bound binder into an id. A one-slot queue carries the binder
 * from the connection callback to the thread that is waiting.
 */
package com.fenterex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Binds a vendor's device-id service, waits up to 3 s for its binder, reads the id through the
 * lib's binder proxy (lib/utils/deviceid) and unbinds. Call it off the main thread, as OaidHelper
 * does: the connection is delivered on the main thread.
 */
abstract class VendorServiceReader {
    public final Context context;
    /**
     * With capacity 1, offer drops any binder that arrives while one is already queued.
     */
    private final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is never queued, so the waiting thread times out and returns null.
            if (service != null) {
                binders.offer(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    VendorServiceReader(Context context) {
        this.context = context;
    }

    /** The id, or null when the service is missing, does not answer in time or fails. */
    final String read(Intent intent) {
        try {
            // When bindService returns false or throws, nothing was bound, so null comes back at
            // once with nothing to unbind.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        try {
            IBinder binder = binders.poll(3, TimeUnit.SECONDS);
            return binder == null ? null : read(binder);
        } catch (Exception e) {
            return null;
        } finally {
            // Every path after a successful bind unbinds, including a timeout and a failing proxy
            // call.
            context.unbindService(connection);
        }
    }

    abstract String read(IBinder binder);
}
