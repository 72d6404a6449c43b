/*
 * Handles a button press on one of five dialogs by casting the four captured objects to the fields
 * and data that dialog's handler needs. It then calls that handler along with the DialogInterface
 * and the pressed button code. The handlers cover expense save, income save, vehicle choice, book
 * issue and camera add. Only references are held, so any reading of the input fields happens
 * inside the handler when the button is pressed.
 */
package com.pelritia.app;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Dialog button listener carrying a fragment and four captured values, forwarding
 * them to the handler chosen by {@code variant}.
 */
public final class MultiArgDialogClickListener implements android.content.DialogInterface.OnClickListener {

    public final Fragment   fragment;
    public final Object                 primary;
    public final Object                 secondary;
    public final Object                 tertiary;
    public final Object                 extra;
    public final int                          variant;

    /**
     * Callers must pass values in the order their branch casts them. Nothing is checked here, so a
     * wrong order or type surfaces as a ClassCastException on click.
     */
    public MultiArgDialogClickListener(Fragment   fragment,
                                  Object                 primary,
                                  Object                 secondary,
                                  Object                 tertiary,
                                  Object                 extra,
                                  int                          variant) {
        this.fragment = fragment;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.extra = extra;
        this.variant = variant;
    }

    @Override public final void onClick(android.content.DialogInterface dialog, int which) {
        switch (variant) {
            case 0: AccountantExpensesFragment.handleEditSave((AccountantExpensesFragment) fragment,
                    (EditText) primary, (EditText) secondary, (EditText) tertiary, (JSONObject) extra,
                    dialog, which); break;
            case 1: AccountantIncomeFragment.onIncomeDialogSave((AccountantIncomeFragment) fragment,
                    (EditText) primary, (EditText) secondary, (EditText) tertiary, (EditText) extra, dialog, which); break;
            // Variant 2 carries a JSONObject array, two String arrays and a TextView instead of
            // input fields. Variant 3 carries an ArrayList and an int array after its two
            // EditTexts.
            case 2: DevicesFragment.onVehicleChosen((DevicesFragment) fragment,
                    (JSONObject[]) primary, (String[]) secondary, (String[]) tertiary, (TextView) extra, dialog, which); break;
            case 3: LibraryFragment.confirmIssue((LibraryFragment) fragment,
                    (EditText) primary, (EditText) secondary, (ArrayList) tertiary,
                    (int[]) extra, dialog, which); break;
            // Any variant other than 0 to 3 ends here and casts all four values to EditText.
            default: TransportCamerasFragment.bindAddSave((TransportCamerasFragment) fragment,
                    (EditText) primary, (EditText) secondary, (EditText) tertiary, (EditText) extra, dialog, which); break;
        }
    }
}
