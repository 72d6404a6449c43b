package com.pelritia.app;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The homework list load, read from "homework", else "data".
 */
class TeacherHomeworkFragment$1 implements ApiClient.ApiCallback {
    final TeacherHomeworkFragment fragment;

    TeacherHomeworkFragment$1(TeacherHomeworkFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, response, 11));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentActionRunnable(this, 4));
    }

    static void dispatchSuccess(TeacherHomeworkFragment$1 cb, JSONObject response) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        JSONArray homework = response.optJSONArray("homework");
        if (homework == null) homework = response.optJSONArray("data");
        cb.fragment.buildUI(homework);
    }

    static void dispatchError(TeacherHomeworkFragment$1 cb) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.showError();
    }
}
