package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Result of admitting a student (POST /api/v1/students); UiTaskRunnable 7 / 6 run it on the UI
 * thread.
 */
class StudentAddCallback implements ApiClient.ApiCallback {
    final StudentsFragment fragment;

    StudentAddCallback(StudentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(7, this, response));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(6, this, error));
    }

    static void runSuccessOnUi(StudentAddCallback cb, JSONObject response) {
        StudentsFragment.showWriteResult(cb.fragment, response, "Student added", "Unknown error");
    }

    static void runErrorOnUi(StudentAddCallback cb, String error) {
        Toast.makeText(cb.fragment.requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show();
    }
}
