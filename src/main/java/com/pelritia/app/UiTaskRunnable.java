/*
 * Single Runnable that delivers the results of many network callbacks: student screens, student
 * add, update and delete, backup operations and several super-admin fragments. It stores an
 * untyped target and argument, and run casts both according to the mode before calling a static
 * method on the target's class. The mode chosen at construction must match the pair handed in,
 * otherwise a ClassCastException is thrown when the task runs rather than when it is created.
 */
package com.pelritia.app;

import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public final class UiTaskRunnable implements Runnable {
    public final int mode;
    /**
     * Usually a callback instance, but for mode 25 an ArrayAdapter, so the class named in a switch
     * branch is not always the type of target.
     */
    public final Object target;
    /**
     * A JSONObject on success branches, a String on error branches and on mode 21, a LinearLayout
     * for modes 2 and 3, and an ArrayList for mode 25.
     */
    public final Object argument;

    public UiTaskRunnable(int mode, Object target, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Modes 0 to 5 serve student screens, 6 to 11 student add, update and delete, 12 to 18
        // backups, and 19 onward super-admin screens. Any value from 29 up, or below 0, runs
        // SuperAdminSchoolsFragment$3.deliverSuccess.
        switch (mode) {
            case 0:
                StudentAttendanceFragment$1.dispatchSuccess((StudentAttendanceFragment$1) target, (JSONObject) argument);
                break;
            case 1:
                StudentDashboardFragment$1.runOnSuccessTask((StudentDashboardFragment$1) target, (JSONObject) argument);
                break;
            case 2:
                StudentDashboardFragment$2.runOnErrorTask((StudentDashboardFragment$2) target, (LinearLayout) argument);
                break;
            case 3:
                StudentDashboardFragment$3.runOnErrorTask((StudentDashboardFragment$3) target, (LinearLayout) argument);
                break;
            case 4:
                StudentHomeworkFragment$1.dispatchSuccess((StudentHomeworkFragment$1) target, (JSONObject) argument);
                break;
            case 5:
                StudentResultsFragment$1.handleSuccess((StudentResultsFragment$1) target, (JSONObject) argument);
                break;
            case 6:
                // The add callback lists error at 6 before success at 7, while update and delete
                // list success first. Mode numbers therefore cannot be derived from a fixed
                // success or error offset.
                StudentAddCallback.runErrorOnUi((StudentAddCallback) target, (String) argument);
                break;
            case 7:
                StudentAddCallback.runSuccessOnUi((StudentAddCallback) target, (JSONObject) argument);
                break;
            case 8:
                StudentUpdateCallback.runSuccessOnUi((StudentUpdateCallback) target, (JSONObject) argument);
                break;
            case 9:
                StudentUpdateCallback.runErrorOnUi((StudentUpdateCallback) target, (String) argument);
                break;
            case 10:
                StudentDeleteCallback.runSuccessOnUi((StudentDeleteCallback) target, (JSONObject) argument);
                break;
            case 11:
                StudentDeleteCallback.runErrorOnUi((StudentDeleteCallback) target, (String) argument);
                break;
            case 12:
                BackupDownloadCallback.reportError((BackupDownloadCallback) target, (String) argument);
                break;
            case 13:
                BackupDownloadCallback.handleSuccess((BackupDownloadCallback) target, (JSONObject) argument);
                break;
            case 14:
                BackupTelegramCallback.reportError((BackupTelegramCallback) target, (String) argument);
                break;
            case 15:
                BackupTelegramCallback.handleSuccess((BackupTelegramCallback) target, (JSONObject) argument);
                break;
            case 16:
                // Restore uses success then error at 16 and 17, reversed from download and
                // Telegram at 12 to 15. Backup history has only a success mode, 18.
                BackupRestoreCallback.handleSuccess((BackupRestoreCallback) target, (JSONObject) argument);
                break;
            case 17:
                BackupRestoreCallback.reportError((BackupRestoreCallback) target, (String) argument);
                break;
            case 18:
                BackupHistoryCallback.handleSuccess((BackupHistoryCallback) target, (JSONObject) argument);
                break;
            case 19:
                SuperAdminFeeGstConfigFragment$1.reportSchoolsError((SuperAdminFeeGstConfigFragment$1) target, (String) argument);
                break;
            case 20:
                SuperAdminFeeGstConfigFragment$3.reportConfigsError((SuperAdminFeeGstConfigFragment$3) target, (String) argument);
                break;
            case 21:
                // Mode 21 carries a String passed to the PDF preview callback, not an error
                // message like the String modes around it.
                SuperAdminInvoicesFragment.PdfPreviewCallback.dispatchShowPdf((SuperAdminInvoicesFragment.PdfPreviewCallback) target, (String) argument);
                break;
            case 22:
                SuperAdminRolePermissionsFragment$1.reportRolesError((SuperAdminRolePermissionsFragment$1) target, (String) argument);
                break;
            case 23:
                SuperAdminRolePermissionsFragment$1$1.reportNetworkError((SuperAdminRolePermissionsFragment$1$1) target, (String) argument);
                break;
            case 24:
                SuperAdminSchoolDetailFragment$10.runError((SuperAdminSchoolDetailFragment$10) target, (String) argument);
                break;
            case 25:
                // Here the target is the adapter itself and the argument the new item list. The
                // static method is on SuperAdminSchoolPaymentsFragment$2, but no instance of that
                // class is passed.
                SuperAdminSchoolPaymentsFragment$2.replaceAdapterItems((ArrayAdapter) target, (ArrayList) argument);
                break;
            case 26:
                SuperAdminSchoolPaymentsFragment$5.deliverSuccess((SuperAdminSchoolPaymentsFragment$5) target, (JSONObject) argument);
                break;
            case 27:
                SuperAdminSchoolsFragment$2.deliverSuccess((SuperAdminSchoolsFragment$2) target, (JSONObject) argument);
                break;
            case 28:
                // SuperAdminSchoolsFragment$3 uses 28 for errors and the default branch for
                // success, so its success path also catches any mode not listed.
                SuperAdminSchoolsFragment$3.deliverError((SuperAdminSchoolsFragment$3) target, (String) argument);
                break;
            default:
                SuperAdminSchoolsFragment$3.deliverSuccess((SuperAdminSchoolsFragment$3) target, (JSONObject) argument);
                break;
        }
    }
}
