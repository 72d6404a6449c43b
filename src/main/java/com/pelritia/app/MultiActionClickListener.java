/*
 * Acts as a shared click listener for dialogs, cards and rows on chat, library, student, invoice,
 * security, user, video, WhatsApp and update screens, holding three untyped fields and an action
 * code. The three constructors fill the same fields from different parameter orders. onClick casts
 * each field back according to the action and calls a static handler with the clicked view.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Set;

import org.json.JSONObject;

public final class MultiActionClickListener implements View.OnClickListener {
    /**
     * Holds a String for codes 0, 2, 4, 5, 7, 10, 11, 12 and default, and the owning fragment for
     * codes 1, 3, 6, 8 and 9.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final int action;

    /**
     * Puts the Fragment parameter in secondArg and the String in firstArg. This matches branches
     * such as 2, 4 and 7, where the fragment is the second field.
     */
    public MultiActionClickListener(Fragment secondArg, String firstArg, Object thirdArg, int action) {
        this.action = action;
        this.secondArg = secondArg;
        this.firstArg = firstArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Both Dialog and Fragment implement OnCreateContextMenuListener, so this form can fill
     * thirdArg for code 12, which reads a Fragment, and for default, which reads a Dialog.
     */
    public MultiActionClickListener(Object secondArg, View.OnCreateContextMenuListener thirdArg, String firstArg, int action) {
        this.action = action;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.firstArg = firstArg;
    }

    /**
     * Takes the fields in declaration order, which suits branches whose owner comes first, such as
     * 1, 3, 6, 8 and 9.
     */
    public MultiActionClickListener(Object firstArg, Object secondArg, Object thirdArg, int action) {
        this.action = action;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            // Code 0 has no fragment at all. It passes a String, a Set and a Runnable to
            // toggleDueSelection.
            case 0 -> ChatConversationsFragment.toggleDueSelection((String) firstArg, (Set) secondArg, (Runnable) thirdArg, view);
            case 1 -> ChatConversationsFragment.onStudentRowClicked((ChatConversationsFragment) firstArg, (JSONObject) secondArg, (Dialog) thirdArg, view);
            case 2 -> ChatConversationsFragment.onConvCardClicked((ChatConversationsFragment) secondArg, (String) firstArg, (String) thirdArg, view);
            case 3 -> LibraryFragment.openCategoryPicker((LibraryFragment) firstArg, (int[]) secondArg, (TextView) thirdArg, view);
            case 4 -> MoreFragment.onMoreCardClick((MoreFragment) secondArg, (String) firstArg, (String) thirdArg, view);
            case 5 -> QrAttendanceFragment.dispatchStatusChipClick((QrAttendanceFragment) secondArg, (String) firstArg, (LinearLayout) thirdArg, view);
            case 6 -> StudentsFragment.handleAddSave((StudentsFragment) firstArg, (LinearLayout) secondArg, (AlertDialog) thirdArg, view);
            case 7 -> SuperAdminInvoicesFragment.dispatchConfirmDelete((SuperAdminInvoicesFragment) secondArg, (String) firstArg, (String) thirdArg, view);
            // Code 8 passes two LinearLayouts so the handler can take an item row out of its
            // container.
            case 8 -> SuperAdminInvoicesFragment.dispatchRemoveItemRow((SuperAdminInvoicesFragment) firstArg, (LinearLayout) secondArg, (LinearLayout) thirdArg, view);
            case 9 -> SuperAdminSecurityFragment.onInputDialogConfirm((SuperAdminSecurityFragment) firstArg, (EditText) secondArg, (AlertDialog) thirdArg, view);
            case 10 -> SuperAdminUsersFragment.openResetPasswordDialog((SuperAdminUsersFragment) secondArg, (String) firstArg, (String) thirdArg, view);
            case 11 -> SuperAdminVideosFragment.onVideoActionClicked((SuperAdminVideosFragment) secondArg, (String) firstArg, (String) thirdArg, view);
            case 12 -> SuperAdminWhatsAppFragment.openDetail((SuperAdminWhatsAppFragment) secondArg, (Fragment) thirdArg, (String) firstArg, view);
            // Any code below 0 or above 12 reaches UpdateChecker.dismissAndDownload, with the
            // checker in secondArg, the dialog in thirdArg and the String in firstArg.
            default -> UpdateChecker.dismissAndDownload((UpdateChecker) secondArg, (Dialog) thirdArg, (String) firstArg, view);
        };
    }
}
