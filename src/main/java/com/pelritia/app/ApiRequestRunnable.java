/*
 * Captures the arguments of one ApiClient request so the call can run later, wherever this
 * Runnable is executed. The kind picks the HTTP method, and the callback is passed through to
 * receive the outcome.
 */
package com.pelritia.app;

/**
 * Runs an ApiClient request; kind 0 performs a GET, any other kind a DELETE.
 */
public final class ApiRequestRunnable implements Runnable {

    public final int kind;
    public final String path;
    public final String token;
    public final String tenant;
    public final ApiClient.ApiCallback callback;

    public ApiRequestRunnable(String path, String token, String tenant, ApiClient.ApiCallback callback, int kind) {
        this.kind = kind;
        this.path = path;
        this.token = token;
        this.tenant = tenant;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ApiClient.performGet(path, token, tenant, callback);
                break;
            // Any kind other than 0, not just 1, sends a DELETE with the same path, token and
            // tenant.
            default:
                ApiClient.performDelete(path, token, tenant, callback);
                break;
        }
    }
}
