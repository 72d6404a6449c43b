package com.pelritia.app;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The subjects load (GET /api/v1/subjects), last step of the exams, classes, subjects chain; both
 * outcomes build the form.
 */
class TeacherMarksFragment$3 implements ApiClient.ApiCallback {
    final TeacherMarksFragment fragment;

    TeacherMarksFragment$3(TeacherMarksFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject data) {
        if (!fragment.isAdded()) return;
        fragment.readSubjects(data);
        fragment.requireActivity().runOnUiThread(new TeacherMarksRunnable(this, 0));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.subjectsArray = new JSONArray();
        fragment.requireActivity().runOnUiThread(new TeacherMarksRunnable(this, 1));
    }

    static void handleSuccessOnUi(TeacherMarksFragment$3 cb) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.buildUI();
    }

    static void handleErrorOnUi(TeacherMarksFragment$3 cb) { handleSuccessOnUi(cb); }
}
