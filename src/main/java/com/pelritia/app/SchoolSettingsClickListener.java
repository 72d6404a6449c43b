/*
 * Lets one listener class serve three SchoolAdminSettingsFragment click targets. The kind fixed at
 * construction picks the handler, which receives the fragment and the clicked view.
 */
package com.pelritia.app;

import android.view.View;

/**
 * SchoolAdminSettingsFragment click listener; {@code kind} selects the handler.
 */
public final class SchoolSettingsClickListener implements View.OnClickListener {

    public final int kind;
    public final SchoolAdminSettingsFragment fragment;

    public SchoolSettingsClickListener(SchoolAdminSettingsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                SchoolAdminSettingsFragment.onSchoolContactClicked(fragment, view);
                break;
            case 1:
                SchoolAdminSettingsFragment.onBusinessDetailsClicked(fragment, view);
                break;
            // Kind 2 and any unlisted value open the contact details handler.
            default:
                SchoolAdminSettingsFragment.onContactDetailsClicked(fragment, view);
                break;
        }
    }
}
