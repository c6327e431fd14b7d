/*
 * Stand-in for the com.zhy okhttputils library (not served by any registry): only the members this
 * app calls. The callback of a request whose answer is read as text; both methods are called on the
 * Android main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Unlike okhttputils, there are no onBefore, onAfter or inProgress hooks.
 */
public abstract class StringCallback {

    /** The request failed: no connection, a non-2xx status, or the body could not be read. */
    public abstract void onError(Call call, Exception e, int id);

    /** The request answered with a 2xx status; response is the whole body as text. */
    public abstract void onResponse(String response, int id);
}
