/*
 * Handles clicks on one student row, holding the adapter and the row's StudentItem. Variant 0
 * takes the menu click path, and any other value takes the item click path.
 */
package com.pelritia.app;

import android.view.View;

public final class StudentAdapterClickListener implements View.OnClickListener {
    public final int variant;
    public final StudentsFragment.StudentAdapter adapter;
    public final StudentsFragment.StudentItem item;

    public StudentAdapterClickListener(StudentsFragment.StudentAdapter adapter, StudentsFragment.StudentItem item, int variant) {
        this.variant = variant;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // Both paths get the same item, so the menu click and the item click each need their own
        // instance.
        switch (variant) {
            case 0:
                StudentsFragment.StudentAdapter.handleMenuClick(adapter, item, view);
                return;
            case 1:
            default:
                StudentsFragment.StudentAdapter.handleItemClick(adapter, item, view);
                return;
        }
    }
}
