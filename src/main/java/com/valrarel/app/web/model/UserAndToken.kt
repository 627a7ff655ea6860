/*
 * The sign-in reply: a success flag, a message, a token and a user that is never null.
 */
package com.valrarel.app.web.model

class UserAndToken {
    var success: Boolean = false
    var message: String = ""
    var token: String = ""
    var user_details: UserDetails = UserDetails()
}
