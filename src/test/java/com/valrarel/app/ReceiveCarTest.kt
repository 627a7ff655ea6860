/*
 * Tests the popup for one car (PopReceiveCarFragment), which opens from a car row in one of
 * HomeFragment's order lists after signing in through TestSupport. Each test opens an order's cars
 * table and taps a car. It then accepts, rejects, cancels a photo, fills fields through the time
 * picker and the scan screen, or only views the car. It waits with idleUntil until the popup is
 * gone and the home's reloaded orders show what the server now keeps. Setup registers a camera
 * handler and clears FileProvider's cache so the photo steps can run in every test.
 */
package com.valrarel.app

import android.Manifest
import android.app.Activity
import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.app.library.data.interfaces.DataHandler
import com.google.android.gms.common.api.CommonStatusCodes
import com.loopj.android.http.RequestParams
import com.valrarel.app.TestSupport.idleUntil
import com.valrarel.app.ui.activity.MainActivity
import com.valrarel.app.ui.activity.OcrCaptureeActivity
import com.valrarel.app.ui.fragment.HomeFragment
import com.valrarel.app.ui.fragment.PopReceiveCarFragment
import com.valrarel.app.web.Repository
import com.valrarel.app.web.model.ResponseOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration

/** Job 10: a car's popup from the cars table of the home's lists, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h2400dp")
class ReceiveCarTest {
    /**
     * Set by signIn before every test; the popup fragments are looked up in its fragment manager.
     */
    private lateinit var main: MainActivity
    /**
     * The only fragment main holds once signed in; its two lists are what row reads.
     */
    private lateinit var home: HomeFragment

    @Before
    fun signIn() {
        main = TestSupport.signIn()
        home = main.supportFragmentManager.fragments.single() as HomeFragment
        // Both lists must be filled before any test, because row only finds orders that are
        // already bound into the RecyclerView.
        idleUntil { home.currentOrdersList.isNotEmpty() && home.newOrdersList.isNotEmpty() }
        // Granted up front for the photo steps, which take the camera and write into the app's
        // pictures folder.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // An activity answering ACTION_IMAGE_CAPTURE in the default category, so the capture
        // intent has somewhere to resolve; the tests read the intent back from
        // nextStartedActivityForResult and answer it themselves.
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(main.packageManager).addActivityIfNotPresent(camera)
        shadowOf(main.packageManager).addIntentFilterForActivity(camera,
                IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // FileProvider keeps the roots of the first test's files folder; each test has its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Moves the main looper's clock 100 ms ahead, running the posts, layouts and animations due in
     * that time after a click.
     */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Searches only the children the RecyclerView has attached, so the row must be on screen; the
     * tall qualifier keeps the lists fully laid out. It matches the idOrder text to the number,
     * for example "103", and single throws if the row is missing or appears twice.
     */
    private fun row(list: Int, order: Int): View {
        frames()
        val rv = home.view!!.findViewById<RecyclerView>(list)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.single { it.findViewById<TextView>(R.id.idOrder).text == "$order" }
    }

    /**
     * item is a child index in the row's cars table, not a car id: for order 103, index 0 is car
     * 1031 and index 1 is car 1032 in the tests below.
     */
    private fun car(list: Int, order: Int, item: Int) = row(list, order).findViewById<RecyclerView>(R.id.rvTable).getChildAt(item)

    /** Opens the order's cars table and taps the car's iconLastField; returns the popup. */
    private fun openCar(list: Int, order: Int, item: Int): View {
        // The details button has to open the table first, since car reads the children of rvTable.
        row(list, order).findViewById<View>(R.id.btnShowDetails).performClick()
        car(list, order, item).findViewById<View>(R.id.iconLastField).performClick()
        frames()
        return popup()!!.view!!
    }

    /**
     * Null once the popup is dismissed; singleOrNull throws if two popups are attached at the same
     * time.
     */
    private fun popup() = main.supportFragmentManager.fragments.filterIsInstance<PopReceiveCarFragment>().singleOrNull()

    /**
     * Compares constantState, so two separately loaded copies of the same drawable resource count
     * as equal; an icon with no drawable gives false.
     */
    private fun shows(icon: View, drawable: Int) =
        (icon as ImageView).drawable?.constantState == ContextCompat.getDrawable(main, drawable)!!.constantState

    /**
     * Counts as shown once img holds a picture that is not the ic_camera placeholder.
     */
    private fun photoShown(pop: View) = pop.findViewById<ImageView>(R.id.img).let { it.drawable != null && !shows(it, R.drawable.ic_camera) }

    /**
     * Reads the home's current orders rather than the popup, so after a reload it reflects what
     * the server returned.
     */
    private fun reloaded(order: Int, item: Int) = home.currentOrdersList.single { it.id == order }.items.single { it.id == item }

    @Test
    fun acceptWithAPhotoSendsTheCompressedPictureAndTheReloadShowsTheCar() {
        val pop = openCar(R.id.recyclerView, 103, 1)
        assertEquals("بي إم دبليو 320", pop.findViewById<EditText>(R.id.typeTv).text.toString())
        assertEquals("7-1032-95", pop.findViewById<EditText>(R.id.txPlateNumber).text.toString())

        pop.findViewById<View>(R.id.img).performClick()
        val capture = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The output is a content Uri under the app's FileProvider authority, so the picture lands
        // in a file the app itself named.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.valrarel.app.fileprovider", output.authority)
        // the camera app writes the picture through the Uri, into the app's pictures folder
        File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!).outputStream().use {
            // A 2048×1536 JPEG, large enough that the app has to scale it down before sending.
            Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // The data intent is null, as camera apps give with EXTRA_OUTPUT, so the popup must load
        // the picture from its own file.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null)
        idleUntil { photoShown(pop) }

        pop.findViewById<EditText>(R.id.txVinNo).setText("WBA8E9G50GNT01032")
        pop.findViewById<View>(R.id.acceptBtn).performClick()
        // The reload comes after the popup closes and arrives later, so the test waits for both
        // the dismissal and status 1.
        idleUntil { popup() == null && reloaded(103, 1032).status == 1 }
        assertEquals("WBA8E9G50GNT01032", reloaded(103, 1032).vin_num)
        // The order's table is still open after the reload.
        assertEquals(View.VISIBLE, row(R.id.recyclerView, 103).findViewById<View>(R.id.frameTable).visibility)
        assertTrue(shows(car(R.id.recyclerView, 103, 1).findViewById(R.id.iconAccept), R.drawable.ic_true))
        // the server keeps the picture sent as capture, compressed to 1024 px at most
        val bytes = URL("http://media.example/" + reloaded(103, 1032).capture).readBytes()
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        // 2048×1536 scaled so its longer side is 1024 gives a factor of 0.5, so 1024×768, keeping
        // the 4:3 shape.
        assertEquals(1024 to 768, bounds.outWidth to bounds.outHeight)
    }

    @Test
    fun rejectSendsStatus3WithoutAPhoto() {
        // Car index 0 of order 103 is car 1031, whose stored fields and photo fill the popup.
        val pop = openCar(R.id.recyclerView, 103, 0)
        assertEquals("فضي", pop.findViewById<EditText>(R.id.colorTv).text.toString())
        assertEquals("WDD2050421F001031", pop.findViewById<EditText>(R.id.txVinNo).text.toString())
        assertEquals("11:30", pop.findViewById<TextView>(R.id.estimatedTime).text.toString())
        // the stored photo, a path under the media host
        idleUntil { photoShown(pop) }
        pop.findViewById<View>(R.id.rejcet).performClick()
        idleUntil { popup() == null && reloaded(103, 1031).status == 3 }
        // Rejecting sends no picture, so the seeded capture path stays.
        assertEquals("seed/car1.png", reloaded(103, 1031).capture)
        assertTrue(shows(car(R.id.recyclerView, 103, 0).findViewById(R.id.iconAccept), R.drawable.ic_cancel))
    }

    @Test
    fun theReloadAfterTheCarKeepsWorkingWhenOrdersLeftTheList() {
        val pop = openCar(R.id.recyclerView, 103, 0)
        // meanwhile the orders around it end elsewhere, so the reload returns fewer orders
        var ended = 0
        // Called with 7, the u_id that SignInTest expects after sign-in. Orders 102 and 104 move
        // to statuses 4 and 3, so only 103 stays in the current list.
        for ((order, status) in listOf(102 to 4, 104 to 3))
            Repository().changeOrderStatus(7, RequestParams("order", order, "status", status), object : DataHandler<ResponseOrder>() {
                // Only successes are counted, so a failed call leaves ended below 2 and idleUntil
                // fails after 20 s.
                override fun onSuccess(result: ResponseOrder, callNumber: Int) { ended++ }
            })
        idleUntil { ended == 2 }
        pop.findViewById<View>(R.id.rejcet).performClick()
        // The list drops from 102, 103, 104 to 103 alone while the popup is still open.
        idleUntil { popup() == null && home.currentOrdersList.map { it.id } == listOf(103) }
    }

    @Test
    fun aCancelledPhotoIsNotSent() {
        val pop = openCar(R.id.recyclerView, 103, 0)
        pop.findViewById<View>(R.id.img).performClick()
        // A cancelled capture must leave the stored photo as it was, even though the accept below
        // still sends the edited plate.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        pop.findViewById<EditText>(R.id.txPlateNumber).setText("7-9999-95")
        pop.findViewById<View>(R.id.acceptBtn).performClick()
        idleUntil { popup() == null && reloaded(103, 1031).plate_num == "7-9999-95" }
        assertEquals("seed/car1.png", reloaded(103, 1031).capture)
    }

    @Test
    fun timePickerAndScansFillTheFields() {
        val pop = openCar(R.id.recyclerView, 103, 1)
        pop.findViewById<View>(R.id.estimatedTime).performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(14, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // updateTime(14, 5) shows as "14:05", with the minutes padded to two digits.
        assertEquals("14:05", pop.findViewById<TextView>(R.id.estimatedTime).text.toString())

        var ocr: Intent? = null
        // Each scan button opens the OCR screen with autofocus; a SUCCESS result carrying the
        // "String" extra fills the matching field.
        for ((scan, field, text) in listOf(Triple(R.id.scan1, R.id.txVinNo, "WBA8E9G50GNT01032"), Triple(R.id.scan2, R.id.txPlateNumber, "7-9999-95"))) {
            pop.findViewById<View>(scan).performClick()
            // Kept outside the loop so the last OCR intent can start the reader screen below.
            ocr = shadowOf(main).nextStartedActivityForResult.intent
            assertEquals(OcrCaptureeActivity::class.java.name, ocr.component!!.className)
            assertTrue(ocr.getBooleanExtra("AutoFocus", false))
            shadowOf(main).receiveResult(ocr, CommonStatusCodes.SUCCESS, Intent().putExtra("String", text))
            frames()
            assertEquals(text, pop.findViewById<EditText>(field).text.toString())
        }
        val reader = Robolectric.buildActivity(OcrCaptureeActivity::class.java, ocr).setup().get()
        // The private camera field is read by reflection so the test can feed it a preview frame.
        val camera = OcrCaptureeActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(reader) as Camera
        reader.findViewById<View>(R.id.btnCapture).performClick()
        // 320×240×3/2 = 115200 bytes, the size of a 320×240 frame at 12 bits per pixel, all zero.
        shadowOf(camera).invokePreviewCallback(ByteArray(320 * 240 * 3 / 2))
        assertEquals("قارئ النصوص غير متاح", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otherStatusesAndNewOrdersOnlyShowTheCar() {
        // Order 104 in the current list and order 101 in the new-orders list both open the popup
        // in view-only mode.
        for ((list, order) in listOf(R.id.recyclerView to 104, R.id.recycler_view_request_new to 101)) {
            val pop = openCar(list, order, 0)
            assertEquals(View.GONE, pop.findViewById<View>(R.id.frameAction).visibility)
            assertEquals(View.GONE, pop.findViewById<View>(R.id.scan1).visibility)
            assertFalse(pop.findViewById<View>(R.id.txVinNo).isEnabled)
            // Dismissed and settled before the next round; otherwise openCar would find two popups
            // and singleOrNull would throw.
            popup()!!.dismiss()
            frames()
        }
    }

    @Test
    fun aRefusedChangeShowsTheMessageOnRedAndKeepsThePopup() {
        // Opened directly by item id, with no row, for a car the server refuses to change for this
        // user.
        val pop = PopReceiveCarFragment().apply { itemId = 1081 }
        pop.show(main.supportFragmentManager, "")
        frames()
        pop.view!!.findViewById<View>(R.id.acceptBtn).performClick()
        idleUntil { ShadowToast.getLatestToast() != null }
        val toast = ShadowToast.getLatestToast().view as TextView
        assertEquals("هذه السيارة في طلب ليس من طلباتك", toast.text)
        assertEquals(Color.RED, (toast.background as ColorDrawable).color)
        // The refusal keeps the dialog open, unlike the accept and reject cases that dismiss it.
        assertTrue(pop.dialog!!.isShowing)
    }
}
