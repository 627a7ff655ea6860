/*
 * Shows a list of orders, one row per order, and puts a second, nested list of that order's items
 * inside each row using TableDetailsAdapter. RequestBeingViewHolder fills in each order's text
 * fields. Taps on the row's buttons, and on cells of the nested table, are passed on to lateinit
 * callbacks along with the row position. Accessing a lateinit callback before it is assigned
 * throws, so every callback must be set before the user can tap. The adapter also changes Order
 * objects in the list it shares with the caller, setting isPlay and isShowDetails as the user
 * taps.
 */
package com.valrarel.app.ui.adapter.benigRequest

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrarel.app.R
import com.valrarel.app.ui.adapter.tableDetails.TableDetailsAdapter
import com.valrarel.app.ui.interfacee.OnChangeTruck
import com.valrarel.app.ui.interfacee.OnClickItem
import com.valrarel.app.ui.interfacee.OnClickItem2
import com.valrarel.app.ui.interfacee.OnClickPlayMp3
import com.valrarel.app.web.model.Order

import kotlinx.android.synthetic.main.item_requests_being.view.*

class RequestBeingAdapter(activity: Activity, objectsArrayList: ArrayList<Order>?) :
    RecyclerView.Adapter<RequestBeingViewHolder>() {
    internal var context: Context
    // The same list reference the caller passed in, so flag changes made here show up in the
    // caller's list. getItemCount and binding use !! on it, so it must not be null by the first
    // layout.
    internal var objectsArrayList: ArrayList<Order>? = null
    // Never read or written here; -4 matches no adapter position.
    internal var itemSelected:Int = -4
    lateinit var onChangeTruck: OnChangeTruck
    // This and the next two callbacks receive the order's row position and the item index from the
    // nested table.
    lateinit var onClickLastField: OnClickItem2
    lateinit var onClickLastMap: OnClickItem2
    lateinit var onClickIconBill: OnClickItem2
    // Called as onPlay(position, playing), where playing is the new value of isPlay.
    lateinit var onClickIconPlayMp3: OnClickPlayMp3
    lateinit var onClickViewPhoto: OnClickItem
    lateinit var onClickChangeStatusBtn: OnClickItem

    init {
        this.objectsArrayList = objectsArrayList
        context = activity
    }

    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): RequestBeingViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_requests_being, parent, false)
        return RequestBeingViewHolder(view)
    }


    // Rebuilds everything on each bind: text fields, which controls are visible, every click
    // listener and a new nested table adapter. Recycled rows therefore keep nothing from the order
    // they showed before.
    override fun onBindViewHolder(holder: RequestBeingViewHolder, position: Int) {
        holder.setData(objectsArrayList!![position])
        holder.itemView.rvTable.setHasFixedSize(true)
        // The nested list gets a new vertical LinearLayoutManager on every bind.
        holder.itemView.rvTable.layoutManager = LinearLayoutManager(context)
        // For status 0 the button shows receivingRequest, the truck control is hidden, and true is
        // passed to TableDetailsAdapter. Any other status shows changeS, shows the truck control
        // and passes false.
        var changeStatus = false
        if (objectsArrayList!![position].status == 0) {
            holder.itemView.changeStatus.setText(R.string.receivingRequest)
            holder.itemView.truck.visibility = View.GONE
            changeStatus = true
        } else {
            holder.itemView.changeStatus.setText(R.string.changeS)
            holder.itemView.truck.visibility = View.VISIBLE
            changeStatus = false
        }

        // A voice value whose string form is empty hides the play button. The photo check below
        // treats the gallery button the same way.
        if (objectsArrayList!![position].voice.toString() == ""){
            holder.itemView.playMp3.visibility = View.GONE
        }else holder.itemView.playMp3.visibility = View.VISIBLE

        if (objectsArrayList!![position].photo.toString() == ""){
            holder.itemView.gallery.visibility = View.GONE
        }else holder.itemView.gallery.visibility = View.VISIBLE

        holder.itemView.gallery.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onClickViewPhoto.onClick(position)
            }
        })

        holder.itemView.truck.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onChangeTruck.onClick(position)
            }
        })

        // The icon comes from the stored isPlay flag, so a recycled row shows the right play or
        // pause state.
        holder.itemView.playMp3.setImageResource(if (objectsArrayList!![position].isPlay) R.drawable.pause else R.drawable.play)
        holder.itemView.playMp3.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Flips isPlay and changes the icon in place without rebinding. This keeps the
                // stored flag and the shown icon in step before the callback runs.
                if (objectsArrayList!![position].isPlay){
                    objectsArrayList!![position].isPlay = false
                    onClickIconPlayMp3.onPlay(position,false)
                    holder.itemView.playMp3.setImageResource(R.drawable.play)
                }else{
                    holder.itemView.playMp3.setImageResource(R.drawable.pause)
                    objectsArrayList!![position].isPlay = true
                    onClickIconPlayMp3.onPlay(position,true)
                }
            }
        })

        /////////////// table ///////
        val adapter = TableDetailsAdapter(context as Activity,
            objectsArrayList!![position].items,
            objectsArrayList!![position].status,
            changeStatus)
        // Each nested callback wraps the table's item index i together with this row's position.
        // For example, a tap on item 1 of row 3 arrives as onClick(3, 1).
        adapter.onClickLastField = (object : OnClickItem {
            override fun onClick(i: Int) {
                onClickLastField.onClick(position, i)
            }
        })
        holder.itemView.rvTable.setAdapter(adapter)
        adapter.onClickLastMap = (object :OnClickItem{
            override fun onClick(i: Int) {
                onClickLastMap.onClick(position,i)
            }
        })
        adapter.onClickIconBill = (object :OnClickItem{
            override fun onClick(i: Int) {
                onClickIconBill.onClick(position,i)
            }
        })
        holder.itemView.changeStatus.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onClickChangeStatusBtn.onClick(position)
            }
        })

        // The details frame is shown only when isShowDetails is true.
        if (objectsArrayList!![position].isShowDetails) {
            holder.itemView.frameTable.visibility = View.VISIBLE
            Log.e("ggggggg","2222222222")
        } else {
            holder.itemView.frameTable.visibility = View.GONE
        }
        // Only the tapped order keeps its details expanded
        holder.itemView.btnShowDetails.setOnClickListener {
            for ((i, item) in objectsArrayList!!.withIndex()) {

                item.isShowDetails = i == position
            }
            // A full refresh is needed because the row that was open before can be anywhere in the
            // list. For example, tapping row 2 while row 0 is open sets row 0 to false and row 2
            // to true, then rebinds both.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return objectsArrayList!!.size
    }
}
