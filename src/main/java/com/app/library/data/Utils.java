package com.app.library.data;

import android.annotation.SuppressLint;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

/**
 * Static holder for the app context and the shared HTTP client; must be initialised before any
 * request.
 */
public final class Utils {

    private Utils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    @SuppressLint("StaticFieldLeak")
    private static Context context;
    public static AsyncHttpClient client;

    public static void init(Context context) {
        Utils.context = context;
        // Also sets up Hawk, which CacheProvider and RestClient rely on.
        CacheProvider.initHawkHelper(context);
    }

    public static Context getContext() {
        if (context != null)
            return context;
        throw new NullPointerException("u should init first");
    }


    public synchronized static AsyncHttpClient getRequestsManager() {
        if (client == null) {
            client = new AsyncHttpClient();
            // No retries, 30 second timeout; a failed request reaches onFailure once.
            client.setMaxRetriesAndTimeout(0, 30000);
            // Needs init to have run first, or getContext throws.
            PersistentCookieStore myCookieStore = new PersistentCookieStore(getContext());
            client.setCookieStore(myCookieStore);
        }

        return client;
    }

}
