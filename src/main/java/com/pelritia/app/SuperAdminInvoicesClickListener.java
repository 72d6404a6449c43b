/*
 * Sends a click with a stored key string to one of five SuperAdminInvoicesFragment dispatch
 * methods, so several invoice buttons can share this class and differ only in selector.
 */
package com.pelritia.app;

import android.view.View;

public final class SuperAdminInvoicesClickListener implements View.OnClickListener {
    // Picks which invoice action runs on click.
    public final int selector;
    public final SuperAdminInvoicesFragment fragment;
    public final String key;

    public SuperAdminInvoicesClickListener(SuperAdminInvoicesFragment fragment, String key, int selector) {
        this.selector = selector;
        this.fragment = fragment;
        this.key = key;
    }

    @Override
    public final void onClick(View view) {
        // 0 calls dispatchPreviewPdf, 1 dispatchSelectFilter, 2 dispatchDownloadPdf and 3
        // dispatchSendInvoice; every other value, including 4, calls dispatchMarkAsPaid.
        switch (selector) {
            case 0:
                SuperAdminInvoicesFragment.dispatchPreviewPdf(this.fragment, this.key, view);
                return;
            case 1:
                SuperAdminInvoicesFragment.dispatchSelectFilter(this.fragment, this.key, view);
                return;
            case 2:
                SuperAdminInvoicesFragment.dispatchDownloadPdf(this.fragment, this.key, view);
                return;
            case 3:
                SuperAdminInvoicesFragment.dispatchSendInvoice(this.fragment, this.key, view);
                return;
            default:
                SuperAdminInvoicesFragment.dispatchMarkAsPaid(this.fragment, this.key, view);
                return;
        }
    }
}
