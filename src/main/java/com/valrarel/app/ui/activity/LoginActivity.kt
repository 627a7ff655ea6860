/*
 * The launcher screen. When Hawk already holds a user, it opens MainActivity and closes itself;
 * otherwise it shows the login form. Once both fields are filled, it posts mobile and password
 * through Repository. On success it stores the token and user details in Hawk and opens the main
 * screen, so the next launch skips the form. Failures and refusals show as toasts.
 */
package com.valrarel.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.app.library.base.BaseActivity
import com.app.library.data.interfaces.DataHandler
import com.orhanobut.hawk.Hawk
import com.valrarel.app.R
import com.valrarel.app.web.Repository
import com.valrarel.app.web.model.UserAndToken

/**
 * The launcher: signs the driver in, or goes straight to the main screen when a user is stored.
 */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning before setContentView means the form is never inflated for a signed-in user.
        if (Hawk.contains("user")) {
            openMain()
            return
        }
        setContentView(R.layout.activity_login)
        val mobile = findViewById<EditText>(R.id.inputMobile)
        val password = findViewById<EditText>(R.id.inputPassword)
        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            // Only emptiness is checked; the emptyf format gets the field's name, so each empty
            // field gets its own message.
            if (mobile.text.isEmpty()) {
                toast(String.format(getString(R.string.emptyf), getString(R.string.mobile)))
            } else if (password.text.isEmpty()) {
                toast(String.format(getString(R.string.emptyf), getString(R.string.password)))
            } else {
                Repository().login(mobile.text.toString(), password.text.toString(), object : DataHandler<UserAndToken>() {
                    override fun onSuccess(data: UserAndToken, source: Int) {
                        super.onSuccess(data, source)
                        if (data.success) {
                            // Both are stored before openMain, and the "user" key is the one the
                            // launch check tests.
                            Hawk.put("token", data.token)
                            Hawk.put("user", data.user_details)
                            openMain()
                        } else {
                            toast(data.message)
                        }
                    }

                    override fun onFail(o: Any?, isServerSide: Boolean) {
                        super.onFail(o, isServerSide)
                        toast(if (isServerSide) o.toString() else getString(R.string.stfOfflineMessage))
                    }
                })
            }
        }
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish takes this screen off the back stack, so Back from the main screen doesn't return
        // to login.
        finish()
    }

    private fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
