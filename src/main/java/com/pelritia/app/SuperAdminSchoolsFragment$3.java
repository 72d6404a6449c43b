package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for approving a school; on success it shows the generated credentials, if any, and
 * reloads the list.
 */
class SuperAdminSchoolsFragment$3 implements ApiClient.ApiCallback {
    final SuperAdminSchoolsFragment fragment;

    public SuperAdminSchoolsFragment$3(SuperAdminSchoolsFragment fragment) {
        this.fragment = fragment;
    }

    // Entry points used by the UI-thread runnables
    static void deliverSuccess(SuperAdminSchoolsFragment$3 cb, JSONObject response) {
        Toast.makeText(cb.fragment.requireContext(), "School approved!", Toast.LENGTH_SHORT).show();
        JSONArray credsArr = response.optJSONArray("credentials");
        JSONObject school = response.optJSONObject("school");
        String schoolSlug = school != null ? school.optString("slug", "") : "";
        if (credsArr != null && credsArr.length() > 0) cb.fragment.showCredentialsDialog(credsArr, schoolSlug);
        cb.fragment.loadSchools();
    }

    static void deliverError(SuperAdminSchoolsFragment$3 cb, String e) {
        ViewHelper.toastWithPrefix("Failed: ", e, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        // Any mode outside 0 to 28 delivers this success.
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(29, this, response));
    }

    @Override
    public void onError(String e) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(28, this, e));
    }
}
