package com.valrarel.app.web.model

/** LoadBill's reply: the order's bill for one customer, and that customer's cars. */
class ResponseBill {
    var success: Boolean = false
    var message: String = ""
    /**
     * details is nullable, so it must be checked before use, unlike cars, which starts empty.
     */
    var details: Details? = null
    var cars: ArrayList<Car> = ArrayList()
}
