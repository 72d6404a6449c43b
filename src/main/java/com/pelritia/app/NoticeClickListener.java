/*
 * Handles the edit and delete buttons of a notice row. It keeps the NoticesFragment adapter and
 * the item the row shows, and forwards both with the clicked view to the adapter's static
 * onEditClick or onDeleteClick.
 */
package com.pelritia.app;

import android.view.View;

public final class NoticeClickListener implements
View.OnClickListener
{
    /**
     * 0 selects edit; every other value selects delete.
     */
    final private int selector;
    final private
    NoticesFragment.NoticeAdapter adapter;
    final private
    NoticesFragment.NoticeItem item;

    public NoticeClickListener(
        final NoticesFragment.
        NoticeAdapter adapter,
        final NoticesFragment.
        NoticeItem item,
        final int selector
    )
    {
        super();
        this.selector = selector;
        this.adapter = adapter;
        this.item = item;
    }
    @Override
    public final void onClick(
        final View view
    )
    {
        switch (this.selector) {
            case 0: {
                NoticesFragment.
                    NoticeAdapter.onEditClick(
                        this.adapter,
                        this.item,
                        view
                    );
                break;
            }
            // Any selector other than 0, including an unintended one, runs the delete handler.
            default: {
                NoticesFragment.
                    NoticeAdapter.onDeleteClick(
                        this.adapter,
                        this.item,
                        view
                    );
                break;
            }
        }
    }
}
