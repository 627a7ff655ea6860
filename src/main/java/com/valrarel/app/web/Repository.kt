/*
 * Wraps each call of the web API. Each method builds the form parameters or the path suffix,
 * creates a DataProvider for the response class, and sends a network-only GET or POST whose result
 * goes to the caller's DataHandler. Most endpoints take the user id appended straight to the
 * endpoint path; the two bill calls append the order id, a slash and the customer id.
 */
package com.valrarel.app.web

import com.app.library.data.AppRequest.DataProvider
import com.app.library.data.interfaces.DataHandler
import com.loopj.android.http.RequestParams
import com.valrarel.app.web.model.Msg
import com.valrarel.app.web.model.ResponseBill
import com.valrarel.app.web.model.ResponseOrder
import com.valrarel.app.web.model.Trucks
import com.valrarel.app.web.model.UserAndToken
import ps.pcp.web.APIEndPonits
import java.io.File

/**
 * One method for each call of the app's web API, each straight to the network.
 */
class Repository {

    fun login(mobile: String, password: String, handler: DataHandler<UserAndToken>) {
        val params = RequestParams()
        params.put("mobile", mobile)
        params.put("password", password)
        // The credentials go as POST form fields, not in the URL.
        DataProvider(UserAndToken::class.java).postNetworkOnly(APIEndPonits.UserLogin, params, handler)
    }

    fun updateProfile(idUser: Int, params: RequestParams, handler: DataHandler<UserAndToken>) {
        // The caller builds the fields; the user id is joined to the endpoint by plain string
        // concatenation, with no separator added.
        DataProvider(UserAndToken::class.java).postNetworkOnly(APIEndPonits.UpdateProfile + idUser, params, handler)
    }

    fun listTrucks(idUser: Int, handler: DataHandler<Trucks>) {
        // No query parameters are sent.
        DataProvider(Trucks::class.java).getNetworkOnly(APIEndPonits.ListTrucks + idUser, null, handler)
    }

    fun updateOrderTruck(idUser: Int, idOrder: Int, idTruck: Int, handler: DataHandler<Msg>) {
        val params = RequestParams()
        // Both ids go as form fields, while the user id goes in the path.
        params.put("order", idOrder)
        params.put("truck_id", idTruck)
        DataProvider(Msg::class.java).postNetworkOnly(APIEndPonits.updateOrderTruck + idUser, params, handler)
    }

    fun getNewOrders(idUser: Int, handler: DataHandler<ResponseOrder>) {
        DataProvider(ResponseOrder::class.java).getNetworkOnly(APIEndPonits.NewOrders + idUser, null, handler)
    }

    fun getCurrentOrders(idUser: Int, handler: DataHandler<ResponseOrder>) {
        DataProvider(ResponseOrder::class.java).getNetworkOnly(APIEndPonits.CurrentOrders + idUser, null, handler)
    }

    fun getFinishedOrders(idUser: Int, handler: DataHandler<ResponseOrder>) {
        DataProvider(ResponseOrder::class.java).getNetworkOnly(APIEndPonits.FinishedOrders + idUser, null, handler)
    }

    /** params: order, status and, when a new order is received, truck_id. */
    fun changeOrderStatus(idUser: Int, params: RequestParams, handler: DataHandler<ResponseOrder>) {
        DataProvider(ResponseOrder::class.java).postNetworkOnly(APIEndPonits.ChangeOrderStatus + idUser, params, handler)
    }

    /** params: item, status, model, vin_num, plate_num, est_time and an optional capture file. */
    fun changeItemStatus(idUser: Int, params: RequestParams, handler: DataHandler<ResponseOrder>) {
        DataProvider(ResponseOrder::class.java).postNetworkOnly(APIEndPonits.ChangeItemStatus + idUser, params, handler)
    }

    fun loadBill(idOrder: Int, customer: Int, handler: DataHandler<ResponseBill>) {
        // For order 12 and customer 5 the path is LoadBill followed by "12/5".
        DataProvider(ResponseBill::class.java).getNetworkOnly(APIEndPonits.LoadBill + idOrder + "/" + customer, null, handler)
    }

    fun attachBill(idOrder: Int, customer: Int, photo: File, handler: DataHandler<Msg>) {
        val params = RequestParams()
        // Putting a File in RequestParams makes the request a multipart upload.
        params.put("photo", photo)
        DataProvider(Msg::class.java).postNetworkOnly(APIEndPonits.AttachBill + idOrder + "/" + customer, params, handler)
    }
}
