package com.pelritia.app;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Save-button listener for GenericListFragment dialogs. Both handlers get the same eight values,
 * only in a different call order.
 */
public final class GenericListViewClickListener implements View.OnClickListener {
    public final int mode;
    public final GenericListFragment fragment;
    public final ArrayList items;
    public final ArrayList rows;
    public final boolean flag;
    public final JSONObject object;
    public final AlertDialog dialog;
    public final int index;

    // The parameter order of the constructor selects the handler.
    public GenericListViewClickListener(GenericListFragment fragment, ArrayList items, ArrayList rows, boolean flag, JSONObject object, AlertDialog dialog, int index) {
        this.mode = 1;
        this.fragment = fragment;
        this.items = items;
        this.rows = rows;
        this.flag = flag;
        this.object = object;
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            GenericListFragment.onSchemaFormSave(index, dialog, view, fragment, items, rows, object, flag);
        } else {
            GenericListFragment.onDialogSaveClicked(index, dialog, view, fragment, items, rows, object, flag);
        }
    }

    /**
     * This order, with flag before object, gives mode 0, so the schema form save handler runs.
     */
    public GenericListViewClickListener(GenericListFragment fragment, boolean flag, JSONObject object, ArrayList items, ArrayList rows, AlertDialog dialog, int index) {
        this.mode = 0;
        this.fragment = fragment;
        this.flag = flag;
        this.object = object;
        this.items = items;
        this.rows = rows;
        this.dialog = dialog;
        this.index = index;
    }
}
