/*
 * One onRefresh method serves both the swipe refresh and AutoRefresh interfaces. The kind chosen
 * when the instance is created, not the source of the call, decides which fragment handler runs.
 */
package com.pelritia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * TransportDashboardFragment refresh listener. Kind 0 handles a requested refresh,
 * any other kind an automatic refresh.
 */
public final class TransportRefreshListener implements SwipeRefreshLayout.OnRefreshListener, AutoRefresh.Callback {

    public final int kind;
    public final TransportDashboardFragment fragment;

    public TransportRefreshListener(TransportDashboardFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // A listener built with kind 0 but registered with AutoRefresh would still run the
        // requested-refresh path, since only the kind is checked.
        switch (kind) {
            case 0:
                TransportDashboardFragment.onRefreshRequested(fragment);
                break;
            default:
                TransportDashboardFragment.onAutoRefreshTick(fragment);
                break;
        }
    }
}
