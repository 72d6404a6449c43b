/*
 * Routes a click on one of ActivateFragment's buttons to a static handler on the fragment. The
 * kind fixed at construction picks the handler, so one class serves both buttons.
 */
package com.pelritia.app;

import android.view.View;

/**
 * ActivateFragment button click listener; kind 0 sends, any other kind verifies.
 */
public final class ActivateClickListener implements View.OnClickListener {

    public final int kind;
    public final ActivateFragment fragment;

    public ActivateClickListener(ActivateFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ActivateFragment.onSendClicked(fragment, view);
                break;
            // Every kind other than 0 lands here, so an unexpected kind verifies rather than
            // fails.
            default:
                ActivateFragment.onVerifyClicked(fragment, view);
                break;
        }
    }
}
