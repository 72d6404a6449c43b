/*
 * Maps a dialog button press to one of sixteen static handlers on the demo-request, login,
 * security and subscription-billing super-admin screens. Only the action code is stored. Each
 * handler receives the dialog and the button index unchanged.
 */
package com.pelritia.app;

import android.content.DialogInterface;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {
    /**
     * Codes 0 to 14 pick a specific handler. Every other value, negatives included, reaches
     * dismissRemindDialog.
     */
    public final int action;

    public DialogButtonClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which carries the DialogInterface button index, such as BUTTON_POSITIVE, and is passed
        // through without being checked here.
        switch (action) {
            case 0 -> SuperAdminDemoRequestsFragment$4.onDialogClick(dialog, which);
            case 1 -> SuperAdminDemoRequestsFragment.onDialogOk(dialog, which);
            case 2 -> SuperAdminDemoRequestsFragment.onDialogCancel(dialog, which);
            case 3 -> SuperAdminDemoRequestsFragment.onDialogClose(dialog, which);
            case 4 -> SuperAdminLoginFragment.ignoreDialogClick(dialog, which);
            case 5 -> SuperAdminSecurityFragment.onDialogOk(dialog, which);
            case 6 -> SuperAdminSecurityFragment.onDialogCancel(dialog, which);
            case 7 -> SuperAdminSecurityFragment.onDialogClose(dialog, which);
            case 8 -> SuperAdminSecurityFragment.onDialogDismiss(dialog, which);
            case 9 -> SuperAdminSecurityFragment.onDialogPositive(dialog, which);
            case 10 -> SuperAdminSecurityFragment.onDialogNegative(dialog, which);
            case 11 -> SuperAdminSecurityFragment.onDialogNeutral(dialog, which);
            case 12 -> SuperAdminSubscriptionBillingFragment.dismissConfirmDialog(dialog, which);
            case 13 -> SuperAdminSubscriptionBillingFragment.dismissBackfillDialog(dialog, which);
            case 14 -> SuperAdminSubscriptionBillingFragment.dismissDetailsDialog(dialog, which);
            default -> SuperAdminSubscriptionBillingFragment.dismissRemindDialog(dialog, which);
        }
    }
}
