package com.pelritia.app;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Click listener for ChatThreadFragment (kind 0) and FeePaymentFragment (kind 1).
 *
 * <p>The {@code dialog} field holds a {@link Dialog} for ChatThreadFragment and a
 * String for FeePaymentFragment.</p>
 */
public final class DialogClickListener implements View.OnClickListener {

    /**
     * Only the two constructors set kind, so kind always matches the fragment type and the type
     * held in dialog.
     */
    public final int kind;
    public final Fragment fragment;
    /**
     * Holds a Dialog when kind is 0 and a String when kind is 1; run() casts by kind.
     */
    public final Object dialog;
    public final String firstText;
    public final String secondText;
    public final double amount;

    /**
     * Sets kind 0; the amount is passed to the collect fee action with the dialog.
     */
    public DialogClickListener(ChatThreadFragment fragment, Dialog dialog, String firstText, String secondText, double amount) {
        this.kind = 0;
        this.fragment = fragment;
        this.dialog = dialog;
        this.firstText = firstText;
        this.secondText = secondText;
        this.amount = amount;
    }

    /**
     * Sets kind 1. Note the argument order: firstText, amount, secondText, then the student id
     * stored in dialog.
     */
    public DialogClickListener(FeePaymentFragment fragment, String feeStructureId, double amount, String feeName, String studentId) {
        this.kind = 1;
        this.fragment = fragment;
        this.firstText = feeStructureId;
        this.secondText = feeName;
        this.dialog = studentId;
        this.amount = amount;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ChatThreadFragment.callSendCollectFee(
                        (ChatThreadFragment) fragment,
                        (Dialog) dialog,
                        firstText,
                        secondText,
                        amount,
                        view);
                break;
            default:
                // The stored string is passed third here, after secondText, not where the
                // constructor took it.
                FeePaymentFragment.onUnpaidPayClicked(
                        (FeePaymentFragment) fragment,
                        firstText,
                        secondText,
                        (String) dialog,
                        amount,
                        view);
                break;
        }
    }
}
