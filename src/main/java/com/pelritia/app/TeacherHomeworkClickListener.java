/*
 * Sends a click to one of two TeacherHomeworkFragment handlers with the clicked view, chosen by an
 * action code fixed at construction.
 */
package com.pelritia.app;

import android.view.View;

public final class TeacherHomeworkClickListener implements View.OnClickListener {
    public final TeacherHomeworkFragment fragment;
    public final int action;

    public TeacherHomeworkClickListener(TeacherHomeworkFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Code 0 starts creating homework, and any other value calls onRetryClicked.
        switch (action) {
            case 0 -> TeacherHomeworkFragment.startCreateHomework(fragment, view);
            default -> TeacherHomeworkFragment.onRetryClicked(fragment, view);
        }
    }
}
