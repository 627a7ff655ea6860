/*
 * Holds the web service URLs as compile-time string constants, each made by joining BASE_URL with
 * an endpoint path.
 */
package ps.pcp.web

class APIEndPonits {
    companion object{
        /**
         * Every endpoint below is built from this prefix, so changing it moves all of them.
         */
        const val BASE_URL = "https://api.example/WS/"

        /**
         * This is the only endpoint without a trailing slash, so appended text extends its last
         * path segment.
         */
        const val UserLogin = BASE_URL + "userLogin"
        const val UpdateProfile = BASE_URL + "updateProfile/"
        const val ListTrucks = BASE_URL + "listTrucks/"
        const val updateOrderTruck = BASE_URL + "updateOrderTruck/"
        const val NewOrders = BASE_URL + "newOrders/"
        const val CurrentOrders = BASE_URL + "currentOrders/"
        const val FinishedOrders = BASE_URL + "finishedOrders/"
        const val ChangeOrderStatus = BASE_URL + "changeOrderStatus/"
        const val ChangeItemStatus = BASE_URL + "changeItemStatus/"
        const val LoadBill = BASE_URL + "loadBill/"
        const val AttachBill = BASE_URL + "attachBill/"
    }
}
