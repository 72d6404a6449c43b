/*
 * Click listener for ParentDashboardFragment quick actions that passes a stored string with the
 * tapped view. Mode 0 runs the first quick-action handler and any other mode the second.
 */
package com.pelritia.app;

import android.view.View;

public final class ParentDashboardClickListener implements View.OnClickListener {
    public final int mode;
    public final ParentDashboardFragment fragment;
    /**
     * Fixed when the listener is built, so each button keeps the value it was created with.
     */
    public final String text;

    public ParentDashboardClickListener(ParentDashboardFragment fragment, String text, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            ParentDashboardFragment.handleFirstQuickAction(fragment, text, view);
        } else {
            ParentDashboardFragment.handleSecondQuickAction(fragment, text, view);
        }
    }
}
