/*
 * Base class whose subclasses' fields are read by reflection and turned into request data:
 * RequestParams for a body, or a URL query string for GET. Fields holding null are left out, and
 * the string form of each value is sent.
 */
package com.app.library.data;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

public class RequestModel {

    /**
     * Reads the fields declared by the runtime class and by its direct superclass only. For a
     * direct subclass of RequestModel the second pass finds nothing, since RequestModel declares
     * no fields. Static fields are included too, which is why serialVersionUID is skipped.
     */
    public RequestParams generateRequestParams(Boolean useJsonStreamer) {
        //get all field that define in class
        final Class<? extends RequestModel> aClass = this.getClass();
        final Gson gson = new Gson();
        Field[] declaredFields = aClass.getDeclaredFields();

        Field[] superdeclaredFields = aClass.getSuperclass().getDeclaredFields();

        final RequestParams requestParams = new RequestParams();
        for (Field field : declaredFields) {
            //for each field check its value, if it is empty do not send it
            try {
                field.setAccessible(true);
                if (field.get(this) != null) {
                    // The value is sent as its string form; for example, Integer 5 becomes "5" and
                    // Boolean true becomes "true".
                    String value = "" + field.get(this);

                    if (!field.getName().toString().equalsIgnoreCase("serialVersionUID"))
                        requestParams.put(field.getName().toString(), value);

                    Log.i("key", "" + field.getName().toString());
                    Log.i("value", "" + value);
                }

            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }
        }

        for (Field field : superdeclaredFields) {
            //for each field check its value, if it is empty do not send it
            try {
                field.setAccessible(true);

                if (field.get(this) != null) {
                    if (!field.getName().toString().equalsIgnoreCase("serialVersionUID"))
                        requestParams.put(field.getName().toString(), "" + field.get(this));

                    Log.i("key", "" + field.getName().toString());
                    Log.i("value", "" + field.get(this));
                }

            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }
        }

        // Multipart content type is forced either way. A null useJsonStreamer throws
        // NullPointerException on unboxing.
        requestParams.setForceMultipartEntityContentType(true);
        if (useJsonStreamer)
            requestParams.setUseJsonStreamer(useJsonStreamer);
        Log.i("json", "" + requestParams);
        return requestParams;
    }


    /**
     * Only the runtime class's own fields are used. Integer fields equal to 0 and values whose
     * text is empty are skipped, and non-Integer values are URL-encoded as UTF-8. Example: page=2,
     * q="a b", id=0 gives "?page=2&q=a+b". Field order follows getDeclaredFields, which does not
     * promise an order.
     */
    public String generateGetParams() {
        Field[] declaredFields = this.getClass().getDeclaredFields();

        String getParams = new String();
        for (Field field : declaredFields) {
            try {
                field.setAccessible(true);

                if (field.get(this) != null)
                    if (field.get(this) instanceof Integer) {
                        if ((int) field.get(this) != 0 && !(field.get(this) + "").equalsIgnoreCase(""))
                            getParams += field.getName().toString() + "=" + field.get(this) + "&";
                    } else {
                        Log.i("type", "String");
                        if (!(field.get(this) + "").equalsIgnoreCase(""))
                            getParams += field.getName().toString() + "=" + URLEncoder.encode("" + field.get(this), "UTF-8") + "&";
                    }
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Example: "a=1&" becomes "?a=1"; with no usable fields the result is just "?".
        getParams = "?" + (getParams.endsWith("&") ? stripTrailingAmpersand(getParams) : getParams);

        Log.i("GetParams", "" + getParams);
        return getParams;
    }

    /**
     * Removes at most one trailing '&'; an empty string is returned unchanged.
     */
    public String stripTrailingAmpersand(String query) {
        if (query.length() > 0 && query.charAt(query.length() - 1) == '&')
            return query.substring(0, query.length() - 1);
        return query;
    }
}
