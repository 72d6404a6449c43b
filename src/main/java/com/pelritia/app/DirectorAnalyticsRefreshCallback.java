/*
 * Sends pull-to-refresh and auto-refresh events to one of two static reload routines on a
 * DirectorAnalyticsFragment. A single onRefresh serves both the SwipeRefreshLayout listener and
 * the AutoRefresh.Callback.
 */
package com.pelritia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class DirectorAnalyticsRefreshCallback implements SwipeRefreshLayout.OnRefreshListener, AutoRefresh.Callback {
    public final DirectorAnalyticsFragment fragment;
    public final int action;

    public DirectorAnalyticsRefreshCallback(DirectorAnalyticsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // Code 0 calls resetAndReload, and any other value calls refreshIfAdded.
        switch (action) {
            case 0 -> DirectorAnalyticsFragment.resetAndReload(fragment);
            default -> DirectorAnalyticsFragment.refreshIfAdded(fragment);
        }
    }
}
