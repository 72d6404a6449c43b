/*
 * Sends a click to one of twelve static dismiss handlers spread over ChatThreadFragment,
 * ParentFeesFragment, SuperAdminSchoolsFragment and UpdateChecker, each given the stored dialog
 * and the clicked view. The int chosen at construction is the only thing that decides the target,
 * so one class serves every one of these dialog buttons.
 */
package com.pelritia.app;

import android.app.Dialog;
import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    // Picks which dismiss handler runs on click.
    public final int selector;
    public final Dialog dialog;

    public ActionClickListener(Dialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Values 0 to 10 each map to one handler. Anything else, including 11 or a negative
        // number, lands in UpdateChecker.dismissDialog, so an out-of-range selector still runs
        // that handler instead of throwing.
        switch (selector) {
            case 0:
                ChatThreadFragment.callDismissTemplateForm(this.dialog, view);
                break;
            case 1:
                ChatThreadFragment.callDismissCollectFeeDialog(this.dialog, view);
                break;
            case 2:
                ChatThreadFragment.callDismissCollectFee(this.dialog, view);
                break;
            case 3:
                ParentFeesFragment.dismissUtrDialog(this.dialog, view);
                break;
            case 4:
                ParentFeesFragment.dismissQrDialog(this.dialog, view);
                break;
            case 5:
                ParentFeesFragment.dismissPaymentDialog(this.dialog, view);
                break;
            case 6:
                SuperAdminSchoolsFragment.dismissSetCodeDialog(this.dialog, view);
                break;
            case 7:
                SuperAdminSchoolsFragment.dismissCredentialsDialog(this.dialog, view);
                break;
            case 8:
                SuperAdminSchoolsFragment.dismissApproveDialog(this.dialog, view);
                break;
            case 9:
                SuperAdminSchoolsFragment.dismissSetUrlDialog(this.dialog, view);
                break;
            case 10:
                SuperAdminSchoolsFragment.dismissReasonDialog(this.dialog, view);
                break;
            default:
                UpdateChecker.dismissDialog(this.dialog, view);
        }
    }
}
