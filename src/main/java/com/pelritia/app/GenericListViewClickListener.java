/*
 * Save-button listener for GenericListFragment form dialogs. It keeps the field keys, input list,
 * edited item, dialog and an index, and on tap calls one of two static save handlers. No mode
 * argument exists: the constructor used fixes the mode, and both handlers receive the same values
 * in the same order.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

public final class GenericListViewClickListener implements View.OnClickListener {
    public final int mode;
    public final GenericListFragment fragment;
    /**
     * keys and inputs are raw ArrayLists, so their element types are not checked here and reach
     * the handlers as given.
     */
    public final ArrayList keys;
    public final ArrayList inputs;
    public final boolean isEdit;
    public final JSONObject item;
    public final AlertDialog dialog;
    public final int idx;

    // The parameter order of the constructor selects the handler.
    public GenericListViewClickListener(GenericListFragment fragment, ArrayList keys, ArrayList inputs, boolean isEdit, JSONObject item, AlertDialog dialog, int idx) {
        // Fixed at 1, so this overload always sends the tap to onDialogSaveClicked.
        this.mode = 1;
        this.fragment = fragment;
        this.keys = keys;
        this.inputs = inputs;
        this.isEdit = isEdit;
        this.item = item;
        this.dialog = dialog;
        this.idx = idx;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            // Both handlers take idx and the dialog first and isEdit last, an order unlike the
            // fields. A parameter added to one call must be placed the same way in the other.
            GenericListFragment.onSchemaFormSave(idx, dialog, view, fragment, keys, inputs, item, isEdit);
        } else {
            GenericListFragment.onDialogSaveClicked(idx, dialog, view, fragment, keys, inputs, item, isEdit);
        }
    }

    /**
     * This order, with isEdit before item, gives mode 0, so the schema form save handler runs.
     */
    public GenericListViewClickListener(GenericListFragment fragment, boolean isEdit, JSONObject item, ArrayList keys, ArrayList inputs, AlertDialog dialog, int idx) {
        this.mode = 0;
        this.fragment = fragment;
        this.isEdit = isEdit;
        this.item = item;
        this.keys = keys;
        this.inputs = inputs;
        this.dialog = dialog;
        this.idx = idx;
    }
}
