/*
 * A DialogFragment base for the app's dialogs: one reused, non-cancelable progress dialog, long
 * toasts, and a toast drawn as white text on red. The show methods return early when the fragment
 * has no activity.
 */
package com.valrarel.app.ui

import android.app.ProgressDialog
import android.graphics.Color
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment

/**
 * The app's popups: a DialogFragment with a progress bar and toasts.
 */
open class BaseDialog : DialogFragment() {

    private var progressDialog: ProgressDialog? = null

    fun showProgressBar(message: String?) {
        val context = activity ?: return
        if (progressDialog == null) {
            progressDialog = ProgressDialog(context)
            progressDialog!!.setCancelable(false)
        }
        progressDialog!!.setMessage(message)
        if (!progressDialog!!.isShowing) progressDialog!!.show()
    }

    fun dismissProgressBar() {
        // Does nothing when the progress dialog was never created or is already hidden.
        if (progressDialog?.isShowing == true) progressDialog!!.dismiss()
    }

    fun showToast(message: String?) {
        val context = activity ?: return
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /** A toast on red, for a refused change. */
    fun showToastBkRed(message: String?) {
        val context = activity ?: return
        val text = TextView(context)
        text.text = message
        text.setTextColor(Color.WHITE)
        text.setBackgroundColor(Color.RED)
        text.setPadding(32, 16, 32, 16)
        val toast = Toast(context)
        // A custom view replaces the standard toast look; the padding of 32 and 16 is in pixels.
        toast.view = text
        toast.duration = Toast.LENGTH_LONG
        toast.show()
    }
}
