package com.valrarel.app.web.model

/**
 * A car of an order. status: 0 waiting, 1 received, 3 rejected; capture is a path under the media
 * host or a full URL.
 */
class Item {
    var id: Int = 0
    var model: String = ""
    var color: String = ""
    var cust_name: String = ""
    var plate_num: String = ""
    var vin_num: String = ""
    /**
     * est_time and capture are the only nullable fields here, so readers must handle null for
     * them.
     */
    var est_time: String? = ""
    var status: Int = 0
    var capture: String? = ""
    var customer: Int = 0
    var latitude: String = ""
    var longitude: String = ""
}
