/*
 * Shows a list of Car records in a RecyclerView, one item_bill row per car. onCreateViewHolder
 * inflates the row into a BillViewHolder, onBindViewHolder copies the car's id, model, plate,
 * customer name and VIN into its TextViews, and getItemCount reads the size of the same list.
 * Every method works from the list reference passed to the constructor.
 */
package com.valrarel.app.ui.adapter.bill

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrarel.app.R
import com.valrarel.app.ui.adapter.tableDetails.BillViewHolder
import com.valrarel.app.ui.interfacee.OnClickItem
import com.valrarel.app.web.model.Car

import java.util.ArrayList

class billAdapter(activity: Activity, objectsArrayList: ArrayList<Car>?) :
        RecyclerView.Adapter<BillViewHolder>() {
    lateinit var onClickLastField: OnClickItem
    internal var objectsArrayList: ArrayList<Car>? = objectsArrayList
    internal var itemSelected = -4
    internal var context: Context
    lateinit var onClickLastMap: OnClickItem
    var canChange: Boolean = false

    init {
        this.context = activity
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView attaches the row to the parent itself.
        val v = inflater.inflate(R.layout.item_bill, parent, false)
        return BillViewHolder(v)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BillViewHolder, position: Int) {
        // Views are found by id on each bind, and each value goes through toString() so any field
        // type can be shown as text.
        holder.itemView.findViewById<TextView>(R.id.idCar).text = objectsArrayList!![position].getId().toString()
        holder.itemView.findViewById<TextView>(R.id.model).text = objectsArrayList!![position].getModel().toString()
        holder.itemView.findViewById<TextView>(R.id.plate_num).text = objectsArrayList!![position].getPlate_num().toString()
        holder.itemView.findViewById<TextView>(R.id.cust_name).text = objectsArrayList!![position].getCust_name().toString()
        holder.itemView.findViewById<TextView>(R.id.plate_num).text = objectsArrayList!![position].getPlate_num().toString()
        holder.itemView.findViewById<TextView>(R.id.vin_num).text = objectsArrayList!![position].getVin_num().toString()

    }



    override fun getItemCount(): Int {
        // The list must be non-null before the first layout pass, because the !! here and in
        // onBindViewHolder throws otherwise.
        return objectsArrayList!!.size
    }
}
