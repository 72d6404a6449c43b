package com.pelritia.app;

/**
 * Runnable that passes a text value to one of the MainActivity handlers,
 * chosen by {@code variant}.
 */
public final class MainActivityMessageRunnable implements Runnable {

    public final MainActivity activity;
    public final String               message;
    public final int                  variant;

    public MainActivityMessageRunnable(MainActivity activity, String message, int variant) {
        this.activity = activity;
        this.message  = message;
        this.variant  = variant;
    }

    @Override public final void run() {
        // Non-zero variants treat the message as a title, never as a navigation target.
        switch (variant) {
            case 0:
                MainActivity.navigatePushScreen(activity, message);
                break;
            default:
                MainActivity.applyTopBarTitle(activity, message);
                break;
        }
    }
}
