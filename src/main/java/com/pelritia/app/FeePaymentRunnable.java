package com.pelritia.app;

/**
 * Runnable that passes a text value to one of the FeePaymentFragment handlers,
 * chosen by {@code variant}.
 */
public final class FeePaymentRunnable implements Runnable {

    public final FeePaymentFragment fragment;
    public final String             text;
    public final int                variant;

    public FeePaymentRunnable(FeePaymentFragment fragment, String text, int variant) {
        this.fragment = fragment;
        this.text     = text;
        this.variant  = variant;
    }

    @Override public final void run() {
        // Any variant other than 0 routes the text to the error-retry handler, never to success
        // verification.
        switch (variant) {
            case 0:
                FeePaymentFragment.onPaymentSuccessVerify(fragment, text);
                break;
            default:
                FeePaymentFragment.onPaymentErrorRetry(fragment, text);
                break;
        }
    }
}
