/*
 * Sends pull-to-refresh and auto-refresh events to one of two static reload routines on an
 * AccountantDashboardFragment. A single onRefresh serves both the SwipeRefreshLayout listener and
 * the AutoRefresh.Callback.
 */
package com.pelritia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class AccountantDashboardRefreshCallback implements SwipeRefreshLayout.OnRefreshListener, AutoRefresh.Callback {
    public final AccountantDashboardFragment fragment;
    public final int action;

    public AccountantDashboardRefreshCallback(AccountantDashboardFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // Code 0 calls reloadDashboard, and any other value calls refreshIfAdded.
        switch (action) {
            case 0 -> AccountantDashboardFragment.reloadDashboard(fragment);
            default -> AccountantDashboardFragment.refreshIfAdded(fragment);
        }
    }
}
