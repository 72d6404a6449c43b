package com.pelritia.app;

/**
 * Posts the toast for marking notifications read; mode 0 shows success, any other mode failure.
 */
public final class NotificationsTask implements Runnable {
    public final int mode;
    public final SuperAdminNotificationsFragment$2 fragment;

    public NotificationsTask(SuperAdminNotificationsFragment$2 superAdminNotificationsFragment2, int mode) {
        this.mode = mode;
        this.fragment = superAdminNotificationsFragment2;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            SuperAdminNotificationsFragment$2.showMarkedReadToast(fragment);
        } else {
            SuperAdminNotificationsFragment$2.showMarkFailedToast(fragment);
        }
    }
}
