/*
 * A reply that carries only a success flag and a message.
 */
package com.valrarel.app.web.model

class Msg {
    var success: Boolean = false
    var message: String = ""
}
