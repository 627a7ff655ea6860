/*
 * A dialog for receiving one car: it shows the car fields the caller set on it, and the user can
 * edit them, scan the VIN or plate number through an OCR activity, photograph the car with the
 * camera, and then accept or reject it. The field values must be set before the view is built,
 * because onCreateView copies them into the views. onActivityCreated then loads the stored photo
 * and switches between read-only and editable mode. onActivityResult routes camera and scan
 * results back into the views. Accept sends status 1 and reject sends status 3 through
 * changeItemStatus, which closes the dialog and notifies onCancelPop only when the server reports
 * success.
 */
package com.valrarel.app.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.app.library.DateTimeModel
import com.app.library.Helpers.DateTimePicked
import com.app.library.Helpers.HelperUtils
import com.app.library.data.interfaces.DataHandler
import com.bumptech.glide.Glide
import com.google.android.gms.common.api.CommonStatusCodes
import com.guna.ocrlibrary.OCRCapture
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.loopj.android.http.RequestParams
import com.nguyenhoanglam.imagepicker.model.Image
import com.orhanobut.hawk.Hawk
import com.valrarel.app.R
import com.valrarel.app.ui.BaseDialog
import com.valrarel.app.ui.activity.OcrCaptureeActivity
import com.valrarel.app.ui.interfacee.CancelPop
import com.valrarel.app.web.Repository
import com.valrarel.app.web.model.ResponseOrder
import com.valrarel.app.web.model.UserDetails

import kotlinx.android.synthetic.main.fragment_pop_receive_car.view.*

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class PopReceiveCarFragment : BaseDialog() {

    /**
     * When true, onActivityCreated hides the camera, action and scan controls and disables the
     * text fields, so the dialog only displays the car.
     */
    var isOnlyShow: Boolean = false
    /**
     * This and the next fields are read once in onCreateView, so changing them after the view
     * exists does not update the screen.
     */
    var model: String = ""
    var color: String = ""
    var custName: String? = ""
    var plateNumber: String = ""
    var vinNo: String = ""
    var est_time: String? = ""
    /**
     * Used only in editable mode: a value of 1 also shows frameBtnCam, and any other value leaves
     * that frame as the layout defines it.
     */
    var statusCar: Int = 0

    /**
     * Sent to the server as the "item" parameter by both accept and reject.
     */
    var itemId: Int = 0

    /**
     * Must be assigned before a status change succeeds, because the success callback calls it and
     * an unassigned lateinit throws.
     */
    lateinit var onCancelPop: CancelPop

    /**
     * Request code for the VIN scan; the plate scan uses CAMERA_SCAN_TEXT1, and onActivityResult
     * tells the two results apart by this code.
     */
    private var CAMERA_SCAN_TEXT: Int = 0
    private val CAMERA_SCAN_TEXT1: Int = 1
    private val LOAD_IMAGE_RESULTS: Int = 1
    /**
     * Passed to ActivityCompat.requestPermissions in requestPermissions and compared in
     * onRequestPermissionsResult.
     */
    private var MY_PERMISSIONS_REQUESTS: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        // attachToRoot is false because the dialog attaches the returned view itself.
        val rootView = inflater.inflate(R.layout.fragment_pop_receive_car, container, false)

        rootView.typeTv.setText(model)
        rootView.colorTv.setText(color)
        rootView.custNameTv.setText(custName)
        rootView.txPlateNumber.setText(plateNumber)
        rootView.txVinNo.setText(vinNo)
        rootView.estimatedTime.text = est_time

        // Reject reads the current text of the views rather than the fields, so the user's edits
        // are sent with status 3; no photo is attached.
        rootView.rejcet.setOnClickListener({
            val params = RequestParams()
            params.put("model", rootView.typeTv.getText())
            params.put("item", itemId)
            params.put("status", 3)
            params.put("vin_num", rootView.txVinNo.getText())
            params.put("est_time", rootView.estimatedTime.text)
            params.put("plate_num", rootView.txPlateNumber.text)

            // The request is sent only when a user is stored under "user"; otherwise the click
            // does nothing and shows nothing.
            if (Hawk.contains("user")) {
                val user = Hawk.get<UserDetails>("user")
                changeItemStatus(user.u_id, params)

            }


        })

        // The camera opens only if checkRunTimePermission returns true for this click.
        rootView.img.setOnClickListener({
            if (checkRunTimePermission()) {

                takeImg()
            }

        })


        // Only the time callback writes to the field; the date callback just logs.
        rootView.estimatedTime.setOnClickListener({

            val dateModel = DateTimeModel();
            HelperUtils.showTimePicker(activity, "حدد وقت التقديري للوصول ", dateModel, object : DateTimePicked {
                override fun onDatePicked(dateTimeModel: DateTimeModel) {
                    Log.e("dateModel", dateTimeModel.formatDate)

                }

                override fun onTimePicked(dateTimeModel: DateTimeModel) {
                    Log.e("dateModel", dateTimeModel.toString())
                    rootView.estimatedTime.setText(dateTimeModel.formatTime)

                }

            })

        })

        // Accept sends status 1 with the edited fields and, when one exists, the captured photo.
        rootView.acceptBtn.setOnClickListener({
            val params = RequestParams()
            params.put("model", rootView.typeTv.getText())
            params.put("item", itemId)
            params.put("status", 1)
            params.put("vin_num", rootView.txVinNo.getText())
            params.put("plate_num", rootView.txPlateNumber.getText())
            params.put("plate_num", rootView.txPlateNumber.getText())
            params.put("est_time", rootView.estimatedTime.text)

            // A photo is attached only after the camera returned one into photo; an empty path sends
            // the request without the "capture" field.
            if (!photo.equals("")) {
                val myPhoto: File = File(photo)
                // The compressed result of the camera file is uploaded under "capture".
                params.put("capture", HelperUtils.compressProcess(activity, myPhoto))

            }

            // Same guard as reject: with no stored user, nothing is sent.
            if (Hawk.contains("user")) {
                val user = Hawk.get<UserDetails>("user")
                changeItemStatus(user.u_id, params)

            }


        })



        return rootView
    }

    /**
     * Runs after onCreateView, so view is already the inflated root when the view!! calls below
     * run.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Log.e("isOnlyShow", isOnlyShow.toString())

        // A linkPhoto that already contains the media host is loaded as is; any other non-empty
        // value is treated as a path and the host prefix is put in front of it.
        if (linkPhoto.isNotEmpty()) {
            if (linkPhoto.contains("http://media.example")) {

                Glide.with(activity!!).load(linkPhoto).into(view!!.img)

            } else {
                Log.e("Aaaaaclients", "http://media.example/" + linkPhoto)
                Glide.with(activity!!).load("http://media.example/" + linkPhoto).into(view!!.img)

            }
        }

        // Read-only mode; note that typeTv is disabled here, but the editable branch never
        // re-enables it.
        if (isOnlyShow) {

            view!!.frameBtnCam.visibility = View.GONE
            view!!.txVinNo.isEnabled = false
            view!!.typeTv.isEnabled = false
            view!!.txPlateNumber.isEnabled = false
            view!!.estimatedTime.isEnabled = false

            view!!.frameAction.visibility = View.GONE
            view!!.iconPen1.visibility = View.GONE
            view!!.iconPen2.visibility = View.GONE
            view!!.iconType.visibility = View.GONE
            view!!.scan1.visibility = View.GONE
            view!!.scan2.visibility = View.GONE

        } else {

            // In both branches the action frame and both buttons become visible; only statusCar 1
            // also reveals the camera frame.
            if (statusCar == 1) {
                view!!.frameBtnCam.visibility = View.VISIBLE
                view!!.frameAction.visibility = View.VISIBLE
                view!!.acceptBtn.visibility = View.VISIBLE
                view!!.rejcet.visibility = View.VISIBLE
            } else {

                view!!.frameAction.visibility = View.VISIBLE
                view!!.acceptBtn.visibility = View.VISIBLE
                view!!.rejcet.visibility = View.VISIBLE
            }
            view!!.txVinNo.isEnabled = true
            view!!.txPlateNumber.isEnabled = true
            view!!.estimatedTime.isEnabled = true

            view!!.iconPen1.visibility = View.VISIBLE
            view!!.iconPen2.visibility = View.VISIBLE
            view!!.scan1.visibility = View.VISIBLE
            view!!.scan2.visibility = View.VISIBLE


        }

        // Opens the OCR activity with flash off and autofocus on; its result fills the VIN field.
        view!!.scan1.setOnClickListener(View.OnClickListener {

            if (checkRunTimePermission()) {
                val intent = Intent(activity, OcrCaptureeActivity::class.java)
                intent.putExtra("UseFlash", false)
                intent.putExtra("AutoFocus", true)

                startActivityForResult(intent, CAMERA_SCAN_TEXT)
            }

        })

        // Same OCR launch as scan1, but its request code routes the result into the plate field.
        view!!.scan2.setOnClickListener(View.OnClickListener {

            if (checkRunTimePermission()) {
                val intent = Intent(activity, OcrCaptureeActivity::class.java)
                intent.putExtra("UseFlash", false)
                intent.putExtra("AutoFocus", true)

                startActivityForResult(intent, CAMERA_SCAN_TEXT1)
            }

        })

    }

    /**
     * The camera branch is checked before and apart from the data null test, because a capture
     * that writes to EXTRA_OUTPUT can return a null data Intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("asdasdasd", "12345")
        Log.e("asdasdasd", "" + requestCode)

        if (requestCode == CAMERA_ID) {
            Log.e("mainPhotoPath", "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaa" + resultCode)
            if (resultCode == Activity.RESULT_OK) {
                // mainPhotoPath was set by createImageFile before the camera opened. It is copied
                // to photo only on RESULT_OK, so a cancelled capture keeps the earlier photo.
                if (mainPhotoPath.isNotEmpty()) {
                    photo = mainPhotoPath
                    Glide.with(activity!!).load(photo).into(view!!.img)
                }

            }
        }

        if (data != null) {
            Log.e("detected_text", "!222222")

            // Scan results are compared with CommonStatusCodes.SUCCESS rather than RESULT_OK, and
            // the recognized text is read from the "String" extra.
            if (requestCode == CAMERA_SCAN_TEXT) {
                if (resultCode == CommonStatusCodes.SUCCESS) {
                    view!!.txVinNo.setText(data.getStringExtra("String"))
                }
            } else if (requestCode == CAMERA_SCAN_TEXT1) {
                if (resultCode == CommonStatusCodes.SUCCESS) {
                    view!!.txPlateNumber.setText(data.getStringExtra("String"))
                }
            } else if (requestCode == LOAD_IMAGE_RESULTS) {

                val uri = data.data
                val extractTextBuilder = OCRCapture.Builder(activity)
                extractTextBuilder.getTextFromUri(uri)


            }
        } else {
            Log.e("detected_text", "!111111")
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == MY_PERMISSIONS_REQUESTS) {
            if (grantResults.isNotEmpty()) {
                val cameraAccepted = grantResults[0]
            }
        }
    }

    /**
     * Collects only the permissions not yet granted and requests them in one call; when nothing is
     * missing, no request is made.
     */
    private fun requestPermissions() {

        val allNeededPermission = ArrayList<String>()

        // Write Permission
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            allNeededPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // camera permission
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            allNeededPermission.add(Manifest.permission.CAMERA)
        }

        if (!allNeededPermission.isEmpty()) {
            ActivityCompat.requestPermissions(activity!!, allNeededPermission.toTypedArray(), MY_PERMISSIONS_REQUESTS)
        }
    }

    /**
     * Shows a progress bar, then sends the status change for this customer id. When the server
     * reports success, it dismisses the dialog, calls onCancel(true) and shows the message. When
     * it reports failure, a red toast is shown and the dialog stays open. A failed call shows a
     * toast only when the failure value is a String.
     */
    fun changeItemStatus(customerId: Int, params: RequestParams) {

        showProgressBar(null)
        val repository = Repository()
        repository.changeItemStatus(customerId, params, object : DataHandler<ResponseOrder>() {
            override fun onSuccess(t: ResponseOrder, source: Int) {
                super.onSuccess(t, source)
                dismissProgressBar()
                if (t.success) {

                    dialog.dismiss()
                    onCancelPop.onCancel(true)
                    showToast(t.message)


                } else {

                    showToastBkRed(t.message)
                }
            }

            override fun onFail(t: Any, isConnectToUrl: Boolean) {
                super.onFail(t, isConnectToUrl)
                dismissProgressBar()
                if (t is String) {
                    showToast(t)
                }

            }

        })

    }

    /**
     * Absolute path of the file the camera writes to, set before launch and read back in
     * onActivityResult.
     */
    internal var mainPhotoPath: String = ""

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // The timestamp gives each capture a distinct prefix, and createTempFile adds its own
        // unique suffix.
        val imageFileName = "JPEG_${timeStamp}_"
        // If getExternalFilesDir returns null, createTempFile falls back to the default temporary
        // directory.
        val storageDir: File? = activity!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(imageFileName, ".jpg", storageDir).apply {
            mainPhotoPath = absolutePath
        }
    }

    var CAMERA_ID: Int = 555
    internal var photo: String = ""
    internal var linkPhoto: String = ""

    /**
     * Does nothing unless an app can handle image capture and the target file was created.
     */
    fun takeImg() {
        Log.d("status", "onTakeNewPhoto: ")
        val intent = Intent(
                MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(activity!!
                        .packageManager)
                != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                ex.printStackTrace()
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match the FileProvider declared for the app; the
                // returned URI lets the camera app write to the private file.
                val photoURI = FileProvider.getUriForFile(activity!!,
                        "com.valrarel.app.fileprovider",
                        photoFile)


                intent
                        .putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                intent.putExtra("mainPhotoPath", "1111")
                Log.e("onTakeNewPhoto: ", "\u0634\u0634\u0634\u0634\u0634\u0634" + photoURI)
                Log.e("onTakeNewPhoto: ", "ddddddddd" + mainPhotoPath)

                // The result comes back to onActivityResult under CAMERA_ID, where the file path
                // is picked up.
                startActivityForResult(intent, CAMERA_ID)
            }
        }


    }


    internal var imgRequestCode = 44
    internal var images = ArrayList<Image>()


    /**
     * Returns ref as it is when check() returns, so it is true only if the listener has already
     * reported that camera, read and write storage are all granted.
     */
    fun checkRunTimePermission(): Boolean {
        var ref: Boolean = false
        Dexter.withActivity(activity).withPermissions(

        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).withListener(object : MultiplePermissionsListener {
            override fun onPermissionsChecked(report: MultiplePermissionsReport) {


            if (report.areAllPermissionsGranted()) {
                ref = true
            }
        }

        override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {

            ref = false
            // Continuing the token lets the system permission dialog still appear after a
            // rationale is due.
            token.continuePermissionRequest()

        }
    }).check()

        Log.e("ississ", ref.toString())
        return ref
    }
}
