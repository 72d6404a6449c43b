/*
 * Routes clicks on the attendance screen's controls to one AttendanceFragment. The variant chosen
 * at construction fixes which action a listener performs: switching tabs, opening the date picker,
 * marking everyone present or absent, or submitting.
 */
package com.pelritia.app;

import android.view.View;

public final class AttendanceClickListener implements View.OnClickListener {
    /**
     * Takes values 0 to 5; anything else falls through to submitting attendance.
     */
    public final int variant;
    public final AttendanceFragment fragment;

    public AttendanceClickListener(AttendanceFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (variant) {
            case 0:
                AttendanceFragment.callTakeTabClick(fragment, view);
                return;
            case 1:
                AttendanceFragment.callHistoryTabClick(fragment, view);
                return;
            case 2:
                AttendanceFragment.callShowDatePicker(fragment, view);
                return;
            case 3:
                AttendanceFragment.callSetAllPresent(fragment, view);
                return;
            case 4:
                AttendanceFragment.callSetAllAbsent(fragment, view);
                return;
            case 5:
            default:
                AttendanceFragment.callSubmitAttendance(fragment, view);
                return;
        }
    }
}
