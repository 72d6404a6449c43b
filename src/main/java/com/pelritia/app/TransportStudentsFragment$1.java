package com.pelritia.app;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the assignments reply, reading "mappings" first and falling back to "data" (a top-level
 * array arrives as "data"). Replies after detach are dropped.
 */
class TransportStudentsFragment$1 implements ApiClient.ApiCallback {
    final TransportStudentsFragment fragment;

    TransportStudentsFragment$1(TransportStudentsFragment fragment) {
        this.fragment = fragment;
    }

    static void handleSuccess(TransportStudentsFragment$1 cb, JSONArray rows) {
        TransportStudentsFragment.getLoading(cb.fragment).setVisibility(View.GONE);
        TransportStudentsFragment.getSwipeRefresh(cb.fragment).setRefreshing(false);
        TransportStudentsFragment.buildUI(cb.fragment, rows);
    }

    static void handleError(TransportStudentsFragment$1 cb) {
        TransportStudentsFragment.getLoading(cb.fragment).setVisibility(View.GONE);
        TransportStudentsFragment.getSwipeRefresh(cb.fragment).setRefreshing(false);
        TransportStudentsFragment.getContent(cb.fragment).removeAllViews();
        TransportStudentsFragment.getContent(cb.fragment).addView(TransportStudentsFragment.createHeader(cb.fragment));
        TransportStudentsFragment.showLoadError(cb.fragment);
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        JSONArray rows = response.optJSONArray("mappings");
        if (rows == null) rows = response.optJSONArray("data");
        fragment.requireActivity().runOnUiThread(new MultiTaskRunnable(7, this, rows));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentActionRunnable(this, 22));
    }
}
