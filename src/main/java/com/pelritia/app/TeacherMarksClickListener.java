package com.pelritia.app;

import android.view.View;

/**
 * Click listener that forwards to one of the TeacherMarksFragment button handlers,
 * chosen by {@code variant}.
 */
public final class TeacherMarksClickListener implements View.OnClickListener {

    public final TeacherMarksFragment fragment;
    public final int                      variant;

    public TeacherMarksClickListener(TeacherMarksFragment fragment, int variant) {
        this.fragment = fragment;
        this.variant  = variant;
    }

    @Override public final void onClick(View v) {
        // Only 0 saves; every other variant loads students, so an unknown value triggers a load.
        switch (variant) {
            case 0: TeacherMarksFragment.onSaveMarksClick(fragment, v); break;
            default: TeacherMarksFragment.onLoadStudentsClick(fragment, v); break;
        }
    }
}
