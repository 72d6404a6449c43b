/*
 * Posts a schools task's string result to its error or success handler as a Runnable.
 */
package com.pelritia.app;

/**
 * Hands a string result to SuperAdminSchoolsFragment.SchoolsTask; {@code kind} selects the handler.
 */
public final class SchoolsTaskRunnable2 implements Runnable {

    public final int kind;
    public final SuperAdminSchoolsFragment.SchoolsTask task;
    public final String text;

    /**
     * Kind 0 routes the text as an error; every other kind treats the same text as the success
     * payload.
     */
    public SchoolsTaskRunnable2(SuperAdminSchoolsFragment.SchoolsTask task, String text, int kind) {
        this.kind = kind;
        this.task = task;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SuperAdminSchoolsFragment.SchoolsTask.deliverError(task, text);
                break;
            default:
                SuperAdminSchoolsFragment.SchoolsTask.deliverSuccess(task, text);
                break;
        }
    }
}
