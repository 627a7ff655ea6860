/*
 * A reply with a success flag, a message and a truck list that starts empty.
 */
package com.valrarel.app.web.model

class Trucks {
    var success: Boolean = false
    var message: String = ""
    var trucks: ArrayList<Truck> = ArrayList()
}
