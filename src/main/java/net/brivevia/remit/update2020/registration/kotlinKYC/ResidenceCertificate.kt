/*
 * Collects front and back photos of a residence certificate during the KYC flow, uploads them one
 * after the other, and then moves on to NotificationCardFragment. A picker result is turned into
 * the string form of encodedImage's output. That string is kept in residenceFirst or
 * residenceSecond and copied into the shared UpdateUserHelper. The upload button sends only the
 * front page. The callback starts the back-page upload when the front succeeds, and navigates away
 * when the back succeeds. The helper must arrive through newInstance arguments, because
 * onViewCreated dereferences it with !!.
 */
package net.brivevia.remit.update2020.registration.kotlinKYC

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import com.github.dhaval2404.imagepicker.ImagePicker
import net.brivevia.remit.ImagesUtils
import net.brivevia.remit.R
import net.brivevia.remit.encodedImage
import net.brivevia.remit.setLocalImage
import net.brivevia.remit.singleton.UpdateUserHelper
import net.brivevia.remit.singleton.User
import net.brivevia.remit.update2020.BaseFragment
import org.ksoap2.serialization.SoapObject

class ResidenceCertificate : BaseFragment() {
    private var mHelper: UpdateUserHelper? = null

    private var takePhotoFirst: ImageView? = null
    private var takePhotoSecond: ImageView? = null
    private var residenceFirstImage: ImageView? = null
    private var residenceSecondImage: ImageView? = null
    private var upload: Button? = null
    private var skip: Button? = null

    private lateinit var user: User
    private lateinit var imagesUtils: ImagesUtils

    /**
     * Chains the two uploads by matching the info type and doc type it receives back. A front-page
     * success starts the back-page upload. A back-page success ends the sequence. Any other pair
     * is ignored.
     */
    var callback: ImagesUtils.ImagesCallback = object : ImagesUtils.ImagesCallback {
        override fun onSuccess(result: SoapObject, flag: String, customerIdInfoType: String, customerIdDocType: String) {

            if (customerIdInfoType == "RESIDENCE CERTIFICATE" && customerIdDocType == "Front Page") {
                // Passing this routes the back-page result into this same callback.
                // residenceSecond is read at this moment, not when the upload was first started.
                imagesUtils.loadImage(customerID,"i","RESIDENCE CERTIFICATE","Back Page", residenceSecond,this)
            }
            if (customerIdInfoType == "RESIDENCE CERTIFICATE" && customerIdDocType == "Back Page") {

                Toast.makeText(
                        context,
                        "Image Upload Completed",
                        Toast.LENGTH_LONG
                ).show()
                dialog?.dismiss()

                // Adds the transaction to the back stack, so pressing back after a completed
                // upload returns to this screen.
                activity!!.supportFragmentManager.beginTransaction().replace(R.id.kyc_container, NotificationCardFragment.newInstance(mHelper)).addToBackStack(null).commit()
            }
        }

        // The progress dialog is dismissed on every failure. A flag equal to "s" in any letter
        // case selects the download-failed text, and every other flag selects the upload-failed
        // text.
        override fun onFail(msg: String, flag: String, customerIdInfoType: String, customerIdDocType: String) {
            dialog?.dismiss()
            if (flag.equals("s", ignoreCase = true)) {
                Toast.makeText(
                        activity,
                        getString(R.string.image_downlod_failed),
                        Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(
                        activity,
                        getString(R.string.image_upload_failed),
                        Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the helper under the same key that newInstance writes. If no arguments were set,
        // mHelper stays null.
        arguments?.let {
            mHelper = it.getParcelable("UpdateUserHelper")
         }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getActionBar()?.title = getString(R.string.residence_certificate)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_residence_certificate, container, false)

    }

    /**
     * Filled from the helper in onViewCreated and sent as the customer id with both page uploads.
     */
    private var customerID = ""
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The dialog is recreated with each view, so a dismiss from the callback only affects the
        // dialog of the current view.
        dialog = ProgressDialog(activity)
        imagesUtils = ImagesUtils(activity)
        user = User()

       takePhotoFirst = view.findViewById(R.id.residenceTakePhotoFirst)
        takePhotoSecond = view.findViewById(R.id.residenceTakePhotoSecond)

        residenceFirstImage = view.findViewById(R.id.residenceFirstImage)
        residenceSecondImage = view.findViewById(R.id.residenceSecondImage)

        // All three values are copied once here. Later changes to the helper's fields are not seen
        // by this fragment.
        customerID = mHelper!!.customerId
        email = mHelper!!.email
        passcode = mHelper!!.password

        takePhotoFirst?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The click only decides which slot the next picker result fills. The actual
                // storing happens in onActivityResult.
                selectResidenceFirst(context, RESIDENCE_IMAGE_FRONT)
            }
        })
        takePhotoSecond?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectResidenceSecond(context, RESIDENCE_IMAGE_BACK)
            }
        })


        upload = view.findViewById(R.id.residence_upload_btn)
        skip = view.findViewById(R.id.residence_skip_btn)

        upload?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty string means no picture was chosen for that side. The front is checked
                // first. With nothing picked, the user sees "Please upload an image". With only
                // the front picked, the user sees "Please select an image".
                if (residenceFirst != "") {

                    if (residenceSecond != "") {
                        dialog!!.setTitle("Uploading")
                        dialog!!.setMessage("Please Wait.....")
                        dialog!!.show()
                        // Only the front page is sent here. The back page is started by the
                        // callback once the front succeeds.
                        imagesUtils.loadImage(
                            customerID,
                            "i",
                            "RESIDENCE CERTIFICATE",
                            "Front Page",
                            residenceFirst,
                            callback
                        )
                    } else {
                        Toast.makeText(
                            context,
                            "Please select an image",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } else {
                    Toast.makeText(context, "Please upload an image", Toast.LENGTH_SHORT).show()
                }
            }
        })
        // Skipping moves to the same next screen as a completed upload, but nothing is sent.
        skip?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity!!.supportFragmentManager.beginTransaction().replace(R.id.kyc_container, NotificationCardFragment.newInstance(mHelper)).addToBackStack(null).commit()
            }
        })
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super discards everything the superclass saved. A recreated fragment
        // therefore restores no saved view state and gets its helper only from the arguments.
        outState.clear()
    }

    private fun selectResidenceFirst(context: Context?, type: String) {
        imageType = RESIDENCE_IMAGE_FRONT
        openImagePicker(imageType)
    }

    private fun selectResidenceSecond(context: Context?, type: String) {
        imageType = RESIDENCE_IMAGE_BACK
        openImagePicker(imageType)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Branches on resultCode alone. RESULT_OK means a file was picked, RESULT_ERROR shows the
        // picker's error, and any other code is reported as cancelled.
        when (resultCode) {
            Activity.RESULT_OK -> {
                val filePath = ImagePicker.getFilePath(data)!!
                // imageType records which button opened the picker. For example, after tapping the
                // second photo button it is "back", so the result fills residenceSecond, the
                // second preview, and myResidenceBack. If imageType matches neither value, nothing
                // is stored.
                when (imageType) {
                    RESIDENCE_IMAGE_FRONT -> {
                        residenceFirst = encodedImage(filePath).toString()
                        residenceFirstImage?.setLocalImage(filePath, false)
                        mHelper?.myResidenceFront = residenceFirst
                    }
                    RESIDENCE_IMAGE_BACK -> {
                        residenceSecond = encodedImage(filePath).toString()
                        residenceSecondImage?.setLocalImage(filePath, false)
                        mHelper?.myResidenceBack = residenceSecond
                    }
                }
            }
            ImagePicker.RESULT_ERROR -> {
                Toast.makeText(requireContext(), ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
            }
            else -> {
                Toast.makeText(requireContext(), "Task Cancelled", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        /**
         * The key written here must match the one read in onCreate.
         */
        fun newInstance(mHelper: UpdateUserHelper?): ResidenceCertificate {
            val args = Bundle()
            args.putParcelable("UpdateUserHelper", mHelper)
            val fragment = ResidenceCertificate()
            fragment.arguments = args
            return fragment
        }

        private const val MY_CAMERA_REQUEST_CODE = 100
        private const val RESIDENCE_IMAGE_FRONT = "front"
        private const val RESIDENCE_IMAGE_BACK = "back"
        /**
         * Because it lives in the companion object, this value is shared by every instance and
         * outlives the fragment's own state. The last button tapped decides where the next picker
         * result goes.
         */
        private var imageType = ""
    }

    /**
     * Both strings stay empty until a picker result arrives, and the upload button treats empty as
     * not yet chosen.
     */
    private var residenceFirst = ""
    private var residenceSecond = ""
    private var email = ""
    private var passcode = ""
    private var dialog: ProgressDialog? = null

    /**
     * Requests a cropped image with a compression limit of 256. Starting with
     * MY_CAMERA_REQUEST_CODE sends the outcome to this fragment's onActivityResult.
     */
    private fun openImagePicker(type: String) {
        imageType = type
        ImagePicker.with(this)
                .crop()
                .compress(256)
                .setImageProviderInterceptor { }
                .start(MY_CAMERA_REQUEST_CODE)
    }
}
