// Stand-in for the com.kll.asynchttp client (called members only): posts through one loopj
// AsyncHttpClient; results arrive on the main thread.
package com.kll.asynchttp;

import com.loopj.android.http.AsyncHttpClient;

public class HttpUtil {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(url, params, handler);
    }

    /** A url with a hand-built query: its spaces are sent as %20, as loopj does for the queries it builds. */
    public static void post(String url, AsyncHttpResponseHandler handler) {
        client.post(url.replace(" ", "%20"), handler);
    }
}
