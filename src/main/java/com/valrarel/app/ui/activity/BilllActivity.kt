/*
 * Shows one customer's bill in an order. It reads idOrder and idCar from the intent, loads the
 * bill through Repository, fills the car list, and shows or hides the bill photo. The stateful
 * layout switches between content, error and offline, and each retry calls loadBill again.
 * Attaching a bill opens the image picker for one picture; the picture is compressed and uploaded,
 * and a successful upload reloads the bill.
 */
package com.valrarel.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.library.Helpers.HelperUtils
import com.app.library.base.BaseActivity
import com.app.library.data.interfaces.DataHandler
import com.bumptech.glide.Glide
import com.gturedi.views.StatefulLayout
import com.nguyenhoanglam.imagepicker.model.Image
import com.valrarel.app.R
import com.valrarel.app.ui.adapter.bill.billAdapter
import com.valrarel.app.web.Repository
import com.valrarel.app.web.model.Car
import com.valrarel.app.web.model.Msg
import com.valrarel.app.web.model.ResponseBill
import java.io.File

/**
 * The bill of one customer's cars in an order (extras idOrder and idCar, the customer), with its
 * photo, and the attaching of a bill photo.
 */
class BilllActivity : BaseActivity() {

    /**
     * This request code tells the picker's result apart from others in onActivityResult.
     */
    private val imgRequestCode = 44
    private var idOrder = 0
    private var idCar = 0
    /**
     * The adapter shares this list; it is cleared and refilled in place so the adapter keeps the
     * same reference.
     */
    private val cars = ArrayList<Car>()
    private lateinit var adapter: billAdapter
    private lateinit var statefulLayout: StatefulLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billl)
        // A missing extra gives 0, which then goes into the bill URL as it is.
        idOrder = intent.getIntExtra("idOrder", 0)
        idCar = intent.getIntExtra("idCar", 0)
        statefulLayout = findViewById(R.id.statefulLayout)
        adapter = billAdapter(this, cars)
        findViewById<RecyclerView>(R.id.rvCars).apply {
            layoutManager = LinearLayoutManager(this@BilllActivity)
            adapter = this@BilllActivity.adapter
        }
        findViewById<View>(R.id.btnAttachBill).setOnClickListener {
            // Starts with no prior selection and a cap of one picture.
            HelperUtils.chooseImage(imgRequestCode, this, ArrayList<Image>(), 1)
        }
        loadBill()
    }

    fun loadBill() {
        Repository().loadBill(idOrder, idCar, object : DataHandler<ResponseBill>() {
            override fun onSuccess(bill: ResponseBill, source: Int) {
                super.onSuccess(bill, source)
                // A reply with success false shows its message and the error state instead of the
                // content.
                if (!bill.success) {
                    toast(bill.message)
                    statefulLayout.showError { loadBill() }
                    return
                }
                cars.clear()
                cars.addAll(bill.cars)
                adapter.notifyDataSetChanged()
                val photo = findViewById<ImageView>(R.id.billPhoto)
                // details may be null; the photo is shown only when details says a bill exists.
                if (bill.details?.bill_exist == true) {
                    photo.visibility = View.VISIBLE
                    Glide.with(this@BilllActivity).load(bill.details!!.bill_photo).into(photo)
                } else {
                    photo.visibility = View.GONE
                }
                statefulLayout.showContent()
            }

            override fun onFail(o: Any?, isServerSide: Boolean) {
                super.onFail(o, isServerSide)
                // Server-side failures show the error state and others the offline state, each
                // with a retry.
                if (isServerSide) statefulLayout.showError { loadBill() } else statefulLayout.showOffline { loadBill() }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores results of other requests, cancelled picks and missing data.
        if (requestCode != imgRequestCode || resultCode != Activity.RESULT_OK || data == null) return
        val images = data.getParcelableArrayListExtra<Image>("selectedImages")
        if (images.isNullOrEmpty()) return
        // Takes the last picked image; with a cap of one it is the only one.
        val photo = HelperUtils.compressProcess(this, File(images[images.size - 1].path))
        Repository().attachBill(idOrder, idCar, photo, object : DataHandler<Msg>() {
            override fun onSuccess(msg: Msg, source: Int) {
                super.onSuccess(msg, source)
                toast(msg.message)
                // Reloads on success so the new bill photo appears.
                if (msg.success) loadBill()
            }

            override fun onFail(o: Any?, isServerSide: Boolean) {
                super.onFail(o, isServerSide)
                // Server errors show the error object as text; other failures show the offline
                // message.
                toast(if (isServerSide) o.toString() else getString(R.string.stfOfflineMessage))
            }
        })
    }

    private fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
