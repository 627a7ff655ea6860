/*
 * Feeds a list of Item objects into RecyclerView rows inflated from item_table_details and hands
 * field binding to TableDetailsViewHolder. On each bind it passes the adapter's statusOrder to the
 * holder. It also wires the last-field, map and bill icon taps to caller-supplied OnClickItem
 * callbacks keyed by row position, and picks the last-field icon from canChange. All three
 * lateinit callbacks must be assigned before the user taps a row, or the access throws
 * UninitializedPropertyAccessException.
 */
package com.valrarel.app.ui.adapter.tableDetails

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valrarel.app.R
import com.valrarel.app.ui.interfacee.OnClickItem
import com.valrarel.app.web.model.Item

import java.util.ArrayList

class TableDetailsAdapter constructor(
    activity: Activity,
    internal var objectsArrayList: ArrayList<Item>,
    var  statusOrder: Int,
    var canChange: Boolean
) :
    RecyclerView.Adapter<TableDetailsViewHolder>() {

    internal var itemSelected = -4
    internal var context: Context = activity
    lateinit var onClickLastField: OnClickItem
    lateinit var onClickLastMap: OnClickItem
    lateinit var onClickIconBill: OnClickItem

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TableDetailsViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_table_details, parent, false)
        return TableDetailsViewHolder(v)
    }
    // setting data to view from modal class

    override fun onBindViewHolder(
        holder: TableDetailsViewHolder,
        position: Int
    ) {
        // statusOrder is read when the row is bound, so changing it affects only rows bound
        // afterwards unless the adapter re-binds them.
        holder.setData(            context=context,            item = objectsArrayList[position],            statusOrder=statusOrder                      )

        // setting our on click listeners to the icons of the row.
        holder.iconLastField.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position captured here is the one current at bind time, and the callback
                // receives it as an index into objectsArrayList.
                onClickLastField.onClick(position)
            }
        })

        // The map and bill icons are looked up on every bind, while iconLastField is cached once
        // by the holder.
        holder.itemView.findViewById<ImageView>(R.id.map)
            .setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Log.e("onClickLastMap","onClickLastMap1")
                onClickLastMap.onClick(position)
            }
        })

        holder.itemView.findViewById<ImageView>(R.id.ic_Bill)
            .setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onClickIconBill.onClick(position)
            }
        })

        // Both branches set the icon on every bind, so a recycled row never keeps the drawable
        // from a row it showed before.
        if(canChange){
            Log.e("canChange",canChange.toString())
            holder.iconLastField.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_details))
        }else{
            Log.e("canChange",canChange.toString())
            holder.iconLastField.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.recieved))

        }

    }

    override fun getItemCount(): Int {
        // this method returns the size of the list
        return objectsArrayList.size
    }



}
