/*
 * Sends a click to the left or right action handler of a DirectorDashboardFragment, along with a
 * shared table of string rows and the row index this listener was built for.
 */
package com.pelritia.app;

import android.view.View;

public final class DirectorDashboardClickListener implements View.OnClickListener {
    public final DirectorDashboardFragment fragment;
    public final String[][] rows;
    /**
     * The listener never reads rows or index itself; it only hands them to the handler.
     */
    public final int index;
    public final int action;

    public DirectorDashboardClickListener(DirectorDashboardFragment fragment, String[][] rows, int index, int action) {
        this.action = action;
        this.fragment = fragment;
        this.rows = rows;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        // Code 0 selects the left handler, and any other value the right one.
        switch (action) {
            case 0 -> DirectorDashboardFragment.onLeftActionClicked(fragment, rows, index, view);
            default -> DirectorDashboardFragment.onRightActionClicked(fragment, rows, index, view);
        }
    }
}
