/*
 * Handles restore and delete clicks for one backup entry. It keeps the string it was built with
 * and passes that string to SuperAdminBackupFragment along with the clicked view.
 */
package com.pelritia.app;

import android.view.View;

public final class SuperAdminBackupClickListener implements View.OnClickListener {
    public final int variant;
    public final SuperAdminBackupFragment fragment;
    public final String value;

    public SuperAdminBackupClickListener(SuperAdminBackupFragment fragment, String value, int variant) {
        this.variant = variant;
        this.fragment = fragment;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        // Variant 0 restores; anything else deletes, so an unexpected variant reaches the delete
        // handler.
        switch (variant) {
            case 0:
                SuperAdminBackupFragment.onRestoreBackupClick(fragment, value, view);
                return;
            case 1:
            default:
                SuperAdminBackupFragment.onDeleteBackupClick(fragment, value, view);
        }
    }
}
