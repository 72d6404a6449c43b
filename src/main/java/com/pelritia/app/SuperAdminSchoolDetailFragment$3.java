/*
 * Counts the students in a reply and writes the count into statistic slot 0 on the UI thread. A
 * reply with no "students" array counts as 0, a failure leaves the slot unchanged, and no load
 * generation is checked.
 */
package com.pelritia.app;

import org.json.JSONArray;
import org.json.JSONObject;

class SuperAdminSchoolDetailFragment$3 implements ApiClient.ApiCallback {
    final SuperAdminSchoolDetailFragment fragment;

    public SuperAdminSchoolDetailFragment$3(SuperAdminSchoolDetailFragment fragment) {
        this.fragment = fragment;
    }

    // Entry point used by the UI-thread runnable
    public static void runSuccess(SuperAdminSchoolDetailFragment$3 callback, int count) {
        callback.showSuccess(count);
    }

    private void showSuccess(int count) {
        SuperAdminSchoolDetailFragment.setStatValue(0, this.fragment, String.valueOf(count));
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (this.fragment.isAdded()) {
            JSONArray array = response.optJSONArray("students");
            // A missing or non-array "students" value counts as zero, so the slot then reads "0".
            final int length = array != null ? array.length() : 0;
            this.fragment.requireActivity().runOnUiThread(
                    new SchoolDetailRunnable(length, 3, this));
        }
    }
}
