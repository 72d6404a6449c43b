// Stand-in for the Razorpay checkout SDK's result listener (no checkout AAR here), written from
// the app's implementers: MainActivity, ParentFeesFragment and FeePaymentFragment.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);
    void onPaymentError(int code, String description);
}
