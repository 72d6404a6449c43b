/*
 * One click listener reused across teacher and transport screens. It keeps a fragment, an extra
 * target and a kind, and onClick forwards all three, plus the clicked view, to a static method of
 * that fragment's class. The target's expected type follows kind: a TextView for 0, an EditText
 * for 1, a JSONObject for 3, and a String for 2 and every other value.
 */
package com.pelritia.app;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public final class FragmentClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Fragment fragment;
    /**
     * Cast according to kind. For kind 2 and the default branch it is passed on as a String.
     */
    public final Object target;

    public FragmentClickDispatcher(Fragment fragment, Object target, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                TeacherAttendanceFragment.openDatePicker((TeacherAttendanceFragment) fragment, (TextView) target, view);
                break;
            case 1:
                TeacherHomeworkFragment.openDatePicker((TeacherHomeworkFragment) fragment, (EditText) target, view);
                break;
            case 2:
                TransportFragment.onTabClick((TransportFragment) fragment, (String) target, view);
                break;
            case 3:
                TransportGpsFragment.focusVehicleFromCard((TransportGpsFragment) fragment, (JSONObject) target, view);
                break;
            default:
                TransportIssuesFragment.handleFilterClick((TransportIssuesFragment) fragment, (String) target, view);
                break;
        }
    }
}
