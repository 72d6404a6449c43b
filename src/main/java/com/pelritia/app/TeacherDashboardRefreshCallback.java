/*
 * Sends pull-to-refresh and auto-refresh events to one of two static reload routines on a
 * TeacherDashboardFragment, through a single onRefresh.
 */
package com.pelritia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class TeacherDashboardRefreshCallback implements AutoRefresh.Callback, SwipeRefreshLayout.OnRefreshListener {
    public final TeacherDashboardFragment fragment;
    public final int action;

    public TeacherDashboardRefreshCallback(TeacherDashboardFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // As in the director dashboard callback, 0 calls reloadIfAdded and any other value calls
        // resetAndReload.
        switch (action) {
            case 0 -> TeacherDashboardFragment.reloadIfAdded(fragment);
            default -> TeacherDashboardFragment.resetAndReload(fragment);
        }
    }
}
