/*
 * Handles the save button of two form dialogs: editing a device in DevicesFragment and adding a
 * book in LibraryFragment. Each constructor sets the variant itself, so the caller picks the path
 * by choosing a constructor. onClick then casts the shared fields back to that path's types. Six
 * EditText fields hold the form inputs, while item and extra carry the data specific to each path.
 */
package com.pelritia.app;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

// item and extra hold different types depending on the variant.
public final class DevicesLibraryDialogListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final Fragment fragment;
    public final EditText input1;
    public final EditText input2;
    public final EditText input3;
    /**
     * Holds a DeviceItem for the device form and an int array for the book form.
     */
    public final Object item;
    public final EditText input4;
    /**
     * Holds a JSONObject array for the device form and a seventh EditText for the book form.
     * Arrays are held by reference, so the handler sees any changes made to them after
     * construction.
     */
    public final Object extra;
    public final EditText input5;
    public final EditText input6;

    public DevicesLibraryDialogListener(DevicesFragment fragment, EditText input1, DevicesFragment.DeviceItem item, EditText input2, EditText input3, EditText input4, EditText input5, EditText input6, JSONObject[] extra) {
        this.variant = 0;
        this.fragment = fragment;
        this.input1 = input1;
        this.item = item;
        this.input2 = input2;
        this.input3 = input3;
        this.input4 = input4;
        this.input5 = input5;
        this.input6 = input6;
        this.extra = extra;
    }

    /**
     * Sets variant 1. The int array comes fifth here, between input3 and input4, which is the same
     * slot in which confirmAddBook receives it.
     */
    public DevicesLibraryDialogListener(LibraryFragment fragment, EditText input1, EditText input2, EditText input3, int[] item, EditText input4, EditText input5, EditText input6, EditText extra) {
        this.variant = 1;
        this.fragment = fragment;
        this.input1 = input1;
        this.input2 = input2;
        this.input3 = input3;
        this.item = item;
        this.input4 = input4;
        this.input5 = input5;
        this.input6 = input6;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (variant) {
            case 0:
            {
                DevicesFragment fragment = (DevicesFragment) this.fragment;
                DevicesFragment.DeviceItem item = (DevicesFragment.DeviceItem) this.item;
                JSONObject[] extra = (JSONObject[]) this.extra;
                DevicesFragment.onEditSaveClicked(fragment, input1, item, input2, input3, input4, input5, input6, extra, dialog, which);
                return;
            }
            case 1:
            default:
            {
                LibraryFragment fragment = (LibraryFragment) this.fragment;
                int[] item = (int[]) this.item;
                EditText extra = (EditText) this.extra;
                LibraryFragment.confirmAddBook(fragment, input1, input2, input3, item, input4, input5, input6, extra, dialog, which);
                return;
            }
        }
    }
}
