// Stand-in for the Razorpay checkout SDK (no checkout AAR or payment network here), written from
// the app's calls in ParentFeesFragment and FeePaymentFragment. It answers unpaid: open() reports
// a payment error to the host activity's PaymentResultListener, as a cancelled checkout would,
// unless test code has set it to paid.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    private static final int CANCELLED = 0;
    private String keyId = "";
    // A payment id to answer paid with; only tests set it (by reflection), so the app always meets unpaid.
    private static String paidAs;

    public static Checkout getInstance(Context context) {
        return new Checkout();
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    // The result comes later on the main thread, as it would when the checkout screen closes.
    public void open(Activity activity, JSONObject options) {
        if (!(activity instanceof PaymentResultListener)) return;
        PaymentResultListener l = (PaymentResultListener) activity;
        String paid = paidAs;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid != null) l.onPaymentSuccess(paid);
            else l.onPaymentError(CANCELLED, "Payment cancelled");
        });
    }
}
