/*
 * Lists trucks in a dialog, preselects the one already assigned to the order, and reports the
 * chosen position through onSuccess. The caller fills truckList and sets order and onSuccess
 * before the view is created. TrucksAdapter receives the starting index, its click callback
 * updates indexSelected, and the confirm button reads that value.
 */
package com.valrarel.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarator.shopping.ui.adapter.featured.TrucksAdapter
import com.valrarel.app.R
import com.valrarel.app.ui.BaseDialog
import com.valrarel.app.ui.interfacee.OnClickItem
import com.valrarel.app.web.model.Order
import com.valrarel.app.web.model.Truck

class PopListTrucks : BaseDialog() {
    internal var truckList: ArrayList<Truck> = ArrayList()
    lateinit var order: Order
    lateinit var onSuccess: ((index: Int) -> Unit)
    /**
     * Stays 0 when no truck id equals order.by_truck; if several trucks match, the last one wins.
     */
    var indexSelected = 0
    lateinit var onClickItem: OnClickItem
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val dialog = inflater.inflate(R.layout.pop_list_trucks, container, false)
        // Sets isSelect on the matching Truck objects in truckList itself, not on copies.
        for (i in 0 until truckList.size) {
            if (truckList[i].id == order.by_truck) {
                truckList[i].isSelect = true
                indexSelected = i
            }
        }
        dialog.findViewById<RecyclerView>(R.id.recyclerList).apply {
            layoutManager = LinearLayoutManager(this@PopListTrucks.context)
            adapter =
                TrucksAdapter(
                    activity!!,
                    indexSelected,
                    truckList,
                    onClick = { position: Int, action: String ->
                        indexSelected = position
                    })
        }
        dialog.findViewById<TextView>(R.id.btnComfirm).setOnClickListener {
            // Passes an index into truckList, for example 2 for the third truck. This listener
            // does not dismiss the dialog.
            onSuccess(indexSelected)
        }
        return dialog
    }

}
