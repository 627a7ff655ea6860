/*
 * Singleton that builds URLs: one method puts the application's base URL in front of an endpoint,
 * and the other fills named {placeholders}.
 */
package com.app.library.data;

import com.app.library.MyApplicationHelper;
import com.app.library.data.interfaces.UrlBuilderInterface;

import java.util.HashMap;
import java.util.Map;

public class URLBuilder implements UrlBuilderInterface {

    private static final URLBuilder ourInstance = new URLBuilder();

    public static URLBuilder getInstance() {
        return ourInstance;
    }

    private URLBuilder() {
    }


    @Override
    public String getAbsoluteUrl(String url) {
        return MyApplicationHelper.getBaseUrl() + url;
    }

    /**
     * Does not add the base URL. Every occurrence of each {key} is replaced, and placeholders with
     * no entry stay as they are. Example: "/users/{id}" with id=7 gives "/users/7". A null value
     * makes String.replace throw.
     */
    @Override
    public String getAbsoluteUrl(String url, HashMap<String, String> params) {
        String tmp = url;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            tmp = tmp.replace("{"+entry.getKey()+"}", entry.getValue());
        }
        return tmp;
    }
}
