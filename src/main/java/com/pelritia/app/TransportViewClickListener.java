/*
 * Click listener that opens a route choice in TransportFragment, passing a names array, an int
 * array and the label to fill. Mode 0 calls onAssignRouteClick and any other mode calls
 * onStartTripRouteClick.
 */
package com.pelritia.app;

import android.view.View;
import android.widget.TextView;

public final class TransportViewClickListener implements View.OnClickListener {
    public final int mode;
    public final TransportFragment fragment;
    public final String[] names;
    public final int[] values;
    public final TextView label;

    public TransportViewClickListener(TransportFragment fragment, String[] names, int[] values, TextView label, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        // The arrays are held by reference, so the handler sees their contents as they are at
        // click time.
        this.names = names;
        this.values = values;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            TransportFragment.onAssignRouteClick(fragment, names, values, label, view);
        } else {
            TransportFragment.onStartTripRouteClick(fragment, names, values, label, view);
        }
    }
}
