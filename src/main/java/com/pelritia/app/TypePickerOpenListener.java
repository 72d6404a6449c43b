/*
 * Opens a type picker or a subtype picker in TransportFragment, passing the stored int[] and
 * TextView along with the clicked view. Arrays are references in Java, so listeners built with the
 * same array share its elements with each other and with the caller.
 */
package com.pelritia.app;

import android.view.View;
import android.widget.TextView;

public final class TypePickerOpenListener implements
View.OnClickListener
{
    private final int selector;
    /**
     * Kept as the caller's array without copying, so later writes to its elements by the caller or
     * by a picker are seen by every holder.
     */
    private final int[] selectedTypes;
    private final
    TransportFragment fragment;
    private final TextView tv;

    public TypePickerOpenListener(
        final TransportFragment fragment,
        final int[] types,
        final TextView tv,
        final int selector
    )
    {
        super();
        this.selector = selector;
        this.fragment = fragment;
        this.selectedTypes = types;
        this.tv = tv;
    }

    @Override
    public final void onClick(
        final View v
    )
    {
        final int selector = this.selector;

        // 0 runs openTypePicker; every other value runs openSubtypePicker, with the same arguments
        // in the same order.
        switch (selector) {

            case 0: {
                final int[] selectedTypes =
                    this.selectedTypes;
                final TextView tv =
                    this.tv;
                TransportFragment.openTypePicker(
                    this.fragment,selectedTypes,tv,v
                );
                break;
            }
            default: {
                final int[] selectedTypes = this.selectedTypes;
                final TextView tv = this.tv;
                TransportFragment.openSubtypePicker(this.fragment,
                    selectedTypes, tv, v);
                break;
            }
        }
    }
}
