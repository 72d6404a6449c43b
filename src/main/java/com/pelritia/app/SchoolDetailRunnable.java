package com.pelritia.app;

/**
 * Runs a MainActivity or SuperAdminSchoolDetailFragment callback with one int value;
 * {@code kind} selects the target.
 */
public final class SchoolDetailRunnable implements Runnable {

    /**
     * The kind decides the class target is cast to in run(); the same int value goes to whichever
     * callback is chosen.
     */
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * Arguments come as value, kind, target, unlike the other runnables, which put the target
     * first.
     */
    public SchoolDetailRunnable(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 update MainActivity badges; kinds 2 to 7 each feed one
        // SuperAdminSchoolDetailFragment load callback.
        switch (kind) {
            case 0:
                MainActivity.UnreadCountCallback.updateUnreadBadge((MainActivity.UnreadCountCallback) target, value);
                break;
            case 1:
                MainActivity.BadgeCountCallback.updateMitraBadgeCount((MainActivity.BadgeCountCallback) target, value);
                break;
            case 2:
                SuperAdminSchoolDetailFragment.SettingsLoadCallback.applyValue((SuperAdminSchoolDetailFragment.SettingsLoadCallback) target, value);
                break;
            case 3:
                SuperAdminSchoolDetailFragment.ProfileLoadCallback.applyValue((SuperAdminSchoolDetailFragment.ProfileLoadCallback) target, value);
                break;
            case 4:
                SuperAdminSchoolDetailFragment.StatsLoadCallback.applyValue((SuperAdminSchoolDetailFragment.StatsLoadCallback) target, value);
                break;
            case 5:
                SuperAdminSchoolDetailFragment.ModulesLoadCallback.applyValue((SuperAdminSchoolDetailFragment.ModulesLoadCallback) target, value);
                break;
            case 6:
                SuperAdminSchoolDetailFragment.UsersLoadCallback.applyValue((SuperAdminSchoolDetailFragment.UsersLoadCallback) target, value);
                break;
            case 7:
                SuperAdminSchoolDetailFragment.BillingLoadCallback.applyValue((SuperAdminSchoolDetailFragment.BillingLoadCallback) target, value);
                break;
            // Every kind from 8 up, and any negative kind, lands here, so target must then be the
            // fragment itself.
            default:
                SuperAdminSchoolDetailFragment.invokeShowFallbackAvatar((SuperAdminSchoolDetailFragment) target, value);
                break;
        }
    }
}
