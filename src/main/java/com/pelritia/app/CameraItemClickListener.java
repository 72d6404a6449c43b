/*
 * Sends a click on a camera row to TransportCamerasFragment.bindEditClick or bindDeleteClick,
 * passing the fragment, the row's CameraItem and the clicked view.
 */
package com.pelritia.app;

import android.view.View;

public final class CameraItemClickListener implements View.OnClickListener {
    // Picks which camera action runs on click.
    public final int selector;
    public final TransportCamerasFragment fragment;
    public final TransportCamerasFragment.CameraItem item;

    public CameraItemClickListener(TransportCamerasFragment fragment, TransportCamerasFragment.CameraItem item, int selector) {
        this.selector = selector;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 reaches bindEditClick; any other selector value goes to bindDeleteClick.
        switch (selector) {
            case 0:
                TransportCamerasFragment.bindEditClick(this.fragment, this.item, view);
                return;
            default:
                TransportCamerasFragment.bindDeleteClick(this.fragment, this.item, view);
                return;
        }
    }
}
