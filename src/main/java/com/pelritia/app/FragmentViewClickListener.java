/*
 * Acts as a shared click listener for thirty handlers across notice, accounting, device, fee,
 * library, staff, student, super-admin, teacher and transport screens, storing only a target and
 * an action code. On a click it casts the target to the class the code expects and calls that
 * class's static handler with the clicked view.
 */
package com.pelritia.app;

import android.view.View;

public final class FragmentViewClickListener implements View.OnClickListener {
    /**
     * Its runtime class must match the branch chosen by action, for example a NoticeAdapter for
     * codes 0, 1 and 3. Otherwise the cast in onClick throws ClassCastException.
     */
    public final Object target;
    /**
     * Codes 0 to 28 select fixed handlers, and any other value reaches
     * TransportIssuesFragment.handleReportClick. Each code must stay in step with the places that
     * create these listeners.
     */
    public final int action;

    public FragmentViewClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0 -> ParentNoticesFragment.NoticeAdapter.handleDescriptionClick((ParentNoticesFragment.NoticeAdapter) target, view);
            case 1 -> StudentNoticesFragment.NoticeAdapter.invokeTagClick((StudentNoticesFragment.NoticeAdapter) target, view);
            // Code 2 is the only branch whose target is a SuperAdminSecurityFragment$6 rather than
            // an adapter or a fragment.
            case 2 -> SuperAdminSecurityFragment$6.onItemClicked((SuperAdminSecurityFragment$6) target, view);
            case 3 -> TeacherNoticesFragment.NoticeAdapter.dispatchItemClick((TeacherNoticesFragment.NoticeAdapter) target, view);
            case 4 -> AccountantExpensesFragment.handleAddButtonClick((AccountantExpensesFragment) target, view);
            case 5 -> AccountantIncomeFragment.handleAddButtonClick((AccountantIncomeFragment) target, view);
            case 6 -> DevicesFragment.onAddDeviceClicked((DevicesFragment) target, view);
            case 7 -> FeesFragment.onCollectFeeClick((FeesFragment) target, view);
            case 8 -> GenericListFragment.onAddClicked((GenericListFragment) target, view);
            case 9 -> LibraryFragment.onAddClicked((LibraryFragment) target, view);
            case 10 -> MoreFragment.signOut((MoreFragment) target, view);
            case 11 -> NoticesFragment.onAddClicked((NoticesFragment) target, view);
            case 12 -> ParentsFragment.handleAddClick((ParentsFragment) target, view);
            case 13 -> StaffFragment.onAddButtonClick((StaffFragment) target, view);
            // Codes 14 and 15 call the same-named backToList on the staff and the student ID card
            // fragments, so each needs its own code.
            case 14 -> StaffIdCardFragment.backToList((StaffIdCardFragment) target, view);
            case 15 -> StudentIdCardFragment.backToList((StudentIdCardFragment) target, view);
            case 16 -> StudentsFragment.handleAdmitClick((StudentsFragment) target, view);
            case 17 -> SuperAdminFeeGstConfigFragment.onRetryClicked((SuperAdminFeeGstConfigFragment) target, view);
            case 18 -> SuperAdminInvoicesFragment.dispatchLoadSchoolsAndShowCreate((SuperAdminInvoicesFragment) target, view);
            case 19 -> SuperAdminNotificationsFragment.onMarkAllClick((SuperAdminNotificationsFragment) target, view);
            // Code 20 targets the same fragment class that FragmentActionRunnable's default branch
            // passes to showLoadedContent.
            case 20 -> SuperAdminRolePermissionsFragment.retryLoad((SuperAdminRolePermissionsFragment) target, view);
            case 21 -> SuperAdminSchoolPaymentsFragment.handleSaveClick((SuperAdminSchoolPaymentsFragment) target, view);
            case 22 -> SuperAdminSchoolsFragment.selectPendingFilter((SuperAdminSchoolsFragment) target, view);
            case 23 -> SuperAdminSubscriptionBillingFragment.backfillClick((SuperAdminSubscriptionBillingFragment) target, view);
            case 24 -> SuperAdminVideosFragment.onAddClicked((SuperAdminVideosFragment) target, view);
            case 25 -> SuperAdminWhatsAppHistoryFragment.onBackClicked((SuperAdminWhatsAppHistoryFragment) target, view);
            case 26 -> TeacherAttendanceFragment.onSubmitClicked((TeacherAttendanceFragment) target, view);
            case 27 -> TransportCamerasFragment.bindAddClick((TransportCamerasFragment) target, view);
            // Code 28 calls onFabClick, while code 27 calls bindAddClick on the transport cameras
            // screen.
            case 28 -> TransportFragment.onFabClick((TransportFragment) target, view);
            default -> TransportIssuesFragment.handleReportClick((TransportIssuesFragment) target, view);
        }
    }
}
