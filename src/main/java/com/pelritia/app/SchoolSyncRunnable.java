/*
 * Runs the success or error step of a SuperAdminSchoolsFragment$6 callback, passing a stored name
 * string along with the owner.
 */
package com.pelritia.app;

public final class SchoolSyncRunnable implements Runnable {
    // Picks which callback action runs.
    public final int selector;
    public final SuperAdminSchoolsFragment$6 owner;
    public final String name;

    public SchoolSyncRunnable(SuperAdminSchoolsFragment$6 owner, String name, int selector) {
        this.selector = selector;
        this.owner = owner;
        this.name = name;
    }

    @Override
    public final void run() {
        // 0 calls deliverSuccess; every other value calls deliverError, both with the same name.
        switch (selector) {
            case 0:
                SuperAdminSchoolsFragment$6.deliverSuccess(this.owner, this.name);
                return;
            default:
                SuperAdminSchoolsFragment$6.deliverError(this.owner, this.name);
                return;
        }
    }
}
