/*
 * Fills one order row with the order's id, city, quantity, time and origin. It also turns the
 * numeric status into a label and a background color.
 */
package com.valrarel.app.ui.adapter.benigRequest

import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.valrarel.app.R
import com.valrarel.app.web.model.Order

import kotlinx.android.synthetic.main.item_requests_being.view.*

class RequestBeingViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    // Every text field uses toString(), so a null value shows as the text "null". Statuses 0 to 5
    // each set their own label and color. Any other status leaves both as they were, so a recycled
    // row keeps the label from its previous order.
    fun setData(order: Order) {

        itemView.idOrder.text = order.id.toString()
        itemView.city.text = order.city_name.toString()
        itemView.quantity.text = order.quantity.toString()
        itemView.orderTime.text = order.order_time.toString()
        itemView.from_location.text = order.from_location.toString()
        if (order.status == 0) {
            itemView.status.setText(R.string.pending)
            itemView.status.setBackgroundColor(Color.parseColor("#76a563"))
        } else if (order.status == 1) {
            itemView.status.setText(R.string.received)
            itemView.status.setBackgroundColor(Color.parseColor("#3D94C1"))
        } else if (order.status == 2) {
            itemView.status.setText(R.string.under_progress)
            itemView.status.setBackgroundColor(Color.parseColor("#4DB39C"))
        } else if (order.status == 3) {
            itemView.status.setText(R.string.delivered)
            itemView.status.setBackgroundColor(Color.parseColor("#362D5A"))
        } else if (order.status == 4) {
            itemView.status.setText(R.string.rejected)
            itemView.status.setBackgroundColor(Color.parseColor("#AF1F18"))
        } else if (order.status == 5) {
            itemView.status.setText(R.string.cancelled)
            itemView.status.setBackgroundColor(Color.parseColor("#F00B4C"))
        }
    }
}
