/*
 * Delivers a string result from SuperAdminUsersFragment$4 when run: variant 0 hands it to the
 * error handler, and any other value hands it to the success handler.
 */
package com.pelritia.app;

public final class SuperAdminUsersRunnable implements Runnable {
    public final int variant;
    public final SuperAdminUsersFragment$4 callback;
    /**
     * The same field holds the text for either path.
     */
    public final String value;

    public SuperAdminUsersRunnable(SuperAdminUsersFragment$4 callback, String value, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (variant) {
            case 0:
                SuperAdminUsersFragment$4.relayError(callback, value);
                return;
            case 1:
            default:
                SuperAdminUsersFragment$4.relaySuccess(callback, value);
        }
    }
}
