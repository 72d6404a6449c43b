/*
 * Reports how a student edit request ended. The callbacks skip all work once the fragment is
 * detached, and otherwise post a UiTaskRunnable to the UI thread. The static runSuccessOnUi and
 * runErrorOnUi are the UI-thread halves, which show the outcome through
 * StudentsFragment.showWriteResult or a short toast.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Result of editing a student (PUT /api/v1/students/{id}); UiTaskRunnable 8 / 9 run it on the UI
 * thread.
 */
class StudentUpdateCallback implements ApiClient.ApiCallback {
    final StudentsFragment fragment;

    StudentUpdateCallback(StudentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Without this guard requireActivity would throw IllegalStateException on a fragment that
        // has already been detached.
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(8, this, response));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(9, this, error));
    }

    static void runSuccessOnUi(StudentUpdateCallback cb, JSONObject response) {
        // The failure text given to showWriteResult here is the generic "Unknown error", unlike
        // the delete path's "Delete failed".
        StudentsFragment.showWriteResult(cb.fragment, response, "Student updated", "Unknown error");
    }

    static void runErrorOnUi(StudentUpdateCallback cb, String error) {
        Toast.makeText(cb.fragment.requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show();
    }
}
