/*
 * Click listener bound to one JSON object in SuperAdminSubscriptionBillingFragment that routes a
 * tap to one of four static handlers, each receiving that object and the tapped view.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONObject;

public final class SubscriptionItemClickListener implements View.OnClickListener {
    public final int mode;
    public final SuperAdminSubscriptionBillingFragment fragment;
    /**
     * Captured when the listener is built, so the handler acts on this row's object even if the
     * displayed list is later replaced.
     */
    public final JSONObject object;

    public SubscriptionItemClickListener(SuperAdminSubscriptionBillingFragment fragment, JSONObject object, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.object = object;
    }

    @Override
    public final void onClick(View view) {
        // 0 calls approvePaymentClick, 1 rejectPaymentClick and 2 paymentDetailsClick. Mode 3, and
        // every other value, calls remindOneClick.
        switch (mode) {
            case 0:
                SuperAdminSubscriptionBillingFragment.approvePaymentClick(fragment, object, view);
                break;

            case 1:
                SuperAdminSubscriptionBillingFragment.rejectPaymentClick(fragment, object, view);
                break;

            case 2:
                SuperAdminSubscriptionBillingFragment.paymentDetailsClick(fragment, object, view);
                break;

            default:
                SuperAdminSubscriptionBillingFragment.remindOneClick(fragment, object, view);
        }
    }
}
