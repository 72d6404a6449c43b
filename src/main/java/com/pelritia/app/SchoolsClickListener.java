/*
 * Backs the select-all and deselect-all role buttons. Variant 0 passes the stored list to
 * selectAllRoles, and any other value passes it to deselectAllRoles.
 */
package com.pelritia.app;

import android.view.View;

import java.util.ArrayList;

/**
 * Click listener for the select-all and deselect-all role buttons,
 * chosen by {@code variant}.
 */
public final class SchoolsClickListener implements View.OnClickListener {

    public final int                        variant;
    /**
     * A raw ArrayList stored by reference, so both handlers act on the same list instance the
     * caller holds.
     */
    public final ArrayList list;

    public SchoolsClickListener(int variant, ArrayList list) {
        this.variant = variant;
        this.list    = list;
    }

    @Override public final void onClick(View v) {
        switch (variant) {
            case 0:
                SuperAdminSchoolsFragment.selectAllRoles(list, v);
                break;
            default:
                SuperAdminSchoolsFragment.deselectAllRoles(list, v);
                break;
        }
    }
}
