/*
 * Sends a click on a library reservation row to the ReservationAdapter's fulfil handler or cancel
 * handler, passing the adapter, the bound ReservationItem and the clicked view.
 */
package com.pelritia.app;

import android.view.View;

public final class LibraryReservationClickListener implements View.OnClickListener {
    public final LibraryFragment.ReservationAdapter adapter;
    public final LibraryFragment.ReservationItem item;
    public final int action;

    public LibraryReservationClickListener(LibraryFragment.ReservationAdapter adapter, LibraryFragment.ReservationItem item, int action) {
        this.action = action;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // Code 0 calls onFulfillClick, and any other value calls onCancelClick for this
        // reservation.
        switch (action) {
            case 0 -> LibraryFragment.ReservationAdapter.onFulfillClick(adapter, item, view);
            default -> LibraryFragment.ReservationAdapter.onCancelClick(adapter, item, view);
        }
    }
}
