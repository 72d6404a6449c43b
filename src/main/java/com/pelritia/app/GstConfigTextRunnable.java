/*
 * Carries a TextView and a message to one of two SuperAdminFeeGstConfigFragment$4 text handlers
 * when run, so the view and text captured at construction are the ones passed on.
 */
package com.pelritia.app;

import android.widget.TextView;

public final class GstConfigTextRunnable implements Runnable {
    // Picks which text update runs.
    public final int selector;
    public final SuperAdminFeeGstConfigFragment$4 owner;
    public final TextView view;
    public final String message;

    public GstConfigTextRunnable(SuperAdminFeeGstConfigFragment$4 owner, TextView view, String message, int selector) {
        this.selector = selector;
        this.owner = owner;
        this.view = view;
        this.message = message;
    }

    @Override
    public final void run() {
        // Selector 0 calls showSuccessText; any other value calls showErrorText with the same
        // owner, view and message.
        switch (selector) {
            case 0:
                SuperAdminFeeGstConfigFragment$4.showSuccessText(this.owner, this.view, this.message);
                return;
            default:
                SuperAdminFeeGstConfigFragment$4.showErrorText(this.owner, this.view, this.message);
                return;
        }
    }
}
