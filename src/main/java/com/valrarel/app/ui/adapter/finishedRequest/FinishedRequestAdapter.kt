/*
 * Shows finished Order records as expandable rows, each with its own nested table of the order's
 * items. Every bind builds a new TableDetailsAdapter for the row's rvTable and forwards its item
 * callbacks to this adapter's listeners as (row position, item index). Two pieces of state survive
 * rebinding: itemSelected marks the single row whose table is open, and each Order's isPlay flag
 * drives the play/pause icon. The lateinit listeners are read only inside click handlers, so they
 * must be assigned before the user taps a row.
 */
package com.valrarel.app.ui.adapter.finishedRequest

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrarel.app.R
import com.valrarel.app.ui.adapter.tableDetails.TableDetailsAdapter
import com.valrarel.app.ui.interfacee.OnClickItem
import com.valrarel.app.ui.interfacee.OnClickItem2
import com.valrarel.app.ui.interfacee.OnClickPlayMp3
import com.valrarel.app.web.model.Order

import java.util.ArrayList

class FinishedRequestAdapter(activity: Activity, internal var objectsArrayList: ArrayList<Order>) :
    RecyclerView.Adapter<FinishedRequestViewHolder>() {

    /**
     * -4 means no row is open, since adapter positions start at 0. For example, tapping row 2 sets
     * it to 2, and tapping row 2 again sets it back to -4.
     */
    internal var itemSelected = -4
    internal var context: Context
    lateinit var onClickLastMap: OnClickItem2
    lateinit var onClickLastField: OnClickItem2
    lateinit var onClickIconBill: OnClickItem2
    lateinit var onClickViewPhoto:OnClickItem
    lateinit var onClickIconPlayMp3:OnClickPlayMp3
    lateinit var onClickChangeStatusBtn:OnClickItem
    init {
        this.context = activity
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FinishedRequestViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.item_requests_being, parent, false)
        return FinishedRequestViewHolder(v)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: FinishedRequestViewHolder, position: Int) {
        val currentOrder = objectsArrayList[position]
        holder.setData(currentOrder)
      // The fixed-size flag and the layout manager are set again on each bind, replacing any left
      // from the row's earlier use.
      holder.itemView.findViewById<RecyclerView>(R.id.rvTable).setHasFixedSize(true);
       holder.itemView.findViewById<RecyclerView>(R.id.rvTable).layoutManager = LinearLayoutManager(context)

        // The play button is shown only when the order's voice value prints as non-empty text. The
        // gallery check below works the same way for photo.
        if(objectsArrayList[position].voice.toString() == "") {
            holder.itemView.findViewById<ImageView>(R.id.playMp3).visibility = View.GONE
        }else{
            holder.itemView.findViewById<ImageView>(R.id.playMp3).visibility = View.VISIBLE
        }
        if(objectsArrayList[position].photo.toString() == "") {
            holder.itemView.findViewById<ImageView>(R.id.gallery).visibility = View.GONE
        }else{
            holder.itemView.findViewById<ImageView>(R.id.gallery).visibility = View.VISIBLE
        }
        // The listener captures the position from this bind, so the callback receives the index
        // the row had when it was last bound.
        holder.itemView.findViewById<ImageView>(R.id.gallery).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
               onClickViewPhoto.onClick(position)
            }
        })


        holder.itemView.findViewById<ImageView>(R.id.playMp3).setImageResource(if (objectsArrayList[position].isPlay) R.drawable.pause else R.drawable.play)
        holder.itemView.findViewById<ImageView>(R.id.playMp3).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // isPlay is kept on the Order rather than the view, so a recycled row reads its
                // play state, and its icon, from the data.
                if (objectsArrayList[position].isPlay) {
                    objectsArrayList[position].isPlay = false
                    // Only this row's flag changes, and other Orders keep their isPlay values. The
                    // icon is swapped directly, without a rebind.
                    onClickIconPlayMp3.onPlay(position,false)
                    holder.itemView.findViewById<ImageView>(R.id.playMp3)
                        .setImageResource(R.drawable.play)
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.playMp3).setImageResource(R.drawable.pause)
                    objectsArrayList[position].isPlay =true
                    onClickIconPlayMp3.onPlay(position,true)
                }
            }
        })


        // Hidden for every row bound here.
        holder.itemView.findViewById<TextView>(R.id.changeStatus).visibility = View.GONE
        // A fresh inner adapter is built on each bind from this order's items and status. The cast
        // holds because context is only ever assigned the Activity passed to the constructor.
        val adapter = TableDetailsAdapter(context as Activity, objectsArrayList[position].items, objectsArrayList[position].status,true)

        // Inner callbacks report an item index i and pass it on with the row's position. For
        // example, tapping item 2 in row 1 calls onClickLastField.onClick(1, 2).
        adapter.onClickLastField = (object : OnClickItem {
            override fun onClick(i: Int) {
                onClickLastField.onClick(position, i)
            }

        })
        holder.itemView.findViewById<RecyclerView>(R.id.rvTable).adapter = adapter
        // The remaining callbacks are set after the adapter is attached, but in the same bind,
        // before any tap can reach them.
        adapter.onClickLastMap = (object : OnClickItem {
            override fun onClick(i: Int) {
                onClickLastMap.onClick(position,i)
                Log.e("onClickLastMap", "onClickLastMap2")

            }
        })


        adapter.onClickIconBill = (object : OnClickItem {
            override fun onClick(i: Int) {
                onClickIconBill.onClick(position,i)

            }
        })

        // Only the chosen row's table is open, so a rebind keeps the user's choice.
        if (position == itemSelected) {
            holder.itemView.findViewById<LinearLayout>(R.id.frameTable).visibility = View.VISIBLE
            Log.e("ggggggg","2222222222")
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.frameTable).visibility = View.GONE


        }
        holder.itemView.findViewById<TextView>(R.id.changeStatus).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onClickChangeStatusBtn.onClick(position)
            }

        })

        holder.itemView.findViewById<TextView>(R.id.btnShowDetails).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Tapping any row's button selects it and rebinds every row, which collapses the
                // previously open one; tapping the open row again closes it.
                itemSelected = if (itemSelected == position) -4 else position
                notifyDataSetChanged()
            }

        })


    }


    /**
     * The count follows the list, so changes to it appear only after the adapter is notified.
     */
    override fun getItemCount(): Int {
        return objectsArrayList.size
    }
    
}
