/*
 * Sends GET and POST requests through RestClient and turns the JSON replies into T with Gson
 * before calling the DataHandler. An array reply becomes an ArrayList of T, unless T is JSONArray,
 * in which case the raw array is passed on. An object reply becomes T, unless T is JSONObject, in
 * which case the raw object is passed on. Every success uses callNumber 2. When NetworkHelper
 * reports no connection, the handler gets onFail("", false) at once and no request is sent. On a
 * failure, the server-side flag passed to onFail depends on which form of error body arrived.
 */
package com.app.library.data.AppRequest;

import android.text.TextUtils;
import android.util.Log;

import com.app.library.Helpers.HelperUtils;
import com.app.library.data.GenericListToken;
import com.app.library.data.NetworkHelper;
import com.app.library.data.interfaces.DataHandler;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkProvider<T> {
	private static final String SUCCESS_STATUS = "true";
	private static final String FAIL_STATUS = "false";
	private static final String RESULT_NAME = "result";
	private static final String TAG = NetworkProvider.class.getSimpleName();
	private final Class<T> type;

	public NetworkProvider(Class<T> type) {
		this.type = type;
	}

	public Class<T> getType() {
		return type;
	}


	public void get(String url, final RequestParams params, final DataHandler dataHandler) {
		if (!NetworkHelper.isConnected()) {
			dataHandler.onFail("",false);
		} else {
			RestClient.get(url, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  JSONArray response) {
							HelperUtils.printFullResponse("Response:", response.toString());
							JsonArrayParser(response, dataHandler);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  JSONObject response) {
							HelperUtils.printFullResponse("Response:", response.toString());
							JsonObjectParser(response, dataHandler);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							HelperUtils.printFullResponse("String Response:", responseString.toString());
							// A plain-text reply skips parsing and reaches the handler as a
							// String, so handlers on GET must accept a value that is not T.
							dataHandler.onSuccess(responseString, 2);
						}


						@Override
						public void onFailure(int statusCode, Header[] headers,
											  String resp, Throwable e) {
							Log.e(TAG, "JSONObject Fail: " + ((resp != null) && (!TextUtils.isEmpty(resp)) ? resp.toString() : "NULL"));
							// The body is only logged; the handler always gets this fixed message,
							// flagged as server-side.
							dataHandler.onFail("Server Side Error", true);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable e, JSONObject error) {
							Log.e("Error Type:", "JSONObject");
							Log.e(TAG, "JSONObject Fail: " + ((error != null) ? error.toString() : "NULL"));
							// The flag is true only when an error body came back; a null body is
							// reported as "" with the flag false.
							dataHandler.onFail((error != null) ? error.toString() : "",(error != null) );

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable e, JSONArray error) {
							Log.e("Error Type:", "JsonArray");
							Log.e(TAG, "JSONArray Fail: " + ((error != null) ? error.toString() : "NULL"));
							dataHandler.onFail(error, true);
						}

						@Override
						public void onCancel() {

							// A cancelled request is reported as a failure with an empty message,
							// flagged as server-side.
							dataHandler.onFail("",true);
						}

						@Override
						public void onProgress(long bytesWritten, long totalSize) {
							dataHandler.onProgress(bytesWritten, totalSize);
						}
					});
		}
	}


	/**
	 * Gson reads the array's text with a list token built from T. The cast to ArrayList<T> is
	 * unchecked, so a mismatched element type shows up only when the caller uses the elements.
	 */
	private void JsonArrayParser(JSONArray object, DataHandler dataHandler) {

		GenericListToken token =new GenericListToken(getType());
		if (getType().equals(JSONArray.class)) {
			dataHandler.onSuccess(object, 2);
		} else {
			dataHandler.onSuccess((ArrayList<T>) new Gson().fromJson(object.toString(), token), 2);
		}
	}


	/**
	 * Both public overloads fill one body argument and pass null for the other; RestClient picks
	 * form params or a JSON entity depending on whether the entity is null.
	 */
	public void post(String url, RequestParams params, final DataHandler dataHandler) {
		post(url,params,null,dataHandler);
	}


	public void post(String url, StringEntity entity, final DataHandler dataHandler) {
		post(url,null,entity,dataHandler);
	}

	private void post(String url, RequestParams params, StringEntity entity, final DataHandler dataHandler) {
		if (!NetworkHelper.isConnected()) {

			dataHandler.onFail("",false);
		} else {
			RestClient.post(url, params, entity,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  JSONArray array) {
							HelperUtils.printFullResponse("Response:", array.toString());
							JsonArrayParser(array, dataHandler);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  JSONObject obj) {
							HelperUtils.printFullResponse("Response:", obj.toString());
                            JsonObjectParser(obj,dataHandler);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  String resp, Throwable e) {

							Log.e(TAG, "Throwable Fail: " + ((resp != null) && (!TextUtils.isEmpty(resp)) ? resp.toString() : "NULL"));
							Log.e(TAG, "Throwable Fail: " + ((e != null) && (!TextUtils.isEmpty(e.toString())) ? e.toString() : "NULL"));

							// The raw body text is passed as the error object and may be null.
							dataHandler.onFail(resp, true);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable e, JSONObject error) {
							Log.e("Error Type:", "JsonObject");
							Log.e(TAG, "JSONObject Fail: " + ((error != null) ? error.toString() : "NULL"));
							dataHandler.onFail((error != null) ? error.toString() : "",(error != null) );
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable e, JSONArray errorResponse) {
							Log.e("Error Type:", "JsonArray");
							Log.e(TAG, "JSONArray Fail: " + ((errorResponse != null) ? errorResponse.toString() : "NULL"));
							dataHandler.onFail(errorResponse, true);
						}
					});
		}
	}

	private void JsonObjectParser(JSONObject object, DataHandler dataHandler) {
		if (getType().equals(JSONObject.class)) {
			dataHandler.onSuccess(object, 2);
		} else {
			dataHandler.onSuccess(new Gson().fromJson(object.toString(), getType()), 2);
		}
	}



	/**
	 * Reads a status envelope. When "status" equals "true" (case ignored), "result" is dispatched
	 * by its first character: '[' gives a list or JSONArray, '{' gives T, and anything else gives
	 * the whole response as a String. Example: {"status":"TRUE","result":[...]} gives a list. Any
	 * other status means onFail with the whole response, flagged server-side. With no "status",
	 * the whole response is delivered as a String. A JSONException is only printed, and the
	 * handler is never called.
	 */
	private void parse(JSONObject response, DataHandler dataHandler) {
		try {
			if (response.has("status")) {
				String status = response.getString("status");
				if (status.equalsIgnoreCase(SUCCESS_STATUS)) {
                    String resultText = response.get(RESULT_NAME).toString();


					if (resultText.startsWith("[")) {


						GenericListToken token = new GenericListToken(getType());

						if (getType().equals(JSONArray.class)) {
							dataHandler.onSuccess(response.getJSONArray(RESULT_NAME), 2);
						} else {
							dataHandler.onSuccess((ArrayList<T>) new Gson().fromJson(response.get(RESULT_NAME).toString(), token), 2);
						}
					} else if (resultText.startsWith("{")) {
						if (getType().equals(JSONObject.class)) {
							// When T is JSONObject, the whole envelope is passed on, not just its
							// "result".
							dataHandler.onSuccess(response, 2);
						} else {
							dataHandler.onSuccess(new Gson().fromJson(response.get(RESULT_NAME).toString(), getType()), 2);
						}
					} else {
						dataHandler.onSuccess(response.toString(), 2);
					}
				} else {
					dataHandler.onFail(response.toString(), true);
				}
			} else {
				dataHandler.onSuccess(response.toString(), 2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


}
