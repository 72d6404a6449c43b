/*
 * Answers dialog buttons about one device in DevicesFragment: confirming a delete, acting from the
 * detail dialog, or the GPS copy action, chosen by the variant. The fragment and device item are
 * captured when the listener is built, and the pressed button's which value is passed through
 * untouched.
 */
package com.pelritia.app;

import android.content.DialogInterface;

public final class DevicesDialogListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final DevicesFragment fragment;
    public final DevicesFragment.DeviceItem item;

    public DevicesDialogListener(DevicesFragment fragment, DevicesFragment.DeviceItem item, int variant) {
        this.variant = variant;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (variant) {
            case 0:
                DevicesFragment.onDeleteConfirmed(fragment, item, dialog, which);
                return;
            case 1:
                DevicesFragment.onDeviceDetailAction(fragment, item, dialog, which);
                return;
            // Variant 2 and any unlisted value go to the GPS copy handler.
            case 2:
            default:
                DevicesFragment.onConnectGpsCopyClicked(fragment, item, dialog, which);
        }
    }
}
