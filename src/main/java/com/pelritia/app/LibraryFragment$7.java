package com.pelritia.app;

import org.json.JSONObject;

/**
 * Reply to new reservation: a toast and every list reloaded, or the "Failed: " toast.
 */
class LibraryFragment$7 implements ApiClient.ApiCallback {
    final LibraryFragment fragment;

    LibraryFragment$7(LibraryFragment fragment) {
        this.fragment = fragment;
    }

    static void dispatchOnSuccess(LibraryFragment$7 cb) { LibraryFragment.toastAndReload(cb.fragment, "Reservation created!"); }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 3));
    }

    @Override public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> LibraryFragment.showFailed(fragment, m));
    }
}
