/*
 * Counts the users in a reply that belong to the current school and writes the count into
 * statistic slot 2 on the UI thread. Counting is done on the callback's thread, and only the final
 * number is posted. A failure leaves the slot unchanged.
 */
package com.pelritia.app;

import org.json.JSONArray;
import org.json.JSONObject;

class SuperAdminSchoolDetailFragment$5 implements ApiClient.ApiCallback {
    final SuperAdminSchoolDetailFragment fragment;

    public SuperAdminSchoolDetailFragment$5(SuperAdminSchoolDetailFragment fragment) {
        this.fragment = fragment;
    }

    // Entry point used by the UI-thread runnable
    public static void runSuccess(SuperAdminSchoolDetailFragment$5 callback, int count) {
        callback.showSuccess(count);
    }

    private void showSuccess(int count) {
        SuperAdminSchoolDetailFragment.setStatValue(2, this.fragment, String.valueOf(count));
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (this.fragment.isAdded()) {
            int count = 0;
            JSONArray array = response.optJSONArray("users");
            if (array != null) {
                // Count only the users belonging to this school
                for (int index = 0; index < array.length(); index++) {
                    try {
                        JSONObject user = array.getJSONObject(index);
                        // A user's school is read from "tenantId", then "schoolId", then "" when
                        // both are absent; for example, {"schoolId":"s1"} with no "tenantId"
                        // counts for school "s1".
                        if (SuperAdminSchoolDetailFragment.getSchoolId(this.fragment).equals(
                                user.optString("tenantId", user.optString("schoolId", "")))) {
                            count++;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            this.fragment.requireActivity().runOnUiThread(
                    new SchoolDetailRunnable(count, 5, this));
        }
    }
}
