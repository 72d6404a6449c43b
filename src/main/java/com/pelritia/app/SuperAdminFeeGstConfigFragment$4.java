/*
 * Handles the save of one fee type's GST config. The constructor keeps the fee type, the config
 * that was sent and the Save button, so the reply can update configMap and restore the button. A
 * 200 answer stores cfg under type and posts GstConfigTextRunnable with selector 0. Any other
 * answer goes through onError, which posts the same runnable with the error text and selector 1.
 * showSuccessText and showErrorText both re-enable the button and reset its label to Save.
 */
package com.pelritia.app;

import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Callback for saving one fee type's config; on a 200 answer the posted values go into configMap.
 */
class SuperAdminFeeGstConfigFragment$4 implements ApiClient.ApiCallback {
    final SuperAdminFeeGstConfigFragment fragment;
    final String type;
    final JSONObject cfg;
    final TextView saveBtn;

    public SuperAdminFeeGstConfigFragment$4(SuperAdminFeeGstConfigFragment fragment, String type, JSONObject cfg, TextView saveBtn) {
        this.fragment = fragment;
        this.type = type;
        this.cfg = cfg;
        this.saveBtn = saveBtn;
    }

    // Entry points used by GstConfigTextRunnable
    static void showSuccessText(SuperAdminFeeGstConfigFragment$4 cb, TextView saveBtn, String type) {
        saveBtn.setEnabled(true);
        saveBtn.setText("Save");
        // Only the first letter is capitalised, so "tuition" gives "✓ Tuition config saved". type
        // must be non-empty, because substring(0, 1) throws on an empty string.
        Toast.makeText(cb.fragment.requireContext(), "✓ " + type.substring(0, 1).toUpperCase() + type.substring(1) + " config saved", Toast.LENGTH_SHORT).show();
    }

    static void showErrorText(SuperAdminFeeGstConfigFragment$4 cb, TextView saveBtn, String err) {
        saveBtn.setEnabled(true);
        saveBtn.setText("Save");
        ViewStyler.showToast("Failed to save: ", err, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        int code = r.optInt("_statusCode", 0);
        // Non-200 replies reuse onError, so they show the same toast as a network failure, with
        // the server's error field or "Error <code>".
        if (code != 200) { onError(r.optString("error", "Error " + code)); return; }
        // The value stored is the config that was sent, not anything read from the response.
        fragment.configMap.put(type, cfg);
        fragment.requireActivity().runOnUiThread(new GstConfigTextRunnable(this, saveBtn, type, 0));
    }

    @Override
    public void onError(String e) {
        if (!fragment.isAdded()) return;
        // The error text travels in the slot that carries type on success, and selector 1 marks it
        // as an error.
        fragment.requireActivity().runOnUiThread(new GstConfigTextRunnable(this, saveBtn, e, 1));
    }
}
