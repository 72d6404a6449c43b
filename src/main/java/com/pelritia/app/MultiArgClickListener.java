/*
 * Captures a fragment, a KeyEvent.Callback widget and three loosely typed values, then casts them
 * to the argument types of one of three static handlers when clicked. The three handlers save a
 * parent edit, send a chat template form, or toggle a student's attendance status. The caller must
 * supply values whose runtime types match what the chosen variant casts to, or onClick throws
 * ClassCastException.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Click listener carrying a fragment and four captured values, forwarding them to
 * the handler chosen by {@code variant}.
 */
public final class MultiArgClickListener implements View.OnClickListener {

    public final Fragment fragment;
    public final Object               primary;
    /**
     * This type covers the RadioGroup, Dialog and TextView the branches cast it to, since View and
     * Dialog both implement KeyEvent.Callback.
     */
    public final KeyEvent.Callback    widget;
    public final Object               secondary;
    public final Object               extra;
    public final int                  variant;

    public MultiArgClickListener(Fragment fragment, Object primary, KeyEvent.Callback widget, Object secondary, Object extra, int variant) {
        this.fragment  = fragment;
        this.primary   = primary;
        this.widget    = widget;
        this.secondary = secondary;
        this.extra     = extra;
        this.variant   = variant;
    }

    @Override public final void onClick(View v) {
        switch (variant) {
            case 0:
                ParentsFragment.handleEditSave((ParentsFragment) fragment,
                        (LinearLayout) primary, (RadioGroup) widget, (AlertDialog) secondary,
                        (ParentsFragment.ParentItem) extra, v);
                break;
            case 1:
                ChatThreadFragment.callSendTemplateForm((ChatThreadFragment) fragment,
                        (String[][]) primary, (Dialog) widget, (String) secondary, (String) extra, v);
                break;
            default:
                TeacherAttendanceFragment.toggleStudentStatus((TeacherAttendanceFragment) fragment,
                        (boolean[]) primary, (TextView) widget, (JSONArray) secondary,
                        (ArrayList) extra, v);
                break;
        }
    }
}
