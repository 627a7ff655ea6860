/*
 * Holds the application Context and the one shared AsyncHttpClient. init must be called first: it
 * stores the context and initializes the Hawk cache. getContext throws until then, and
 * getRequestsManager needs the context for its cookie store.
 */
package com.app.library.data;

import android.annotation.SuppressLint;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

public final class Utils {

    private Utils() {
        // Throwing here also stops instances made through reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    @SuppressLint("StaticFieldLeak")
    private static Context context;
    public static AsyncHttpClient client;

    public static void init(Context context) {
        Utils.context = context;
        CacheProvider.initHawkHelper(context);
    }

    public static Context getContext() {
        if (context != null)
            return context;
        throw new NullPointerException("u should init first");
    }


    /**
     * Synchronized, so callers racing on first use still get a single client.
     */
    public synchronized static AsyncHttpClient getRequestsManager() {
        if (client == null) {
            client = new AsyncHttpClient() {
                // Each request gets its own context over the shared one (which keeps the cookie
                // store), so requests in parallel never read each other's connection from it.
                @Override
                protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
                    return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
                }
            };
            // No retries; each request times out after 30000 ms.
            client.setMaxRetriesAndTimeout(0, 30000);
            // Cookies are kept by the library's persistent store, so a session cookie outlives the
            // process.
            PersistentCookieStore myCookieStore = new PersistentCookieStore(getContext());
            client.setCookieStore(myCookieStore);
        }

        return client;
    }

}
