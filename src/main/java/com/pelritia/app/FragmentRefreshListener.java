/*
 * Swipe-to-refresh listener shared by seventeen fragments. The mode number fixed at construction
 * decides which fragment's static reload routine runs when the user pulls to refresh. The fragment
 * is stored as the general Fragment type and cast back in onRefresh, so the fragment and mode
 * given to the constructor must match the switch below or the cast throws ClassCastException.
 */
package com.pelritia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.fragment.app.Fragment;

public final class FragmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final int mode;
    /**
     * Held as Fragment rather than a specific subclass so a single listener type can serve every
     * screen named in onRefresh.
     */
    public final Fragment fragment;

    public FragmentRefreshListener(Fragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        // Modes 0 to 7 reach super-admin screens, 8 to 10 teacher screens and 11 upward transport
        // screens. Mode 16 and any unlisted value, negative ones included, end in the
        // TransportStudentsFragment default, for example a mode of 20 reloads
        // TransportStudentsFragment.
        switch (mode) {
            case 0:
                SuperAdminNotificationsFragment.onRefreshRequested((SuperAdminNotificationsFragment) fragment);
                break;
            case 1:
                // This branch calls runLoadData while most others call a routine named for refresh
                // or reload, so what a swipe resets on this screen depends on that method alone.
                SuperAdminSchoolDetailFragment.runLoadData((SuperAdminSchoolDetailFragment) fragment);
                break;
            case 2:
                SuperAdminSchoolsFragment.onRefreshRequested((SuperAdminSchoolsFragment) fragment);
                break;
            case 3:
                SuperAdminSecurityFragment.onRefreshRequested((SuperAdminSecurityFragment) fragment);
                break;
            case 4:
                SuperAdminSubscriptionBillingFragment.callLoad((SuperAdminSubscriptionBillingFragment) fragment);
                break;
            case 5:
                SuperAdminUsersFragment.refreshUsers((SuperAdminUsersFragment) fragment);
                break;
            case 6:
                SuperAdminVideosFragment.onRefreshRequested((SuperAdminVideosFragment) fragment);
                break;
            case 7:
                SuperAdminWhatsAppFragment.resetAndReload((SuperAdminWhatsAppFragment) fragment);
                break;
            case 8:
                TeacherAttendanceFragment.resetAndLoadClasses((TeacherAttendanceFragment) fragment);
                break;
            case 9:
                TeacherHomeworkFragment.refreshHomework((TeacherHomeworkFragment) fragment);
                break;
            case 10:
                TeacherNoticesFragment.reloadNotices((TeacherNoticesFragment) fragment);
                break;
            case 11:
                TransportBoardingFragment.reloadBoarding((TransportBoardingFragment) fragment);
                break;
            case 12:
                TransportCamerasFragment.onRefreshStarted((TransportCamerasFragment) fragment);
                break;
            case 13:
                TransportGpsFragment.resetAndReload((TransportGpsFragment) fragment);
                break;
            case 14:
                TransportIssuesFragment.resetAndReload((TransportIssuesFragment) fragment);
                break;
            case 15:
                TransportRoutesFragment.resetAndReload((TransportRoutesFragment) fragment);
                break;
            default:
                TransportStudentsFragment.reload((TransportStudentsFragment) fragment);
        }
    }
}
