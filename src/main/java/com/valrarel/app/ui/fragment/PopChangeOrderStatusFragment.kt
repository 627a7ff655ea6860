/*
 * Shows a dialog that lets the user move one order to a new status and sends that change to the
 * server. Before it is shown, the caller sets idOrder, statusOrder and onCancelPop. onCreateView
 * greys out and disables the rows for statuses the order has already reached. Each row's listener
 * builds the order and status parameters and passes them to changeOrderStatus. A successful reply
 * calls onCancelPop with true and closes the dialog, while a refused or failed request only shows
 * a message.
 */
package com.valrarel.app.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.app.library.data.interfaces.DataHandler
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.RequestParams
import com.orhanobut.hawk.Hawk
import com.valrarel.app.R
import com.valrarel.app.ui.BaseDialog
import com.valrarel.app.ui.interfacee.CancelPop
import com.valrarel.app.web.Repository
import com.valrarel.app.web.model.ResponseOrder
import com.valrarel.app.web.model.UserDetails

class PopChangeOrderStatusFragment : BaseDialog() {

    lateinit var onCancelPop: CancelPop
    /**
     * Loaded from Hawk under the key "user" and left null if nothing is stored, yet every row tap
     * dereferences it with !!, so a stored user must exist before any row is tapped.
     */
    var user: UserDetails? = null
    var idOrder: Int = 0
    var statusOrder: Int = 0
    /**
     * Numeric status codes that are sent as the "status" parameter and compared with statusOrder;
     * for example, tapping the completed row sends 3.
     */
    var received = 1
    var under_progress = 2
    var delivered = 3
    var rejected = 4
    var cancelled = 5


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_change_order_status, container, false)
        if (Hawk.contains("user"))
            user = Hawk.get<UserDetails>("user")
        // Greys out the rows up to the current status. For example, statusOrder 2 disables both
        // received and under_progress and leaves rejected and completed active, while statusOrder
        // 1 disables only received. The delivered and rejected branches only log and leave every
        // row active, and any other value matches no branch.
        when (statusOrder) {
            received -> {
                view.findViewById<LinearLayout>(R.id.received).setBackgroundColor(
                    ContextCompat.getColor(
                        this.context!!,
                        R.color.color11
                    )
                )
                // A disabled view does not perform its click, so the listener attached below never
                // fires for this row.
                view.findViewById<LinearLayout>(R.id.received).isEnabled = false
            }
            under_progress -> {
                view.findViewById<LinearLayout>(R.id.received).setBackgroundColor(
                    ContextCompat.getColor(
                        this.context!!,
                        R.color.color11
                    )
                )
                view.findViewById<LinearLayout>(R.id.received).isEnabled = false
                view.findViewById<LinearLayout>(R.id.under_progress).setBackgroundColor(
                    ContextCompat.getColor(
                        this.context!!,
                        R.color.color11
                    )
                )
                view.findViewById<LinearLayout>(R.id.under_progress).isEnabled = false
            }
            delivered -> {
                AsyncHttpClient.log.e("Ad", "AD3")
            }
            rejected -> {
                AsyncHttpClient.log.e("Ad", "AD4")
            }
        }
        // Listeners are attached whatever the current status is, and each one sends idOrder
        // together with its own status code.
        view.findViewById<LinearLayout>(R.id.received).setOnClickListener {
            val requestParams = RequestParams()
            requestParams.put("order", idOrder)
            requestParams.put("status", received)
            changeOrderStatus(user!!.u_id, requestParams)
        }
        view.findViewById<LinearLayout>(R.id.under_progress).setOnClickListener {
            val requestParams = RequestParams()
            requestParams.put("order", idOrder)
            requestParams.put("status", under_progress)
            changeOrderStatus(user!!.u_id, requestParams)
        }
        view.findViewById<LinearLayout>(R.id.rejected).setOnClickListener {
            val requestParams = RequestParams()
            requestParams.put("order", idOrder)
            requestParams.put("status", rejected)
            changeOrderStatus(user!!.u_id, requestParams)
        }
        // The completed row maps to the delivered code, 3, not to a separate code.
        view.findViewById<LinearLayout>(R.id.completed).setOnClickListener {
            val requestParams = RequestParams()
            requestParams.put("order", idOrder)
            requestParams.put("status", delivered)
            changeOrderStatus(user!!.u_id, requestParams)
        }


        return view
    }

    /**
     * id is the user's u_id, and requestParams carries "order" and "status". The progress
     * indicator stays up until one of the two callbacks runs.
     */
    fun changeOrderStatus(id: Int, requestParams: RequestParams) {
        showProgressBar(null)
        Log.e("u_id", id.toString())
        Log.e("u_id", requestParams.toString())
        Repository().changeOrderStatus(id, requestParams, object : DataHandler<ResponseOrder>() {
            override fun onSuccess(responseOrder: ResponseOrder, source: Int) {
                super.onSuccess(responseOrder, source)
                // Dismissed before the branch so the indicator clears on both success and refusal.
                dismissProgressBar()
                if (responseOrder.success) {
                    // The caller is notified before the dialog closes, and true signals that the
                    // status changed.
                    onCancelPop.onCancel(true)
                    dialog.dismiss()
                    showToast(responseOrder.message)

                } else {
                    showToastBkRed(responseOrder.message)
                }

            }

            override fun onFail(o: Any, isConnectToInternet: Boolean) {
                super.onFail(o, isConnectToInternet)
                dismissProgressBar()
                // A failure object that is not a String produces no message; only the progress
                // indicator is cleared.
                if (o is String) showToast(o)

            }
        })
    }
}
