package com.pelritia.app;

import androidx.fragment.app.Fragment;

/**
 * Click listener for fee rows in FeePaymentFragment and ParentFeesFragment; the
 * constructor used decides which handler runs.
 */
public final class FeeClickListener implements android.view.View.OnClickListener {

    public final int    variant;
    public final Fragment fragment;
    public final String label;
    public final String note;
    public final double amount;

    /**
     * The parameter order of the two constructors differs so that each picks its variant without
     * an explicit argument.
     */
    public FeeClickListener(FeePaymentFragment fragment,
                             String sid, String title, double amt) {
        this.variant = 0;
        this.fragment = fragment; this.label = sid;
        this.note = title; this.amount = amt;
    }

    public FeeClickListener(double amt, ParentFeesFragment fragment,
                             String sid, String title) {
        this.variant = 1;
        this.fragment = fragment; this.label = sid;
        this.amount = amt; this.note = title;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (variant) {
            // Note and amount are passed in opposite order to the two handlers.
            case 0: FeePaymentFragment.onPaidReceiptClicked((FeePaymentFragment) fragment, label, note, amount, v); break;
            default: ParentFeesFragment.onPaySingleClicked((ParentFeesFragment) fragment, label, amount, note, v); break;
        }
    }
}
