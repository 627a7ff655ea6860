/*
 * Static wrapper around a single AsyncHttpClient taken from Utils when the class is first loaded.
 * Before each request, the token header is set or removed from Hawk, then the request is sent with
 * the Utils context. Utils.init must run before first use, because getRequestsManager needs the
 * context and otherwise throws while this class initializes.
 */
package com.app.library.data.AppRequest;

import android.util.Log;

import com.app.library.data.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.hawk.Hawk;

import cz.msebera.android.httpclient.entity.StringEntity;

public class RestClient {
	private static AsyncHttpClient client;

	static {
		client = Utils.getRequestsManager();
	}


	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Log.e("RestClient", "Full Url: " + (params == null ? url : (url) + "   " + params.toString()));

		// Header is set on the shared client, so it persists for all later requests until
		// replaced or removed.
		addAuthentication();
		client.get(Utils.getContext(), url, params, responseHandler);
	}


	/**
	 * With a null entity, params go as a form body; otherwise the entity is sent as
	 * application/json and params are ignored.
	 */
	public static void post(String url, RequestParams params, StringEntity entity, AsyncHttpResponseHandler responseHandler) {
		addAuthentication();
		if(entity == null){
			Log.e("RestClient", "Full Url: " + (params == null ? url : (url) + "   " + params.toString()));
			client.post(Utils.getContext(), url, params, responseHandler);
		}else{
			Log.e("RestClient", "Full Url: " + (entity == null ? url : (url) + "   " + entity.toString()));
			client.post(Utils.getContext(), url, entity, "application/json", responseHandler);
		}
	}


	public static void addAuthentication() {
		if (Hawk.contains("token")) {
			client.addHeader("token", Hawk.get("token"));
		} else {
			// Without a stored token, one set earlier is taken off the client.
			client.removeHeader("token");
		}
	}

	/**
	 * Cancels every request tied to the Utils context; true lets requests already running be
	 * interrupted.
	 */
	public static void cancelAll() {
		client.cancelRequests(Utils.getContext(), true);
	}

	/**
	 * Adds fixed values to the given params in place and returns the same object, so the call can
	 * be chained.
	 */
	public static RequestParams addRequestParams(RequestParams rqp) {
		rqp.put("skip", "auth");
		rqp.put("oauth_consumer_key", "");
		rqp.put("oauth_nonce", "1");
		rqp.put("oauth_signature", "1");
		rqp.put("oauth_signature_method", "1");
		rqp.put("oauth_timestamp", "1");

		return rqp;
	}

}
