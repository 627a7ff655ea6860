package com.valrarel.app

import android.net.ConnectivityManager
import com.app.library.data.AppRequest.DataProvider
import com.app.library.data.AppRequest.RestClient
import com.app.library.data.RequestModel
import com.app.library.data.URLBuilder
import com.app.library.data.Utils
import com.app.library.data.interfaces.DataHandler
import com.loopj.android.http.RequestParams
import com.orhanobut.hawk.Hawk
import com.valrarel.app.TestSupport.idleUntil
import com.valrarel.app.web.model.Msg
import com.valrarel.app.web.model.ResponseOrder
import com.valrarel.app.web.model.UserAndToken
import cz.msebera.android.httpclient.entity.StringEntity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ps.pcp.web.APIEndPonits
import java.net.ServerSocket
import kotlin.concurrent.thread

/** Job 15: the data library's public calls (com.app.library.data) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DataLibraryTest {

    /** Records in order: a success as (callNumber, show(result)), a failure as (errorObj, isServerSide). */
    class Rec<T>(private val show: (Any?) -> Any?) : DataHandler<T>() {
        /**
         * Events are kept in arrival order, so tests can check that the cached copy comes before
         * the network reply.
         */
        val events = ArrayList<Pair<Any?, Any?>>()
        /**
         * callNumber is 1 for a cached copy and 2 for a network reply.
         */
        override fun onSuccess(result: T, callNumber: Int) { events.add(callNumber to show(result)) }
        override fun onSuccess(results: ArrayList<T>, callNumber: Int) { events.add(callNumber to show(results)) }
        /**
         * An offline failure arrives as ("", false). A reply the server refused has isServerSide
         * true.
         */
        override fun onFail(errorObj: Any?, isServerSide: Boolean) { events.add(errorObj to isServerSide) }
    }

    /**
     * This class is open so Login inherits password, which checks that parent fields are sent too.
     */
    open class Credentials : RequestModel() { var password: String? = TestSupport.PASSWORD }
    class Login(var mobile: String?, var note: String?) : Credentials()
    /**
     * Zero and empty fields are left out of generateGetParams.
     */
    class Query(var page: Int, var size: Int, var city: String?, var q: String?) : RequestModel()

    /**
     * The id 7 is appended as the last path segment, as in every list call here.
     */
    private val ordersUrl = APIEndPonits.CurrentOrders + 7
    private val login = APIEndPonits.UserLogin
    private val all = listOf(102, 103, 104)

    /** Makes a call and runs the main looper until it has delivered n results. */
    private fun <T> call(type: Class<T>, n: Int, show: (Any?) -> Any?, go: DataProvider<T>.(Rec<T>) -> Unit) =
        Rec<T>(show).also { DataProvider(type).go(it); idleUntil { it.events.size >= n } }.events

    private fun orders(n: Int = 1, go: DataProvider<ResponseOrder>.(Rec<ResponseOrder>) -> Unit) =
        call(ResponseOrder::class.java, n, { (it as ResponseOrder).orders.map { o -> o.id } }, go)

    private fun logins(n: Int = 1, go: DataProvider<UserAndToken>.(Rec<UserAndToken>) -> Unit) =
        call(UserAndToken::class.java, n, { (it as UserAndToken).token }, go)

    private fun loginParams() = RequestParams("mobile", TestSupport.MOBILE, "password", TestSupport.PASSWORD)

    private fun offline(block: () -> Unit) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val info = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        // The network is restored in finally, so a failing assertion does not leave later steps
        // offline.
        try { block() } finally { shadowOf(cm).setActiveNetworkInfo(info) }
    }

    @Before
    fun signIn() {
        TestSupport.resetServer()
        // Each test gets a fresh server and token, because status changes and cached replies
        // persist.
        Hawk.put("token", logins { postNetworkOnly(login, loginParams(), it) }.single().second)
    }

    @Test
    fun networkCallsParseTheReplyAndSendTheStoredToken() {
        // URLBuilder fills the {name} placeholders; the stored token opens the driver's orders
        val url = URLBuilder.getInstance().getAbsoluteUrl(APIEndPonits.BASE_URL + "{list}/{id}",
            hashMapOf("list" to "currentOrders", "id" to "7"))
        // The filled template names the same URL as ordersUrl, and one network reply arrives.
        assertEquals(listOf(2 to all), orders { getNetworkOnly(url, null, it) })
        // signed out: a deleted token is sent no more
        val token = Hawk.get<String>("token")
        Hawk.delete("token")
        // With no token header the call fails server side: true here is isServerSide.
        assertEquals(true, orders { getNetworkOnly(ordersUrl, null, it) }.single().second)
        Hawk.put("token", token)
        // a JSONObject is passed through as it came
        val json = call(JSONObject::class.java, 1, { (it as JSONObject).getJSONArray("orders").length() }) {
            getNetworkOnly(ordersUrl, null, it)
        }
        // A JSONObject result is the raw reply, here holding three orders.
        assertEquals(listOf(2 to 3), json)
        // a JSON body goes as a POST; the server reads form fields only, so it names the missing one
        val body = call(UserAndToken::class.java, 1, { (it as UserAndToken).message }) {
            postNetworkOnly(login, StringEntity("{\"mobile\":\"${TestSupport.MOBILE}\"}"), it)
        }
        // The JSON body reaches the server without form fields, so it names mobile as missing.
        assertEquals(listOf(2 to "الحقل mobile مطلوب"), body)
        // the header is the token stored now, not the one sent before
        Hawk.put("token", "stale")
        val fail = orders { getNetworkOnly(ordersUrl, null, it) }.single()
        // errorObj is the raw error body as a string, so it is parsed here.
        assertEquals("يرجى تسجيل الدخول أولاً، الجلسة غير صالحة" to true,
            JSONObject(fail.first as String).getString("message") to fail.second)
    }

    @Test
    fun getCacheStrategiesDeliverTheCopyThenTheReplyAndCacheIt() {
        // Nothing is cached yet, so only the network reply (2) arrives.
        assertEquals(listOf(2 to all), orders { getCacheThenNetwork(ordersUrl, null, it) })
        val done = call(Msg::class.java, 1, { (it as Msg).success }) {
            // Status 3 marks order 104 delivered, which takes it off the current list.
            postNetworkOnly(APIEndPonits.ChangeOrderStatus + 7, RequestParams("order", 104, "status", 3), it)
        }
        assertEquals(listOf(2 to true), done)
        // The cached copy still has 104. The fresh reply drops it.
        assertEquals(listOf(1 to all, 2 to listOf(102, 103)), orders(2) { getCacheThenNetwork(ordersUrl, null, it) })
        // Offline, getCacheOnly gives the last cached reply, not the first.
        offline { assertEquals(listOf(1 to listOf(102, 103)), orders { getCacheOnly(ordersUrl, null, it) }) }
        // nothing cached: getCacheOnly asks the network once and keeps its reply
        val news = APIEndPonits.NewOrders + 7
        // Nothing is cached for this URL, so one network reply arrives.
        assertEquals(listOf(2 to listOf(101)), orders { getCacheOnly(news, null, it) })
        offline { assertEquals(listOf(1 to listOf(101)), orders { getCacheOnly(news, null, it) }) }
    }

    @Test
    fun postCacheStrategiesKeepTheLastReply() {
        // each sign-in gives a new token, so a cached reply is told from a fresh one
        val first = logins { postCacheOnly(login, loginParams(), it) }.single()
        assertEquals(2, first.first)
        // Offline, the cached login comes back with the same token.
        offline { assertEquals(listOf(1 to first.second), logins { postCacheOnly(login, loginParams(), it) }) }
        val next = logins(2) { postCacheThenNetwork(login, loginParams(), it) }
        assertEquals(listOf(1, 2), next.map { it.first })
        // The first delivery is the cached token from the earlier call.
        assertEquals(first.second, next[0].second)
        // The network delivery is a new sign-in, so its token differs.
        assertNotEquals(first.second, next[1].second)
        offline { assertEquals(listOf(1 to next[1].second), logins { postCacheOnly(login, loginParams(), it) }) }
    }

    @Test
    fun perLaunchCallsAskTheNetworkOncePerLaunch() {
        assertEquals(listOf(2 to all), orders { getPerLaunch(ordersUrl, null, it) })
        val token = logins { postPerLaunch(login, loginParams(), it) }.single()
        assertEquals(2, token.first)
        offline {
            assertEquals(listOf(1 to all), orders { getPerLaunch(ordersUrl, null, it) })
            assertEquals(listOf(1 to token.second), logins { postPerLaunch(login, loginParams(), it) })
        }
        // the next launch's init empties the per-launch list (the plain cache stays)
        Utils.init(RuntimeEnvironment.getApplication())
        offline {
            // After init, offline GET gives its cached copy, then the offline failure.
            assertEquals(listOf(1 to all, "" to false), orders { getPerLaunch(ordersUrl, null, it) })
            // The POST's per-launch copy does not survive init: offline it only fails.
            assertEquals(listOf("" to false), logins { postPerLaunch(login, loginParams(), it) })
        }
    }

    @Test
    fun failuresReachOnFail() {
        offline {
            assertEquals(listOf("" to false), orders { getNetworkOnly(ordersUrl, null, it) })
            assertEquals(listOf("" to false), logins { postNetworkOnly(login, loginParams(), it) })
        }
        // the API's JSON error reply (405: a POST to a GET call) and the media host's text 404
        val wrong = orders { postNetworkOnly(ordersUrl, RequestParams(), it) }.single()
        // The API's error body is JSON with a message, and isServerSide is true.
        assertEquals("طريقة الطلب غير مسموحة" to true, JSONObject(wrong.first as String).getString("message") to wrong.second)
        val missing = "http://media.example/none.png"
        // A GET to a missing file gives the fixed text "Server Side Error".
        assertEquals(listOf("Server Side Error" to true), orders { getNetworkOnly(missing, null, it) })
        // A POST to the same file gives the host's own body text.
        assertEquals(listOf("not found" to true), orders { postNetworkOnly(missing, RequestParams(), it) })
        // cancelAll stops a GET in flight (to a server that never answers): it ends as a server-side failure
        ServerSocket(0).use { silent ->
            val cancelled = Rec<ResponseOrder> { it }
            DataProvider(ResponseOrder::class.java).getNetworkOnly("http://localhost:${silent.localPort}/", null, cancelled)
            // Cancel from another thread while the request is blocked on the silent socket.
            thread { Thread.sleep(300); RestClient.cancelAll() }.join()
            val end = System.currentTimeMillis() + 1000
            // Run the looper for a full second so the cancelled call's failure can arrive.
            idleUntil { System.currentTimeMillis() > end }
            // A cancelled call fails once, with an empty errorObj and isServerSide true.
            assertEquals(listOf("" to true), cancelled.events)
        }
    }

    @Test
    fun requestModelBuildsParamsFromItsFields() {
        // its own and its parent's fields, null ones left out, make the sign-in form
        val params = Login(TestSupport.MOBILE, null).generateRequestParams(false)
        // A null field is not put in the params at all.
        assertFalse(params.has("note"))
        val signedIn = logins { postNetworkOnly(login, params, it) }.single()
        assertEquals(2, signedIn.first)
        assertNotEquals("", signedIn.second)
        // a query of its own fields, leaving out null, "" and 0, with its values URL-encoded
        assertEquals("?page=2&city=Gaza", Query(2, 0, "Gaza", "").generateGetParams())
        // The Arabic name is percent-encoded as UTF-8, with its space sent as "+".
        assertEquals("?page=1&city=%D8%AE%D8%A7%D9%86+%D9%8A%D9%88%D9%86%D8%B3", Query(1, 0, "خان يونس", null).generateGetParams())
        // With every field left out, only "?" is left.
        assertEquals("?", Query(0, 0, null, "").generateGetParams())
    }
}
