/*
 * Handles the preview and share buttons of SuperAdminProposalsFragment: variant 0 previews and any
 * other value shares, with the clicked view passed on in both cases.
 */
package com.pelritia.app;

import android.view.View;

public final class SuperAdminProposalsClickListener implements View.OnClickListener {
    public final int variant;
    public final SuperAdminProposalsFragment fragment;

    public SuperAdminProposalsClickListener(SuperAdminProposalsFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (variant) {
            case 0:
                SuperAdminProposalsFragment.onPreviewClicked(fragment, view);
                return;
            case 1:
            default:
                SuperAdminProposalsFragment.onShareClicked(fragment, view);
                return;
        }
    }
}
