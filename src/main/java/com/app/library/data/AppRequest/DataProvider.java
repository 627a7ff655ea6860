/*
 * Turns an endpoint into an absolute URL, then combines cache lookups and network requests into
 * fetch strategies for GET and POST. A cached value is passed to the caller's DataHandler with
 * callNumber 1. A network result is passed with callNumber 2 and then written back to the cache
 * under the full URL. Each call makes a fresh CacheProvider and NetworkProvider, so the only state
 * shared between calls is the Hawk store behind CacheProvider. The per-launch variants also record
 * the URL in a list that is reset on every Hawk init, so their entries count as cached only for
 * the current launch.
 */
package com.app.library.data.AppRequest;

import com.app.library.data.CacheProvider;
import com.app.library.data.URLBuilder;
import com.app.library.data.interfaces.DataHandler;
import com.app.library.data.interfaces.UrlBuilderInterface;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class DataProvider <T>{

    private static final String TAG = DataProvider.class.getSimpleName();
    /**
     * Class token handed to each NetworkProvider so that replies can be deserialized into T or a
     * list of T.
     */
    private final Class<T> type;

    public DataProvider(Class<T> type){
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }

    /**
     * Always the same URLBuilder singleton, so every strategy prefixes the same base URL.
     */
    public static UrlBuilderInterface getBuilderInterface() {
        return URLBuilder.getInstance();
    }

    /**
     * A new instance per call costs little, because CacheProvider keeps no instance state; every
     * read and write goes to Hawk.
     */
    private CacheProvider<T> getCacheProvider() {
        return new CacheProvider<>();
    }

    private NetworkProvider getNetworkProvider() {
        return new NetworkProvider<>(getType());
    }

    /**
     * A stored value is delivered first, then the network is always asked, so the handler can get
     * two onSuccess calls. The cache key is the absolute URL alone; request params are not part of
     * it, so calls that differ only in params share one entry.
     */
    public void getCacheThenNetwork(String urlEndPoint, RequestParams requestParams, final DataHandler dataHandler) {

        final String fullUrl = getBuilderInterface().getAbsoluteUrl(urlEndPoint);
        getCacheProvider().get(fullUrl, dataHandler);


        getNetworkProvider().get(fullUrl, requestParams, new DataHandler<T>() {
            @Override
            public void onSuccess(ArrayList<T> results, int callNumber) {
                // The network's callNumber is replaced by 2. The handler runs before the cache
                // write, so if the handler throws, the stored value is not refreshed.
                dataHandler.onSuccess(results, 2);
                CacheProvider.put(fullUrl, results);
            }

            @Override
            public void onSuccess(T result, int callNumber) {
                dataHandler.onSuccess(result, 2);
                CacheProvider.put(fullUrl, result);
            }



            @Override
            public void onFail(Exception throwable) {
                dataHandler.onFail(throwable);
            }

            @Override
            public void onFail(Object errorObj, boolean isServerSide) {
                dataHandler.onFail(errorObj, isServerSide);
            }
        });
    }

    /**
     * Returns after a cache hit without any request, so a stored entry is never refreshed here;
     * the network is asked only when no entry exists for the URL.
     */
    public void getCacheOnly(String urlEndPoint, RequestParams requestParams, final DataHandler dataHandler) {
        final String fullUrl = getBuilderInterface().getAbsoluteUrl(urlEndPoint);

        if (getCacheProvider().get(fullUrl, dataHandler))

            return;

        getNetworkProvider().get(fullUrl, requestParams, new DataHandler<T>() {
            @Override
            public void onSuccess(ArrayList<T> results, int callNumber) {
                dataHandler.onSuccess(results, 2);
                CacheProvider.put(fullUrl, results);
            }

            @Override
            public void onSuccess(T result, int callNumber) {
                dataHandler.onSuccess(result, 2);
                CacheProvider.put(fullUrl, result);
            }



            @Override
            public void onFail(Exception throwable) {
                dataHandler.onFail(throwable);
            }

            @Override
            public void onFail(Object errorObj, boolean isServerSide) {
                dataHandler.onFail(errorObj, isServerSide);
            }
        });
    }


    /**
     * Returns this so calls can be chained.
     */
    public DataProvider<T> getPerLaunch(String urlEndPoint, RequestParams requestParams, final DataHandler dataHandler) {

        final String fullUrl = getBuilderInterface().getAbsoluteUrl(urlEndPoint);
        // A value fetched in this launch is delivered once with callNumber 1; else any stored
        // value is delivered before the network is asked.
        if (getCacheProvider().getPerLaunch(fullUrl, dataHandler))
            return this;
        getCacheProvider().get(fullUrl,dataHandler);

        getNetworkProvider().get(fullUrl, requestParams, new DataHandler<T>() {
            @Override
            public void onSuccess(ArrayList<T> results, int callNumber) {

                dataHandler.onSuccess(results, 2);
                // Records the URL in the per-launch list, so later getPerLaunch calls in this
                // launch return at the check above and send no request.
                CacheProvider.putPerLaunch(fullUrl, results);

            }

            @Override
            public void onSuccess(T result, int callNumber) {
                dataHandler.onSuccess(result, 2);
                CacheProvider.putPerLaunch(fullUrl, result);
            }

            @Override
            public void onFail(Exception e) {
                dataHandler.onFail(e);
            }

            @Override
            public void onFail(Object errorObj, boolean isServerSide) {
                dataHandler.onFail(errorObj, isServerSide);
            }
        });

        return this;
    }

    /**
     * Neither reads nor writes the cache; the handler receives the provider's own callNumber,
     * which is 2.
     */
    public void getNetworkOnly(String urlEndPoint, RequestParams requestParams, final DataHandler dataHandler) {
        String fullUrl = getBuilderInterface().getAbsoluteUrl(urlEndPoint);
        getNetworkProvider().get(fullUrl, requestParams, dataHandler);
    }

    /**
     * POST form of getCacheThenNetwork. The entry is keyed by URL only, so posted params do not
     * separate cached results.
     */
    public void postCacheThenNetwork(String urlEndPoint, RequestParams requestParams, final DataHandler dataHandler) {

        final String fullUrl = getBuilderInterface().getAbsoluteUrl(urlEndPoint);
        getCacheProvider().get(fullUrl, dataHandler);


        getNetworkProvider().post(fullUrl, requestParams, new DataHandler<T>() {
            @Override
            public void onSuccess(ArrayList<T> results, int callNumber) {
                dataHandler.onSuccess(results, 2);
                CacheProvider.put(fullUrl, results);
            }

            @Override
            public void onSuccess(T result, int callNumber) {
                dataHandler.onSuccess(result, 2);
                CacheProvider.put(fullUrl, result);

            }



            @Override
            public void onFail(Exception throwable) {
                dataHandler.onFail(throwable);
            }

            @Override
            public void onFail(Object errorObj, boolean isServerSide) {
                dataHandler.onFail(errorObj, isServerSide);
            }
        });
    }

    /**
     * Serves a stored entry if one exists; otherwise posts and stores the result for later calls.
     */
    public void postCacheOnly(String urlEndPoint, RequestParams requestParams, final DataHandler dataHandler) {
        final String fullUrl = getBuilderInterface().getAbsoluteUrl(urlEndPoint);

        if (getCacheProvider().get(fullUrl, dataHandler))

            return;

        getNetworkProvider().post(fullUrl, requestParams, new DataHandler<T>() {
            @Override
            public void onSuccess(ArrayList<T> results, int callNumber) {
                dataHandler.onSuccess(results, 2);
                CacheProvider.put(fullUrl, results);
            }

            @Override
            public void onSuccess(T result, int callNumber) {
                dataHandler.onSuccess(result, 2);
                CacheProvider.put(fullUrl, result);
            }



            @Override
            public void onFail(Exception throwable) {
                dataHandler.onFail(throwable);
            }

            @Override
            public void onFail(Object errorObj, boolean isServerSide) {
                dataHandler.onFail(errorObj, isServerSide);
            }
        });
    }

    /**
     * Unlike getPerLaunch, no older stored value is delivered before the request, so the first
     * call in a launch shows only the network result.
     */
    public DataProvider<T> postPerLaunch(String urlEndPoint, RequestParams requestParams, final DataHandler dataHandler) {


        final String fullUrl = getBuilderInterface().getAbsoluteUrl(urlEndPoint);

        if (getCacheProvider().getPerLaunch(fullUrl, dataHandler))
            return this;
        getNetworkProvider().post(fullUrl, requestParams, new DataHandler<T>() {
            @Override
            public void onSuccess(ArrayList<T> results, int callNumber) {
                dataHandler.onSuccess(results, 2);
                CacheProvider.putPerLaunch(fullUrl, results);

            }

            @Override
            public void onSuccess(T result, int callNumber) {
                dataHandler.onSuccess(result, 2);
                CacheProvider.putPerLaunch(fullUrl, result);

            }



            @Override
            public void onFail(Exception throwable) {
                dataHandler.onFail(throwable);
            }

            @Override
            public void onFail(Object errorObj, boolean isServerSide) {
                dataHandler.onFail(errorObj, isServerSide);
            }
        });

        return this;
    }

    /**
     * The endpoint goes through unchanged, without the base URL, so the caller must pass an
     * absolute URL.
     */
    public void postNetworkOnly(String urlEndPoint, @Nullable RequestParams requestParams, final DataHandler dataHandler) {
        getNetworkProvider().post(urlEndPoint, requestParams, dataHandler);
    }

    /**
     * This overload adds the base URL; RestClient sends a non-null entity as application/json.
     */
    public void postNetworkOnly(String urlEndPoint, StringEntity requestParams, final DataHandler dataHandler) {
        getNetworkProvider().post(getBuilderInterface().getAbsoluteUrl(urlEndPoint), requestParams, dataHandler);
    }


}
