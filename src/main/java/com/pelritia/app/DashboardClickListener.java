/*
 * Ties a quick-action click on the SuperAdminDashboardFragment to the fragment, the table of
 * string rows and the row index captured at creation. onClick forwards those three, plus the
 * clicked view, to quickActionClickAlt for kind 0 and to quickActionClick for any other kind.
 */
package com.pelritia.app;

import android.view.View;

public final class DashboardClickListener implements View.OnClickListener {
    public final int kind;
    public final SuperAdminDashboardFragment fragment;
    public final String[][] rows;
    public final int index;

    public DashboardClickListener(SuperAdminDashboardFragment fragment, String[][] rows, int index, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.rows = rows;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                SuperAdminDashboardFragment.quickActionClickAlt(fragment, rows, index, view);
                break;
            default:
                SuperAdminDashboardFragment.quickActionClick(fragment, rows, index, view);
                break;
        }
    }
}
