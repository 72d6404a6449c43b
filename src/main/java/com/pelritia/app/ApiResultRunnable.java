/*
 * Carries one API outcome to the screen code that asked for it. The constructor stores a callback,
 * a payload and a kind number, and run() later uses kind to choose which static handler receives
 * them. The payload type is fixed by kind: success handlers get a JSONObject and error handlers
 * get a String. Because the class is a Runnable, it can be handed to whatever executes Runnables,
 * and the handler runs only when that executor calls run().
 */
package com.pelritia.app;

import org.json.JSONObject;

public final class ApiResultRunnable implements Runnable {
    /**
     * Selects the handler in run(). Values 0 to 28 each name one case, and every other value, 29
     * included, falls to the default branch.
     */
    public final int kind;
    /**
     * Cast in run() to the concrete callback class that kind expects. A mismatched pair throws
     * ClassCastException when run() executes, not when the object is built.
     */
    public final ApiClient.ApiCallback callback;
    /**
     * Typed as Object so one class can carry both outcomes. run() casts it to JSONObject for
     * success kinds such as 0, 5, 9 and 25, and to String for error kinds such as 1, 6, 8 and 24.
     */
    public final Object payload;

    /**
     * Kind comes last here, unlike the field order. Nothing is checked, so a wrong kind for the
     * callback only shows up when run() executes.
     */
    public ApiResultRunnable(ApiClient.ApiCallback callback, Object payload, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Each case casts both fields and calls a static method, passing the callback instance
        // first. For example, kind 9 sends the JSONObject to ParentsFragment$2.dispatchSuccess,
        // while kind 8 sends a String to the error method of the same class.
        switch (kind) {
            case 0:
                ParentFeesFragment$2.runOnSuccess((ParentFeesFragment$2) callback, (JSONObject) payload);
                break;
            case 1:
                ParentFeesFragment$4.runOnError((ParentFeesFragment$4) callback, (String) payload);
                break;
            case 2:
                ParentFeesFragment$5.runOnError((ParentFeesFragment$5) callback, (String) payload);
                break;
            case 3:
                ParentFeesFragment$6.runOnError((ParentFeesFragment$6) callback, (String) payload);
                break;
            case 4:
                ParentFeesFragment$7.runOnError((ParentFeesFragment$7) callback, (String) payload);
                break;
            case 5:
                ParentHomeworkFragment$2.dispatchSuccess((ParentHomeworkFragment$2) callback, (JSONObject) payload);
                break;
            case 6:
                ParentResultsFragment$1.showLoadError((ParentResultsFragment$1) callback, (String) payload);
                break;
            case 7:
                ParentResultsFragment$2.showLoadError((ParentResultsFragment$2) callback, (String) payload);
                break;
            case 8:
                ParentsFragment$2.dispatchError((ParentsFragment$2) callback, (String) payload);
                break;
            case 9:
                ParentsFragment$2.dispatchSuccess((ParentsFragment$2) callback, (JSONObject) payload);
                break;
            case 10:
                ParentsFragment$3.dispatchSuccess((ParentsFragment$3) callback, (JSONObject) payload);
                break;
            case 11:
                ParentsFragment$3.dispatchError((ParentsFragment$3) callback, (String) payload);
                break;
            case 12:
                ParentsFragment$4.dispatchError((ParentsFragment$4) callback, (String) payload);
                break;
            case 13:
                ParentsFragment$4.dispatchSuccess((ParentsFragment$4) callback, (JSONObject) payload);
                break;
            case 14:
                ParentsFragment$5.dispatchSuccess((ParentsFragment$5) callback, (JSONObject) payload);
                break;
            case 15:
                ParentsFragment$5.dispatchError((ParentsFragment$5) callback, (String) payload);
                break;
            case 16:
                ParentsFragment$6.dispatchError((ParentsFragment$6) callback, (String) payload);
                break;
            case 17:
                ParentsFragment$7.dispatchSuccess((ParentsFragment$7) callback, (JSONObject) payload);
                break;
            case 18:
                ParentsFragment$7.dispatchError((ParentsFragment$7) callback, (String) payload);
                break;
            case 19:
                ParentsFragment$8.dispatchError((ParentsFragment$8) callback, (String) payload);
                break;
            case 20:
                ParentsFragment$ParentAdapter$1.dispatchError((ParentsFragment$ParentAdapter$1) callback, (String) payload);
                break;
            case 21:
                ParentsFragment$ParentAdapter$1.dispatchSuccess((ParentsFragment$ParentAdapter$1) callback, (JSONObject) payload);
                break;
            case 22:
                ProfileFragment$1.dispatchOnError((ProfileFragment$1) callback, (String) payload);
                break;
            case 23:
                ProfileFragment$2.dispatchDeleteError((ProfileFragment$2) callback, (String) payload);
                break;
            case 24:
                StaffFragment$3.showAddError((StaffFragment$3) callback, (String) payload);
                break;
            case 25:
                StaffFragment$3.handleAddResult((StaffFragment$3) callback, (JSONObject) payload);
                break;
            case 26:
                StaffFragment$4.showUpdateError((StaffFragment$4) callback, (String) payload);
                break;
            case 27:
                StaffFragment$4.handleUpdateResult((StaffFragment$4) callback, (JSONObject) payload);
                break;
            case 28:
                StaffFragment$5.showDeleteError((StaffFragment$5) callback, (String) payload);
                break;
            // This is a catch-all rather than case 29. Kinds 29, 30 and -1 all reach
            // StaffFragment$5.handleDeleteResult, so each needs a StaffFragment$5 callback and a
            // JSONObject payload.
            default:
                StaffFragment$5.handleDeleteResult((StaffFragment$5) callback, (JSONObject) payload);
                break;
        }
    }
}
