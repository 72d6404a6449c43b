/*
 * Refreshes LibrarianDashboardFragment when onRefresh is called: variant 0 resets and reloads, and
 * any other value calls reloadIfAdded. The same object can be registered with a SwipeRefreshLayout
 * or used as an AutoRefresh.Callback.
 */
package com.pelritia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class LibrarianDashboardRefreshListener implements SwipeRefreshLayout.OnRefreshListener, AutoRefresh.Callback {
    public final int variant;
    public final LibrarianDashboardFragment fragment;

    public LibrarianDashboardRefreshListener(LibrarianDashboardFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        switch (variant) {
            case 0:
                LibrarianDashboardFragment.resetAndReload(fragment);
                return;
            case 1:
            default:
                LibrarianDashboardFragment.reloadIfAdded(fragment);
        }
    }
}
