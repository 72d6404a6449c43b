/*
 * Routes the five action buttons of SuperAdminBackupFragment (create, refresh, upload, download
 * and schedule) to their handlers by variant, passing the clicked view along.
 */
package com.pelritia.app;

import android.view.View;

public final class SuperAdminBackupActionListener implements View.OnClickListener {
    public final int variant;
    public final SuperAdminBackupFragment fragment;

    public SuperAdminBackupActionListener(SuperAdminBackupFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Variants 0 to 3 match their cases exactly; 4 and every other value go to scheduling.
        switch (variant) {
            case 0:
                SuperAdminBackupFragment.onCreateBackupClick(fragment, view);
                return;
            case 1:
                SuperAdminBackupFragment.onRefreshClick(fragment, view);
                return;
            case 2:
                SuperAdminBackupFragment.onUploadBackupClick(fragment, view);
                return;
            case 3:
                SuperAdminBackupFragment.onDownloadBackupClick(fragment, view);
                return;
            case 4:
            default:
                SuperAdminBackupFragment.onScheduleBackupClick(fragment, view);
        }
    }
}
