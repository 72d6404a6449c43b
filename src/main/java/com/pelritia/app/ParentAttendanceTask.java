/*
 * Runnable that completes an attendance request through its callback. Unlike most tasks here, mode
 * 0 is the error path (callOnError) and any other mode calls callOnSuccess. Neither receives data
 * beyond the callback.
 */
package com.pelritia.app;

public final class ParentAttendanceTask implements Runnable {
    public final int mode;
    public final ParentAttendanceFragment$1 callback;

    public ParentAttendanceTask(ParentAttendanceFragment$1 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            ParentAttendanceFragment$1.callOnError(callback);
        } else {
            ParentAttendanceFragment$1.callOnSuccess(callback);
        }
    }
}
