/*
 * Shows a user's finished orders in a vertical list and wires each row action of the adapter to a
 * screen, popup, audio player or navigation intent. On view creation it builds the player and the
 * adapter over the shared oldOrdersList, then loads orders only if a user is stored in Hawk.
 * getFinishedOrders refills that same list in place and switches the stateful layout between
 * content, empty and error. Every click callback reads oldOrdersList by the positions the adapter
 * reports, so those positions must match the list as last loaded.
 */
package com.valrarel.app.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.app.library.base.BaseFragment
import com.app.library.data.interfaces.DataHandler
import com.orhanobut.hawk.Hawk
import com.valrarel.app.PhotoFullPopupWindow
import com.valrarel.app.R
import com.valrarel.app.ui.VoicePlayer
import com.valrarel.app.ui.activity.BilllActivity
import com.valrarel.app.ui.adapter.finishedRequest.FinishedRequestAdapter
import com.valrarel.app.ui.interfacee.CancelPop
import com.valrarel.app.ui.interfacee.OnClickItem
import com.valrarel.app.ui.interfacee.OnClickItem2
import com.valrarel.app.ui.interfacee.OnClickPlayMp3
import com.valrarel.app.web.Repository
import com.valrarel.app.web.model.Order
import com.valrarel.app.web.model.ResponseOrder
import com.valrarel.app.web.model.UserDetails

class FinishedOrdersFragment : BaseFragment() {
    lateinit var finishedRequestAdapter: FinishedRequestAdapter
    /**
     * Created in onCreateView and released in onDestroyView, so it lives exactly as long as the
     * fragment's view.
     */
    internal lateinit var mediaplayer: VoicePlayer

    /**
     * Handed to the adapter at creation and only cleared and refilled afterwards, never
     * reassigned, so the adapter and the click callbacks keep reading the same instance.
     */
    internal var oldOrdersList: ArrayList<Order> = ArrayList()
    var user: UserDetails? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_finished_orders, container, false)
        setUpVerticalRecyclerView(view)
        initEmptyView(view)
        mediaplayer = VoicePlayer()
        finishedRequestAdapter = FinishedRequestAdapter(activity!!, oldOrdersList)
        finishedRequestAdapter.onClickIconBill = (object : OnClickItem2 {
            // The first index picks the order and the second picks an item inside that order's
            // items; the bill screen receives the order id and that item's customer.
            override fun onClick(i: Int, i2: Int) {
                val intent = Intent(activity, BilllActivity::class.java)
                intent.putExtra("idOrder", oldOrdersList[i].id)
                intent.putExtra("idCar", oldOrdersList[i].items[i2].customer)

                startActivity(intent)
            }

        })
        finishedRequestAdapter.onClickViewPhoto = (object : OnClickItem {
            override fun onClick(i: Int) {
                // Opens the order's photo in a full-screen popup anchored to the fragment's
                // inflated root view.
                PhotoFullPopupWindow(activity, R.layout.popup_photo_full, view, oldOrdersList[i].photo, null)
            }

        })
        finishedRequestAdapter.onClickIconPlayMp3 = (object : OnClickPlayMp3 {
            override fun onPlay(position: Int, play: Boolean) {
                // The adapter's play flag is passed through unchanged along with the order's voice
                // source.
                mediaplayer.play(oldOrdersList[position].voice, play)
            }

        })
        recyclerView.adapter = finishedRequestAdapter
        finishedRequestAdapter.onClickLastField = (object : OnClickItem2 {
            override fun onClick(i: Int, i2: Int) {
                // Opens the receive-car popup in display-only mode, prefilled from the chosen
                // item; capture must be non-null here or the !! throws before the popup is shown.
                val fragment = PopReceiveCarFragment()
                fragment.isOnlyShow = true
                fragment.itemId = oldOrdersList[i].items[i2].id
                fragment.model = oldOrdersList[i].items[i2].model
                fragment.color = oldOrdersList[i].items[i2].color
                fragment.custName = oldOrdersList[i].items[i2].cust_name
                fragment.plateNumber = oldOrdersList[i].items[i2].plate_num
                fragment.vinNo = oldOrdersList[i].items[i2].vin_num
                fragment.est_time = oldOrdersList[i].items[i2].est_time
                fragment.linkPhoto = oldOrdersList[i].items[i2].capture!!
                fragment.show(fragmentManager, "")
                fragment.onCancelPop = object : CancelPop {
                    override fun onCancel(isCancel: Boolean) {

                    }

                }
            }

        })
        finishedRequestAdapter.onClickChangeStatusBtn = (object : OnClickItem {
            override fun onClick(i: Int) {

            }

        })

        finishedRequestAdapter.onClickLastMap = (object : OnClickItem2 {
            override fun onClick(i: Int, i2: Int) {

                if (appInstalledOrNot("com.waze")) {
                    showToast("الخريطة")

                    var wazeIntent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=" + oldOrdersList[i].items[i2].latitude + ", " + oldOrdersList[i].items[i2].longitude + "&navigate=yes"))
                    startActivity(wazeIntent)


                } else {
                    // Waze is not installed: offer to open its store page
                    MaterialDialog.Builder(activity!!)
                            .title(R.string.appWaze)
                            .content(getString(R.string.sureDownloadApp))
                            .cancelable(true)
                            .negativeText("الغاء")
                            .positiveText("تنزيل")
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"))
                                    // The new-task flag is set on the store intent before it is
                                    // launched.
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)

                                }
                            }).show()
                }
            }

        })

        // Without a stored user nothing is fetched, so the list stays empty and the stateful
        // layout is left as it was.
        if (Hawk.contains("user")) {
            user = Hawk.get<UserDetails>("user")
            Log.e("user", user!!.u_id.toString())
            getFinishedOrders(user!!.u_id)
        }
        return view
    }

    /**
     * The player is made with the view, so it is released with it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mediaplayer.release()
    }

    fun getFinishedOrders(id: Int) {
        // The progress bar is dismissed in both the success and the failure callback, so every
        // request ends by hiding it.
        showProgressBar(null)
        Repository().getFinishedOrders(id, object : DataHandler<ResponseOrder>() {
            override fun onSuccess(responseOrder: ResponseOrder, source: Int) {
                super.onSuccess(responseOrder, source)
                dismissProgressBar()
                if (responseOrder.success) {
                    // The list is cleared and refilled rather than replaced, then the adapter is
                    // notified, so its reference stays valid.
                    oldOrdersList.clear()
                    oldOrdersList.addAll(responseOrder.orders)
                    Log.e("oldOrdersList", oldOrdersList.size.toString())
                    finishedRequestAdapter.notifyDataSetChanged()
                    // A successful reply with zero orders shows the empty state instead of an
                    // empty list.
                    if (responseOrder.orders.size != 0) {
                        statefulLayout.showContent()
                    } else {
                        statefulLayout.showEmpty()
                    }
                } else {
                    // The error view's click listener retries the same request with the same user
                    // id.
                    statefulLayout.showError(View.OnClickListener {
                        getFinishedOrders(id)
                    })
                }

            }

            override fun onFail(o: Any, isConnectToInternet: Boolean) {
                super.onFail(o, isConnectToInternet)
                dismissProgressBar()
                // Only a String failure is shown as a toast; any other failure object only hides
                // the progress bar and leaves the current layout unchanged.
                if (o is String)
                    showToast(o)

            }
        })
    }

}
