package com.pelritia.app;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

/** Toasts from a fragment and the two small string joins its callers build paths and links with. */
public final class UrlBuilder {
    private UrlBuilder() {}

    public static void showToast(Fragment f, String message, int duration) {
        Toast.makeText(f.requireContext(), message, duration).show();
    }

    public static void showMessage(Fragment f, String message, int duration) { showToast(f, message, duration); }

    public static String concat(String a, String b) { return a + b; }

    public static String buildUrl(String base, String slug, String path) { return base + slug + path; }
}
