/*
 * One listener type serves the exam, class and subject pickers and the swipe-to-refresh of the
 * marks screen. onSelected routes the chosen value by variant: 0 for exam, 1 for class, anything
 * else for subject. onRefresh ignores variant and always resets and reloads the fragment.
 */
package com.pelritia.app;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Selection and refresh listener for TeacherMarksFragment; the picker handler is
 * chosen by {@code variant}.
 */
public final class TeacherMarksSelectionListener implements
        TeacherMarksFragment.OnItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener {

    public final TeacherMarksFragment fragment;
    public final int                      variant;

    public TeacherMarksSelectionListener(TeacherMarksFragment fragment, int variant) {
        this.fragment = fragment;
        this.variant  = variant;
    }

    @Override public void onSelected(String value) {
        switch (variant) {
            case 0: TeacherMarksFragment.selectExam(fragment, value); break;
            case 1: TeacherMarksFragment.selectClass(fragment, value); break;
            default: TeacherMarksFragment.selectSubject(fragment, value); break;
        }
    }

    /**
     * Because this ignores variant, an instance built for any picker can also be registered as the
     * refresh listener.
     */
    @Override public void onRefresh() {
        TeacherMarksFragment.resetAndLoad(fragment);
    }
}
