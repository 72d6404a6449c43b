package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * The marks save (POST /api/v1/teacher/marks).
 */
class TeacherMarksFragment$6 implements ApiClient.ApiCallback {
    final TeacherMarksFragment fragment;

    TeacherMarksFragment$6(TeacherMarksFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentActionRunnable(this, 8));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, error, 15));
    }

    static void showSaveSuccess(TeacherMarksFragment$6 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Marks saved!", Toast.LENGTH_SHORT).show();
    }

    static void showSaveError(TeacherMarksFragment$6 cb, String error) {
        Toast.makeText(cb.fragment.requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show();
    }
}
