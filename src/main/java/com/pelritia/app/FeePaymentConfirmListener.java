/*
 * Forwards a dialog button press to FeePaymentFragment.onPaymentOptionRazorpay with three stored
 * strings, the amount, and the dialog and button index it received.
 */
package com.pelritia.app;

import android.content.DialogInterface;

public final class FeePaymentConfirmListener implements DialogInterface.OnClickListener {
    public final FeePaymentFragment fragment;
    public final String firstText;
    public final String secondText;
    public final String thirdText;
    public final double amount;

    /**
     * The amount is the third constructor argument but the last stored value passed on in onClick,
     * so callers must follow this parameter order, not the handler's.
     */
    public FeePaymentConfirmListener(FeePaymentFragment fragment, String firstText, double amount, String secondText, String thirdText) {
        this.fragment = fragment;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.amount = amount;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FeePaymentFragment.onPaymentOptionRazorpay(this.fragment, this.firstText, this.secondText, this.thirdText, this.amount, dialog, which);
    }
}
