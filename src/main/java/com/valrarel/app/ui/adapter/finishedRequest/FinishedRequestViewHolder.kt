/*
 * Fills one finished-order row from an Order. Five text fields copy the order's values through
 * toString, and the status label gets both a string resource and a background color picked by the
 * numeric status. The holder keeps no state of its own, so the adapter calls setData on every bind
 * and the row shows only what that call wrote.
 */
package com.valrarel.app.ui.adapter.finishedRequest

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrarel.app.R
import com.valrarel.app.web.model.Order

class FinishedRequestViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    /**
     * Each view is found again by id on every call, and the status view is looked up twice in each
     * branch, once for its text and once for its color.
     */
    fun setData(order: Order) {
        itemView.findViewById<TextView>(R.id.idOrder).setText(order.id.toString())
        itemView.findViewById<TextView>(R.id.city).setText(order.city_name.toString())
        itemView.findViewById<TextView>(R.id.quantity).setText(order.quantity.toString())
        itemView.findViewById<TextView>(R.id.orderTime).setText(order.order_time.toString())
        itemView.findViewById<TextView>(R.id.from_location).setText(order.from_location.toString())
        // Statuses 0 to 5 each set one label and one color; for example, status 3 sets the
        // delivered label. A value outside that range matches no branch, so the status view keeps
        // its earlier text and color.
        if (order.status == 0){
            itemView.findViewById<TextView>(R.id.status).setText(R.string.pending)
            itemView.findViewById<TextView>(R.id.status).setBackgroundColor(Color.parseColor("#E9EA79"))
        }else if (order.status == 1){
            itemView.findViewById<TextView>(R.id.status).setText(R.string.received)
            itemView.findViewById<TextView>(R.id.status).setBackgroundColor(Color.parseColor("#3D94C1"))

        }else if (order.status == 2){
            itemView.findViewById<TextView>(R.id.status).setText(R.string.under_progress)
            itemView.findViewById<TextView>(R.id.status).setBackgroundColor(Color.parseColor("#4DB39C"))
        }else if (order.status == 3){
            itemView.findViewById<TextView>(R.id.status).setText(R.string.delivered)
            itemView.findViewById<TextView>(R.id.status).setBackgroundColor(Color.parseColor("#362D5A"))
        }else if (order.status == 4){
            itemView.findViewById<TextView>(R.id.status).setText(R.string.rejected)
            itemView.findViewById<TextView>(R.id.status).setBackgroundColor(Color.parseColor("#AF1F18"))
        }else if (order.status == 5){
            itemView.findViewById<TextView>(R.id.status).setText(R.string.cancelled)
            itemView.findViewById<TextView>(R.id.status).setBackgroundColor(Color.parseColor("#F00B4C"))
        } 
    }
}
