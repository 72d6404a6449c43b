/*
 * Shows an empty-state message through SuperAdminRolePermissionsFragment$1$1: no roles found for
 * variant 0, or no permissions found for any other value. As a Runnable, it can be posted to run
 * later.
 */
package com.pelritia.app;

public final class RolePermissionsRunnable implements Runnable {
    public final int variant;
    public final SuperAdminRolePermissionsFragment$1$1 callback;

    public RolePermissionsRunnable(SuperAdminRolePermissionsFragment$1$1 callback, int variant) {
        this.variant = variant;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (variant) {
            case 0:
                SuperAdminRolePermissionsFragment$1$1.showNoRolesFound(callback);
                return;
            case 1:
            default:
                SuperAdminRolePermissionsFragment$1$1.showNoPermissionsFound(callback);
        }
    }
}
