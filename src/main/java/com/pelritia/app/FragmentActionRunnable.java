/*
 * Wraps single deferred success or error steps for teacher, transport, issue, billing and
 * role-permission screens as a Runnable, keyed by an action code. The one target is stored
 * untyped. run casts it to the class named in the matching branch and hands it to that class's
 * static method.
 */
package com.pelritia.app;

public final class FragmentActionRunnable implements Runnable {
    /**
     * Must be an instance of the class named in the branch for action, or run throws
     * ClassCastException.
     */
    public final Object target;
    /**
     * Codes 0 to 23 each map to one handler, and any other value shows role-permission content. A
     * new code therefore needs its own case before default.
     */
    public final int action;

    public FragmentActionRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // A screen's success and error steps use separate owners and codes. For example,
        // TeacherHomeworkFragment$2 uses code 5 for a classes error and TeacherHomeworkFragment$3
        // uses code 6 for create success.
        switch (action) {
            case 0 -> TeacherAttendanceFragment$1.runOnErrorTask((TeacherAttendanceFragment$1) target);
            case 1 -> TeacherAttendanceFragment$4.runOnErrorTask((TeacherAttendanceFragment$4) target);
            case 2 -> TeacherAttendanceFragment$5.runOnSuccessTask((TeacherAttendanceFragment$5) target);
            case 3 -> TeacherDashboardFragment$1.runError((TeacherDashboardFragment$1) target);
            case 4 -> TeacherHomeworkFragment$1.dispatchError((TeacherHomeworkFragment$1) target);
            case 5 -> TeacherHomeworkFragment$2.dispatchClassesError((TeacherHomeworkFragment$2) target);
            case 6 -> TeacherHomeworkFragment$3.dispatchCreateSuccess((TeacherHomeworkFragment$3) target);
            case 7 -> TeacherMarksFragment$5.showStudentsLoadError((TeacherMarksFragment$5) target);
            case 8 -> TeacherMarksFragment$6.showSaveSuccess((TeacherMarksFragment$6) target);
            case 9 -> TransportBoardingFragment$1.runErrorUpdate((TransportBoardingFragment$1) target);
            case 10 -> TransportCamerasFragment$1.invokeErrorLambda((TransportCamerasFragment$1) target);
            case 11 -> TransportCamerasFragment$3.invokeSuccessLambda((TransportCamerasFragment$3) target);
            // Codes 12 to 19 all target TransportFragment owners. Each of them runs a success
            // callback except 15, which runs an error handler.
            case 12 -> TransportFragment$10.runSuccessCallback((TransportFragment$10) target);
            case 13 -> TransportFragment$11.runSuccessCallback((TransportFragment$11) target);
            case 14 -> TransportFragment$12.runSuccessCallback((TransportFragment$12) target);
            case 15 -> TransportFragment$2.runErrorHandler((TransportFragment$2) target);
            case 16 -> TransportFragment$6.runSuccessCallback((TransportFragment$6) target);
            case 17 -> TransportFragment$7.runSuccessCallback((TransportFragment$7) target);
            case 18 -> TransportFragment$8.runSuccessCallback((TransportFragment$8) target);
            case 19 -> TransportFragment$9.runSuccessCallback((TransportFragment$9) target);
            case 20 -> IssueListCallback.showLoadError((IssueListCallback) target);
            case 21 -> TransportRoutesFragment$1.runErrorHandler((TransportRoutesFragment$1) target);
            case 22 -> TransportStudentsFragment$1.handleError((TransportStudentsFragment$1) target);
            // Code 23 finishes a billing handoff with the BillingGateFragment itself as the
            // target.
            case 23 -> BillingGateFragment.finishHandoff((BillingGateFragment) target);
            default -> SuperAdminRolePermissionsFragment.showLoadedContent((SuperAdminRolePermissionsFragment) target);
        }
    }
}
