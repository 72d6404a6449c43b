/*
 * Handles the present and absent buttons of one student row. The adapter, the row's item and its
 * view holder are bound at construction, so the click handler knows which student and which row to
 * update.
 */
package com.pelritia.app;

import android.view.View;

public final class AttendanceStudentClickListener implements View.OnClickListener {
    /**
     * Fixed per instance, so each row needs two listeners, one for each button.
     */
    public final int variant;
    public final AttendanceFragment.AttendanceStudentAdapter adapter;
    public final AttendanceFragment.StudentAttendItem item;
    public final AttendanceFragment.AttendanceStudentAdapter.VH holder;

    public AttendanceStudentClickListener(AttendanceFragment.AttendanceStudentAdapter adapter, AttendanceFragment.StudentAttendItem item, AttendanceFragment.AttendanceStudentAdapter.VH holder, int variant) {
        this.variant = variant;
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // Variant 0 marks the student present; 1 and any other value mark them absent. Both
        // branches pass the same fields and differ only in the adapter method they call.
        switch (variant) {
            case 0:
            {
                AttendanceFragment.StudentAttendItem item = this.item;
                AttendanceFragment.AttendanceStudentAdapter.VH holder = this.holder;
                AttendanceFragment.AttendanceStudentAdapter.callPresentClick(adapter, item, holder, view);
                return;
            }
            case 1:
            default:
            {
                AttendanceFragment.StudentAttendItem item = this.item;
                AttendanceFragment.AttendanceStudentAdapter.VH holder = this.holder;
                AttendanceFragment.AttendanceStudentAdapter.callAbsentClick(adapter, item, holder, view);
                return;
            }
        }
    }
}
