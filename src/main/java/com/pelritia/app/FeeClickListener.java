package com.pelritia.app;

import androidx.fragment.app.Fragment;

/**
 * Click listener for fee rows in FeePaymentFragment and ParentFeesFragment; the
 * constructor used decides which handler runs.
 */
public final class FeeClickListener implements android.view.View.OnClickListener {

    public final int    variant;
    public final Fragment fragment;
    public final String id;
    public final String title;
    public final double amount;

    /**
     * The parameter order of the two constructors differs so that each picks its variant without
     * an explicit argument.
     */
    public FeeClickListener(FeePaymentFragment fragment,
                             String id, String title, double amount) {
        this.variant = 0;
        this.fragment = fragment; this.id = id;
        this.title = title; this.amount = amount;
    }

    public FeeClickListener(double amount, ParentFeesFragment fragment,
                             String id, String title) {
        this.variant = 1;
        this.fragment = fragment; this.id = id;
        this.amount = amount; this.title = title;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (variant) {
            // Title and amount are passed in opposite order to the two handlers.
            case 0: FeePaymentFragment.onPaidReceiptClicked((FeePaymentFragment) fragment, id, title, amount, v); break;
            default: ParentFeesFragment.onPaySingleClicked((ParentFeesFragment) fragment, id, amount, title, v); break;
        }
    }
}
