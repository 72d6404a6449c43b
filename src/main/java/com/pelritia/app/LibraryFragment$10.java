package com.pelritia.app;

import org.json.JSONObject;

/**
 * Reply to cancel reservation: a toast and every list reloaded, or the "Failed: " toast.
 */
class LibraryFragment$10 implements ApiClient.ApiCallback {
    final LibraryFragment fragment;

    LibraryFragment$10(LibraryFragment fragment) {
        this.fragment = fragment;
    }

    static void dispatchOnSuccess(LibraryFragment$10 cb) { LibraryFragment.toastAndReload(cb.fragment, "Reservation cancelled"); }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 28));
    }

    @Override public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> LibraryFragment.showFailed(fragment, m));
    }
}
