/*
 * Runs the success or the error step of a FeePaymentFragment$2 callback on whatever thread
 * executes it, chosen by the stored selector.
 */
package com.pelritia.app;

public final class FeePaymentRunnable2 implements Runnable {
    // Picks which callback action runs.
    public final int selector;
    public final FeePaymentFragment$2 owner;

    public FeePaymentRunnable2(FeePaymentFragment$2 owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // 0 runs handleSuccessOnUi; all other values run handleErrorOnUi.
        switch (selector) {
            case 0:
                FeePaymentFragment$2.handleSuccessOnUi(this.owner);
                return;
            default:
                FeePaymentFragment$2.handleErrorOnUi(this.owner);
                return;
        }
    }
}
