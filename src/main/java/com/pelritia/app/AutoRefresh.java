package com.pelritia.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Lightweight timed auto-refresh helper. Calls the supplied Callback at the given interval on the
 * main thread. Calling start() while already running does nothing.
 */
public final class AutoRefresh {

    public interface Callback { void onRefresh(); }

    private final Handler handler  = new Handler(Looper.getMainLooper());
    private final long    intervalMs;
    private final Callback callback;
    private       boolean running  = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Stop() clears the flag, so a tick already queued when stop() ran exits here instead
            // of rescheduling itself.
            if (!running) return;
            // A throwing callback is swallowed so one failed refresh does not end the loop; the
            // next tick is still posted below.
            try { callback.onRefresh(); } catch (Exception ignored) {}
            handler.postDelayed(this, intervalMs);
        }
    };

    public AutoRefresh(long intervalMs, Callback callback) {
        this.intervalMs = intervalMs;
        this.callback   = callback;
    }

    public void start() {
        if (running) return;
        running = true;
        // The first refresh comes one full interval after start(), not immediately.
        handler.postDelayed(tick, intervalMs);
    }

    public void stop() {
        running = false;
        // Removing the queued tick as well as clearing the flag lets start() post a fresh tick
        // without leaving two loops running.
        handler.removeCallbacks(tick);
    }
}
