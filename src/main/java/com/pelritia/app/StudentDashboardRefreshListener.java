/*
 * Refresh listener for StudentDashboardFragment. Mode 0 calls resetAndReload and any other mode
 * calls refreshIfAdded, so one class gives either a full reset or a lighter refresh depending on
 * how it was constructed.
 */
package com.pelritia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Refresh listener that serves both the swipe and AutoRefresh.Callback through the one onRefresh
 * method.
 */
public final class StudentDashboardRefreshListener implements SwipeRefreshLayout.OnRefreshListener, AutoRefresh.Callback {
    public final int mode;
    public final StudentDashboardFragment fragment;

    public StudentDashboardRefreshListener(StudentDashboardFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        if (mode == 0) {
            StudentDashboardFragment.resetAndReload(fragment);
        } else {
            StudentDashboardFragment.refreshIfAdded(fragment);
        }
    }
}
