/*
 * Receives the date picked in a DatePickerDialog and forwards year, month and day to either the
 * attendance screen or a homework date field. The month counts from 0, as the platform supplies
 * it.
 */
package com.pelritia.app;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final int variant;
    /**
     * An AttendanceFragment for variant 0 and an EditText otherwise; a mismatch throws
     * ClassCastException in onDateSet.
     */
    public final Object target;

    public DateSetListener(Object target, int variant) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int day) {
        switch (variant) {
            case 0:
                AttendanceFragment.callOnDateSet((AttendanceFragment) target, picker, year, month, day);
                return;
            case 1:
            default:
                TeacherHomeworkFragment.setDateText((EditText) target, picker, year, month, day);
        }
    }
}
