package com.pelritia.app;

/**
 * Runnable that calls a no-argument handler on a MainActivity instance,
 * chosen by {@code variant}.
 */
public final class MainActivityRunnable implements Runnable {

    public final MainActivity activity;
    public final int                  variant;

    public MainActivityRunnable(MainActivity activity, int variant) {
        this.activity = activity;
        this.variant  = variant;
    }

    @Override public final void run() {
        // Every variant except 0 refreshes the header, so there is no invalid value.
        switch (variant) {
            case 0: MainActivity.runShowGateUi(activity); break;
            default: MainActivity.refreshHeaderOnUi(activity); break;
        }
    }
}
