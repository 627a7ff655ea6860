/*
 * A reply with a success flag, a message and an order list that starts empty.
 */
package com.valrarel.app.web.model

class ResponseOrder {
    var success: Boolean = false
    var message: String = ""
    var orders: ArrayList<Order> = ArrayList()
}
