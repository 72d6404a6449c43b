/*
 * Click listener that hands a tap, an int array and a target label to a static DevicesFragment
 * picker. Mode 0 calls onDeviceTypePickerClicked and any other mode calls onCommandPickerClicked.
 */
package com.pelritia.app;

import android.view.View;
import android.widget.TextView;

public final class DevicesViewClickListener implements View.OnClickListener {
    public final int mode;
    public final DevicesFragment fragment;
    /**
     * The same array reference goes to the handler on every click, so element changes made during
     * one click are seen by the next.
     */
    public final int[] values;
    public final TextView label;

    public DevicesViewClickListener(DevicesFragment fragment, int[] values, TextView label, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.values = values;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            DevicesFragment.onDeviceTypePickerClicked(fragment, values, label, view);
        } else {
            DevicesFragment.onCommandPickerClicked(fragment, values, label, view);
        }
    }
}
