package com.valrarel.app

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.valrarel.app.ui.activity.LoginActivity
import com.valrarel.app.ui.activity.MainActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Test helpers: the stand-in server's seed, waiting on the main looper, signing in through the app. */
object TestSupport {
    const val MOBILE = "0599000000"
    const val PASSWORD = "123456"

    /** Puts the stand-in server back to its seed. */
    fun resetServer() {
        val connection = URL("http://127.0.0.1/__reset").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        // Any status other than 200 fails the test at once.
        if (connection.responseCode != 200) fail("the stand-in server did not reset")
    }

    /** Runs the main looper until condition holds (the app's replies arrive there), 20 s at most. */
    fun idleUntil(condition: () -> Boolean) {
        // The deadline is 20000 ms from the first call.
        val end = System.currentTimeMillis() + 20000
        while (true) {
            // Replies arrive on background threads and are posted here, so the looper has to be
            // idled again on each pass.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The condition is checked before the deadline, so a condition met late still passes.
            if (System.currentTimeMillis() > end) fail("condition not reached in 20 s")
            // The pause lets background requests progress between checks.
            Thread.sleep(20)
        }
    }

    /** Signs in on the launcher screen and returns the main screen it opens, with its lists loaded. */
    fun signIn(): MainActivity {
        resetServer()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.inputMobile).setText(MOBILE)
        login.findViewById<EditText>(R.id.inputPassword).setText(PASSWORD)
        login.findViewById<Button>(R.id.btnLogin).performClick()
        idleUntil { login.isFinishing }
        // Robolectric does not launch the started activity, so the main screen is built here.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }
}
