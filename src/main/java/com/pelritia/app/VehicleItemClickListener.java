/*
 * Click listener for one vehicle row in TransportFragment's VehicleAdapter, holding the adapter
 * and that row's item. Mode 0 sends the tap to onDeleteClick and any other mode to onItemClick.
 */
package com.pelritia.app;

import android.view.View;

public final class VehicleItemClickListener implements View.OnClickListener {
    public final int mode;
    public final TransportFragment.VehicleAdapter adapter;
    /**
     * Fixed when the listener is created, so a row rebound to another vehicle needs a new listener
     * to act on the new item.
     */
    public final TransportFragment.VehicleItem item;

    public VehicleItemClickListener(TransportFragment.VehicleAdapter vehicleAdapter, TransportFragment.VehicleItem vehicleItem, int mode) {
        this.mode = mode;
        this.adapter = vehicleAdapter;
        this.item = vehicleItem;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            TransportFragment.VehicleAdapter.onDeleteClick(adapter, item, view);
        } else {
            TransportFragment.VehicleAdapter.onItemClick(adapter, item, view);
        }
    }
}
