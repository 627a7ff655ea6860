/*
 * Holds a row view for a RecyclerView list of Item entries and exposes a setData hook that takes a
 * Context and an Item.
 */
package com.valrarel.app.ui.adapter.tableDetails

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.valrarel.app.web.model.Item

class BillViewHolder (v: View): RecyclerView.ViewHolder(v) {
    fun setData(
        context: Context,
        item: Item
    ) {
    }
}
