package com.pelritia.app;

/**
 * Runnable that calls one of the school-list handlers of the fee/GST config callback,
 * chosen by {@code variant}.
 */
public final class FeeGstConfigRunnable implements Runnable {

    public final SuperAdminFeeGstConfigFragment$1 config;
    public final int variant;

    public FeeGstConfigRunnable(SuperAdminFeeGstConfigFragment$1 config, int variant) {
        this.config = config;
        this.variant = variant;
    }

    @Override public final void run() {
        // Only variant 0 shows the empty state; every other value shows the selector.
        switch (variant) {
            case 0:
                SuperAdminFeeGstConfigFragment$1.showNoSchools(config);
                break;
            default:
                SuperAdminFeeGstConfigFragment$1.showSchoolSelector(config);
                break;
        }
    }
}
