/*
 * These Robolectric tests cover the home fragment. They check the current and new order lists, a
 * row's cars table, the voice player, the photo popup and the truck and status popups. They also
 * check the map intent, the truck bottom sheet, and the stateful layouts' offline, empty and error
 * states with retry. open signs in and waits until both lists and the trucks are loaded and the
 * loading dialog is closed, and it sets the shared main and home fields. row scrolls a list to an
 * order id's adapter position, and click taps then runs 100 ms of main-looper time. step drives
 * one status change. reply makes a Repository call and waits for its result, and restart rebuilds
 * the main activity so its first requests run again.
 */
package com.valrarel.app

import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.app.library.data.Utils
import com.app.library.data.interfaces.DataHandler
import com.gturedi.views.StatefulLayout
import com.kennyc.bottomsheet.BottomSheet
import com.loopj.android.http.RequestParams
import com.orhanobut.hawk.Hawk
import com.valrarel.app.TestSupport.idleUntil
import com.valrarel.app.ui.activity.MainActivity
import com.valrarel.app.ui.fragment.HomeFragment
import com.valrarel.app.ui.fragment.PopChangeOrderStatusFragment
import com.valrarel.app.ui.fragment.PopListTrucks
import com.valrarel.app.web.Repository
import com.valrarel.app.web.model.ResponseOrder
import com.valrarel.app.web.model.UserDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/** Jobs 2-9, 11 and 16: the home screen's lists and row actions, driven on the main screen against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * These hold the layout ids of the current and new lists, which row and click use to choose a
     * list.
     */
    private val current = R.id.recyclerView
    private val new = R.id.recycler_view_request_new
    /**
     * open sets these; restart replaces main but keeps home, so row must not be used after a
     * restart.
     */
    private lateinit var main: MainActivity
    private lateinit var home: HomeFragment

    /** Signs in; the main screen's home with its lists and trucks loaded. */
    private fun open(): HomeFragment {
        main = TestSupport.signIn()
        home = main.supportFragmentManager.fragments.single() as HomeFragment
        // The loading dialog must be closed first so that later taps do not land while it covers
        // the screen.
        idleUntil { home.currentOrdersList.isNotEmpty() && home.newOrdersList.isNotEmpty() && home.truckList.isNotEmpty() && !ShadowDialog.getLatestDialog().isShowing }
        return home
    }

    /**
     * Runs the main looper's tasks that fall due within 100 ms of Robolectric's clock.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The laid-out row of order id in list. */
    private fun row(list: Int, id: Int): View {
        // The adapter positions match the fragment's lists, so the order's index there is its row;
        // an id that is not present gives -1, and the !! below then throws.
        val i = (if (list == current) home.currentOrdersList else home.newOrdersList).indexOfFirst { it.id == id }
        val rv = main.findViewById<RecyclerView>(list)
        rv.scrollToPosition(i)
        // Scrolling binds the holder only after a layout pass, so the looper is run before the
        // holder is read.
        settle()
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun click(v: View) { v.performClick(); settle() }
    private fun click(list: Int, id: Int, button: Int) = click(row(list, id).findViewById(button))
    /**
     * Returns only the inner table's attached children, in child order, and calls row first so the
     * order's row is bound.
     */
    private fun cars(id: Int) = row(current, id).findViewById<RecyclerView>(R.id.rvTable).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    /**
     * single throws unless exactly one fragment of type T is attached.
     */
    private inline fun <reified T : Fragment> popup() = main.supportFragmentManager.fragments.single { it is T } as T
    private fun radio(pop: PopListTrucks, i: Int) = pop.view!!.findViewById<RecyclerView>(R.id.recyclerList)
        .findViewHolderForAdapterPosition(i)!!.itemView.findViewById<RadioButton>(R.id.trailer)

    /** "content", or the message a stateful layout shows. */
    private fun state(layout: Int): String {
        val s = main.findViewById<StatefulLayout>(layout)
        // Child 0 is the content; when it is hidden, child 1 holds the shown message.
        return if (s.getChildAt(0).visibility == View.VISIBLE) "content" else (s.getChildAt(1) as TextView).text.toString()
    }
    /**
     * Child 2 of a stateful layout is its retry button.
     */
    private fun retry(layout: Int) = main.findViewById<StatefulLayout>(layout).getChildAt(2)

    /** The reply of a request made with the app's Repository. */
    private fun <T> reply(call: (DataHandler<T>) -> Unit): T {
        var r: T? = null
        // Only onSuccess is overridden, so the helper waits until a successful non-null reply sets
        // r.
        call(object : DataHandler<T>() { override fun onSuccess(result: T, callNumber: Int) { r = result } })
        idleUntil { r != null }
        return r!!
    }

    /**
     * A new MainActivity loads both lists again, which the state tests use after changing the
     * network, the data or the credentials.
     */
    private fun restart() { main = Robolectric.buildActivity(MainActivity::class.java).setup().get(); settle() }

    @Test
    fun currentAndNewOrdersLoadIntoTheirLists() {
        open()
        // Current orders 102, 103 and 104 and new order 101, each in reply order.
        assertEquals(listOf(102, 103, 104), home.currentOrdersList.map { it.id })
        assertEquals(listOf(101), home.newOrdersList.map { it.id })
        assertEquals("content", state(R.id.stateful_layout_current))
        assertEquals("content", state(R.id.stateful_layoutNew))
        val r = row(current, 103)
        // Order 103's row shows its id, city and received status joined by spaces.
        assertEquals("103 الخليل " + main.getString(R.string.received), listOf(R.id.idOrder, R.id.city, R.id.status)
            .joinToString(" ") { r.findViewById<TextView>(it).text })
        assertEquals(View.VISIBLE, r.findViewById<View>(R.id.truck).visibility)
        // Order 102 has no voice note, so its play button is hidden.
        assertEquals(View.GONE, row(current, 102).findViewById<View>(R.id.playMp3).visibility)
        val n = row(new, 101)
        // A new order's status button offers to receive the request, and a new row has no truck
        // button.
        assertEquals(main.getString(R.string.receivingRequest), n.findViewById<TextView>(R.id.changeStatus).text)
        assertEquals(View.GONE, n.findViewById<View>(R.id.truck).visibility)
    }

    @Test
    fun showDetailsOpensOneOrdersCarsTable() {
        open()
        click(current, 103, R.id.btnShowDetails)
        assertEquals(View.VISIBLE, row(current, 103).findViewById<View>(R.id.frameTable).visibility)
        val rows = cars(103)
        fun text(i: Int, id: Int) = rows[i].findViewById<TextView>(id).text.toString()
        fun icon(i: Int) = rows[i].findViewById<ImageView>(R.id.iconAccept)
        fun colour(i: Int) = (rows[i].background as ColorDrawable).color
        // Order 103 has three cars; the first and third carry icons and the color13 background,
        // and the second has neither.
        assertEquals(3, rows.size)
        assertEquals(listOf("مرسيدس C200", "يوسف حمدان", "WDD2050421F001031"), listOf(R.id.model, R.id.cust_name, R.id.vin_num).map { text(0, it) })
        assertEquals("7-1032-95", text(1, R.id.vin_num))
        assertEquals(R.drawable.ic_true, shadowOf(icon(0).drawable).createdFromResId)
        assertEquals(View.GONE, icon(1).visibility)
        assertEquals(R.drawable.ic_cancel, shadowOf(icon(2).drawable).createdFromResId)
        assertEquals(listOf(R.color.color13, R.color.white, R.color.color13).map { main.getColor(it) }, (0..2).map { colour(it) })
        // Order 103's cars hide the bill icon, while order 104's first car shows it.
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.ic_Bill).visibility)

        click(current, 104, R.id.btnShowDetails)
        // Opening 104's table closes 103's, so only one table is open at a time.
        assertEquals(View.GONE, row(current, 103).findViewById<View>(R.id.frameTable).visibility)
        assertEquals(View.VISIBLE, cars(104)[0].findViewById<View>(R.id.ic_Bill).visibility)
    }

    @Test
    fun playMp3PlaysThenPausesTheVoiceNote() {
        val url = DataSource.toDataSource("http://media.example/seed/order103.wav")
        val other = DataSource.toDataSource("http://media.example/seed/order104.wav")
        // MediaInfo sets the clip's duration and preparation delay: order 103's clip takes 1000 ms
        // to prepare, and 104's prepares at once.
        ShadowMediaPlayer.addMediaInfo(url, ShadowMediaPlayer.MediaInfo(5000, 1000))
        ShadowMediaPlayer.addMediaInfo(other, ShadowMediaPlayer.MediaInfo(5000, 0))
        open()
        click(current, 103, R.id.playMp3)
        // the tap returns while the clip buffers; it starts once prepared
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(home.mediaplayer).state)
        // Advancing one second finishes the 1000 ms preparation, after which playback starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(home.mediaplayer.isPlaying)
        assertEquals(url, shadowOf(home.mediaplayer).dataSource)
        click(current, 103, R.id.playMp3)
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(home.mediaplayer).state)
        click(current, 103, R.id.playMp3)
        // A third tap resumes the same paused clip instead of reloading it.
        assertTrue(home.mediaplayer.isPlaying)
        // another order's clip replaces it
        click(current, 104, R.id.playMp3)
        assertTrue(home.mediaplayer.isPlaying)
        assertEquals(other, shadowOf(home.mediaplayer).dataSource)
        // reloaded rows show each order's own icon
        val before = home.currentOrdersList.first()
        // Reloading replaces the list's Order objects, which the identity check below detects.
        home.getCurrentOrders(7, -1)
        idleUntil { home.currentOrdersList.first() !== before }
        // Order 104 was playing before the reload, yet its rebound row shows the plain play
        // drawable.
        assertEquals(R.drawable.play, shadowOf(row(current, 104).findViewById<ImageView>(R.id.playMp3).drawable).createdFromResId)
    }

    @Test
    fun leavingTheHomeTabBeforeItsRepliesArriveStopsItsPlayer() {
        open()
        val client = Utils.getRequestsManager()
        val threads = client.threadPool
        // replies that succeed, then replies that fail (a refused token)
        try { for (change in listOf({}, { Hawk.put("token", "x") })) {
            change()
            // the requests wait until the tab is left
            val gate = CountDownLatch(1)
            // A single-thread executor whose first task waits on gate, so every request queued
            // behind it is held until the gate opens.
            val queue = Executors.newSingleThreadExecutor().apply { execute { gate.await() } }
            // The requests manager now runs its HTTP work on this blocked queue.
            client.threadPool = queue
            main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val left = main.supportFragmentManager.fragments.single() as HomeFragment
            // The new activity's requests are queued, and the home tab is left before any of them
            // runs.
            main.findViewById<View>(R.id.tabFinished).performClick()
            main.supportFragmentManager.executePendingTransactions()
            gate.countDown()
            // The queue is first-in first-out on one thread, so this empty task completes only
            // after the queued requests have run.
            val replied = queue.submit {}
            idleUntil { replied.isDone }
            // The request callbacks post to the main looper, so it is run before the player is
            // checked.
            settle()
            // The player left behind reaches END, the released state, on both the success pass and
            // the refused-token pass.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(left.mediaplayer).state)
        } } finally { client.threadPool = threads }
    }

    @Test
    fun galleryOpensTheOrdersPhoto() {
        open()
        click(current, 103, R.id.gallery)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        val image = popup.contentView.findViewById<ImageView>(R.id.image)
        // The photo loads asynchronously; once it is shown, the loading view is hidden.
        idleUntil { image.drawable != null }
        assertEquals(View.GONE, popup.contentView.findViewById<View>(R.id.loading).visibility)
    }

    @Test
    fun truckOnACurrentOrderChangesItsTruck() {
        open()
        click(current, 103, R.id.truck)
        val pop = popup<PopListTrucks>()
        // Order 103's current truck is checked first, and each radio's text is the trailer and the
        // plate separated by two spaces.
        assertTrue(radio(pop, 0).isChecked)
        assertEquals("T-202  7-5678-95", radio(pop, 1).text.toString())
        click(radio(pop, 1))
        // The radios act as a single choice: checking the second unchecks the first.
        assertTrue(radio(pop, 1).isChecked && !radio(pop, 0).isChecked)
        click(pop.view!!.findViewById(R.id.btnComfirm))
        // The order's by_truck changes only after the server reply, and the popup then closes.
        idleUntil { home.currentOrdersList.first { it.id == 103 }.by_truck == 2 }
        assertEquals("تم تغيير الشاحنة بنجاح", ShadowToast.getTextOfLatestToast())
        assertFalse(pop.isAdded)
    }

    @Test
    fun receivingANewOrderWithATruckMovesItToTheCurrentList() {
        open()
        click(new, 101, R.id.changeStatus)
        val pop = popup<PopListTrucks>()
        // A new order has no truck yet, so neither radio starts checked.
        assertFalse(radio(pop, 0).isChecked || radio(pop, 1).isChecked)
        click(radio(pop, 1))
        click(pop.view!!.findViewById(R.id.btnComfirm))
        // Receiving with a truck moves the order from the new list to the current list.
        idleUntil { home.currentOrdersList.any { it.id == 101 } && home.newOrdersList.isEmpty() }
        val order = home.currentOrdersList.first { it.id == 101 }
        // The moved order has status 1 and by_truck 2.
        assertEquals(1 to 2, order.status to order.by_truck)
        assertFalse(pop.isAdded)
    }

    /** Opens the status popup of order id, checks which steps are locked, taps button; waits for the popup to close and done. */
    private fun step(id: Int, button: Int, vararg locked: Int, done: () -> Boolean) {
        click(current, id, R.id.changeStatus)
        val pop = popup<PopChangeOrderStatusFragment>()
        for (b in listOf(R.id.received, R.id.under_progress, R.id.completed, R.id.rejected)) {
            val v = pop.view!!.findViewById<View>(b)
            // Locked steps, and only those, are disabled and tinted color11.
            assertEquals(b in locked, !v.isEnabled)
            assertEquals(b in locked, (v.background as? ColorDrawable)?.color == main.getColor(R.color.color11))
        }
        click(pop.view!!.findViewById(button))
        // Waits both for the popup to close and for the list to reflect the step.
        idleUntil { !pop.isAdded && done() }
    }
    private fun status(id: Int) = home.currentOrdersList.firstOrNull { it.id == id }?.status

    @Test
    fun changeStatusLocksPassedStepsAndSendsEachStep() {
        open()
        // Pending order 102 locks nothing; received order 103 locks received; order 104, under
        // progress, locks received and under_progress.
        step(102, R.id.received) { status(102) == 1 }
        step(103, R.id.under_progress, R.id.received) { status(103) == 2 }
        // Completing or rejecting an order removes it from the current list, so its status there
        // reads null.
        step(104, R.id.completed, R.id.received, R.id.under_progress) { status(104) == null }
        step(102, R.id.rejected, R.id.received) { status(102) == null }
        val finished = reply<ResponseOrder> { Repository().getFinishedOrders(7, it) }.orders
        // The finished list holds 104 with status 3 and 102 with status 4.
        assertTrue(finished.any { it.id == 104 && it.status == 3 } && finished.any { it.id == 102 && it.status == 4 })
    }

    @Test
    fun mapOffersWazesStorePageElseStartsWaze() {
        open()
        click(current, 103, R.id.btnShowDetails)
        click(cars(103)[0].findViewById(R.id.map))
        click((ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE))
        assertEquals("market://details?id=com.waze", shadowOf(main).nextStartedActivity.dataString)

        shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = "com.waze" })
        click(cars(103)[0].findViewById(R.id.map))
        // The link carries the latitude and longitude of order 103's first car.
        assertEquals("waze://?ll=31.5326, 35.0998&navigate=yes", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun selectTruckListsTheTrucksInABottomSheet() {
        open().selectTruck(0)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheet
        assertTrue(sheet.isShowing)
        // Inside the sheet's content view, child 1 of the first child is the ListView of trucks.
        val list = ((sheet.window!!.decorView.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as ViewGroup).getChildAt(1) as ListView
        // The sheet's items join trailer and plate with one space, unlike the popup's two.
        assertEquals(listOf("T-101 7-1234-95", "T-202 7-5678-95"), (0 until list.count).map { list.getItemAtPosition(it).toString() })
    }

    @Test
    fun listsShowOfflineEmptyAndErrorStatesWithRetry() {
        open()
        val offline = "لا يوجد اتصال بالإنترنت"
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetworkInfo
        // The network is removed before the restart, so both lists' first requests see it offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        restart()
        assertEquals(offline to offline, state(R.id.stateful_layout_current) to state(R.id.stateful_layoutNew))
        shadowOf(cm).setActiveNetworkInfo(network)
        // With the network back, each retry reloads only its own list.
        click(retry(R.id.stateful_layoutNew))
        idleUntil { state(R.id.stateful_layoutNew) == "content" }
        click(retry(R.id.stateful_layout_current))
        idleUntil { state(R.id.stateful_layout_current) == "content" }

        // both lists empty once the new order is received and every current order is delivered
        reply<ResponseOrder> { Repository().changeOrderStatus(7, RequestParams("order", 101, "status", 1, "truck_id", 1), it) }
        // Receiving 101 and then delivering 101 through 104 leaves both the new and the current
        // lists empty.
        for (id in 101..104) reply<ResponseOrder> { Repository().changeOrderStatus(7, RequestParams("order", id, "status", 3), it) }
        restart()
        idleUntil { state(R.id.stateful_layout_current) == "لا توجد بيانات" && state(R.id.stateful_layoutNew) == "لا توجد بيانات" }

        // success false (the stored user is not the token's), then a refused token (a failed request)
        val error = "حدث خطأ، حاول مرة أخرى"
        // First the stored user no longer matches the token, giving a reply with success false;
        // then the token itself is refused, giving a failed request.
        for (change in listOf({ Hawk.put("user", Hawk.get<UserDetails>("user").apply { u_id = 8 }) }, { Hawk.put("token", "x") })) {
            change()
            restart()
            idleUntil { state(R.id.stateful_layout_current) == error && state(R.id.stateful_layoutNew) == error }
            // Both failure kinds show the same error text with a visible retry on each list.
            assertTrue(retry(R.id.stateful_layout_current).visibility == View.VISIBLE && retry(R.id.stateful_layoutNew).visibility == View.VISIBLE)
        }
    }
}
