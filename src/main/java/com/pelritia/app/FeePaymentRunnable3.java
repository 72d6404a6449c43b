/*
 * Defers delivery of a payment verification response, together with its amount, to the matching
 * VerifyCallback so it can be posted as a Runnable.
 */
package com.pelritia.app;

import org.json.JSONObject;

/**
 * Hands an API response and an amount to a FeePaymentFragment (kind 0) or
 * ParentFeesFragment (other kinds) callback.
 */
public final class FeePaymentRunnable3 implements Runnable {

    public final int kind;
    public final ApiClient.ApiCallback callback;
    public final JSONObject response;
    public final double amount;

    public FeePaymentRunnable3(ApiClient.ApiCallback callback, JSONObject response, double amount, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.response = response;
        this.amount = amount;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                FeePaymentFragment.VerifyCallback.handleVerifyResponse((FeePaymentFragment.VerifyCallback) callback, response, amount);
                break;
            // Any kind other than 0 is treated as a ParentFeesFragment callback; the response and
            // amount pass through unchanged.
            default:
                ParentFeesFragment.VerifyCallback.runOnSuccess((ParentFeesFragment.VerifyCallback) callback, response, amount);
                break;
        }
    }
}
