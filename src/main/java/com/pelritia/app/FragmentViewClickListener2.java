/*
 * Click listener that carries a fragment, one payload and a position, and on tap forwards them to
 * a static handler chosen by mode. Mode 0 pairs GenericListFragment with a JSONObject, mode 1
 * SuperAdminProposalsFragment with a String array, and any other mode
 * SuperAdminSchoolDetailFragment with a String.
 */
package com.pelritia.app;

import android.view.View;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public final class FragmentViewClickListener2 implements View.OnClickListener {
    public final int mode;
    public final Fragment fragment;
    /**
     * Object lets the payload be a JSONObject, a String array or a String. Its real type must
     * match the mode or the cast in onClick throws ClassCastException.
     */
    public final Object value;
    /**
     * Passed unchanged to whichever handler runs.
     */
    public final int position;

    public FragmentViewClickListener2(Fragment fragment, Object value, int position, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.value = value;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                GenericListFragment.onCardMenuClicked((GenericListFragment) fragment, (JSONObject) value, position, view);
                break;
            case 1:
                SuperAdminProposalsFragment.onPlanCardClicked((SuperAdminProposalsFragment) fragment, (String[]) value, position, view);
                break;
            default:
                SuperAdminSchoolDetailFragment.invokeToggleUser((SuperAdminSchoolDetailFragment) fragment, (String) value, position, view);
                break;
        }
    }
}
