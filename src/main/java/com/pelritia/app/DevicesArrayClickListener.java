/*
 * Click listener that forwards a tap to a static DevicesFragment vehicle picker, passing the label
 * to update plus the JSON object and name arrays the picker uses. Mode 0 serves the add picker and
 * any other mode the edit picker.
 */
package com.pelritia.app;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public final class DevicesArrayClickListener implements View.OnClickListener {
    public final int mode;
    public final DevicesFragment fragment;
    public final TextView label;
    public final JSONObject[] objects;
    public final String[] names;

    public DevicesArrayClickListener(DevicesFragment fragment, TextView label, JSONObject[] objects, String[] names, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.label = label;
        this.objects = objects;
        this.names = names;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            // The fragment is passed explicitly because both handlers are static methods of
            // DevicesFragment.
            DevicesFragment.onAddVehiclePickerClicked(fragment, label, objects, names, view);
        } else {
            DevicesFragment.onEditVehiclePickerClicked(fragment, label, objects, names, view);
        }
    }
}
