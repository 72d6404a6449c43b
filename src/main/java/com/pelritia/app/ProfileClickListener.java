/*
 * Sends a click to ProfileFragment.dispatchLogoutClick or dispatchDeleteClick, with the fragment
 * and the clicked view.
 */
package com.pelritia.app;

import android.view.View;

public final class ProfileClickListener implements View.OnClickListener {
    // Picks which profile action runs on click.
    public final int selector;
    public final ProfileFragment fragment;

    public ProfileClickListener(ProfileFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 reaches dispatchLogoutClick; any other selector reaches dispatchDeleteClick.
        switch (selector) {
            case 0:
                ProfileFragment.dispatchLogoutClick(this.fragment, view);
                return;
            default:
                ProfileFragment.dispatchDeleteClick(this.fragment, view);
                return;
        }
    }
}
