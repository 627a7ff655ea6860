/*
 * Shows trucks as radio buttons labelled with trailer and plate, keeping at most one checked. A
 * row is checked only when both the adapter's itemSelected index and the truck's isSelect flag
 * point to it. A tap updates both, rebinds every row so the old choice clears itself, then passes
 * the position and the action "select" to onClick.
 */
package com.drarator.shopping.ui.adapter.featured

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.valrarel.app.R
import com.valrarel.app.web.model.Truck

class TrucksAdapter(
    activity: Activity,
    itemSelected: Int,
    objects: ArrayList<Truck>?,
    onClick: (position: Int, action: String) -> Unit
) : RecyclerView.Adapter<TrucksViewHolder>() {
    internal var context: Context = activity
    /**
     * Must be non-null while the adapter is attached, because binding and counting both use !! on
     * it.
     */
    internal var objectsArrayList: ArrayList<Truck>? = objects
    var itemSelected: Int = itemSelected
    val onClick: (position: Int, action: String) -> Unit = onClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrucksViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_truck, parent, false)
        return TrucksViewHolder(view)
    }

    override fun onBindViewHolder(holder: TrucksViewHolder, position: Int) {
        holder.itemView.findViewById<RadioButton>(R.id.trailer).text =
            objectsArrayList!![position].trailer + "  " + objectsArrayList!![position].plate
        Log.e("isSelect", objectsArrayList!![position].isSelect.toString())
        // Only the selected row stays checked; every other row is cleared
        if (itemSelected == position && objectsArrayList!![position].isSelect) {
            holder.itemView.findViewById<RadioButton>(R.id.trailer).isChecked = true
        } else {
            holder.itemView.findViewById<RadioButton>(R.id.trailer).isChecked = false
            objectsArrayList!![position].isSelect = false
        }

        holder.itemView.findViewById<RadioButton>(R.id.trailer).setOnClickListener {
            itemSelected = position
            objectsArrayList!![position].isSelect = true

            notifyDataSetChanged()
            onClick(position, "select")
        }

    }

    override fun getItemCount(): Int {
        return objectsArrayList!!.size
    }

}
