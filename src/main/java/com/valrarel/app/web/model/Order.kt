package com.valrarel.app.web.model

/**
 * status: 0 pending, 1 received, 2 under progress, 3 delivered, 4 rejected, 5 cancelled.
 * isShowDetails and isPlay are the app's own.
 */
class Order {
    var id: Int = 0
    var status: Int = 0
    var city_name: String = ""
    var quantity: Int = 0
    var order_time: String = ""
    var from_location: String = ""
    var photo: String = ""
    var voice: String = ""
    var by_truck: Int = 0
    var items: ArrayList<Item> = ArrayList()
    /**
     * Both default to false, so every parsed or reloaded order starts with its cars table closed
     * and its clip idle.
     */
    var isShowDetails: Boolean = false
    var isPlay: Boolean = false
}
