/*
 * Routes a popup menu choice for one list item to its owning fragment's handler. It returns that
 * handler's result, which tells the menu whether the click was consumed.
 */
package com.pelritia.app;

import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

/**
 * PopupMenu item click listener for NoticesFragment, StaffFragment and StudentsFragment.
 */
public final class PopupItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final int kind;
    public final Fragment fragment;
    /**
     * Stored as Object, so its class must match the kind's fragment: NoticeItem for 0, StaffItem
     * for 1 and StudentItem otherwise.
     */
    public final Object item;

    public PopupItemClickListener(Fragment fragment, Object item, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (kind) {
            case 0:
                return NoticesFragment.onActionMenuItemClicked(
                        (NoticesFragment) fragment,
                        (NoticesFragment.NoticeItem) item,
                        menuItem);
            case 1:
                return StaffFragment.onActionMenuItemClick(
                        (StaffFragment) fragment,
                        (StaffFragment.StaffItem) item,
                        menuItem);
            // Any kind other than 0 or 1 expects a StudentsFragment and a StudentItem, so a wrong
            // kind fails on the casts.
            default:
                return StudentsFragment.handleActionMenuItem(
                        (StudentsFragment) fragment,
                        (StudentsFragment.StudentItem) item,
                        menuItem);
        }
    }
}
