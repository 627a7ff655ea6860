/*
 * Signs in through LoginActivity against the server and checks what sign-in leaves behind. On
 * success, the "user" and "token" keys are stored in Hawk, the next MainActivity loads the current
 * orders with that token, and a later LoginActivity skips straight to the main screen. A wrong
 * password shows the server's message and stores nothing. An empty mobile field is reported before
 * anything is sent.
 */
package com.valrarel.app

import android.widget.Button
import android.widget.EditText
import com.orhanobut.hawk.Hawk
import com.valrarel.app.TestSupport.idleUntil
import com.valrarel.app.TestSupport.resetServer
import com.valrarel.app.ui.activity.LoginActivity
import com.valrarel.app.ui.activity.MainActivity
import com.valrarel.app.ui.fragment.HomeFragment
import com.valrarel.app.web.model.UserDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 1: signing in on the launcher screen against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * Resets the server first so each test starts from the seed. It returns right after the click,
     * without waiting, so each caller waits for the outcome it expects.
     */
    private fun signIn(mobile: String, password: String): LoginActivity {
        resetServer()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.inputMobile).setText(mobile)
        login.findViewById<EditText>(R.id.inputPassword).setText(password)
        login.findViewById<Button>(R.id.btnLogin).performClick()
        return login
    }

    @Test
    fun signInStoresUserAndTokenAndTheTokenReachesTheServer() {
        val login = signIn(TestSupport.MOBILE, TestSupport.PASSWORD)
        // A successful sign-in finishes LoginActivity after starting MainActivity.
        idleUntil { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals(7, Hawk.get<UserDetails>("user").u_id)
        assertTrue(Hawk.get<String>("token").isNotEmpty())

        // the main screen's home loads the current orders, which the server gives only with the token
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.single() as HomeFragment
        idleUntil { home.currentOrdersList.isNotEmpty() }
        // The seed's current orders, in the order 102, 103, 104.
        assertEquals(listOf(102, 103, 104), home.currentOrdersList.map { it.id })

        // the next start goes straight to the main screen
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With the user and token already stored, LoginActivity finishes during setup itself.
        assertTrue(again.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = signIn(TestSupport.MOBILE, "wrong")
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("رقم الجوال أو كلمة المرور غير صحيحة", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        // A refused sign-in stores neither the user nor the token.
        assertFalse(Hawk.contains("user") || Hawk.contains("token"))
    }

    @Test
    fun emptyFieldIsNamedAndNothingIsSent() {
        val login = signIn("", TestSupport.PASSWORD)
        // No idling here: the empty-field message appears straight from the click, and no activity
        // is started.
        assertEquals("الرجاء إدخال رقم الجوال", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
