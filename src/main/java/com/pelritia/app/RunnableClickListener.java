/*
 * Wraps a Runnable as a click listener and hands both the action and the clicked view to a
 * handler. The handler is ParentFeesFragment's pay option for variant 0 and
 * SchoolAdminSettingsFragment's click action otherwise.
 */
package com.pelritia.app;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final int variant;
    public final Runnable action;

    public RunnableClickListener(Runnable action, int variant) {
        this.variant = variant;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (variant) {
            case 0:
                ParentFeesFragment.onPayOptionClicked(action, view);
                return;
            case 1:
            default:
                SchoolAdminSettingsFragment.runClickAction(action, view);
        }
    }
}
