/*
 * Runs either the success step or the error step of a SuperAdminSchoolDetailFragment$11 owner as a
 * Runnable, passing along a String captured at construction.
 */
package com.pelritia.app;

public final class SuperAdminSchoolDetailRunnable implements Runnable {
    public final SuperAdminSchoolDetailFragment$11 owner;
    /**
     * The same text goes to whichever step runs, so it must carry what that step expects.
     */
    public final String text;
    public final int action;

    public SuperAdminSchoolDetailRunnable(SuperAdminSchoolDetailFragment$11 owner, String text, int action) {
        this.action = action;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> SuperAdminSchoolDetailFragment$11.runSuccess(owner, text);
            default -> SuperAdminSchoolDetailFragment$11.runError(owner, text);
        }
    }
}
