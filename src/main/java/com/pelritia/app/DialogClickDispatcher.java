/*
 * A single dialog click listener shared by several screens. The stored kind picks which static
 * handler receives the target object, along with the dialog and the which value Android passes in.
 * Kinds 0 to 5 each map to one handler, and all other values go to
 * SuperAdminSettingsFragment.onLogoStyleSelected.
 */
package com.pelritia.app;

import android.content.DialogInterface;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Typed as Object because targets range from AddDeviceCallback to fragments. The cast in
     * onClick must match kind, or a ClassCastException is thrown when the dialog is clicked.
     */
    public final Object target;

    public DialogClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                AddDeviceCallback.onResultDismissed((AddDeviceCallback) target, dialog, which);
                break;
            case 1:
                ProfileFragment$2.dispatchConfirmLogout((ProfileFragment$2) target, dialog, which);
                break;
            case 2:
                FeePaymentFragment.onQrDialogEnterUtr((FeePaymentFragment) target, dialog, which);
                break;
            case 3:
                ProfileFragment.dispatchSendOtp((ProfileFragment) target, dialog, which);
                break;
            case 4:
                SuperAdminBackupFragment.onBackupDialogClick((SuperAdminBackupFragment) target, dialog, which);
                break;
            case 5:
                SuperAdminSecurityFragment.onSecurityDialogClick((SuperAdminSecurityFragment) target, dialog, which);
                break;
            default:
                SuperAdminSettingsFragment.onLogoStyleSelected((SuperAdminSettingsFragment) target, dialog, which);
                break;
        }
    }
}
