/*
 * Forwards a dialog button press to one of two FeePaymentFragment payment-option handlers, passing
 * two stored strings, the amount, the dialog and the pressed button index.
 */
package com.pelritia.app;

import android.content.DialogInterface;

public final class FeePaymentDialogListener implements DialogInterface.OnClickListener {
    public final FeePaymentFragment fragment;
    public final String firstText;
    public final String secondText;
    public final double amount;
    // Picks which payment option handler runs on click.
    public final int selector;

    public FeePaymentDialogListener(FeePaymentFragment fragment, String firstText, String secondText, double amount, int selector) {
        this.selector = selector;
        this.fragment = fragment;
        this.firstText = firstText;
        this.secondText = secondText;
        this.amount = amount;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Selector 0 calls onPaymentOptionUpiQr; any other value, such as 1, calls
        // onPaymentOptionMarkPaid. Both receive the same arguments in the same order.
        switch (selector) {
            case 0:
                FeePaymentFragment.onPaymentOptionUpiQr(this.fragment, this.firstText, this.secondText, this.amount, dialog, which);
                return;
            default:
                FeePaymentFragment.onPaymentOptionMarkPaid(this.fragment, this.firstText, this.secondText, this.amount, dialog, which);
                return;
        }
    }
}
