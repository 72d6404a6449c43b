package com.pelritia.app;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback for the roles list: fills the role maps, then asks for the permissions with $1$1.
 * Any answer other than HTTP 200 is shown as an error.
 */
class SuperAdminRolePermissionsFragment$1 implements ApiClient.ApiCallback {
    final SuperAdminRolePermissionsFragment fragment;
    final String token;

    public SuperAdminRolePermissionsFragment$1(SuperAdminRolePermissionsFragment fragment, String token) {
        this.fragment = fragment;
        this.token = token;
    }

    // Entry points used by ApiCallbackRunnable and UiTaskRunnable
    static void reportRolesHttpError(SuperAdminRolePermissionsFragment$1 cb, int code, String err) {
        SuperAdminRolePermissionsFragment.showFailure(cb.fragment, "Failed to load roles (HTTP " + code + "): " + err);
    }

    static void reportRolesError(SuperAdminRolePermissionsFragment$1 cb, String e) {
        SuperAdminRolePermissionsFragment.showFailure(cb.fragment, "Failed to load roles: " + e);
    }

    @Override
    public void onSuccess(JSONObject data) {
        if (!fragment.isAdded()) return;
        int sc = data.optInt("_statusCode", 0);
        if (sc != 200) {
            fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable(this, sc, data.optString("error", "Error " + sc), 5));
            return;
        }
        JSONArray arr = data.optJSONArray("roles");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject r = arr.optJSONObject(i);
            if (r == null) continue;
            String name = r.optString("name", "");
            fragment.roleMap.put(name, r);
            fragment.rolePermissionsMap.put(name, new LinkedHashMap<>());
            fragment.roleUserCounts.put(name, r.optInt("userCount", 0));
        }
        ApiClient.get("/api/v1/admin/permissions", token, null, new SuperAdminRolePermissionsFragment$1$1(fragment));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(22, this, error));
    }
}
