/*
 * Dialog button listener for GenericListFragment rows that passes the row's JSON object, its index
 * and the pressed button to a static handler. Mode 0 calls onOverflowItemClicked and any other
 * mode calls onAdmissionActionClicked.
 */
package com.pelritia.app;

import android.content.DialogInterface;

import org.json.JSONObject;

public final class GenericListDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final GenericListFragment fragment;
    public final JSONObject object;
    public final int index;

    public GenericListDialogClickListener(GenericListFragment fragment, JSONObject object, int index, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.object = object;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (mode == 0) {
            // dialog and which are forwarded untouched, so the handler decides what each button
            // index means.
            GenericListFragment.onOverflowItemClicked(fragment, object, index, dialog, which);
        } else {
            GenericListFragment.onAdmissionActionClicked(fragment, object, index, dialog, which);
        }
    }
}
