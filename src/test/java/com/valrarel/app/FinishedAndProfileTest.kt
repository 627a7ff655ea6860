/*
 * These Robolectric tests cover the main screen's finished-orders and profile tabs. The finished
 * tests check the rows' ids and status texts, play and pause a voice note, open the photo popup
 * and show a read-only car popup. They also check the map intent with and without the navigation
 * app, the bill intent, and the error state with retry once the server refuses the stored user.
 * The profile tests check the stored user's fields, apply a picked date and a picked photo, and
 * confirm that a save updates both the server and the Hawk-stored user. They also check that
 * validation messages come before any request. tab clicks a tab and returns the container's
 * fragment, row forces a huge layout so every holder binds, and storeOtherUser swaps the stored
 * u_id so the server refuses the calls.
 */
package com.valrarel.app

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.view.ViewGroup
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.nguyenhoanglam.imagepicker.model.Image
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity
import com.orhanobut.hawk.Hawk
import com.valrarel.app.TestSupport.idleUntil
import com.valrarel.app.TestSupport.signIn
import com.valrarel.app.ui.activity.BilllActivity
import com.valrarel.app.ui.activity.MainActivity
import com.valrarel.app.ui.fragment.FinishedOrdersFragment
import com.valrarel.app.ui.fragment.MyProfileFragment
import com.valrarel.app.ui.fragment.PopReceiveCarFragment
import com.valrarel.app.web.model.UserDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import ps.pcp.web.APIEndPonits
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Jobs 13 and 14: the main screen's finished orders and profile tabs. */
@RunWith(RobolectricTestRunner::class)
class FinishedAndProfileTest {

    /**
     * The caller chooses T; the cast is unchecked, so a fragment of the wrong type only fails
     * where the result is used.
     */
    private fun <T> tab(main: MainActivity, id: Int): T {
        main.findViewById<View>(id).performClick()
        idleUntil { true }
        @Suppress("UNCHECKED_CAST") return main.supportFragmentManager.findFragmentById(R.id.container) as T
    }

    private fun RecyclerView.row(i: Int): View {
        // Measuring and laying out at 8000 pixels exactly makes every row fit, so RecyclerView
        // binds a holder for each position; otherwise off-screen rows would be null and the !!
        // would throw.
        val size = View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY)
        measure(size, size)
        layout(0, 0, 8000, 8000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.field(id: Int) = findViewById<TextView>(id)
    private fun View.text(id: Int) = field(id).text.toString()

    /** A stored user that isn't the token's: the server refuses its calls. */
    private fun storeOtherUser() = Hawk.put("user", Hawk.get<UserDetails>("user").apply { u_id = 8 })

    @Test
    fun finishedOrdersListAndRowActions() {
        val main = signIn()
        // Clears the intents that sign-in started, so the later nextStartedActivity calls see only
        // this test's intents.
        shadowOf(main).clearNextStartedActivities()
        val finished = tab<FinishedOrdersFragment>(main, R.id.tabFinished)
        // The tab's list comes from an asynchronous reply; oldOrdersList stays empty until it
        // arrives.
        idleUntil { finished.oldOrdersList.isNotEmpty() }
        val list = finished.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // The finished tab lists orders 105, 106 and 107 in that order.
        assertEquals(listOf("105", "106", "107"), (0..2).map { list.row(it).text(R.id.idOrder) })
        assertEquals(listOf("تم التسليم", "مرفوض", "ملغي"), (0..2).map { list.row(it).text(R.id.status) })

        // voice note plays and pauses; the photo opens
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/seed/order105.wav"), ShadowMediaPlayer.MediaInfo(500, 0))
        // The row is looked up again on each tap because a rebind can replace its views.
        val play = { list.row(0).findViewById<View>(R.id.playMp3).performClick() }
        play()
        // The player is prepared asynchronously, so playback is awaited; the second tap pauses it
        // at once.
        idleUntil { finished.mediaplayer.isPlaying }
        play()
        assertFalse(finished.mediaplayer.isPlaying)
        list.row(0).findViewById<View>(R.id.gallery).performClick()
        // The gallery button shows the order's photo in a popup window, not in a new activity.
        assertTrue(shadowOf(main.application).latestPopupWindow.isShowing)

        // cars table; the car popup, read-only
        list.row(0).findViewById<View>(R.id.btnShowDetails).performClick()
        // The first car row of order 105's expanded table, fetched again each time it is used.
        val car = { list.row(0).findViewById<RecyclerView>(R.id.rvTable).findViewHolderForAdapterPosition(0)!!.itemView }
        assertEquals("هوندا سيفيك", car().text(R.id.model))
        car().findViewById<View>(R.id.iconLastField).performClick()
        idleUntil { true }
        // single() fails unless exactly one car popup was added.
        val pop = main.supportFragmentManager.fragments.filterIsInstance<PopReceiveCarFragment>().single()
        assertEquals("2HGFC2F59LH001051", pop.view!!.text(R.id.txVinNo))
        // frameAction holds the popup's action buttons; hiding it makes the finished car
        // read-only.
        assertEquals(View.GONE, pop.view!!.findViewById<View>(R.id.frameAction).visibility)
        pop.dismiss()

        // map: store page without Waze, else Waze
        car().findViewById<View>(R.id.map).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        // Without the navigation app's package installed, confirming the dialog opens its store
        // page.
        assertEquals("market://details?id=com.waze", shadowOf(main).nextStartedActivity.dataString)
        // Once the package is installed, the map tap skips the dialog and opens the app's link
        // directly.
        shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = "com.waze" })
        car().findViewById<View>(R.id.map).performClick()
        // The link carries the car's latitude and longitude joined by a comma and a space.
        assertEquals("waze://?ll=31.7054, 35.2024&navigate=yes", shadowOf(main).nextStartedActivity.dataString)

        car().findViewById<View>(R.id.ic_Bill).performClick()
        val bill = shadowOf(main).nextStartedActivity
        assertEquals(BilllActivity::class.java.name, bill.component!!.className)
        // The bill intent carries order 105 and the first car's id, 18.
        assertEquals(105 to 18, bill.getIntExtra("idOrder", 0) to bill.getIntExtra("idCar", 0))

        // a refused list shows the error state with a retry (the seed's list can't be emptied)
        storeOtherUser()
        // Opening the tab again reloads with the refused user; its root is the stateful layout,
        // with the message at child 1 and retry at child 2.
        val state = tab<FinishedOrdersFragment>(main, R.id.tabFinished).view!! as ViewGroup
        idleUntil { state.getChildAt(1).visibility == View.VISIBLE }
        assertEquals("حدث خطأ، حاول مرة أخرى", (state.getChildAt(1) as TextView).text)
        assertEquals(View.VISIBLE, state.getChildAt(2).visibility)
    }

    @Test
    fun profileEditWithDateAndPhotoIsSavedAndStored() {
        val main = signIn()
        shadowOf(main).clearNextStartedActivities()
        // The fields show the stored user's ar_name, email, mobile, birth date and id_num, in that
        // order.
        val v = tab<MyProfileFragment>(main, R.id.tabProfile).view!!
        assertEquals(listOf("أحمد محمود", "driver@example.com", "0599000000", "1990-01-01", "401234567"),
            listOf(R.id.inputUsername, R.id.inputEmail, R.id.inputMobile, R.id.tv_date, R.id.inputIdNumber).map { v.text(it) })

        v.findViewById<View>(R.id.frameDate).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, so tv_date shows a month one higher than the
        // index passed here.
        picker.updateDate(1985, 5, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        assertEquals("1985-06-15", v.text(R.id.tv_date))

        v.findViewById<View>(R.id.profile_image).performClick()
        // The photo tap starts the image picker activity, and the picker's result is then fed back
        // with receiveResult.
        val pick = shadowOf(main).nextStartedActivity
        assertEquals(ImagePickerActivity::class.java.name, pick.component!!.className)
        val photo = File(main.cacheDir, "me.png")
        // A tiny 9x9 PNG is enough for the upload, which only needs a readable image file.
        photo.outputStream().use { Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, it) }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("selectedImages", arrayListOf(Image(photo.path))))

        v.field(R.id.inputUsername).text = "أحمد خالد"
        // A new password goes with an equal confirmation; the login below proves the server stored
        // it.
        v.field(R.id.inputPassword).text = "654321"
        v.field(R.id.inputPasswordConfirm).text = "654321"
        v.findViewById<View>(R.id.save).performClick()
        // The success toast arrives only after the save reply, so the test waits for its text.
        idleUntil { ShadowToast.getTextOfLatestToast() == "تم تحديث الملف الشخصي بنجاح" }
        val user = Hawk.get<UserDetails>("user")
        assertEquals("أحمد خالد", user.ar_name)
        assertEquals("1985-06-15", user.birth_date)
        // The stored photo becomes the uploaded file's URL under uploads/photo-.
        assertTrue(user.photo.startsWith("http://media.example/uploads/photo-"))
        // the server signs in with the new password and gives the saved user
        val login = URL(APIEndPonits.UserLogin).openConnection() as HttpURLConnection
        // doOutput makes the connection send the form as a POST, which the sign-in call expects.
        login.doOutput = true
        login.outputStream.use { it.write("mobile=0599000000&password=654321".toByteArray()) }
        // The sign-in reply contains the new photo URL, so both the password and the photo were
        // saved on the server.
        assertTrue(login.inputStream.reader().readText().contains(user.photo))
    }

    @Test
    fun saveNamesWhatIsWrongOrShowsARefusal() {
        val main = signIn()
        // The stored user is swapped before the tab opens, so the fields still show that user but
        // every save is refused.
        storeOtherUser()
        val v = tab<MyProfileFragment>(main, R.id.tabProfile).view!!
        // The dialog count is taken now so the test can later prove no progress dialog, and so no
        // request, was shown.
        val dialogs = ShadowDialog.getShownDialogs().size
        // Validation toasts are raised synchronously by the click, so reading the latest toast
        // right away gives that save's message.
        val save = { v.findViewById<View>(R.id.save).performClick(); ShadowToast.getTextOfLatestToast() }
        val manager = main.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        // The connectivity check runs first, so the offline message appears even though every
        // field is filled.
        assertEquals("لا يوجد اتصال بالإنترنت", save())
        shadowOf(manager).setActiveNetworkInfo(network)
        // Each required field is blanked in turn; save names that field's message after a shared
        // prefix, and the field is then restored.
        for ((id, message) in listOf(R.id.inputUsername to "إدخال اسم المستخدم", R.id.inputEmail to "إدخال البريد الإلكتروني",
                R.id.inputIdNumber to "إدخال رقم الهوية", R.id.inputMobile to "إدخال رقم الجوال", R.id.tv_date to "اختيار التاريخ")) {
            val kept = v.text(id)
            v.field(id).text = ""
            assertEquals("الرجاء $message", save())
            v.field(id).text = kept
        }
        v.field(R.id.inputPassword).text = "654321"
        // A password with an empty confirmation gets its own message before the two are compared.
        assertEquals("الرجاء إدخال تأكيد كلمة المرور", save())
        v.field(R.id.inputPasswordConfirm).text = "654320"
        // A confirmation one digit off triggers the mismatch message, whose text ends with a
        // space.
        assertEquals("كلمة المرور وتأكيدها غير متطابقات ", save())
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size) // no request

        // a refused save shows the server's message and keeps the stored user
        v.field(R.id.inputPasswordConfirm).text = "654321"
        v.field(R.id.inputUsername).text = "أحمد خالد"
        save()
        idleUntil { ShadowToast.getTextOfLatestToast() == "لا يمكنك الوصول إلى بيانات مستخدم آخر" }
        // The refused save leaves the Hawk-stored ar_name unchanged.
        assertEquals("أحمد محمود", Hawk.get<UserDetails>("user").ar_name)
    }
}
