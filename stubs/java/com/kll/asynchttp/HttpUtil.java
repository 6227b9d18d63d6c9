// Stand-in for the com.kll.asynchttp client (called members only): posts through one loopj
// AsyncHttpClient; results arrive on the main thread.
package com.kll.asynchttp;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpUtil {

    /**
     * loopj runs every request in one shared HttpContext, where HttpClient's proxy-authentication
     * step reads "the" connection: a request sent beside another could read the other's connection,
     * already released, and fail with "Connection has been shut down". Each request gets its own.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient c, HttpContext shared, HttpUriRequest request,
                String contentType, ResponseHandlerInterface handler, Context context) {
            return super.newAsyncHttpRequest(c, new BasicHttpContext(shared), request, contentType, handler, context);
        }
    };

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(url, params, handler);
    }

    /** A url with a hand-built query: its spaces are sent as %20, as loopj does for the queries it builds. */
    public static void post(String url, AsyncHttpResponseHandler handler) {
        client.post(url.replace(" ", "%20"), handler);
    }
}
