/*
 * Handles the edit and delete buttons of a staff row. It holds the StaffFragment adapter and the
 * row's StaffItem, and forwards both with the clicked view to the adapter's static handler.
 */
package com.pelritia.app;

import android.view.View;

public final class StaffClickListener implements
View.OnClickListener
{
    private final
    StaffFragment.StaffAdapter adapter;
    private final
    StaffFragment.StaffItem item;
    /**
     * 0 selects onEditClick; every other value selects onDeleteClick.
     */
    private final int selector;

    public StaffClickListener(
        final StaffFragment.StaffAdapter adapter, final
        StaffFragment.StaffItem item, int selector)
    {
        super();
        this.selector = selector;
        this.adapter = adapter;
        this.item = item;
    }
    @Override
    public final void onClick(
        final View v
    )
    {
        switch(this.selector) {
            case 0: {
                StaffFragment.StaffAdapter.onEditClick(this.adapter,
                    this.item,v);
                break;
            }

            // Any nonzero selector, including an unintended one, runs the delete handler.
            default: {
                StaffFragment.StaffAdapter.onDeleteClick(this.adapter,
                    this.item,v);
                break;
            }
        }

    }
}
