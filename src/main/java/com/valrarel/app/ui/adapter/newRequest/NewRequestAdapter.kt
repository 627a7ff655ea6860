/*
 * Binds a list of orders into expandable rows. Each row shows its order through
 * NewRequestViewHolder and holds a nested list that TableDetailsAdapter builds from that order's
 * items and status. At most one row's details table is open at a time. That row is tracked by
 * itemSelected, which the show-details button toggles before a full rebind. Clicks go out through
 * two lateinit listener fields, which the owner must assign before any row is tapped.
 */
package com.valrarel.app.ui.adapter.newRequest

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrarel.app.R
import com.valrarel.app.ui.adapter.tableDetails.TableDetailsAdapter
import com.valrarel.app.ui.interfacee.OnClickItem
import com.valrarel.app.ui.interfacee.OnClickItem2
import com.valrarel.app.web.model.Order

import java.util.ArrayList

class NewRequestAdapter(activity: Activity, objectsArrayList: ArrayList<Order>, statusOrder: Int) :
    RecyclerView.Adapter<NewRequestViewHolder>() {

    /**
     * This holds the same list object the caller passed in, not a copy, and each bind reads it by
     * position.
     */
    internal var objectsArrayList: ArrayList<Order>
    // Position whose details table was last toggled; -4 means none
    internal var itemSelected = -4
    internal var context: Context
    /**
     * This is called with the row position when that row's change-status view is tapped. Reading
     * it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var onClickChangeStatusBtn: OnClickItem
    /**
     * This receives the row position together with the id that the nested table reports through
     * its own onClickLastField.
     */
    lateinit var onClickLastField: OnClickItem2

    init {
        this.context = activity
        this.objectsArrayList = objectsArrayList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewRequestViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_requests_new, parent, false)
        return NewRequestViewHolder(view)
    }

    override fun onBindViewHolder(holder: NewRequestViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.btnShowDetails).setOnClickListener {
            // For example, with row 2 open, tapping row 2 sets -4 and closes it, while tapping row
            // 5 sets 5 and opens row 5 instead.
            itemSelected = if (itemSelected == position) -4 else position
            // A full rebind is needed so the previously selected row is re-bound and collapsed,
            // and the new one opens, or closes when it was open.
            notifyDataSetChanged()

        }

        // The selected item's table is shown on each bind; all others stay hidden
        if (position == itemSelected) {
            Log.e("itemViewitemView",position.toString())
            Log.e("itemViewitemView",itemSelected.toString())
            // Tapping the same row twice opens then closes it, through itemSelected.
            Log.e("ggggggg","222222222222")
            holder.itemView.findViewById<LinearLayout>(R.id.frameTable).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.frameTable).visibility = View.GONE
        }

        val o = objectsArrayList[position]
        holder.setData(o)
        holder.itemView.findViewById<RecyclerView>(R.id.rvTable).setHasFixedSize(true)
        holder.itemView.findViewById<RecyclerView>(R.id.rvTable).setLayoutManager(LinearLayoutManager(context))
        // The Activity given to the constructor is kept as context, so this cast back to Activity
        // holds. A new nested adapter is built on every bind from the order's items, its status
        // and false.
        val tableDetailsAdapter = TableDetailsAdapter(context as Activity, objectsArrayList[position].items, objectsArrayList[position].status, false)
        tableDetailsAdapter.onClickLastField = object : OnClickItem {
            override fun onClick(id: Int) {
                onClickLastField.onClick(position, id)
            }

        }
        holder.itemView.findViewById<RecyclerView>(R.id.rvTable).setAdapter(tableDetailsAdapter)
        holder.itemView.findViewById<TextView>(R.id.changeStatus).setOnClickListener {
            onClickChangeStatusBtn.onClick(position)
        }
    }

    override fun getItemCount(): Int {
        return objectsArrayList.size
    }

}
