package com.pelritia.app;

import n1.j_2;

/**
 * Action 0 reloads only when the fragment is added; any other value resets and reloads.
 */
public final class DirectorDashboardRefreshCallback implements AutoRefresh.Callback, j_2 {
    public final DirectorDashboardFragment fragment;
    public final int action;

    public DirectorDashboardRefreshCallback(DirectorDashboardFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        switch (action) {
            case 0 -> DirectorDashboardFragment.reloadIfAdded(fragment);
            // Any nonzero code takes this branch.
            default -> DirectorDashboardFragment.resetAndReload(fragment);
        }
    }
}
