/*
 * Handles confirm buttons of user dialogs in SuperAdminUsersFragment: variant 0 resets a password,
 * and any other value deactivates. The captured EditText and string are handed over together with
 * the dialog and the pressed button.
 */
package com.pelritia.app;

import android.content.DialogInterface;
import android.widget.EditText;

public final class SuperAdminUsersDialogListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final SuperAdminUsersFragment fragment;
    public final EditText text;
    public final String value;

    public SuperAdminUsersDialogListener(SuperAdminUsersFragment fragment, EditText text, String value, int variant) {
        this.variant = variant;
        this.fragment = fragment;
        this.text = text;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only 0 selects the reset; 1 and all other values take the deactivate path.
        switch (variant) {
            case 0:
            {
                EditText text = this.text;
                String value = this.value;
                SuperAdminUsersFragment.confirmResetPassword(fragment, text, value, dialog, which);
                return;
            }
            case 1:
            default:
            {
                EditText text = this.text;
                String value = this.value;
                SuperAdminUsersFragment.confirmDeactivate(fragment, text, value, dialog, which);
                return;
            }
        }
    }
}
