package com.pelritia.app;

/**
 * Runs an ApiClient request; kind 0 performs a GET, any other kind a DELETE.
 */
public final class ApiRequestRunnable implements Runnable {

    /**
     * The three strings are passed unchanged in the same order to either request method.
     */
    public final int kind;
    public final String head;
    public final String tail;
    public final String body;
    public final ApiClient.ApiCallback cb;

    /**
     * Only kind 0 performs a GET; every other value sends a DELETE, so an unexpected kind deletes.
     */
    public ApiRequestRunnable(String head, String tail, String body, ApiClient.ApiCallback cb, int kind) {
        this.kind = kind;
        this.head = head;
        this.tail = tail;
        this.body = body;
        this.cb = cb;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ApiClient.performGet(head, tail, body, cb);
                break;
            default:
                ApiClient.performDelete(head, tail, body, cb);
                break;
        }
    }
}
