/*
 * A user's u_id, ar_name, email, mobile, birth date, id_num and photo, all non-null.
 */
package com.valrarel.app.web.model

class UserDetails {
    var u_id: Int = 0
    var ar_name: String = ""
    var email: String = ""
    var mobile: String = ""
    var birth_date: String = ""
    var id_num: String = ""
    var photo: String = ""
}
