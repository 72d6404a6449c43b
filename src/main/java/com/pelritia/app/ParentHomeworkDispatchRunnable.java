/*
 * Runs either the success step or the error step of a ParentHomeworkFragment$1 owner as a
 * Runnable, chosen by an action code.
 */
package com.pelritia.app;

public final class ParentHomeworkDispatchRunnable implements Runnable {
    public final ParentHomeworkFragment$1 owner;
    public final int action;

    public ParentHomeworkDispatchRunnable(ParentHomeworkFragment$1 owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Code 0 calls runSuccessTask, and any other value calls runErrorTask.
        switch (action) {
            case 0 -> ParentHomeworkFragment$1.runSuccessTask(owner);
            default -> ParentHomeworkFragment$1.runErrorTask(owner);
        }
    }
}
