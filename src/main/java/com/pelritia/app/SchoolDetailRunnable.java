/*
 * Defers a call that takes one int so it can be posted as a Runnable. The kind decides which of
 * nine target types the untyped target is cast to, and the value passes through unchanged.
 */
package com.pelritia.app;

/**
 * Runs a MainActivity or SuperAdminSchoolDetailFragment callback with one int value;
 * {@code kind} selects the target.
 */
public final class SchoolDetailRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final int value;

    /**
     * Unlike the other runnables here, the constructor takes value and kind before the target, so
     * call sites must follow this order.
     */
    public SchoolDetailRunnable(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 go to MainActivity callbacks, kinds 2 to 7 to
        // SuperAdminSchoolDetailFragment callbacks, and any other value to the fragment itself.
        switch (kind) {
            case 0:
                MainActivity.UnreadCountCallback.updateUnreadBadge((MainActivity.UnreadCountCallback) target, value);
                break;
            case 1:
                MainActivity.BadgeCountCallback.updateMitraBadgeCount((MainActivity.BadgeCountCallback) target, value);
                break;
            // Kinds 2 to 6 call a success routine and kind 7 calls an error routine; the numbered
            // callback classes do not follow the kind order.
            case 2:
                SuperAdminSchoolDetailFragment$10.runSuccess((SuperAdminSchoolDetailFragment$10) target, value);
                break;
            case 3:
                SuperAdminSchoolDetailFragment$3.runSuccess((SuperAdminSchoolDetailFragment$3) target, value);
                break;
            case 4:
                SuperAdminSchoolDetailFragment$4.runSuccess((SuperAdminSchoolDetailFragment$4) target, value);
                break;
            case 5:
                SuperAdminSchoolDetailFragment$5.runSuccess((SuperAdminSchoolDetailFragment$5) target, value);
                break;
            case 6:
                SuperAdminSchoolDetailFragment$6.runSuccess((SuperAdminSchoolDetailFragment$6) target, value);
                break;
            case 7:
                SuperAdminSchoolDetailFragment$8.runError((SuperAdminSchoolDetailFragment$8) target, value);
                break;
            // The default expects the fragment itself rather than one of its callbacks, and passes
            // the value to the fallback avatar routine.
            default:
                SuperAdminSchoolDetailFragment.invokeShowFallbackAvatar((SuperAdminSchoolDetailFragment) target, value);
                break;
        }
    }
}
