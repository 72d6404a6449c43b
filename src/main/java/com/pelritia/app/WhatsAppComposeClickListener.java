/*
 * Routes the four buttons of SuperAdminWhatsAppComposeFragment (back, select all, clear and send)
 * to their handlers by variant, passing the clicked view.
 */
package com.pelritia.app;

import android.view.View;

public final class WhatsAppComposeClickListener implements View.OnClickListener {
    public final int variant;
    public final SuperAdminWhatsAppComposeFragment fragment;

    public WhatsAppComposeClickListener(SuperAdminWhatsAppComposeFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Variants 0 to 2 each have their own case; 3 and any other value send, so an unexpected
        // variant sends rather than doing nothing.
        switch (variant) {
            case 0:
                SuperAdminWhatsAppComposeFragment.handleBackClick(fragment, view);
                return;
            case 1:
                SuperAdminWhatsAppComposeFragment.handleSelectAllClick(fragment, view);
                return;
            case 2:
                SuperAdminWhatsAppComposeFragment.handleClearClick(fragment, view);
                return;
            case 3:
            default:
                SuperAdminWhatsAppComposeFragment.handleSendClick(fragment, view);
        }
    }
}
