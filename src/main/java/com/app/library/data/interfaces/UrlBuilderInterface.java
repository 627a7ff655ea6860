/*
 * Turns a relative URL, alone or with query parameters, into an absolute one.
 */
package com.app.library.data.interfaces;

import java.util.HashMap;

public interface UrlBuilderInterface {
    String getAbsoluteUrl(String url);

    String getAbsoluteUrl(String url, HashMap<String, String> params);
}
