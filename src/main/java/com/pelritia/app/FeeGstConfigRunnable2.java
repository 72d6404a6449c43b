/*
 * Runs either the success or the error step of a SuperAdminFeeGstConfigFragment$3 callback,
 * handing it the stored owner.
 */
package com.pelritia.app;

public final class FeeGstConfigRunnable2 implements Runnable {
    // Picks which callback action runs.
    public final int selector;
    public final SuperAdminFeeGstConfigFragment$3 owner;

    public FeeGstConfigRunnable2(SuperAdminFeeGstConfigFragment$3 owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // 0 picks handleSuccessOnUi; every other value picks handleErrorOnUi.
        switch (selector) {
            case 0:
                SuperAdminFeeGstConfigFragment$3.handleSuccessOnUi(this.owner);
                return;
            default:
                SuperAdminFeeGstConfigFragment$3.handleErrorOnUi(this.owner);
                return;
        }
    }
}
