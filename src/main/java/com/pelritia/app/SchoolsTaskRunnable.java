/*
 * Hands a stored name to either deliverSuccess or deliverError on a SuperAdminSchoolsFragment$5
 * callback when run.
 */
package com.pelritia.app;

public final class SchoolsTaskRunnable implements Runnable {
    // Picks which callback action runs.
    public final int selector;
    public final SuperAdminSchoolsFragment$5 owner;
    public final String name;

    public SchoolsTaskRunnable(SuperAdminSchoolsFragment$5 owner, String name, int selector) {
        this.selector = selector;
        this.owner = owner;
        this.name = name;
    }

    @Override
    public final void run() {
        // Only selector 0 takes the deliverSuccess path; any other value, such as 1, takes
        // deliverError.
        switch (selector) {
            case 0:
                SuperAdminSchoolsFragment$5.deliverSuccess(this.owner, this.name);
                return;
            default:
                SuperAdminSchoolsFragment$5.deliverError(this.owner, this.name);
                return;
        }
    }
}
