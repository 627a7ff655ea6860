/*
 * Sets up app-wide state at launch and builds one shared HTTP client on first use. onCreate
 * publishes the instance, forces the Arabic locale and sets the font path. requestsManager creates
 * the client under a lock, so every caller gets the same client.
 */
package com.valrarel.app.ui

import android.app.Application
import com.app.library.Helpers.LocaleUtils
import com.app.library.MyApplicationHelper
import com.app.library.data.Utils
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.PersistentCookieStore

class AppController : Application() {

    private var client: AsyncHttpClient? = null

    override fun onCreate() {
        super.onCreate()
        // Must be assigned before Utils.init, which is given instance.
        instance = this
        Utils.init(instance)
        LocaleUtils.setLocale(this, "ar")
        MyApplicationHelper.setFontPath("fonts/jf_ar.ttf")
    }

    @get:Synchronized
    val requestsManager: AsyncHttpClient
        get() {

            if (client == null) {
                client = AsyncHttpClient()
                // Sets no retries and a 5000 ms timeout.
                client!!.setMaxRetriesAndTimeout(0, 5000)

                val httpClient = client!!.httpClient
                val params = httpClient.getParams()
                params.setParameter("http.protocol.allow-circular-redirects", true)

                val myCookieStore = PersistentCookieStore(this) // create new store object for cookies
                client!!.setCookieStore(myCookieStore)
            }
            return client!!
        }


    companion object {
        /**
         * Stays null until onCreate runs.
         */
        var instance: AppController? = null
            @Synchronized get
            private set
    }
}
