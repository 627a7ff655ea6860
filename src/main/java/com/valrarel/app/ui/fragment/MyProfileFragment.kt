/*
 * Shows the signed-in user's profile from the locally stored "user" record, lets them pick a new
 * photo and birth date, and sends the edited form to the server. Tapping the photo opens an image
 * picker, and its result comes back through onActivityResult into the images list. The save button
 * runs validateForm and, only if it passes, builds request params from the fields and calls
 * updateProfile. The images list is shared by the picker result and the save handler, which
 * uploads only its last entry. On success, the returned user details replace the stored "user"
 * record.
 */
package com.valrarel.app.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.app.library.DateTimeModel
import com.app.library.Helpers.DateTimePicked
import com.app.library.Helpers.HelperUtils
import com.app.library.base.BaseFragment
import com.app.library.data.NetworkHelper
import com.app.library.data.interfaces.DataHandler
import com.bumptech.glide.Glide
import com.loopj.android.http.RequestParams
import com.nguyenhoanglam.imagepicker.model.Image
import com.orhanobut.hawk.Hawk
import com.valrarel.app.R
import com.valrarel.app.web.Repository
import com.valrarel.app.web.model.UserAndToken
import com.valrarel.app.web.model.UserDetails

import java.io.File

import kotlinx.android.synthetic.main.fragment_my_profile.view.*

class MyProfileFragment : BaseFragment() {


    // Assigned in onCreateView only when a stored "user" exists; the save handler reads u_id from
    // it, so a stored user must be present before saving.
    lateinit var user: UserDetails
    // The same value is passed to the picker and matched in onActivityResult; the two must stay
    // equal for a picked image to be handled.
    internal var ImgRequestCode = 44
    // Passed to the picker as the current selection and replaced as a whole by the picker's
    // returned list.
    internal var images: ArrayList<Image> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        var rootView: View = inflater.inflate(R.layout.fragment_my_profile, container, false)

        rootView.profile_image.setOnClickListener {
            HelperUtils.chooseImage(
                ImgRequestCode,
                this,
                images,
                1
            )
        }

        // Without a stored user the fields stay empty and user stays unassigned.
        if (Hawk.contains("user")) {
            user = Hawk.get("user")

            rootView.inputUsername.setText(user.ar_name)
            rootView.inputEmail.setText(user.email)
            rootView.inputMobile.setText(user.mobile)
            rootView.tv_date.setText(user.birth_date)
            // id_num is converted to text before it is put in the field.
            rootView.inputIdNumber.setText(user.id_num.toString())

            Log.e("user.photo", user.photo)
            Glide.with(activity!!).load(user.photo).into(rootView.profile_image)

        }


        rootView.save.setOnClickListener {
            if (validateForm()) {


                var params: RequestParams = RequestParams()
                // Field values are sent as they stand in the views; validateForm has already
                // rejected empty required fields.
                params.put("email", rootView.inputEmail.text)
                params.put("mobile", rootView.inputMobile.text)
                params.put("birth_date", rootView.tv_date.text)
                params.put("name", rootView.inputUsername.text)
                params.put("id_num", rootView.inputIdNumber.text)
                // Only the last picked image is uploaded: with two entries, index 1 is compressed
                // and sent as photo; with none, the photo key is omitted.
                if (images.size != 0)
                    params.put("photo", HelperUtils.compressProcess(activity as Context?, File(images.get(images.size - 1).path)))

                // The password key is left out of the request entirely when the field is empty.
                if (!rootView.inputPassword.text.toString().isEmpty())
                    params.put("password", rootView.inputPassword.text)
                // The stored user's u_id identifies which profile the request updates.
                updateProfile(params, user.u_id)

            }
        }

        rootView.frameDate.setOnClickListener {
            val dateModel = DateTimeModel()
            HelperUtils.showDatePicker(
                activity as Context?,
                "اختر تاريخ ميلادك ",
                dateModel,
                object : DateTimePicked {
                    override fun onDatePicked(dateModel: DateTimeModel) {

                        Log.e("dateModel", dateModel.formatDate)

                        // The formatted text shown here is what save later sends as birth_date.
                        rootView.tv_date.setText(dateModel.formatDate)
                    }

                    override fun onTimePicked(timeModel: DateTimeModel) {

                        Log.e("dateModel", timeModel.toString())
                    }

                }
            )
        }
        return rootView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("requestCode", requestCode.toString())
        Log.e("resultCode", resultCode.toString())

        // A cancelled picker leaves the current image and list unchanged.
        if (resultCode != Activity.RESULT_CANCELED)
            when (requestCode) {
                ImgRequestCode -> {
                    this.images = data!!.getParcelableArrayListExtra("selectedImages")
                    Log.e("asdasdas", images[images.size - 1].path)
                    // view!! holds because results arrive after onCreateView has built the layout.
                    Glide.with(activity!!).load(images[images.size - 1].path).into(view!!.profile_image)
                }
            }

    }

    /*
      Form validation: makes sure the user filled all the required fields and, when a new
      password is entered, that it matches its confirmation
       */

    private fun validateForm(): Boolean {

        val hasConnection = NetworkHelper.isConnected()
        // Connectivity is checked first, so offline users see only the offline message, not field
        // errors.
        if (!hasConnection) {
            showToast(getString(R.string.stfOfflineMessage))

            return false
        } else if (view!!.inputUsername.text.toString().length == 0) {
            showToast(String.format(getString(R.string.emptyf), getString(R.string.username)))
            return false
        } else if (view!!.inputEmail.text.toString().length == 0) {
            showToast(String.format(getString(R.string.emptyf), getString(R.string.email)))
            return false
        } else if (view!!.inputIdNumber.text.toString().length == 0) {
            showToast(String.format(getString(R.string.emptyf), getString(R.string.idNumber)))
            return false
        } else if (view!!.inputMobile.text.toString().length == 0) {
            showToast(String.format(getString(R.string.emptyf), getString(R.string.mobile)))
            return false
        } else if (view!!.tv_date.text.toString().length == 0) {
            showToast(String.format(getString(R.string.plzSelectDate)))
            return false
        }

        else if (  view!!.inputPassword.text.toString().length > 0) {
            if (view!!.inputPasswordConfirm.text.toString().length == 0) {
                showToast(String.format(getString(R.string.emptyf), getString(R.string.confirm_password)))
                return false
            }
            else {
                if (view!!.inputPassword.text.toString() != view!!.inputPasswordConfirm.text.toString()) {
                    showToast(String.format("كلمة المرور وتأكيدها غير متطابقات "))
                    return false
                }
                else
                    showToast(String.format("كلمة المرور وتأكيدها  متطابقات "
                    ))
            }
        }

        // Reached only when every required field is non-empty and any new password matches its
        // confirmation.
        return true
    }

    /**
     * Sends the updated profile to the server and stores the returned user
     */
    fun updateProfile(requestParams: RequestParams, idUser: Int) {
        // Both callbacks below dismiss this progress bar, so it closes on success and on failure.
        showProgressBar(null)
        Repository().updateProfile(
            idUser,
            requestParams,
            object : DataHandler<UserAndToken>() {

                override fun onSuccess(data: UserAndToken, source: Int) {
                    super.onSuccess(data, source)
                    dismissProgressBar()
                    if (data.success) {
                        // Later views of this screen read the new record, but the user field in
                        // this instance keeps the old object.
                        Hawk.put("user", data.user_details)
                        showToast(data.message)

                    } else {
                        showToast(data.message)

                    }
                }

                override fun onFail(reason: Any, isConnectToInternet: Boolean) {
                    super.onFail(reason, isConnectToInternet)
                    dismissProgressBar()
                    // Failure reasons that are not strings close the progress bar without showing
                    // any message.
                    if (reason is String) {
                        showToast(reason)
                    }

                }
            })
    }
}
