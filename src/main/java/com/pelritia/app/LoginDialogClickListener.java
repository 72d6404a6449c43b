/*
 * Dialog button listener for SuperAdminLoginFragment. Mode 0 forwards the press to
 * onSetPasswordSkip and any other mode to onTwoFactorCancel, each receiving the dialog and the
 * button index.
 */
package com.pelritia.app;

import android.content.DialogInterface;

public final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SuperAdminLoginFragment fragment;

    public LoginDialogClickListener(SuperAdminLoginFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (mode == 0) {
            SuperAdminLoginFragment.onSetPasswordSkip(fragment, dialog, which);
        } else {
            SuperAdminLoginFragment.onTwoFactorCancel(fragment, dialog, which);
        }
    }
}
