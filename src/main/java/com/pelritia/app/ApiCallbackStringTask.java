/*
 * Runnable that passes a callback and a text message to a static ApiClient notifier chosen by
 * mode. Mode 0 calls notifySessionExpired and every other value calls notifyErrorMessage.
 */
package com.pelritia.app;

public final class ApiCallbackStringTask implements Runnable {
    public final int mode;
    public final ApiClient.ApiCallback callback;
    public final String text;

    public ApiCallbackStringTask(ApiClient.ApiCallback callback, String text, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.text = text;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            ApiClient.notifySessionExpired(callback, text);
        } else {
            ApiClient.notifyErrorMessage(callback, text);
        }
    }
}
