/*
 * Acts as a click listener holding a host and three loosely typed values for nine handlers on
 * parent, student, school, chat, fee and security screens. Whatever their names, stringArg,
 * viewArg and dialogArg hold whatever each branch needs, for example a LinearLayout in stringArg
 * and an AlertDialog in viewArg for code 1. The three constructors differ only in parameter order
 * and static types before setting the same fields.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

public final class MultiFieldClickListener implements View.OnClickListener {
    /**
     * Usually a Fragment. Code 6 instead stores a boolean array here, which only the third
     * constructor's Object parameter allows.
     */
    public final Object host;
    public final Object stringArg;
    public final Object viewArg;
    public final Object dialogArg;
    public final int action;

    public MultiFieldClickListener(Fragment host, Object stringArg, Object viewArg, Object dialogArg, int action) {
        this.action = action;
        this.host = host;
        this.stringArg = stringArg;
        this.viewArg = viewArg;
        this.dialogArg = dialogArg;
    }

    /**
     * Fits branches 5 and 8, whose handlers take an EditText, a dialog and a String key. An
     * AlertDialog is accepted as a Dialog.
     */
    public MultiFieldClickListener(Fragment host, EditText viewArg, Dialog dialogArg, String stringArg, int action) {
        this.action = action;
        this.host = host;
        this.viewArg = viewArg;
        this.dialogArg = dialogArg;
        this.stringArg = stringArg;
    }

    /**
     * Both View and Dialog implement KeyEvent.Callback, so this form fits the TextView in codes 3
     * and 6 and the Dialog in code 4.
     */
    public MultiFieldClickListener(Object host, KeyEvent.Callback viewArg, String stringArg, Object dialogArg, int action) {
        this.action = action;
        this.host = host;
        this.viewArg = viewArg;
        this.stringArg = stringArg;
        this.dialogArg = dialogArg;
    }

    @Override
    public final void onClick(View view) {
        // Argument order differs by code: code 0 passes stringArg before viewArg, while code 4
        // passes viewArg first. Each caller must fill the fields the way its branch reads them.
        switch (action) {
            case 0 -> ParentsFragment.handleUnlinkClick((ParentsFragment) host, (String) stringArg, (ParentsFragment.ParentItem) viewArg, (JSONObject) dialogArg, view);
            case 1 -> StudentsFragment.handleEditSave((StudentsFragment) host, (LinearLayout) stringArg, (AlertDialog) viewArg, (StudentsFragment.StudentItem) dialogArg, view);
            case 2 -> SuperAdminSchoolsFragment.confirmApproval((SuperAdminSchoolsFragment) host, (ArrayList) stringArg, (Dialog) viewArg, (SuperAdminSchoolsFragment.SchoolItem) dialogArg, view);
            case 3 -> ChatConversationsFragment.sendDueReminders((ChatConversationsFragment) host, (HashSet) stringArg, (TextView) viewArg, (Dialog) dialogArg, view);
            case 4 -> ChatThreadFragment.callTemplateOption((ChatThreadFragment) host, (Dialog) viewArg, (String) stringArg, (String) dialogArg, view);
            case 5 -> ParentFeesFragment.onUtrSubmitClicked((ParentFeesFragment) host, (EditText) viewArg, (Dialog) dialogArg, (String) stringArg, view);
            // Code 6 has no fragment. A boolean array, two TextViews and a String are passed to
            // handleExpandClick.
            case 6 -> ParentHomeworkFragment.handleExpandClick((boolean[]) host, (TextView) viewArg, (String) stringArg, (TextView) dialogArg, view);
            case 7 -> ParentsFragment.handleAddSave((ParentsFragment) host, (LinearLayout) stringArg, (RadioGroup) viewArg, (AlertDialog) dialogArg, view);
            default -> SuperAdminSecurityFragment.onKeyedInputDialogConfirm((SuperAdminSecurityFragment) host, (EditText) viewArg, (AlertDialog) dialogArg, (String) stringArg, view);
        }
    }
}
