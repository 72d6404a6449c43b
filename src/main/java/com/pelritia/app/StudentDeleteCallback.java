/*
 * Reports how a student delete request ended. Both network callbacks do nothing once the fragment
 * is detached. Otherwise they post a UiTaskRunnable to the UI thread. The static runSuccessOnUi
 * and runErrorOnUi are the UI-thread halves, which show the result through
 * StudentsFragment.showWriteResult or a short toast.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Result of deleting a student (DELETE /api/v1/students/{id}); UiTaskRunnable 10 / 11 run it on
 * the UI thread.
 */
class StudentDeleteCallback implements ApiClient.ApiCallback {
    final StudentsFragment fragment;

    StudentDeleteCallback(StudentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // This check is needed because requireActivity throws IllegalStateException once the
        // fragment is no longer attached.
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(10, this, response));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(11, this, error));
    }

    static void runSuccessOnUi(StudentDeleteCallback cb, JSONObject response) {
        // Both the success and the failure text are passed in, and showWriteResult decides from
        // the response which one appears.
        StudentsFragment.showWriteResult(cb.fragment, response, "Student deleted", "Delete failed");
    }

    static void runErrorOnUi(StudentDeleteCallback cb, String error) {
        Toast.makeText(cb.fragment.requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show();
    }
}
