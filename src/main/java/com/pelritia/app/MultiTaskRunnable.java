/*
 * General Runnable that stores a target object and one argument. In run it casts both to the types
 * the mode expects and calls a static method on the target's class. It serves transport error
 * callbacks, issue list, report and status callbacks, route and student loads, backup file
 * selection and a school logo update, so one queued task class covers ten different follow-ups.
 */
package com.pelritia.app;

import android.graphics.Bitmap;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MultiTaskRunnable implements Runnable {
    public final int mode;
    /**
     * Both fields are untyped, so mode, target and argument must agree. For example, mode 2 needs
     * an IssueListCallback and a JSONObject, otherwise the cast in run throws ClassCastException.
     */
    public final Object target;
    public final Object argument;

    public MultiTaskRunnable(int mode, Object target, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Argument types by mode: 0, 1, 3 and 5 take a String, 2 and 4 a JSONObject, 6 and 7 a
        // JSONArray, 8 a Uri, and the default a Bitmap. Any mode of 9 or more, or below 0, reaches
        // the logo branch.
        switch (mode) {
            case 0:
                TransportFragment$8.runErrorCallback((TransportFragment$8) target, (String) argument);
                break;
            case 1:
                TransportFragment$9.runErrorCallback((TransportFragment$9) target, (String) argument);
                break;
            case 2:
                IssueListCallback.applyLoadedIssues((IssueListCallback) target, (JSONObject) argument);
                break;
            case 3:
                IssueReportCallback.showSubmitError((IssueReportCallback) target, (String) argument);
                break;
            case 4:
                IssueReportCallback.showSubmitResult((IssueReportCallback) target, (JSONObject) argument);
                break;
            case 5:
                IssueStatusCallback.showStatusError((IssueStatusCallback) target, (String) argument);
                break;
            case 6:
                TransportRoutesFragment$1.runSuccessHandler((TransportRoutesFragment$1) target, (JSONArray) argument);
                break;
            case 7:
                TransportStudentsFragment$1.handleSuccess((TransportStudentsFragment$1) target, (JSONArray) argument);
                break;
            case 8:
                SuperAdminBackupFragment.handleFileSelected((SuperAdminBackupFragment) target, (Uri) argument);
                break;
            default:
                SuperAdminSchoolDetailFragment.invokeSetLogoBitmap((SuperAdminSchoolDetailFragment) target, (Bitmap) argument);
                break;
        }
    }
}
