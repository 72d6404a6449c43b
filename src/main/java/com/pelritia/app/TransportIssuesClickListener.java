/*
 * Opens field pickers on the transport issues form: variant 0 for the vehicle field, and any other
 * value for priority. It captures the int array and the TextView to update, and passes the clicked
 * view on as a separate argument.
 */
package com.pelritia.app;

import android.view.View;
import android.widget.TextView;

public final class TransportIssuesClickListener implements View.OnClickListener {
    public final int variant;
    public final TransportIssuesFragment fragment;
    public final int[] ids;
    /**
     * This is not the view onClick receives; the handlers get both, the captured TextView first
     * and the clicked view last.
     */
    public final TextView view;

    public TransportIssuesClickListener(TransportIssuesFragment fragment, int[] ids, TextView view, int variant) {
        this.variant = variant;
        this.fragment = fragment;
        this.ids = ids;
        this.view = view;
    }

    @Override
    public final void onClick(View clickedView) {
        switch (variant) {
            case 0:
            {
                int[] ids = this.ids;
                TextView view = this.view;
                TransportIssuesFragment.onVehicleFieldClick(fragment, ids, view, clickedView);
                return;
            }
            case 1:
            default:
            {
                int[] ids = this.ids;
                TextView view = this.view;
                TransportIssuesFragment.onPriorityFieldClick(fragment, ids, view, clickedView);
                return;
            }
        }
    }
}
