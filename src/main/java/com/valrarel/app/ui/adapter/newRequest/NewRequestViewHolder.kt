/*
 * Writes an order's quantity, order time, origin and status label into a new-request row; the
 * adapter calls setData on every bind.
 */
package com.valrarel.app.ui.adapter.newRequest

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrarel.app.R
import com.valrarel.app.web.model.Order

class NewRequestViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    fun setData(order: Order) {
        itemView.findViewById<TextView>(R.id.quantity).setText(order.quantity.toString())
        itemView.findViewById<TextView>(R.id.orderTime).setText(order.order_time.toString())
        itemView.findViewById<TextView>(R.id.from_location).setText(order.from_location.toString())
        // Statuses 0 to 5 each set a fixed English label written inline rather than taken from
        // string resources; for example, 2 sets "Under progress". Any other value matches no
        // branch and leaves the label as it was.
        if (order.status == 0){
            itemView.findViewById<TextView>(R.id.status).setText("Pending")
        }else if (order.status == 1){
            itemView.findViewById<TextView>(R.id.status).setText("Received")
        }else if (order.status == 2){
            itemView.findViewById<TextView>(R.id.status).setText("Under progress")
        }else if (order.status == 3){
            itemView.findViewById<TextView>(R.id.status).setText("Delivered")
        }else if (order.status == 4){
            itemView.findViewById<TextView>(R.id.status).setText("Rejected")
        }else if (order.status == 5){
            itemView.findViewById<TextView>(R.id.status).setText("Cancelled")
        } 
    }
}
