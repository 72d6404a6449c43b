/*
 * Sends a click, together with a stored key string and the clicked view, to one of two
 * SchoolAdminDashboardFragment quick-action handlers.
 */
package com.pelritia.app;

import android.view.View;

public final class SchoolAdminDashboardClickListener implements View.OnClickListener {
    // Picks which quick action handler runs on click.
    public final int selector;
    public final SchoolAdminDashboardFragment fragment;
    public final String key;

    public SchoolAdminDashboardClickListener(SchoolAdminDashboardFragment fragment, String key, int selector) {
        this.selector = selector;
        this.fragment = fragment;
        this.key = key;
    }

    @Override
    public final void onClick(View view) {
        // Selector 0 calls onQuickActionTapFirst; any other value calls onQuickActionTapSecond
        // with the same key.
        switch (selector) {
            case 0:
                SchoolAdminDashboardFragment.onQuickActionTapFirst(this.fragment, this.key, view);
                return;
            default:
                SchoolAdminDashboardFragment.onQuickActionTapSecond(this.fragment, this.key, view);
                return;
        }
    }
}
