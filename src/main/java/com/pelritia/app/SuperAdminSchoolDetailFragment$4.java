/*
 * Counts the staff entries in a reply and writes the count into statistic slot 1 on the UI thread.
 * A reply with no "staff" array counts as 0, a failure leaves the slot unchanged, and no load
 * generation is checked.
 */
package com.pelritia.app;

import org.json.JSONArray;
import org.json.JSONObject;

class SuperAdminSchoolDetailFragment$4 implements ApiClient.ApiCallback {
    final SuperAdminSchoolDetailFragment fragment;

    public SuperAdminSchoolDetailFragment$4(SuperAdminSchoolDetailFragment fragment) {
        this.fragment = fragment;
    }

    // Entry point used by the UI-thread runnable
    public static void runSuccess(SuperAdminSchoolDetailFragment$4 callback, int count) {
        callback.showSuccess(count);
    }

    private void showSuccess(int count) {
        SuperAdminSchoolDetailFragment.setStatValue(1, this.fragment, String.valueOf(count));
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (this.fragment.isAdded()) {
            JSONArray array = response.optJSONArray("staff");
            // A missing "staff" array gives a count of zero.
            final int length = array != null ? array.length() : 0;
            this.fragment.requireActivity().runOnUiThread(
                    new SchoolDetailRunnable(length, 4, this));
        }
    }
}
