/*
 * Refresh listener for ParentDashboardFragment. Mode 0 calls resetAndLoad and any other mode calls
 * reloadIfAdded, so the mode picks between a full reset and a reload through the fragment's
 * reloadIfAdded routine.
 */
package com.pelritia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Refresh listener serving both the swipe and AutoRefresh.Callback through one onRefresh method.
 */
public final class ParentDashboardRefreshListener implements SwipeRefreshLayout.OnRefreshListener, AutoRefresh.Callback {
    public final int mode;
    public final ParentDashboardFragment fragment;

    public ParentDashboardRefreshListener(ParentDashboardFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        if (mode == 0) {
            ParentDashboardFragment.resetAndLoad(fragment);
        } else {
            ParentDashboardFragment.reloadIfAdded(fragment);
        }
    }
}
