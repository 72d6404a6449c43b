/*
 * Defers a two-argument call on a fragment or callback so it can be posted as a Runnable, storing
 * the target and both arguments as Object. The kind picks one of 21 handlers and decides the casts
 * applied to target, first and second when run. The constructor's argument order must therefore
 * match that handler's parameter order.
 */
package com.pelritia.app;

import android.app.Dialog;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs a fragment or callback method with two captured arguments; {@code kind} selects the target.
 */
public final class FragmentCallbackRunnable implements Runnable {
    /**
     * Selects the handler. Values 0 to 19 map to fixed cases, and any other value runs the role
     * permissions handler.
     */
    public final int kind;
    public final Object target;
    /**
     * First argument, whose expected type varies by case: for example, a Button for kind 1, a
     * Dialog for kind 3 and a JSONObject array for kind 19.
     */
    public final Object first;
    /**
     * Second argument, often a String, but a Uri for kind 19 and a Map for the default case.
     */
    public final Object second;

    public FragmentCallbackRunnable(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Each case returns right after its call, so exactly one handler runs per invocation.
        switch (kind) {
            case 0:
                AccountantFeesFragment.FeesLoadCallback.ListsCallback.showLists(
                        (AccountantFeesFragment.FeesLoadCallback.ListsCallback) target, (JSONArray) first, (JSONArray) second);
                return;
            case 1:
                AccountantFeesFragment.FeeActionCallback.updateActionButton(
                        (AccountantFeesFragment.FeeActionCallback) target, (Button) first, (String) second);
                return;
            case 2:
                ActivateFragment.ActivationCallback.handleResponse(
                        (ActivateFragment.ActivationCallback) target, (JSONObject) first, (String) second);
                return;
            case 3:
                ChatConversationsFragment.DialogLoadCallback.showInDialog(
                        (ChatConversationsFragment.DialogLoadCallback) target, (Dialog) first, (JSONObject) second);
                return;
            case 4:
                ChatConversationsFragment.ListLoadCallback.bindList(
                        (ChatConversationsFragment.ListLoadCallback) target, (TextView) first, (LinearLayout) second);
                return;
            case 5:
                DevicesFragment.DevicesLoadCallback.handleResponse(
                        (DevicesFragment.DevicesLoadCallback) target, (JSONObject) first, (String) second);
                return;
            case 6:
                // Kinds 6 to 8 all take a DeviceItem but place it differently: it is the first
                // argument for kinds 6 and 8 and the second for kind 7.
                DevicesFragment.DeviceUpdateCallback.applyDeviceResponse(
                        (DevicesFragment.DeviceUpdateCallback) target, (DevicesFragment.DeviceItem) first, (JSONObject) second);
                return;
            case 7:
                DevicesFragment.DeviceActionCallback.handleDeviceSuccess(
                        (DevicesFragment.DeviceActionCallback) target, (JSONObject) first, (DevicesFragment.DeviceItem) second);
                return;
            case 8:
                DevicesFragment.DeviceActionCallback.handleDeviceError(
                        (DevicesFragment.DeviceActionCallback) target, (DevicesFragment.DeviceItem) first, (String) second);
                return;
            case 9:
                ParentResultsFragment$2.showResults(
                        (ParentResultsFragment$2) target, (JSONArray) first, (JSONArray) second);
                return;
            // Kind 10 puts the JSONObject first and the ParentItem second, the reverse of kind 6's
            // item-then-response order.
            case 10:
                ParentsFragment.ParentUpdateCallback.applyParentResponse(
                        (ParentsFragment.ParentUpdateCallback) target, (JSONObject) first, (ParentsFragment.ParentItem) second);
                return;
            case 11:
                ParentsFragment.ParentActionCallback.handleResponse(
                        (ParentsFragment.ParentActionCallback) target, (JSONObject) first, (String) second);
                return;
            // Kinds 12, 13, 16 and 17 fill a LinearLayout section from a JSONObject, each through
            // its own dashboard callback class.
            case 12:
                StudentDashboardFragment$2.fillSection(
                        (StudentDashboardFragment$2) target, (LinearLayout) first, (JSONObject) second);
                return;
            case 13:
                StudentDashboardFragment$3.fillSection(
                        (StudentDashboardFragment$3) target, (LinearLayout) first, (JSONObject) second);
                return;
            case 14:
                TeacherAttendanceFragment$3.handleResponse(
                        (TeacherAttendanceFragment$3) target, (JSONObject) first, (String) second);
                return;
            case 15:
                TeacherAttendanceFragment$4.handleResponse(
                        (TeacherAttendanceFragment$4) target, (JSONObject) first, (String) second);
                return;
            case 16:
                TeacherDashboardFragment$2.fillSection(
                        (TeacherDashboardFragment$2) target, (LinearLayout) first, (JSONObject) second);
                return;
            case 17:
                TeacherDashboardFragment$3.fillSection(
                        (TeacherDashboardFragment$3) target, (LinearLayout) first, (JSONObject) second);
                return;
            case 18:
                IssueStatusCallback.handleResponse(
                        (IssueStatusCallback) target, (JSONObject) first, (String) second);
                return;
            // Kind 19 expects an array of JSONObject in first, not a single object.
            case 19:
                SuperAdminBackupFragment.saveBackupToUri((SuperAdminBackupFragment) target, (JSONObject[]) first, (Uri) second);
                return;
            // The default covers kind 20 and any other unmatched value; second is a raw Map and
            // first a String.
            default:
                SuperAdminRolePermissionsFragment.applyPermissions(
                        (SuperAdminRolePermissionsFragment) target, (String) first, (Map) second);
                return;
        }
    }
}
