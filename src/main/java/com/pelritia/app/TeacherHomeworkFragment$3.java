package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * The assign request (POST /api/v1/teacher/homework); success reloads the list.
 */
class TeacherHomeworkFragment$3 implements ApiClient.ApiCallback {
    final TeacherHomeworkFragment fragment;

    TeacherHomeworkFragment$3(TeacherHomeworkFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentActionRunnable(this, 6));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, error, 13));
    }

    static void dispatchCreateSuccess(TeacherHomeworkFragment$3 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Homework assigned", Toast.LENGTH_SHORT).show();
        TeacherHomeworkFragment.refreshHomework(cb.fragment);
    }

    static void dispatchCreateError(TeacherHomeworkFragment$3 cb, String msg) {
        Toast.makeText(cb.fragment.requireContext(), "Failed: " + msg, Toast.LENGTH_SHORT).show();
    }
}
