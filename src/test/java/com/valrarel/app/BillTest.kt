/*
 * These Robolectric tests cover the bill screen. They reach it from a cars table's bill icon and
 * check its cars list and the photo Glide loads. They attach a picked image and confirm the server
 * now serves the compressed copy, and they check the screen's handling of refused and offline
 * calls. tapBillIcon drives a list row to its first car's bill icon and returns the intent that
 * was started, and open builds the bill activity from that intent. picked writes a PNG to stand as
 * the picker's file, pick feeds it back as the picker's result, and loadedPhoto and stateText read
 * the screen. Every test first signs in through TestSupport.
 */
package com.valrarel.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nguyenhoanglam.imagepicker.model.Image
import com.orhanobut.hawk.Hawk
import com.valrarel.app.TestSupport.idleUntil
import com.valrarel.app.ui.activity.BilllActivity
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Job 12: a customer's bill from the cars tables, and attaching its photo. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BillTest {

    /** Opens a row's cars table and taps its first car's bill icon. */
    private fun tapBillIcon(screen: View, row: Int): Intent {
        // The list fills from an asynchronous reply, so the helper waits until the adapter holds
        // more than row items before scrolling.
        val orders = screen.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { orders.adapter!!.itemCount > row }
        orders.scrollToPosition(row)
        // Scrolling does not bind the holder until a later layout pass, so it waits again before
        // reading the row's view.
        idleUntil { orders.findViewHolderForAdapterPosition(row) != null }
        val order = orders.findViewHolderForAdapterPosition(row)!!.itemView
        // Expands the row's cars table so that its inner RecyclerView gets children.
        order.findViewById<View>(R.id.btnShowDetails).performClick()
        val table = order.findViewById<RecyclerView>(R.id.rvTable)
        idleUntil { table.findViewHolderForAdapterPosition(0) != null }
        table.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ic_Bill).performClick()
        // The bill icon starts an activity instead of returning a value; Robolectric records it,
        // and nextStartedActivity takes that recorded intent.
        return shadowOf(screen.context as Activity).nextStartedActivity
    }

    /** Taps attach; the picker's result comes back as the framework delivers it. */
    private fun pick(bill: Activity, data: Intent) {
        bill.findViewById<View>(R.id.btnAttachBill).performClick()
        // receiveResult pairs the data with the intent that attach started for a result, so the
        // bill activity's result callback runs with RESULT_OK as if the picker had returned.
        shadowOf(bill).receiveResult(shadowOf(bill).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
    }

    /** The picker's result: one red 1600x1200 PNG. */
    private fun picked(bill: Activity, name: String): Intent {
        // The file goes under filesDir so the app can read it through the plain path placed in the
        // Image.
        val file = File(bill.filesDir, name)
        file.outputStream().use {
            // The bitmap is solid red so a single pixel of the shown photo later proves the
            // attached image is on screen.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The extra "selectedImages" carries the list of picked images that the screen reads from
        // the result.
        return Intent().putParcelableArrayListExtra("selectedImages", arrayListOf(Image(file.path)))
    }

    /**
     * setup() takes the activity through create, start and resume, so its requests for cars and
     * bill start at once.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(BilllActivity::class.java, intent).setup().get()

    /** Glide's picture in the shown billPhoto (not the layout's 48x48 ic_bill). */
    private fun loadedPhoto(bill: Activity): Bitmap? =
        (bill.findViewById<ImageView>(R.id.billPhoto).takeIf { it.isShown }?.drawable as? BitmapDrawable)?.bitmap?.takeIf { it.width != 48 }

    /**
     * Child 1 of the stateful layout is its message TextView, which shows the offline or error
     * text.
     */
    private fun stateText(bill: Activity) = (bill.findViewById<ViewGroup>(R.id.statefulLayout).getChildAt(1) as TextView).text

    @Test
    fun finishedTableOpensTheBillWithItsCarsAndPhoto() {
        val main = TestSupport.signIn()
        // Switching to the finished tab and running the pending transactions puts the finished
        // list into the container before tapBillIcon searches it.
        main.findViewById<View>(R.id.tabFinished).performClick()
        main.supportFragmentManager.executePendingTransactions()
        val intent = tapBillIcon(main.findViewById(R.id.container), 0)
        assertEquals(BilllActivity::class.java.name, intent.component!!.className)
        // The extras carry the order's id and the id of the tapped row's first car.
        assertEquals(105, intent.extras!!.get("idOrder"))
        assertEquals(18, intent.extras!!.get("idCar"))

        val bill = open(intent)
        val cars = bill.findViewById<RecyclerView>(R.id.rvCars)
        // The cars and the photo arrive separately, so the test waits for both before asserting.
        idleUntil { cars.childCount == 2 && loadedPhoto(bill) != null }
        // Checks the first car's five fields in display order: idCar, model, plate_num, cust_name
        // and vin_num.
        assertEquals(listOf("1051", "هوندا سيفيك", "7-1051-95", "عماد الأطرش", "2HGFC2F59LH001051"),
            listOf(R.id.idCar, R.id.model, R.id.plate_num, R.id.cust_name, R.id.vin_num)
                .map { cars.getChildAt(0).findViewById<TextView>(it).text.toString() })
        assertEquals("1052", cars.getChildAt(1).findViewById<TextView>(R.id.idCar).text)
        // A width of 64 marks the server's bill image, as opposed to the 48-pixel layout icon that
        // loadedPhoto already filters out.
        assertEquals(64, loadedPhoto(bill)!!.width)   // bill105.png
    }

    @Test
    fun attachedPhotoIsSentAndShownAfterTheReload() {
        val main = TestSupport.signIn()
        // Without a tab switch the container holds the home list, and its row 2 belongs to order
        // 104.
        val intent = tapBillIcon(main.findViewById(R.id.container), 2)
        assertEquals(104, intent.getIntExtra("idOrder", 0))
        assertEquals(16, intent.getIntExtra("idCar", 0))
        val bill = open(intent)
        idleUntil { bill.findViewById<RecyclerView>(R.id.rvCars).childCount == 1 }
        // No bill exists yet for this car, so the photo view starts hidden.
        assertEquals(View.GONE, bill.findViewById<View>(R.id.billPhoto).visibility)

        pick(bill, picked(bill, "pick.png"))
        idleUntil { loadedPhoto(bill) != null }
        assertEquals("تم إرفاق الفاتورة بنجاح", ShadowToast.getTextOfLatestToast())
        // The check only requires high red and low green because the uploaded copy is compressed
        // and its pixels need not stay exactly red.
        assertTrue(loadedPhoto(bill)!!.getPixel(1, 1).let { Color.red(it) > 200 && Color.green(it) < 60 })

        // the server keeps the compressed copy
        val details = JSONObject(URL("https://api.example/WS/loadBill/104/16").openConnection()
            .apply { setRequestProperty("token", Hawk.get<String>("token")) }.getInputStream().reader().readText()).getJSONObject("details")
        // After the attach, the server's bill record for order 104 and car 16 reports that a bill
        // exists.
        assertTrue(details.getBoolean("bill_exist"))
        // The bytes served at bill_photo equal the cached compressed_pick.jpg, so the upload sent
        // the compressed JPEG and not the original PNG.
        assertArrayEquals(File(bill.cacheDir, "compressed_pick.jpg").readBytes(), URL(details.getString("bill_photo")).readBytes())
    }

    @Test
    fun refusedOrOfflineCallsShowTheServersOrTheOfflineMessage() {
        TestSupport.signIn()
        val refused = "لا توجد فاتورة لهذا العميل في هذا الطلب"
        // The intent is built directly with car 99, which has no bill in order 104, so the load is
        // refused.
        val bill = open(Intent().putExtra("idOrder", 104).putExtra("idCar", 99))
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(refused, ShadowToast.getTextOfLatestToast())
        // The toast shows the server's message, while the stateful layout shows its generic error
        // text.
        assertEquals("حدث خطأ، حاول مرة أخرى", stateText(bill))

        // an attach there is refused too
        ShadowToast.reset()
        // The same picked data is reused below for the offline attach.
        val data = picked(bill, "b.png").also { pick(bill, it) }
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(refused, ShadowToast.getTextOfLatestToast())

        // offline: the offline state, and the offline message on attach
        shadowOf(bill.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // This activity is opened after the network was removed, so its first load hits the
        // offline path.
        val offline = open(Intent().putExtra("idOrder", 104).putExtra("idCar", 16))
        pick(offline, data)
        assertEquals("لا يوجد اتصال بالإنترنت", stateText(offline))
        // The offline attach raises a toast with the same offline text that the layout shows.
        assertEquals(stateText(offline), ShadowToast.getTextOfLatestToast())
    }
}
