/*
 * Holds one inflated truck row; setData is empty, so all binding happens in the adapter.
 */
package com.drarator.shopping.ui.adapter.featured

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TrucksViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    fun setData(context: Context, position: Int) {
    }
}
