/*
 * One truck's id, trailer and plate, plus a mutable isSelect flag.
 */
package com.valrarel.app.web.model

class Truck {
    var id: Int = 0
    var trailer: String = ""
    var plate: String = ""
    var isSelect: Boolean = false
}
