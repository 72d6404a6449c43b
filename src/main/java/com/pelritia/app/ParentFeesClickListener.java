/*
 * Handles the two bulk buttons on ParentFeesFragment: variant 0 selects all fees, and any other
 * value pays the selected ones.
 */
package com.pelritia.app;

import android.view.View;

public final class ParentFeesClickListener implements View.OnClickListener {
    /**
     * Only 0 is tested; 1 and every other value take the pay path.
     */
    public final int variant;
    public final ParentFeesFragment fragment;

    public ParentFeesClickListener(ParentFeesFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (variant) {
            case 0:
                ParentFeesFragment.onSelectAllClicked(fragment, view);
                return;
            case 1:
            default:
                ParentFeesFragment.onPaySelectedClicked(fragment, view);
        }
    }
}
