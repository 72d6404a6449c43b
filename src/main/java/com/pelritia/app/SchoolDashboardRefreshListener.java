package com.pelritia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Serves as both the auto-refresh callback and the swipe-refresh hook for the dashboard.
 */
public final class SchoolDashboardRefreshListener
        implements AutoRefresh.Callback, SwipeRefreshLayout.OnRefreshListener {

    // Picks which reload path runs on refresh.
    public final int selector;
    public final SchoolAdminDashboardFragment fragment;

    public SchoolDashboardRefreshListener(SchoolAdminDashboardFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // Selector 0 reloads only if the fragment is added; other values reset state first, then
        // reload.
        switch (selector) {
            case 0:
                SchoolAdminDashboardFragment.reloadIfAdded(fragment);
                break;
            default:
                SchoolAdminDashboardFragment.resetAndReload(fragment);
                break;
        }
    }
}
