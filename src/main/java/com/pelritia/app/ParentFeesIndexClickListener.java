/*
 * Handles clicks on one fee card in ParentFeesFragment and carries the card's index, so the
 * handler knows which fee was touched. Variant 0 is the card's check control, and any other value
 * is the card body.
 */
package com.pelritia.app;

import android.view.View;

public final class ParentFeesIndexClickListener implements View.OnClickListener {
    public final int variant;
    public final ParentFeesFragment fragment;
    public final int index;

    public ParentFeesIndexClickListener(ParentFeesFragment fragment, int index, int variant) {
        this.variant = variant;
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (variant) {
            case 0:
                ParentFeesFragment.onCardCheckClicked(fragment, index, view);
                return;
            case 1:
            default:
                ParentFeesFragment.onCardClicked(fragment, index, view);
        }
    }
}
