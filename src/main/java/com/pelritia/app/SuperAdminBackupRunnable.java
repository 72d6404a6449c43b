/*
 * Refreshes SuperAdminBackupFragment when run: variant 0 reloads the backup list, and any other
 * value reloads the backup status, so refreshing both takes two instances.
 */
package com.pelritia.app;

public final class SuperAdminBackupRunnable implements Runnable {
    public final int variant;
    public final SuperAdminBackupFragment fragment;

    public SuperAdminBackupRunnable(SuperAdminBackupFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (variant) {
            case 0:
                SuperAdminBackupFragment.refreshBackupList(fragment);
                return;
            case 1:
            default:
                SuperAdminBackupFragment.refreshBackupStatus(fragment);
        }
    }
}
