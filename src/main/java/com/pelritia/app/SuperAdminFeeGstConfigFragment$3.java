/*
 * Handles the GST config request for one school. onSuccess reads the configs array only when
 * _statusCode is 200. It stores each entry in configMap under its fee type in lower case and skips
 * entries without a fee type. It then posts FeeGstConfigRunnable2 with 0 for success or 1 for a
 * non-200 answer. Every UI-thread path ends in showCards, and only the network error passes error
 * text.
 */
package com.pelritia.app;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for one school's GST configs: fills configMap by lower-cased fee type, then builds the
 * cards. A non-200 answer builds them from whatever configMap holds.
 */
class SuperAdminFeeGstConfigFragment$3 implements ApiClient.ApiCallback {
    final SuperAdminFeeGstConfigFragment fragment;

    public SuperAdminFeeGstConfigFragment$3(SuperAdminFeeGstConfigFragment fragment) {
        this.fragment = fragment;
    }

    // Entry points used by UiTaskRunnable and FeeGstConfigRunnable2
    static void reportConfigsError(SuperAdminFeeGstConfigFragment$3 cb, String e) {
        // Only this path passes text to showCards; the two paths below pass null.
        SuperAdminFeeGstConfigFragment.showCards(cb.fragment, e);
    }

    static void handleSuccessOnUi(SuperAdminFeeGstConfigFragment$3 cb) {
        SuperAdminFeeGstConfigFragment.showCards(cb.fragment, null);
    }

    static void handleErrorOnUi(SuperAdminFeeGstConfigFragment$3 cb) {
        SuperAdminFeeGstConfigFragment.showCards(cb.fragment, null);
    }

    @Override
    public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        boolean ok = r.optInt("_statusCode", 0) == 200;
        // A non-200 answer leaves arr null, so the loop is skipped and configMap keeps its earlier
        // entries.
        JSONArray arr = ok ? r.optJSONArray("configs") : null;
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject cfg = arr.optJSONObject(i);
            String ft = cfg != null ? cfg.optString("feeType", "") : "";
            // For example, feeType "Tuition" is stored under "tuition", and a later entry with the
            // same lower-case type replaces the earlier one. configMap is not cleared before this
            // loop.
            if (!ft.isEmpty()) fragment.configMap.put(ft.toLowerCase(), cfg);
        }
        fragment.requireActivity().runOnUiThread(new FeeGstConfigRunnable2(this, ok ? 0 : 1));
    }

    @Override
    public void onError(String e) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(20, this, e));
    }
}
