/*
 * Binds one Item to a table-details row: model, customer name, an identifier, an accept or cancel
 * badge with a row tint, and the bill icon's visibility. The adapter calls setData on each bind.
 * It also reads iconLastField, which init resolves once, to attach its click handler and choose
 * its drawable. Each status branch sets both the badge visibility and the row background, so
 * recycled rows don't carry over earlier state.
 */
package com.valrarel.app.ui.adapter.tableDetails

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrarel.app.R
import com.valrarel.app.web.model.Item

class TableDetailsViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    lateinit var iconLastField: ImageView

    init {
        iconLastField = v.findViewById(R.id.iconLastField)
    }

    fun setData(
        context: Context,
        item: Item,
        statusOrder: Int

    ) {
        with(itemView)
        {

            findViewById<TextView>(R.id.model).text =
                item.model

            findViewById<TextView>(R.id.cust_name).text =
                item.cust_name

            // Shows plate_num in the vin_num field whenever vin_num is null or empty.
            if (!item.vin_num.isNullOrEmpty()) {
                findViewById<TextView>(R.id.vin_num).text =
                    item.vin_num.toString()

            } else {
                findViewById<TextView>(R.id.vin_num).text =
                    item.plate_num.toString()
            }

            // Status 1 shows ic_true and status 3 shows ic_cancel, both on a color13 row; any
            // other status hides the badge and uses a white row.
            if (item.status == 1) {
                Log.e("dasdasd", "Dasdasdasddasdas")

                findViewById<ImageView>(R.id.iconAccept).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iconAccept).setImageResource(R.drawable.ic_true)

                findViewById<LinearLayout>(R.id.frameRow).setBackgroundResource(R.color.color13)
            } else if (item.status == 3) {

                findViewById<ImageView>(R.id.iconAccept).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.frameRow).setBackgroundResource(R.color.color13)

                findViewById<ImageView>(R.id.iconAccept).setImageResource(R.drawable.ic_cancel)


            } else {
                findViewById<ImageView>(R.id.iconAccept).visibility = View.GONE
                Log.e("dasdasd", "Dasdasdasddasdaaaaaaaaaaaas")

                findViewById<LinearLayout>(R.id.frameRow).setBackgroundResource(R.color.white)
            }
            Log.e("ic_Bill", statusOrder.toString())
            // The bill icon is shown only when the order status is 2 or 3 and this item's status
            // is 1; for example, statusOrder 2 with item status 3 hides it.
            if ((statusOrder== 2)||(statusOrder== 3)) {
                if (item.status == 1) {
                    findViewById<ImageView>(R.id.ic_Bill).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.ic_Bill).visibility = View.GONE
                }
            } else {
                findViewById<ImageView>(R.id.ic_Bill).visibility = View.GONE
            }



        }
    }
}
