/*
 * Runnable that defers an ApiClient request taking two strings and a callback. Mode 0 runs
 * performVerifyTwoFactor and any other mode runs performLoginSuperAdmin.
 */
package com.pelritia.app;

public final class ApiClientStringTask implements Runnable {
    public final int mode;
    public final String first;
    public final String second;
    public final ApiClient.ApiCallback callback;

    public ApiClientStringTask(String first, String second, ApiClient.ApiCallback callback, int mode) {
        this.mode = mode;
        // first and second are passed in this order, so swapping them at construction swaps the
        // arguments the ApiClient method receives.
        this.first = first;
        this.second = second;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            ApiClient.performVerifyTwoFactor(first, second, callback);
        } else {
            ApiClient.performLoginSuperAdmin(first, second, callback);
        }
    }
}
