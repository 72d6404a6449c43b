/*
 * Dialog button listener for SuperAdminSubscriptionBillingFragment. Mode 0 forwards to
 * confirmBackfillClick and any other mode to remindAllFromDialog, passing the dialog and the
 * button index so the handler decides what each button means.
 */
package com.pelritia.app;

import android.content.DialogInterface;

public final class SubscriptionDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SuperAdminSubscriptionBillingFragment fragment;

    public SubscriptionDialogClickListener(SuperAdminSubscriptionBillingFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (mode == 0) {
            SuperAdminSubscriptionBillingFragment.confirmBackfillClick(fragment, dialog, which);
        } else {
            SuperAdminSubscriptionBillingFragment.remindAllFromDialog(fragment, dialog, which);
        }
    }
}
