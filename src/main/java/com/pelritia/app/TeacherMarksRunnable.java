/*
 * Runs either handleSuccessOnUi or handleErrorOnUi on a TeacherMarksFragment$3 callback, chosen by
 * the stored selector.
 */
package com.pelritia.app;

public final class TeacherMarksRunnable implements Runnable {
    // Picks which callback action runs.
    public final int selector;
    public final TeacherMarksFragment$3 owner;

    public TeacherMarksRunnable(TeacherMarksFragment$3 owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Selector 0 is the success step; all other values are the error step.
        switch (selector) {
            case 0:
                TeacherMarksFragment$3.handleSuccessOnUi(this.owner);
                return;
            default:
                TeacherMarksFragment$3.handleErrorOnUi(this.owner);
                return;
        }
    }
}
