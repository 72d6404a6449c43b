/*
 * Serves as one click listener class for three fragments. Each constructor fixes the selector and
 * spreads its arguments over the same six general-typed fields, and onClick casts them back to the
 * types that constructor stored. Selector 0 goes to SuperAdminSchoolsFragment.submitReason, 1 to
 * DevicesFragment.onAddDeviceTypePickerClicked, and any other value to
 * TransportIssuesFragment.onReportSubmit.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

import org.json.JSONObject;

public final class MultiModeClickListener implements View.OnClickListener {
    // Picks which fragment handler runs; set by the chosen constructor.
    public final int selector;
    public final Fragment fragment;
    public final TextView textField;
    public final Object target;
    public final Object extra;
    public final KeyEvent.Callback callback;
    public final Object item;
    public final Serializable payload;

    /**
     * Sets selector 2. The two int arrays are kept by reference, so any element written into them
     * after construction is what onReportSubmit reads at click time.
     */
    public MultiModeClickListener(AlertDialog dialog, EditText etTitle, EditText etDesc, EditText etRoute, TransportIssuesFragment fragment, int[] selectedVehicleIndex, int[] selectedPriorityIndex) {
        this.selector = 2;
        this.fragment = fragment;
        this.textField = etTitle;
        this.target = dialog;
        this.extra = etDesc;
        this.callback = etRoute;
        this.item = selectedVehicleIndex;
        this.payload = selectedPriorityIndex;
    }

    public MultiModeClickListener(SuperAdminSchoolsFragment fragment, Spinner spinner, EditText customReason, String[] selectedReason, Dialog dialog, SuperAdminSchoolsFragment.SchoolItem school, String action) {
        this.selector = 0;
        this.fragment = fragment;
        this.textField = customReason;
        this.extra = selectedReason;
        this.callback = dialog;
        this.item = school;
        this.payload = action;
        this.target = spinner;
    }

    /**
     * Sets selector 1. Fields hold different kinds per mode; for example, item is a TextView here,
     * a SchoolItem for selector 0 and an int[] for selector 2, so onClick must cast each field per
     * case.
     */
    public MultiModeClickListener(final DevicesFragment fragment, final int[] selectedType, final TextView typeBtn, final TextView vehicleTitle, final TextView vehicleBtn, final JSONObject[] selectedVehicle, final String[] selectedVehicleLabel) {
        this.selector = 1;
        this.fragment = fragment;
        this.target = selectedType;
        this.textField = typeBtn;
        this.callback = vehicleTitle;
        this.item = vehicleBtn;
        this.payload = selectedVehicle;
        this.extra = selectedVehicleLabel;
    }

    @Override
    public final void onClick(View view) {
        // Each case must cast fields exactly as its constructor stored them. The selector is final
        // and set only by these constructors, so the casts line up as long as constructors and
        // cases change together.
        switch (selector) {
            case 0:
            SuperAdminSchoolsFragment.submitReason((SuperAdminSchoolsFragment)this.fragment, (Spinner)this.target, (EditText)this.textField, (String[])this.extra, (Dialog)this.callback, (SuperAdminSchoolsFragment.SchoolItem)this.item, (String)this.payload, view);
            break;
            case 1:
                DevicesFragment.onAddDeviceTypePickerClicked((DevicesFragment)this.fragment, (int[])this.target, this.textField, (TextView)this.callback, (TextView)this.item, (JSONObject[])this.payload, (String[])this.extra, view);
                break;
            default:
                TransportIssuesFragment.onReportSubmit((TransportIssuesFragment)this.fragment, (EditText)this.textField, (AlertDialog)this.target, (EditText)this.extra, (EditText)this.callback, (int[])this.item, (int[])this.payload, view);
        }
    }
}
