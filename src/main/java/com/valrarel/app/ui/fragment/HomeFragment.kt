/*
 * Shows two order lists for the stored user, current orders and new orders, each in its own
 * RecyclerView fed by a RequestBeingAdapter over a list this fragment owns. onActivityCreated
 * reads the user from Hawk, starts the loads of current orders, new orders and trucks, then
 * connects each adapter callback to a popup, an intent or the voice player. Every load or change
 * goes through Repository with a DataHandler; on success the owned list is cleared, refilled and
 * its adapter notified, and the matching StatefulLayout shows content, empty, error or offline.
 * Actions that change an order finish by reloading the affected lists, so rows come from the
 * server again. The truck list is fetched at start and fetched again when a truck popup is wanted
 * but the list is still empty.
 */
package com.valrarel.app.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.NonNull
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.app.library.base.BaseActivity
import com.app.library.base.BaseFragment
import com.app.library.data.interfaces.DataHandler
import com.gturedi.views.StatefulLayout
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.BottomSheetListener
import com.kennyc.bottomsheet.menu.BottomSheetMenu
import com.loopj.android.http.RequestParams
import com.orhanobut.hawk.Hawk
import com.valrarel.app.PhotoFullPopupWindow
import com.valrarel.app.R
import com.valrarel.app.ui.VoicePlayer
import com.valrarel.app.ui.activity.BilllActivity
import com.valrarel.app.ui.adapter.benigRequest.RequestBeingAdapter
import com.valrarel.app.ui.interfacee.CancelPop
import com.valrarel.app.ui.interfacee.OnChangeTruck
import com.valrarel.app.ui.interfacee.OnClickItem
import com.valrarel.app.ui.interfacee.OnClickItem2
import com.valrarel.app.ui.interfacee.OnClickPlayMp3
import com.valrarel.app.web.Repository
import com.valrarel.app.web.model.Msg
import com.valrarel.app.web.model.Order
import com.valrarel.app.web.model.ResponseOrder
import com.valrarel.app.web.model.Truck
import com.valrarel.app.web.model.Trucks
import com.valrarel.app.web.model.UserDetails

class HomeFragment : BaseFragment() {


    /**
     * Adapter for the current orders, created in onActivityCreated; getCurrentOrders calls
     * notifyDataSetChanged on it through !!, so it must exist before a current-orders reply
     * arrives.
     */
    internal var requestBeingAdapter: RequestBeingAdapter? = null

    /**
     * Adapter for the new orders, created in initRecyclerViewNewRequest at the end of
     * onActivityCreated; getNewOrders reaches it through !! in the same way.
     */
    internal var newRequestAdapter: RequestBeingAdapter? = null


    /**
     * Filled from Hawk under the key "user" and left null when that key is absent; every later
     * user!! read, in callbacks and reloads alike, depends on it having been filled.
     */
    var user : UserDetails? = null

    /**
     * One player shared by both adapters' play callbacks; created in onActivityCreated and
     * released in onDestroyView.
     */
    internal lateinit var mediaplayer : VoicePlayer

    /**
     * Given to requestBeingAdapter at construction and afterwards only cleared and refilled in
     * place, never reassigned; the positions p passed by that adapter's callbacks index into this
     * list.
     */
    internal var currentOrdersList = ArrayList<Order>()

    /**
     * Same role for newRequestAdapter: refilled in place by getNewOrders, indexed by the positions
     * that adapter reports.
     */
    internal var newOrdersList = ArrayList<Order>()

    /**
     * Trucks of the user, filled by getlistTrucks. While it is empty, the truck-picking actions of
     * both lists fetch it again instead of opening a popup, so the user has to tap a second time.
     */
    internal var truckList = ArrayList<Truck>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Without a stored user, no load starts and both lists stay empty, yet the player, adapters
     * and callbacks below are still created. The loads started here are asynchronous, so their
     * replies are handled after the adapters assigned later in this method exist.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)


        if (Hawk.contains("user")){

            user = Hawk.get("user")

            Log.e("user" , user!!.u_id.toString())
            getCurrentOrders(user!!.u_id ,-1)
            getNewOrders(user!!.u_id)
            getlistTrucks()
        }

        mediaplayer = VoicePlayer()


        setUpVerticalRecyclerView(view)



        requestBeingAdapter = RequestBeingAdapter(activity!!, currentOrdersList)


        // Reassigns the truck of current order p. With trucks loaded it opens PopListTrucks with
        // the whole truck list and that order; with none loaded it only refetches the trucks.
        requestBeingAdapter!!.onChangeTruck = (object : OnChangeTruck {
            override fun onClick(p: Int) {


                if (truckList.size!=0){
                    val popListTrucks = PopListTrucks()
                    popListTrucks.truckList = truckList
                    popListTrucks.order = currentOrdersList.get(p)
                    // idItemClick is a position in truckList, not an id: choosing the second entry
                    // sends truckList[1].id as the new truck. The popup is handed to
                    // updateOrderTruck, which closes it on success.
                    popListTrucks.onSuccess = { idItemClick ->


                        updateOrderTruck(user!!.u_id,currentOrdersList.get(p).id,truckList.get(idItemClick).id,popListTrucks)


                    }
                    popListTrucks.show(fragmentManager, "")

                }else{

                    getlistTrucks()


                }

            }

        })



        requestBeingAdapter!!.onClickViewPhoto = (object : OnClickItem {
            override fun onClick(p: Int) {
                // Opens the order's photo in a full-screen popup anchored to this fragment's root
                // view.
                PhotoFullPopupWindow(activity, R.layout.popup_photo_full, view, currentOrdersList.get(p).photo, null)
            }
        })


        requestBeingAdapter!!.onClickIconPlayMp3 = (object : OnClickPlayMp3 {
            override fun onPlay(position: Int, play:Boolean) {
                // Hands the order's voice clip and the adapter's play flag to the shared player.
                mediaplayer.play(currentOrdersList.get(position).voice, play)
            }
        })


        // p picks the order row and p2 the item inside it. The order id travels as extra idOrder
        // and the item's customer value as extra idCar.
        requestBeingAdapter!!.onClickIconBill = (object : OnClickItem2 {
            override fun onClick(p: Int, p2: Int) {

                val intent = Intent(activity, BilllActivity::class.java)
                intent.putExtra("idOrder",currentOrdersList.get(p).id)
                intent.putExtra("idCar",currentOrdersList.get(p).items[p2].customer)
                startActivity(intent)

            }
        })



        requestBeingAdapter!!.onClickLastField = (object : OnClickItem2 {
            override fun onClick(p: Int, p2: Int) {

                Log.e("1231241254", p.toString())
                Log.e("1231241254", p2.toString())

                // Opens the car detail popup for item p2 of order p. Editing is allowed only when
                // the order status is 1; any other status opens the popup read only.
                val receiveCarPopup = PopReceiveCarFragment()
                if (currentOrdersList.get(p).status==1){
                    receiveCarPopup.isOnlyShow = false

                }else{
                    receiveCarPopup.isOnlyShow = true
                }
                receiveCarPopup.itemId = currentOrdersList.get(p).items[p2].id
                receiveCarPopup.model = currentOrdersList.get(p).items[p2].model
                receiveCarPopup.color = currentOrdersList.get(p).items[p2].color
                receiveCarPopup.custName = currentOrdersList.get(p).items[p2].cust_name
                receiveCarPopup.plateNumber = currentOrdersList.get(p).items[p2].plate_num
                receiveCarPopup.vinNo = currentOrdersList.get(p).items[p2].vin_num
                receiveCarPopup.est_time = currentOrdersList.get(p).items[p2].est_time
                receiveCarPopup.statusCar = currentOrdersList.get(p).items[p2].status
                // capture is asserted non-null with !!, so an item without a capture throws here
                // and the popup never opens.
                receiveCarPopup.linkPhoto = currentOrdersList.get(p).items[p2].capture!!

                receiveCarPopup.show(fragmentManager, "")

                // On cancel, current orders reload with position p, so once the reply arrives the
                // row the user was working on is shown expanded again.
                receiveCarPopup.onCancelPop = object : CancelPop {
                    override fun onCancel(b: Boolean) {

                            getCurrentOrders(user!!.u_id,p)

                    }

                }

            }
        })


        requestBeingAdapter!!.onClickLastMap = (object : OnClickItem2 {
            override fun onClick(p: Int, p2: Int) {


                if (appInstalledOrNot("com.waze")) {

                    showToast("الخريطة")
                    val navigationApp = "waze://?ll=" + currentOrdersList.get(p).items[p2].latitude + ", " + currentOrdersList.get(p).items[p2].longitude + "&navigate=yes"

                    val gmmIntentUri = Uri.parse(navigationApp)
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    startActivity(mapIntent)


                } else {
                    // When that package is missing, a cancelable dialog offers the download. Only
                    // the positive button acts, opening the store page through a market: URI with
                    // FLAG_ACTIVITY_NEW_TASK; the negative button just closes the dialog.
                    MaterialDialog.Builder(activity!!)
                            .title(R.string.appWaze)
                            .content(getString(R.string.sureDownloadApp))
                            .cancelable(true)
                            .negativeText("الغاء")
                            .positiveText("تنزيل")
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(@NonNull dialog: MaterialDialog, @NonNull which: DialogAction) {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"))
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                }
                            })
                            .show()
                }

            }
        })


        // Opens the status popup with the order's id and its current status. On cancel, both lists
        // reload with no row expanded, since an order's status decides which list the server
        // returns it in.
        requestBeingAdapter!!.onClickChangeStatusBtn = (object : OnClickItem {
            override fun onClick(p: Int) {

                val popChangeOrderStatus = PopChangeOrderStatusFragment()


                popChangeOrderStatus.idOrder = currentOrdersList.get(p).id
                popChangeOrderStatus.statusOrder = currentOrdersList.get(p).status
                popChangeOrderStatus.show(fragmentManager, "")

                popChangeOrderStatus.onCancelPop = object : CancelPop {
                    override fun onCancel(b: Boolean) {

                        getCurrentOrders(user!!.u_id,-1)
                        getNewOrders(user!!.u_id)

                    }

                }


            }
        })


        // Attached only after every callback above is assigned, so no row shows before its actions
        // are set.
        recyclerView.adapter = requestBeingAdapter


        initRecyclerViewNewRequest(view!!)

    }



    /**
     * Sets up the new-orders list like the current one, with its own RecyclerView and adapter. It
     * differs in that the detail popup is always read only, there are no truck-change or bill
     * callbacks, and the status button accepts the order by assigning a truck.
     */
    fun initRecyclerViewNewRequest(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_request_new)
        recyclerView.layoutManager = LinearLayoutManager(context)
        newRequestAdapter = RequestBeingAdapter(activity!!, newOrdersList)


        newRequestAdapter!!.onClickViewPhoto = (object : OnClickItem {
            override fun onClick(p: Int) {
                PhotoFullPopupWindow(activity, R.layout.popup_photo_full, view, newOrdersList.get(p).photo, null)
            }
        })


        newRequestAdapter!!.onClickIconPlayMp3 = (object : OnClickPlayMp3 {
            override fun onPlay(position: Int, play:Boolean) {
                mediaplayer.play(newOrdersList.get(position).voice, play)
            }
        })



        newRequestAdapter!!.onClickLastField = (object : OnClickItem2 {
            override fun onClick(p: Int, p2: Int) {

                val receiveCarPopup = PopReceiveCarFragment()
                // New orders never allow editing here, and statusCar is not passed to the popup,
                // unlike the current-orders version.
                receiveCarPopup.isOnlyShow = true
                receiveCarPopup.itemId = newOrdersList.get(p).items[p2].id
                receiveCarPopup.model = newOrdersList.get(p).items[p2].model
                receiveCarPopup.color = newOrdersList.get(p).items[p2].color
                receiveCarPopup.custName = newOrdersList.get(p).items[p2].cust_name
                receiveCarPopup.plateNumber = newOrdersList.get(p).items[p2].plate_num
                receiveCarPopup.vinNo = newOrdersList.get(p).items[p2].vin_num
                receiveCarPopup.est_time = newOrdersList.get(p).items[p2].est_time

                receiveCarPopup.linkPhoto = newOrdersList.get(p).items[p2].capture!!

                receiveCarPopup.show(fragmentManager, "")

                // On cancel both lists reload, because an accepted item can move the order between
                // them.
                receiveCarPopup.onCancelPop = object : CancelPop {
                    override fun onCancel(b: Boolean) {


                            getCurrentOrders(user!!.u_id,-1)
                            getNewOrders(user!!.u_id)

                    }

                }
            }
        })







        // Accepts new order p. After a truck is picked, the order id, status 1 and that truck's id
        // go as RequestParams to changeOrderStatus, which closes the popup. With no trucks loaded
        // it only refetches them.
        newRequestAdapter!!.onClickChangeStatusBtn = (object : OnClickItem {
            override fun onClick(p: Int) {

                if (truckList.size!=0){
                    val popListTrucks = PopListTrucks()
                    popListTrucks.truckList = truckList
                    popListTrucks.order = newOrdersList.get(p)
                    popListTrucks.onSuccess = { idItemClick ->

                        val params = RequestParams()
                        params.put("order", newOrdersList.get(p).id)
                        params.put("status" , 1)
                        params.put("truck_id" , truckList.get(idItemClick).id)

                        changeOrderStatus(user!!.u_id,params,popListTrucks)


                    }
                    popListTrucks.show(fragmentManager, "")

                }else{

                    getlistTrucks()


                }

            }
        })




        // Same navigation flow as the current list, reading coordinates from newOrdersList
        // instead.
        newRequestAdapter!!.onClickLastMap = (object : OnClickItem2 {
            override fun onClick(p: Int, p2: Int) {


                if (appInstalledOrNot("com.waze")) {

                    showToast("الخريطة")
                    val navigationApp = "waze://?ll=" + newOrdersList.get(p).items[p2].latitude + ", " + newOrdersList.get(p).items[p2].longitude + "&navigate=yes"

                    val gmmIntentUri = Uri.parse(navigationApp)
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    startActivity(mapIntent)


                } else {
                    MaterialDialog.Builder(activity!!)
                            .title(R.string.appWaze)
                            .content(getString(R.string.sureDownloadApp))
                            .cancelable(true)
                            .negativeText("الغاء")
                            .positiveText("تنزيل")
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(@NonNull dialog: MaterialDialog, @NonNull which: DialogAction) {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"))
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                }
                            })
                            .show()
                }




            }
        })



        // Set last, after all callbacks of the new-orders adapter.
        recyclerView.adapter = newRequestAdapter


    }



    /**
     * Sends requestParams for user id, for example order, status 1 and truck_id. On success both
     * lists reload with no row expanded and the truck popup closes. On failure the popup closes
     * too, and only a String failure value is shown as a toast.
     */
    fun changeOrderStatus( id: Int,requestParams: RequestParams,popListTrucks: PopListTrucks){

        showProgressBar(null)
        Log.e("u_id",id.toString())
        Log.e("u_id",requestParams.toString())




        Repository().changeOrderStatus(id,requestParams,object : DataHandler<ResponseOrder>() {


            override fun onSuccess(responseOrder: ResponseOrder, source: Int) {
                super.onSuccess(responseOrder, source)

                dismissProgressBar()

                Log.e("SadSadSad","11111111111111111")

                getCurrentOrders(user!!.u_id,-1)
                getNewOrders(user!!.u_id)

                popListTrucks.dismiss()


            }


            override fun onFail(o: Any, isConnectToInternet: Boolean) {
                super.onFail(o, isConnectToInternet)
                dismissProgressBar()
                popListTrucks.dismiss()
                Log.e("SadSadSad",o.toString())

                if (o is String)
                    showToast(o)

            }


        })



    }


    /**
     * Assigns truck idCar to order idOrder for idUser. Only when the reply's success flag is set
     * are its message shown, the popup closed and current orders reloaded; a reply with success
     * false leaves the popup open and shows nothing. A failure shows a String value as a toast and
     * keeps the popup open.
     */
    fun updateOrderTruck( idUser: Int,idOrder: Int,idCar: Int,popListTrucks: PopListTrucks){

        showProgressBar(null)




        Repository().updateOrderTruck(idUser,idOrder,idCar,object : DataHandler<Msg>() {


            override fun onSuccess(responseMsg: Msg, source: Int) {
                super.onSuccess(responseMsg, source)

                dismissProgressBar()

                if (responseMsg.success) {

                    showToast(responseMsg.message)
                    popListTrucks.dismiss()
                    getCurrentOrders(user!!.u_id,-1)

                }


            }


            override fun onFail(o: Any, isConnectToInternet: Boolean) {
                super.onFail(o, isConnectToInternet)
                dismissProgressBar()
                if (o is String)
                    showToast(o)

            }


        })



    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The player is made with the view, so it is released with it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mediaplayer.release()
    }






    /**
     * Reloads current orders for user id. position -1 leaves every row collapsed. Any other value
     * marks that index in the new list as isShowDetails, when the list still has it. A reply that
     * comes after the view is gone changes no layout.
     */
    fun getCurrentOrders( id: Int,position:Int) {
        showProgressBar(null)

        Repository().getCurrentOrders(id,object : DataHandler<ResponseOrder>() {


            // The progress bar is dismissed before the success flag is read, so it closes on any
            // reply.
            override fun onSuccess(responseOrder: ResponseOrder, source: Int) {
                super.onSuccess(responseOrder, source)

                dismissProgressBar()


                if (responseOrder.success) {

                    // Cleared and refilled in place so the list object the adapter was built with
                    // stays the same.
                    currentOrdersList.clear()

                    currentOrdersList.addAll(responseOrder.orders)

                    if (position==-1){

                        requestBeingAdapter!!.notifyDataSetChanged()

                    }else{
                        // The order may have left the list meanwhile, so fewer rows came back.
                        currentOrdersList.getOrNull(position)?.isShowDetails = true

                        requestBeingAdapter!!.notifyDataSetChanged()
                    }

                    // The layout state follows the count in the reply: 0 orders shows the empty
                    // state, any other count shows content.
                    if (responseOrder.orders.size != 0) {

                        // view is null once the fragment's view is destroyed, so every layout
                        // update is guarded by that check.
                        if (view?.findViewById<StatefulLayout>(R.id.stateful_layout_current) != null) {

                            view!!.findViewById<StatefulLayout>(R.id.stateful_layout_current).showContent()

                        }

                    } else {
                        if (view?.findViewById<StatefulLayout>(R.id.stateful_layout_current) != null) {


                            view!!.findViewById<StatefulLayout>(R.id.stateful_layout_current).showEmpty()

                        }
                    }

                } else {
                    if (view?.findViewById<StatefulLayout>(R.id.stateful_layout_current) != null) {

                        // A success reply with the flag unset shows the error state. Its retry
                        // reloads with -1, so an expanded row asked for earlier is not restored.
                        view!!.findViewById<StatefulLayout>(R.id.stateful_layout_current).showError(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                getCurrentOrders(id,-1)

                            }
                        })

                    }
                }


            }


            override fun onFail(o: Any, isConnectToInternet: Boolean) {
                super.onFail(o, isConnectToInternet)
                dismissProgressBar()
                // isConnectToInternet chooses between the error and offline states; both retry
                // with the same reload of every row collapsed.
                if (isConnectToInternet) {
                    view?.findViewById<StatefulLayout>(R.id.stateful_layout_current)?.showError(object : View.OnClickListener {
                        override fun onClick(v: View) {


                            getCurrentOrders(id,-1)
                        }
                    })
                } else {
                    view?.findViewById<StatefulLayout>(R.id.stateful_layout_current)?.showOffline(object : View.OnClickListener {
                        override fun onClick(v: View) {


                            getCurrentOrders(id,-1)
                        }
                    })
                }

            }


        })


    }

    /**
     * Reloads the new orders for user id into newOrdersList and shows the state on
     * stateful_layoutNew. It follows the flow of getCurrentOrders but never expands a row.
     */
    fun getNewOrders( id: Int) {
        showProgressBar(null)


        Repository().getNewOrders(id,object : DataHandler<ResponseOrder>() {


            override fun onSuccess(responseOrder: ResponseOrder, source: Int) {
                super.onSuccess(responseOrder, source)

                dismissProgressBar()

                if (responseOrder.success) {
                    // Refilled in place, like currentOrdersList, so newRequestAdapter keeps seeing
                    // the same list object.
                    newOrdersList.clear()

                    newOrdersList.addAll(responseOrder.orders)

                    Log.e("newOrdersList", newOrdersList.size.toString())

                    newRequestAdapter!!.notifyDataSetChanged()

                    // 0 orders in the reply shows the empty state; any other count shows the list.
                    if (responseOrder.orders.size != 0) {

                        if (view?.findViewById<StatefulLayout>(R.id.stateful_layoutNew) != null) {

                            view!!.findViewById<StatefulLayout>(R.id.stateful_layoutNew).showContent()

                        }

                    } else {
                        if (view?.findViewById<StatefulLayout>(R.id.stateful_layoutNew) != null) {


                            view!!.findViewById<StatefulLayout>(R.id.stateful_layoutNew).showEmpty()

                        }
                    }

                } else {
                    if (view?.findViewById<StatefulLayout>(R.id.stateful_layoutNew) != null) {

                        // A reply whose success flag is unset shows the error state, and its retry
                        // calls this method again with the same id.
                        view!!.findViewById<StatefulLayout>(R.id.stateful_layoutNew).showError(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                getNewOrders(id)

                            }
                        })

                    }
                }


            }


            override fun onFail(o: Any, isConnectToInternet: Boolean) {
                super.onFail(o, isConnectToInternet)
                dismissProgressBar()
                // A connected failure shows error, an offline one shows offline; either retry
                // repeats this load.
                if (isConnectToInternet) {
                    view?.findViewById<StatefulLayout>(R.id.stateful_layoutNew)?.showError(object : View.OnClickListener {
                        override fun onClick(v: View) {


                            getNewOrders(id)
                        }
                    })
                } else {
                    view?.findViewById<StatefulLayout>(R.id.stateful_layoutNew)?.showOffline(object : View.OnClickListener {
                        override fun onClick(v: View) {


                            getNewOrders(id)
                        }
                    })
                }

            }


        })


    }




    /**
     * Fills truckList with the trucks of the stored user, reading user!!, so it requires the user
     * to be loaded. It starts no progress bar of its own, but its replies still dismiss the
     * current one.
     */
    fun getlistTrucks() {


        Repository().listTrucks(user!!.u_id,object : DataHandler<Trucks>() {


            override fun onSuccess(responseTrucks: Trucks, source: Int) {
                super.onSuccess(responseTrucks, source)

                dismissProgressBar()

                // truckList changes only when the reply's success flag is set; a reply with
                // success false leaves the earlier trucks in place.
                if (responseTrucks.success) {
                    truckList.clear()

                    truckList.addAll(responseTrucks.trucks)

                    Log.e("truckList", truckList.size.toString())

                }


            }



           // Overload for a reply delivered as a list; it only logs and does not touch truckList.
           override fun onSuccess(objects: ArrayList<Trucks>?, source: Int) {
               super.onSuccess(objects, source)
                Log.e("Trucks","Trucks")


           }


            // Failures are shown on the current-orders layout, and its retry reloads current
            // orders, not trucks; trucks are fetched again only by the truck-picking actions.
            override fun onFail(o: Any, isConnectToInternet: Boolean) {
                super.onFail(o, isConnectToInternet)
                dismissProgressBar()
                if (isConnectToInternet) {
                    view?.findViewById<StatefulLayout>(R.id.stateful_layout_current)?.showError(object : View.OnClickListener {
                        override fun onClick(v: View) {

                            getCurrentOrders(user!!.u_id,-1)
                        }
                    })
                } else {
                    view?.findViewById<StatefulLayout>(R.id.stateful_layout_current)?.showOffline(object : View.OnClickListener {
                        override fun onClick(v: View) {


                            getCurrentOrders(user!!.u_id,-1)
                        }
                    })
                }

            }


        })


    }





    /**
     * Shows a bottom sheet titled by the Arabic string, with one row per truck built from trailer
     * then plate, so trailer T1 and plate 123 give "T1 123".
     */
    fun selectTruck(index : Int){

        val menu = BottomSheetMenu(context).apply {
            for (i in 0 until truckList.size)
                add("${truckList[i].trailer } ${truckList[i].plate }")
        }



        // Every callback of this listener is empty, so choosing a row changes no state in this
        // fragment.
        val listener = object : BottomSheetListener {
            override fun onSheetShown(bottomSheet: BottomSheet) {}
            override fun onSheetItemSelected(bottomSheet: BottomSheet, item: MenuItem) {}
            override fun onSheetItemSelected(bottomSheet: BottomSheet, item: MenuItem, position: Int) {}

            override fun onSheetDismissed(bottomSheet: BottomSheet, dismissEvent: Int) {}
        }


        BaseActivity.bottomSheet(context, "النقل بواسطة", -1, menu, listener)

    }


}
