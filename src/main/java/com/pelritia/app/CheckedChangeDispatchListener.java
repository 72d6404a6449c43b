/*
 * Passes a compound button's checked-state change to one of three static handlers, chosen by an
 * action code. The two untyped arguments captured at construction are cast to the types the chosen
 * handler expects.
 */
package com.pelritia.app;

import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.ArrayList;

import org.json.JSONObject;

public final class CheckedChangeDispatchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Its type depends on action: a SuperAdminFeeGstConfigFragment for codes 0 and 1, and an
     * ArrayList for any other code.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final int action;

    public CheckedChangeDispatchListener(int action, Object firstArg, Object secondArg) {
        this.action = action;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // If action and the stored argument types disagree, the cast fails with a
        // ClassCastException when the switch changes, not at construction.
        switch (action) {
            case 0 -> SuperAdminFeeGstConfigFragment.onGstSwitchChecked((SuperAdminFeeGstConfigFragment) firstArg, (Switch) secondArg, button, checked);
            case 1 -> SuperAdminFeeGstConfigFragment.onExemptSwitchChecked((SuperAdminFeeGstConfigFragment) firstArg, (Switch) secondArg, button, checked);
            default -> ParentsFragment.onStudentChecked((ArrayList) firstArg, (JSONObject) secondArg, button, checked);
        }
    }
}
