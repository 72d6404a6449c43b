/*
 * Sends pull-to-refresh and auto-refresh events to one of two static reload routines on a
 * DirectorDashboardFragment, through a single onRefresh.
 */
package com.pelritia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class DirectorDashboardRefreshCallback implements AutoRefresh.Callback, SwipeRefreshLayout.OnRefreshListener {
    public final DirectorDashboardFragment fragment;
    public final int action;

    public DirectorDashboardRefreshCallback(DirectorDashboardFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // The codes run opposite to the analytics callback: here 0 calls reloadIfAdded and any
        // other value calls resetAndReload.
        switch (action) {
            case 0 -> DirectorDashboardFragment.reloadIfAdded(fragment);
            default -> DirectorDashboardFragment.resetAndReload(fragment);
        }
    }
}
