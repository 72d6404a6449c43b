/*
 * Sends a click on a library book row to the BookAdapter's item handler or delete handler, passing
 * the adapter, the bound BookItem and the clicked view.
 */
package com.pelritia.app;

import android.view.View;

public final class LibraryBookClickListener implements View.OnClickListener {
    public final LibraryFragment.BookAdapter adapter;
    public final LibraryFragment.BookItem item;
    public final int action;

    public LibraryBookClickListener(LibraryFragment.BookAdapter adapter, LibraryFragment.BookItem item, int action) {
        this.action = action;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // Code 0 opens the item, and any other value goes to onDeleteClick for the same item.
        switch (action) {
            case 0 -> LibraryFragment.BookAdapter.onItemClick(adapter, item, view);
            default -> LibraryFragment.BookAdapter.onDeleteClick(adapter, item, view);
        }
    }
}
