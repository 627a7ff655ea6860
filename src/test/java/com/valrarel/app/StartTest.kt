/*
 * Checks that the Application setup has already run before any activity starts: AppController has
 * an instance, Hawk is built, and the default locale is Arabic. It then builds LoginActivity,
 * confirms the mobile and password fields are visible, and draws the window's decor view into a
 * bitmap. The bitmap is saved as start.png in the folder named by the shot.dir property, or in
 * "target".
 */
package com.valrarel.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.orhanobut.hawk.Hawk
import com.valrarel.app.ui.AppController
import com.valrarel.app.ui.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Locale

/** The app's start: AppController's setup, then the launcher's sign-in screen, saved as target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun startShowsSignIn() {
        assertTrue(AppController.instance != null && Hawk.isBuilt())
        assertEquals("ar", Locale.getDefault().language)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Runs anything the activity posted during setup before the fields and the drawing are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<EditText>(R.id.inputMobile).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<EditText>(R.id.inputPassword).visibility)

        val root = activity.window.decorView
        // The size comes from the layout done during setup; a zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The folder must already exist, or opening the stream throws before anything is written.
        File(System.getProperty("shot.dir", "target"), "start.png").outputStream().use {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, it))
        }
    }
}
