// Stand-in for the com.kll.asynchttp client (called members only): the callbacks are loopj's
// android-async-http ones, onSuccess(int, Header[], byte[]) / onFailure(int, Header[], byte[], Throwable).
package com.kll.asynchttp;

public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
