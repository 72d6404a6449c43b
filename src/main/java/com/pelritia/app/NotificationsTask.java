/*
 * Runnable that reports the outcome of a notifications callback when run. Mode 0 calls
 * showMarkedReadToast and any other mode calls showMarkFailedToast.
 */
package com.pelritia.app;

public final class NotificationsTask implements Runnable {
    public final int mode;
    public final SuperAdminNotificationsFragment$2 callback;

    public NotificationsTask(SuperAdminNotificationsFragment$2 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            SuperAdminNotificationsFragment$2.showMarkedReadToast(callback);
        } else {
            SuperAdminNotificationsFragment$2.showMarkFailedToast(callback);
        }
    }
}
