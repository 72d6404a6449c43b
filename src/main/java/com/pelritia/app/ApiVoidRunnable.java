/*
 * Uses the same dispatch scheme as ApiResultRunnable, but for outcomes that carry no data. The
 * stored kind picks one static handler, and the stored callback is passed to it as the only
 * argument. Kinds 0 to 28 map one-to-one to cases, and everything else goes to the default branch.
 * Being a Runnable, the object can be queued, and the handler fires only when run() is called.
 */
package com.pelritia.app;

public final class ApiVoidRunnable implements Runnable {
    /**
     * Not range-checked. Any value outside 0 to 28 reaches the default branch and its
     * DeleteVideoCallback cast.
     */
    public final int kind;
    /**
     * Must be an instance of the class that the kind's case casts to, for example a
     * LibraryFragment$5 for kind 1 or a BackupHistoryCallback for kind 19. Otherwise run() throws
     * ClassCastException.
     */
    public final ApiClient.ApiCallback callback;

    /**
     * Both arguments are stored unchecked, so errors in the kind/callback pairing only appear when
     * run() is invoked.
     */
    public ApiVoidRunnable(ApiClient.ApiCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Cases are grouped by screen, for example the LibraryFragment handlers at 0 to 5 and the
        // SuperAdminInvoicesFragment error handlers at 20 to 23. The default also catches 29, so
        // giving 29 its own case would move existing kind-29 objects away from
        // DeleteVideoCallback.
        switch (kind) {
            case 0:
                LibraryFragment$2.dispatchOnError((LibraryFragment$2) callback);
                break;
            case 1:
                LibraryFragment$5.dispatchOnSuccess((LibraryFragment$5) callback);
                break;
            case 2:
                LibraryFragment$6.dispatchOnSuccess((LibraryFragment$6) callback);
                break;
            case 3:
                LibraryFragment$7.dispatchOnSuccess((LibraryFragment$7) callback);
                break;
            case 4:
                LibraryFragment$8.dispatchOnSuccess((LibraryFragment$8) callback);
                break;
            case 5:
                LibraryFragment$9.dispatchOnSuccess((LibraryFragment$9) callback);
                break;
            case 6:
                ParentAttendanceFragment$2.callOnError((ParentAttendanceFragment$2) callback);
                break;
            case 7:
                ParentChildrenFragment$1.dispatchError((ParentChildrenFragment$1) callback);
                break;
            case 8:
                ParentFeesFragment$2.runOnError((ParentFeesFragment$2) callback);
                break;
            case 9:
                ParentFeesFragment$5.runOnSuccess((ParentFeesFragment$5) callback);
                break;
            case 10:
                ParentFeesFragment$7.runOnSuccess((ParentFeesFragment$7) callback);
                break;
            case 11:
                ParentHomeworkFragment$2.dispatchError((ParentHomeworkFragment$2) callback);
                break;
            case 12:
                ParentResultsFragment$1.showNoChildren((ParentResultsFragment$1) callback);
                break;
            case 13:
                ProfileFragment$1.dispatchOnSuccess((ProfileFragment$1) callback);
                break;
            case 14:
                ProfileFragment$2.dispatchDeleteSuccess((ProfileFragment$2) callback);
                break;
            case 15:
                StudentAttendanceFragment$1.dispatchError((StudentAttendanceFragment$1) callback);
                break;
            case 16:
                StudentDashboardFragment$1.runOnErrorTask((StudentDashboardFragment$1) callback);
                break;
            case 17:
                StudentHomeworkFragment$1.dispatchError((StudentHomeworkFragment$1) callback);
                break;
            case 18:
                StudentResultsFragment$1.handleError((StudentResultsFragment$1) callback);
                break;
            case 19:
                BackupHistoryCallback.dispatchResult((BackupHistoryCallback) callback);
                break;
            case 20:
                SuperAdminInvoicesFragment$4.dispatchCreateError((SuperAdminInvoicesFragment$4) callback);
                break;
            case 21:
                SuperAdminInvoicesFragment$6.dispatchSendError((SuperAdminInvoicesFragment$6) callback);
                break;
            case 22:
                SuperAdminInvoicesFragment$7.dispatchMarkPaidError((SuperAdminInvoicesFragment$7) callback);
                break;
            case 23:
                SuperAdminInvoicesFragment$8.dispatchDeleteError((SuperAdminInvoicesFragment$8) callback);
                break;
            case 24:
                SuperAdminSchoolDetailFragment$2.runError((SuperAdminSchoolDetailFragment$2) callback);
                break;
            case 25:
                SuperAdminSchoolPaymentsFragment$5.deliverError((SuperAdminSchoolPaymentsFragment$5) callback);
                break;
            case 26:
                SuperAdminSchoolsFragment$2.deliverError((SuperAdminSchoolsFragment$2) callback);
                break;
            case 27:
                AddVideoCallback.forwardSuccess((AddVideoCallback) callback);
                break;
            case 28:
                UpdateVideoCallback.forwardSuccess((UpdateVideoCallback) callback);
                break;
            // Reached by kind 29 and by any unlisted value, which makes DeleteVideoCallback the
            // fallback handler.
            default:
                DeleteVideoCallback.forwardSuccess((DeleteVideoCallback) callback);
                break;
        }
    }
}
