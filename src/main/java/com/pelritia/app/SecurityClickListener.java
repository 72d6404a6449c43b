/*
 * Forwards a click to one of two SuperAdminSecurityFragment handlers, together with the key
 * captured when the listener was made and the clicked view.
 */
package com.pelritia.app;

import android.view.View;

/**
 * SuperAdminSecurityFragment click listener carrying a key; {@code kind} selects the handler.
 */
public final class SecurityClickListener implements View.OnClickListener {

    public final SuperAdminSecurityFragment fragment;
    public final String key;
    public final int kind;

    public SecurityClickListener(SuperAdminSecurityFragment fragment, String key, int kind) {
        this.fragment = fragment;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                SuperAdminSecurityFragment.onSecurityActionClicked(fragment, key, view);
                break;
            // Any kind other than 0 is treated as an item click; the key and view pass through
            // unchanged.
            default:
                SuperAdminSecurityFragment.onSecurityItemClicked(fragment, key, view);
                break;
        }
    }
}
