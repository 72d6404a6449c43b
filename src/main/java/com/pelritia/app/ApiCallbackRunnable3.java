/*
 * Carries one API result to the handler that belongs to it, as a Runnable that can be queued and
 * run later. The constructor fixes the callback, the payload and a numeric variant. run() uses the
 * variant to pick one of thirty static handlers, casts the callback and payload to the types that
 * handler takes, and passes them on. Instances share no state, and each run() call repeats the
 * same dispatch.
 */
package com.pelritia.app;

import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

// Runs a callback's handler with the payload; the variant selects callback class and handler.
public final class ApiCallbackRunnable3 implements Runnable {
    /**
     * Ranges from 0 to 29. Any other value, negative ones included, lands in the default branch
     * and runs the TransportFragment$7 error handler, the same as 29.
     */
    public final int variant;
    /**
     * Must be an instance of the class that the variant's case casts to, or run() throws
     * ClassCastException; for example, variant 5 needs a TeacherAttendanceFragment$1.
     */
    public final ApiClient.ApiCallback callback;
    /**
     * Its type also follows the variant: a String message for the error handlers, a JSONObject or
     * JSONArray for most success handlers, a LinearLayout for 9 and 10, and a CameraItem for 20. A
     * null payload passes every cast unchanged.
     */
    public final Object payload;

    public ApiCallbackRunnable3(ApiClient.ApiCallback callback, Object payload, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Each case returns right after its single call, so exactly one handler runs per run().
        switch (variant) {
            case 0:
                SuperAdminUsersFragment$3.relayError((SuperAdminUsersFragment$3) callback, (String) payload);
                return;
            case 1:
                SuperAdminUsersFragment$3.relaySuccess((SuperAdminUsersFragment$3) callback, (JSONObject) payload);
                return;
            case 2:
                AddVideoCallback.forwardError((AddVideoCallback) callback, (String) payload);
                return;
            case 3:
                UpdateVideoCallback.forwardError((UpdateVideoCallback) callback, (String) payload);
                return;
            case 4:
                DeleteVideoCallback.forwardError((DeleteVideoCallback) callback, (String) payload);
                return;
            case 5:
                TeacherAttendanceFragment$1.runOnSuccessTask((TeacherAttendanceFragment$1) callback, (JSONObject) payload);
                return;
            case 6:
                TeacherAttendanceFragment$3.runOnErrorTask((TeacherAttendanceFragment$3) callback, (String) payload);
                return;
            case 7:
                TeacherAttendanceFragment$5.runOnErrorTask((TeacherAttendanceFragment$5) callback, (String) payload);
                return;
            case 8:
                TeacherDashboardFragment$1.runSuccess((TeacherDashboardFragment$1) callback, (JSONObject) payload);
                return;
            case 9:
                // Cases 9 and 10 hand over a LinearLayout, not a message, even though their
                // handlers are named as error paths.
                TeacherDashboardFragment$2.runError((TeacherDashboardFragment$2) callback, (LinearLayout) payload);
                return;
            case 10:
                TeacherDashboardFragment$3.runError((TeacherDashboardFragment$3) callback, (LinearLayout) payload);
                return;
            case 11:
                TeacherHomeworkFragment$1.dispatchSuccess((TeacherHomeworkFragment$1) callback, (JSONObject) payload);
                return;
            case 12:
                TeacherHomeworkFragment$2.dispatchClassesSuccess((TeacherHomeworkFragment$2) callback, (JSONObject) payload);
                return;
            case 13:
                TeacherHomeworkFragment$3.dispatchCreateError((TeacherHomeworkFragment$3) callback, (String) payload);
                return;
            case 14:
                TeacherMarksFragment$5.renderStudents((TeacherMarksFragment$5) callback, (JSONObject) payload);
                return;
            case 15:
                TeacherMarksFragment$6.showSaveError((TeacherMarksFragment$6) callback, (String) payload);
                return;
            case 16:
                TransportBoardingFragment$1.runSuccessUpdate((TransportBoardingFragment$1) callback, (JSONArray) payload);
                return;
            case 17:
                TransportCamerasFragment$1.invokeSuccessLambda((TransportCamerasFragment$1) callback, (JSONArray) payload);
                return;
            case 18:
                TransportCamerasFragment$3.invokeErrorLambda((TransportCamerasFragment$3) callback, (String) payload);
                return;
            case 19:
                TransportCamerasFragment$4.invokeErrorLambda((TransportCamerasFragment$4) callback, (String) payload);
                return;
            case 20:
                // Variant 20 uses the same callback class as 19 but takes a CameraItem, so one
                // TransportCamerasFragment$4 instance can be wrapped once for its error and once
                // for its success.
                TransportCamerasFragment$4.invokeSuccessLambda((TransportCamerasFragment$4) callback, (TransportCamerasFragment.CameraItem) payload);
                return;
            case 21:
                TransportFragment$10.runErrorCallback((TransportFragment$10) callback, (String) payload);
                return;
            case 22:
                TransportFragment$11.runErrorCallback((TransportFragment$11) callback, (String) payload);
                return;
            case 23:
                TransportFragment$12.runErrorCallback((TransportFragment$12) callback, (String) payload);
                return;
            case 24:
                TransportFragment$2.runSuccessHandler((TransportFragment$2) callback, (JSONObject) payload);
                return;
            case 25:
                TransportFragment$3.runSuccessHandler((TransportFragment$3) callback, (JSONObject) payload);
                return;
            case 26:
                TransportFragment$4.runSuccessHandler((TransportFragment$4) callback, (JSONObject) payload);
                return;
            case 27:
                TransportFragment$5.runSuccessHandler((TransportFragment$5) callback, (JSONObject) payload);
                return;
            case 28:
                TransportFragment$6.runErrorCallback((TransportFragment$6) callback, (String) payload);
                return;
            case 29:
            // Listing 29 beside default puts the last real variant and any unknown value on one
            // path.
            default:
                TransportFragment$7.runErrorCallback((TransportFragment$7) callback, (String) payload);
        }
    }
}
