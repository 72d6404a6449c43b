/*
 * Runnable that carries a callback and a JSON body and, when run, hands both to one of four static
 * ApiClient notifier methods chosen by the mode number. The delivery can be queued anywhere a
 * Runnable is accepted.
 */
package com.pelritia.app;

import org.json.JSONObject;

public final class ApiCallbackJsonTask implements Runnable {
    public final int mode;
    public final ApiClient.ApiCallback callback;
    public final JSONObject body;

    public ApiCallbackJsonTask(ApiClient.ApiCallback callback, JSONObject body, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.body = body;
    }

    @Override
    public final void run() {
        // Modes 0 to 2 name their notifier. Any other value, such as 3 or -1, falls to the default
        // login-success notifier.
        switch (mode) {
            case 0:
                ApiClient.notifyTwoFactorSuccess(callback, body);
                break;
            case 1:
                ApiClient.notifySuccess(callback, body);
                break;
            case 2:
                ApiClient.notifyLoginSuperAdminSuccess(callback, body);
                break;
            default:
                ApiClient.notifyLoginSuccess(callback, body);
                break;
        }
    }
}
