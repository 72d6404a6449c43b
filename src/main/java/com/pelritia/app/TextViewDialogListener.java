/*
 * Handles a choice made in one of six picker dialogs across DevicesFragment, LibraryFragment,
 * TransportFragment and TransportIssuesFragment. Each handler gets the int array, the TextView and
 * the which value of the pressed item.
 */
package com.pelritia.app;

import android.content.DialogInterface;
import android.widget.TextView;

public final class TextViewDialogListener implements DialogInterface.OnClickListener {
    public final int variant;
    /**
     * Held by reference, so if a handler writes into the array, the caller's array changes too.
     */
    public final int[] ids;
    public final TextView view;

    public TextViewDialogListener(TextView view, int[] ids, int variant) {
        this.variant = variant;
        this.ids = ids;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (variant) {
            case 0:
                DevicesFragment.onCommandChosen(ids, view, dialog, which);
                return;
            case 1:
                DevicesFragment.onDeviceTypeChosen(ids, view, dialog, which);
                return;
            case 2:
                LibraryFragment.onCategoryChosen(ids, view, dialog, which);
                return;
            case 3:
                TransportFragment.onTripTypeChosen(ids, view, dialog, which);
                return;
            case 4:
                TransportFragment.onAddRouteTypeChosen(ids, view, dialog, which);
                return;
            case 5:
            // Variant 5 and any unknown value go to the priority handler.
            default:
                TransportIssuesFragment.onPriorityPicked(ids, view, dialog, which);
        }
    }
}
