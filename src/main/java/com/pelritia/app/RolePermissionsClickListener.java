/*
 * Handles the select and clear buttons for one module's permission toggles. It captures the layout
 * holding the toggles and a string value; variant 0 selects the toggles, and any other value
 * clears them.
 */
package com.pelritia.app;

import android.view.View;
import android.widget.LinearLayout;

public final class RolePermissionsClickListener implements View.OnClickListener {
    public final int variant;
    public final SuperAdminRolePermissionsFragment fragment;
    public final LinearLayout layout;
    public final String value;

    public RolePermissionsClickListener(SuperAdminRolePermissionsFragment fragment, LinearLayout layout, String value, int variant) {
        this.variant = variant;
        this.fragment = fragment;
        this.layout = layout;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        // Both branches pass the same arguments and differ only in the handler they call.
        switch (variant) {
            case 0:
            {
                LinearLayout layout = this.layout;
                String value = this.value;
                SuperAdminRolePermissionsFragment.selectModuleToggles(fragment, layout, value, view);
                return;
            }
            case 1:
            default:
            {
                LinearLayout layout = this.layout;
                String value = this.value;
                SuperAdminRolePermissionsFragment.clearModuleToggles(fragment, layout, value, view);
                return;
            }
        }
    }
}
