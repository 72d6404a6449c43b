/*
 * Click listener holding a position for SuperAdminSubscriptionBillingFragment. Mode 0 treats the
 * tap as a tab click and any other mode calls handleRemindAllClick.
 */
package com.pelritia.app;

import android.view.View;

public final class SubscriptionViewClickListener implements View.OnClickListener {
    public final int mode;
    public final SuperAdminSubscriptionBillingFragment fragment;
    public final int position;

    public SubscriptionViewClickListener(SuperAdminSubscriptionBillingFragment fragment, int position, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        // Passed unchanged to both handlers. The listener itself never checks its range.
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            SuperAdminSubscriptionBillingFragment.tabClick(fragment, position, view);
        } else {
            SuperAdminSubscriptionBillingFragment.handleRemindAllClick(fragment, position, view);
        }
    }
}
