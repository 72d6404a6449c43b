/*
 * Carries a fee payment step and its arguments so it can run later. The first constructor leaves
 * the kind to the caller, while the second fixes it at 2. The fields mean different things per
 * kind: response holds a JSONObject for kinds 0 and 1 but a Dialog for kind 2, and extra holds a
 * String for kind 0 and a List otherwise.
 */
package com.pelritia.app;

import android.app.Dialog;

import java.util.List;

import org.json.JSONObject;

/**
 * Fee payment callback runnable; kinds 0 and 1 hand an API response on, kind 2 handles a payment option.
 */
public final class FeeApiRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object response;
    public final String text;
    public final double amount;
    public final String secondText;
    public final Object extra;

    /**
     * Use with kind 0 or 1. Kind 2 expects a Dialog in response and a ParentFeesFragment target,
     * which only the second constructor supplies.
     */
    public FeeApiRunnable(ApiClient.ApiCallback target, JSONObject response, String text, double amount, String secondText, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.response = response;
        this.text = text;
        this.amount = amount;
        this.secondText = secondText;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                FeePaymentFragment.OrderCallback.handleOrderResponse((FeePaymentFragment.OrderCallback) target, (JSONObject) response, text, amount, secondText, (String) extra);
                return;
            case 1:
                ParentFeesFragment.OrderCallback.runOnSuccess((ParentFeesFragment.OrderCallback) target, (JSONObject) response, text, amount, secondText, (List) extra);
                return;
            default:
                ParentFeesFragment.onRazorpayOptionClicked((ParentFeesFragment) target, (Dialog) response, (List) extra, text, secondText, amount);
                return;
        }
    }

    /**
     * Fixes kind 2 and stores the dialog in response and the list in extra. Note that its
     * parameter order (text, secondText, amount) differs from the first constructor's (text,
     * amount, secondText).
     */
    public FeeApiRunnable(ParentFeesFragment target, Dialog dialog, List items, String text, String secondText, double amount) {
        this.kind = 2;
        this.target = target;
        this.response = dialog;
        this.extra = items;
        this.text = text;
        this.secondText = secondText;
        this.amount = amount;
    }
}
