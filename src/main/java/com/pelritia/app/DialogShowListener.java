/*
 * Dialog show listener shared by two fragments. When the dialog appears it calls a static setup
 * routine with the dialog, a layout and one extra value. Mode 0 expects a StudentsFragment and a
 * StudentItem, and any other mode a ParentsFragment and a RadioGroup.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final Fragment fragment;
    public final AlertDialog dialog;
    public final LinearLayout layout;
    /**
     * Typed as Object so one class can hold either a StudentItem or a RadioGroup. If the value
     * does not match the mode, the cast in onShow throws ClassCastException.
     */
    public final Object value;

    public DialogShowListener(Fragment fragment, AlertDialog dialog, LinearLayout layout, Object value, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.dialog = dialog;
        this.layout = layout;
        this.value = value;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        if (mode == 0) {
            StudentsFragment.handleEditShow((StudentsFragment) fragment, dialog, layout, (StudentsFragment.StudentItem) value, dialogInterface);
        } else {
            ParentsFragment.handleAddDialogShow((ParentsFragment) fragment, dialog, layout, (RadioGroup) value, dialogInterface);
        }
    }
}
