/*
 * One object type that can be registered as a swipe-to-refresh listener, an AutoRefresh callback,
 * a session-expiry listener or an activity-result callback. Each call forwards to a static method
 * with the stored target. Only onRefresh consults variant, to pick one of many list screens to
 * reload. onSessionExpired casts target to MainActivity and onActivityResult casts it to
 * SuperAdminBackupFragment, so an instance works only for interfaces whose cast matches its
 * target.
 */
package com.pelritia.app;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Shared callback that forwards refresh, session-expiry and result events to the
 * target screen; for refreshes the screen is chosen by {@code variant}.
 */
public final class RefreshDispatcher implements SwipeRefreshLayout.OnRefreshListener, AutoRefresh.Callback, ApiClient.SessionExpiredListener, ActivityResultCallback<ActivityResult> {

    /**
     * Typed as Object so one class can hold any of the fragments or the activity. Each method
     * casts it, which throws ClassCastException on a mismatch.
     */
    public final Object       target;
    public final int          variant;

    public RefreshDispatcher(Object target, int variant) {
        this.target   = target;
        this.variant  = variant;
    }

    /**
     * Each case reloads one screen through that screen's own static entry point. The target must
     * be the class named in the case for the stored variant.
     */
    @Override public void onRefresh() {
        // Any variant without its own case, including negative values and values past the last
        // case, falls to the default branch and is cast to SuperAdminInvoicesFragment.
        switch (variant) {
            case  0: AccountantExpensesFragment.resetAndReload((AccountantExpensesFragment) target); break;
            case  1: AccountantFeesFragment.resetAndLoad((AccountantFeesFragment) target); break;
            case  2: AccountantIncomeFragment.reloadIncome((AccountantIncomeFragment) target); break;
            case  3: ChatThreadFragment.callLoadMessages((ChatThreadFragment) target); break;
            case  4: DevicesFragment.refreshDeviceList((DevicesFragment) target); break;
            case  5: FeePaymentFragment.onRetryLoad((FeePaymentFragment) target); break;
            case  6: GenericListFragment.onReloadRequested((GenericListFragment) target); break;
            case  7: LibrarianBooksFragment.startReload((LibrarianBooksFragment) target); break;
            case  8: LibrarianFinesFragment.resetAndReload((LibrarianFinesFragment) target); break;
            case  9: LibrarianIssuesFragment.retryLoad((LibrarianIssuesFragment) target); break;
            case 10: LiveClassesListFragment.retryLoad((LiveClassesListFragment) target); break;

            case 12: NoticesFragment.onRefreshRequested((NoticesFragment) target); break;
            case 13: ParentAttendanceFragment.reload((ParentAttendanceFragment) target); break;
            case 14: ParentCanteenFragment.reloadCanteen((ParentCanteenFragment) target); break;
            case 15: ParentChildrenFragment.resetAndLoad((ParentChildrenFragment) target); break;
            case 16: ParentFeesFragment.resetAndLoadChildren((ParentFeesFragment) target); break;
            case 17: ParentHomeworkFragment.reloadHomework((ParentHomeworkFragment) target); break;
            case 18: ParentNoticesFragment.refreshNotices((ParentNoticesFragment) target); break;
            case 19: ParentResultsFragment.reload((ParentResultsFragment) target); break;
            case 20: ParentsFragment.refreshParents((ParentsFragment) target); break;
            case 21: StaffFragment.reloadStaff((StaffFragment) target); break;
            case 22: StudentAttendanceFragment.retryLoad((StudentAttendanceFragment) target); break;
            case 23: StudentHomeworkFragment.refreshContent((StudentHomeworkFragment) target); break;
            case 24: StudentNoticesFragment.triggerLoadNotices((StudentNoticesFragment) target); break;
            case 25: StudentResultsFragment.reload((StudentResultsFragment) target); break;
            case 26: StudentsFragment.reloadStudents((StudentsFragment) target); break;

            case 28: SuperAdminDemoRequestsFragment.reloadRequests((SuperAdminDemoRequestsFragment) target); break;
            default: SuperAdminInvoicesFragment.dispatchRefresh((SuperAdminInvoicesFragment) target); break;
        }
    }

    @Override public void onSessionExpired() {
        // Ignores variant, so the target must be a MainActivity whenever this instance is
        // registered as the session-expiry listener.
        MainActivity.logoutToSuperAdminLogin((MainActivity) target);
    }

    /**
     * Only valid when target is a SuperAdminBackupFragment; the payload is the picker's result.
     */
    @Override public void onActivityResult(ActivityResult pendingBackup) {
        // variant plays no part here, and the ActivityResult is passed on as received.
        SuperAdminBackupFragment.onBackupResult((SuperAdminBackupFragment) target, pendingBackup);
    }
}
