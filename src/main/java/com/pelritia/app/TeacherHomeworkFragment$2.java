package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The classes for the assign dialog, read from "classes", else "data.classes"; their arrival opens
 * the dialog.
 */
class TeacherHomeworkFragment$2 implements ApiClient.ApiCallback {
    final TeacherHomeworkFragment fragment;

    TeacherHomeworkFragment$2(TeacherHomeworkFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, response, 12));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentActionRunnable(this, 5));
    }

    static void dispatchClassesSuccess(TeacherHomeworkFragment$2 cb, JSONObject response) {
        JSONArray classes = response.optJSONArray("classes");
        JSONObject data = response.optJSONObject("data");
        if (classes == null && data != null) classes = data.optJSONArray("classes");
        cb.fragment.showCreateDialog(classes);
    }

    static void dispatchClassesError(TeacherHomeworkFragment$2 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Failed to load classes", Toast.LENGTH_SHORT).show();
    }
}
