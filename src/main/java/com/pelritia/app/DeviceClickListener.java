/*
 * Routes taps on a device row to the DevicesFragment.DeviceAdapter, together with the DeviceItem
 * captured when the listener was made. Kind 0 calls openDetailFromRow and any other kind calls
 * openOptionsFromRow; each handler also gets the tapped view.
 */
package com.pelritia.app;

import android.view.View;

public final class DeviceClickListener implements View.OnClickListener {
    public final int kind;
    public final DevicesFragment.DeviceAdapter adapter;
    public final DevicesFragment.DeviceItem item;

    public DeviceClickListener(DevicesFragment.DeviceAdapter adapter, DevicesFragment.DeviceItem item, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                DevicesFragment.DeviceAdapter.openDetailFromRow(adapter, item, view);
                break;
            default:
                DevicesFragment.DeviceAdapter.openOptionsFromRow(adapter, item, view);
                break;
        }
    }
}
