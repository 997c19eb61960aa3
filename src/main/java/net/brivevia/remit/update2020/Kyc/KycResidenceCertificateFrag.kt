/*
 * Collects front and back photos of a residence certificate and uploads them one after the other.
 * The user picks each photo with ImagePicker. onActivityResult stores it as a Base64 string and
 * shows a preview. Upload sends only the front page. When the front page succeeds, the callback
 * starts the back page. When the back page succeeds, a dialog offers to log in with the
 * credentials taken from the UpdateUserHelper argument. The shared imageType value tells
 * onActivityResult which slot a returned pick fills, so it must be set before the picker starts.
 */
package net.brivevia.remit.update2020.Kyc

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.github.dhaval2404.imagepicker.ImagePicker
import net.brivevia.remit.ImagesUtils
import net.brivevia.remit.MainActivity
import net.brivevia.remit.R
import net.brivevia.remit.encodedImage
import net.brivevia.remit.setLocalImage
import net.brivevia.remit.singleton.Iremit
import net.brivevia.remit.singleton.UpdateUserHelper
import net.brivevia.remit.singleton.User
import net.brivevia.remit.update2020.registration.kotlinKYC.ResidenceCertificate
import net.brivevia.remit.utils.Utils
import org.ksoap2.serialization.SoapObject

class KycResidenceCertificateFrag : Fragment() {

   private var takePhotoFirst: ImageView?=null
    private var takePhotoSecond: ImageView?=null
    private var residenceFirstImage: ImageView?=null
    private var residenceSecondImage: ImageView?=null
    /**
     * Holds the Base64 JPEG from encodedImage. An empty string means nothing has been picked yet,
     * and the upload button checks both values for that.
     */
    private var residenceFirst = ""
    var residenceSecond = ""

    private var upload: Button?=null
    private var skip: Button?=null
    /**
     * Shown when the front upload starts and dismissed on final success or on any failure.
     */
    var dialog: ProgressDialog?=null
    var imagesUtils: ImagesUtils?=null
    /**
     * Copied from mHelper in onViewCreated and reused for both uploads and the later login.
     */
    var customerID = ""
    var email = ""
    var passcode = ""
    private var mHelper: UpdateUserHelper?=null
    var user: User?=null

    companion object {
        private const val RESIDENCE_IMAGE_FRONT = "front"
        private const val RESIDENCE_IMAGE_BACK = "back"
        /**
         * Lives in the companion, so every instance of this fragment shares it. openImagePicker
         * writes it and onActivityResult reads it.
         */
        private var imageType = ""
        /**
         * Passed to ImagePicker.start. onActivityResult branches only on resultCode, not on this
         * value.
         */
        private const val MY_CAMERA_REQUEST_CODE = 100

        /**
         * Parcels the helper into the arguments under "UpdateUserHelper", the same key onCreate
         * reads back.
         */
        fun newInstance(mHelper: UpdateUserHelper?) : ResidenceCertificate {
            val args=Bundle()
            args.putParcelable("UpdateUserHelper",mHelper)
            val frag = ResidenceCertificate()
            frag.arguments=args
            return frag
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(arguments!=null){
            mHelper=arguments?.getParcelable("UpdateUserHelper")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater.inflate(R.layout.fragment_kyc_residence_certificate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog=ProgressDialog(activity)
        imagesUtils=ImagesUtils(activity)
        user=User()

        takePhotoFirst=view.findViewById(R.id.residenceTakePhotoFirst)
        takePhotoSecond=view.findViewById(R.id.residenceTakePhotoSecond)
        residenceFirstImage=view.findViewById(R.id.residenceFirstImage)
        residenceSecondImage=view.findViewById(R.id.residenceSecondImage)
        // The !! calls require that the arguments carried an UpdateUserHelper. Without one, this
        // line throws before any listener is set.
        customerID= mHelper!!.customerId
        email= mHelper!!.email
        passcode= mHelper!!.password


        takePhotoFirst?.setOnClickListener { selectResidenceFirst(context, RESIDENCE_IMAGE_FRONT)
        }

        takePhotoSecond?.setOnClickListener { selectResidenceSecond(context, RESIDENCE_IMAGE_BACK)

        }


        upload=view.findViewById(R.id.residence_upload_btn)
        skip=view.findViewById(R.id.residence_skip_btn)

        upload?.setOnClickListener {
            // Checks the front image first. If it is missing, the user sees "Please upload an
            // image". If the front exists but the back is missing, the user sees "Please select an
            // image". Only the front page is sent here, and callback sends the back.
            if (residenceFirst != "") {
                if (residenceSecond != "") {
                    dialog!!.setTitle("Uploading")
                    dialog!!.setMessage("Please Wait.....")
                    dialog!!.show()
                    // callback compares its arguments against these same "RESIDENCE CERTIFICATE"
                    // and "Front Page" strings, so changing them here breaks the chain to the back
                    // page.
                    imagesUtils!!.loadImage(
                        customerID,
                        "i",
                        "RESIDENCE CERTIFICATE",
                        "Front Page",
                        residenceFirst,
                        callback
                    )
                } else Toast.makeText(
                    context,
                    "Please select an image",
                    Toast.LENGTH_SHORT
                ).show()
            } else Toast.makeText(
                context,
                "Please upload an image",
                Toast.LENGTH_SHORT
            ).show()
        }



        skip?.setOnClickListener {
            val intent= Intent(activity, MainActivity::class.java)
            // CLEAR_TOP brings an existing MainActivity to the top instead of stacking a new one,
            // and finish removes the host activity.
            intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            activity!!.finish()
        }
    }



    // Uploads the back page once the front page is done, then logs the user in
    var callback: ImagesUtils.ImagesCallback = object : ImagesUtils.ImagesCallback {
        override fun onSuccess(
            soapObject: SoapObject?,
            flag: String?,
            customerIDType: String?,
            customerDocType: String?
        ) {
            // Reusing this same callback for the back page brings control back here with "Back
            // Page", which the next branch handles.
            if (customerIDType == "RESIDENCE CERTIFICATE" && customerDocType == "Front Page") {
                imagesUtils!!.loadImage(
                    customerID,
                    "i",
                    "RESIDENCE CERTIFICATE",
                    "Back Page",
                    residenceSecond,
                    this
                )
            }
            if (customerIDType == "RESIDENCE CERTIFICATE" && customerDocType == "Back Page") {
                Toast.makeText(
                    context,
                    "Image Upload Completed",
                    Toast.LENGTH_LONG
                ).show()
                // dialog here is the fragment's ProgressDialog. Inside the button lambda below,
                // the name refers to the AlertDialog instead.
                if(dialog!=null){
                    dialog!!.dismiss()
                }
                AlertDialog.Builder(context)
                    .setTitle("Congratulations")
                    .setMessage("You have successfully uploaded your documents")
                    .setCancelable(false)
                    .setPositiveButton("Continue"){
                            dialog,_->
                        user!!.loginWithListener(object : Iremit.ResultListener {
                            override fun onResult(response: SoapObject?) {
                                val code = Utils.getValue(response, "CODE")

                                // "0" in the CODE field counts as success. Any other value,
                                // including a missing one, shows the error dialog that sends the
                                // user to MainActivity.
                                if (code == "0") {
                                    user!!.saveUserFromResponseAndStartActivity((activity as AppCompatActivity), response, email)
                                    user!!.showDialog(context, true)
                                } else {
                                    AlertDialog.Builder(context)
                                        .setTitle("Error")
                                        .setMessage("Cannot connect at the moment. Please try Logging in.")
                                        .setCancelable(false)
                                        .setPositiveButton("Continue") { dialog, which ->
                                            val intent = Intent(context, MainActivity::class.java)
                                            startActivity(intent)
                                        }
                                        .create().show()
                                }
                            }

                            override fun onCancel() {
                                TODO("Not yet implemented")
                            }

                            override fun onError(errorMessage: Spanned?) {
                                TODO("Not yet implemented")
                            }

                        }, email, passcode)
                    }
                    .create().show()

            }
        }

        override fun onFail(
            msg: String?,
            flag: String?,
            customerIDType: String?,
            customerDocType: String?
        ) {
            // A flag equal to "s" in any case selects the download-failure text. Every other flag,
            // including null, selects the upload-failure text.
            val info = if (flag.equals("s", ignoreCase = true)) {
                getString(R.string.image_downlod_failed)
            } else {
                getString(R.string.image_upload_failed)
            }
            Toast.makeText(activity, info, Toast.LENGTH_SHORT).show()
            // Dismissing the progress dialog lets the user press upload again, which restarts from
            // the front page.
            dialog?.dismiss()
        }
    }

    /**
     * Sets imageType to front so the picked file lands in residenceFirst.
     */
    private fun selectResidenceFirst(context: Context?, type: String) {
        imageType = RESIDENCE_IMAGE_FRONT
        openImagePicker(RESIDENCE_IMAGE_FRONT)
    }

    /**
     * Same as selectResidenceFirst, but routes the pick to residenceSecond.
     */
    private fun selectResidenceSecond(context: Context?, type: String) {
        imageType = RESIDENCE_IMAGE_BACK
        openImagePicker(RESIDENCE_IMAGE_BACK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is routed by resultCode only. RESULT_OK stores the image, RESULT_ERROR shows
        // the picker's message, and anything else, such as a back press, shows "Task Cancelled".
        when (resultCode) {
            Activity.RESULT_OK -> {
                val filePath: String= ImagePicker.getFilePath(data)!!

                when(imageType){
                    RESIDENCE_IMAGE_FRONT->{
                        // Replaces any earlier front image. Picking again simply overwrites the
                        // stored string and the preview.
                        residenceFirst = encodedImage(filePath).toString()
                        residenceFirstImage?.setLocalImage(filePath,false)
                    }

                    RESIDENCE_IMAGE_BACK->{
                        residenceSecond = encodedImage(filePath).toString()
                        residenceSecondImage?.setLocalImage(filePath,false)
                    }
                }


            }
            ImagePicker.RESULT_ERROR -> {
                Toast.makeText(requireContext(), ImagePicker.getError(data), Toast.LENGTH_SHORT)
                    .show()
            }
            else -> {
                Toast.makeText(requireContext(), "Task Cancelled", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Requests a cropped, compressed image from the picker. encodedImage later rescales the file
     * again to fit 512 by 512.
     */
    private fun openImagePicker(type: String) {
        imageType = type
        ImagePicker.with(this)
            .crop()
            .compress(256)
            .setImageProviderInterceptor {
            }
            .start(MY_CAMERA_REQUEST_CODE)
    }

}
