package com.pelritia.app;

import org.json.JSONObject;

/**
 * Result of submitting a class's sheet (POST /api/v1/attendance/manual): ApiCallbackRunnable2 10
 * on success, CallbackDispatchRunnable 11 with the message on failure. AttendanceFragment keeps
 * its own inline callback for the same request.
 */
class AttendanceFragment$4 implements ApiClient.ApiCallback {
    final AttendanceFragment fragment;

    AttendanceFragment$4(AttendanceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject json) {
        int sc = json.optInt("_statusCode", 200);
        if (sc >= 300) { onError(json.optString("error", "HTTP " + sc)); return; }
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 10));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, error, 11));
    }

    static void callOnSuccess(AttendanceFragment$4 cb) { AttendanceFragment.onSubmitDone(cb.fragment); }

    static void callOnError(AttendanceFragment$4 cb, String error) { AttendanceFragment.onSubmitFailed(cb.fragment, error); }
}
