/*
 * Collects front and back images of a notification card during KYC registration, uploads them,
 * then checks that at least one identity document pair is present before continuing. Tapping a
 * photo view records the slot in the shared `imageType` and opens ImagePicker. `onActivityResult`
 * reads that slot and stores the encoded image string plus a preview. Upload sends the front image
 * first; the callback starts the back upload only after the front succeeds, and the back's success
 * runs `validation`. `validation` shows either a missing-document alert or a success dialog that
 * logs in or opens the menu.
 */
package net.brivevia.remit.update2020.registration.kotlinKYC

import android.app.Activity
import android.app.AlertDialog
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

import androidx.appcompat.app.AppCompatActivity

import com.github.dhaval2404.imagepicker.ImagePicker

import net.brivevia.remit.ImagesUtils
import net.brivevia.remit.MenuActivity
import net.brivevia.remit.R
import net.brivevia.remit.encodedImage
import net.brivevia.remit.setLocalImage
import net.brivevia.remit.singleton.UpdateUserHelper
import net.brivevia.remit.singleton.User
import net.brivevia.remit.update2020.BaseFragment

import org.ksoap2.serialization.SoapObject

/**
 * An empty string in `notificationFirst` or `notificationSecond` means no image has been chosen
 * for that side; both upload and validation test for that.
 */
class NotificationCardFragment : BaseFragment() {
    private var dialog: ProgressDialog? = null
    private var takePhotoSecond: ImageView? = null
    private var takePhotoFirst: ImageView? = null
    private var notificationFirstImage: ImageView? = null
    private var notificationSecondImage: ImageView? = null
    private var upload: Button? = null
    private var skip: Button? = null
    private var user: User? = null
    private var notificationFirst = ""
    private var notificationSecond = ""
    private var imagesUtils: ImagesUtils? = null
    private var customerID = ""
    private var email = ""
    private var passcode = ""

    /**
     * Set in `onCreate` from the arguments. `onViewCreated` dereferences it with `!!`, so the
     * fragment must be built through `newInstance` with a non-null helper.
     */
    private var mHelper: UpdateUserHelper? = null

    companion object {
        /**
         * Stores the helper under the key "UpdateUserHelper", the same key `onCreate` reads back.
         */
        fun newInstance(mHelper: UpdateUserHelper?): NotificationCardFragment {
            val bundle = Bundle()
            bundle.putParcelable("UpdateUserHelper", mHelper)

            val frag = NotificationCardFragment()
            frag.arguments = bundle
            return frag
        }

        private const val NOTIFICATION_IMAGE_FRONT = "front"
        private const val NOTIFICATION_IMAGE_BACK = "back"
        /**
         * Lives in the companion object, so every instance shares it and it is not saved with
         * instance state. It is the only link between opening the picker and knowing which side a
         * result belongs to.
         */
        private var imageType = ""
        /**
         * Passed to the picker, but `onActivityResult` never checks it and branches on
         * `resultCode` alone.
         */
        private const val MY_CAMERA_REQUEST_CODE = 100
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getActionBar()?.title = getString(R.string.notification_card)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mHelper = requireArguments().getParcelable("UpdateUserHelper")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog = ProgressDialog(activity)
        imagesUtils = ImagesUtils(activity)
        user = User()
        takePhotoFirst = view.findViewById(R.id.notificationTakePhotoFirst)
        takePhotoSecond = view.findViewById(R.id.notificationTakePhotoSecond)
        notificationFirstImage = view.findViewById(R.id.notificationFirstImage)
        notificationSecondImage = view.findViewById(R.id.notificationSecondImage)
        // Throws if `mHelper` was not supplied; the customer id, email and password are copied
        // once here and reused by the upload and login steps.
        customerID = mHelper!!.customerId
        email = mHelper!!.email
        passcode = mHelper!!.password

        // The context and constant passed here are ignored by `selectNotificationFirst`, which
        // sets the front slot itself.
        takePhotoFirst?.setOnClickListener { selectNotificationFirst(context, NOTIFICATION_IMAGE_FRONT) }


        takePhotoSecond?.setOnClickListener { selectNotificationSecond(context, NOTIFICATION_IMAGE_BACK) }

        upload = view.findViewById(R.id.notification_upload_btn)
        skip = view.findViewById(R.id.notification_skip_btn)
        // Both sides must be chosen first. Only the front upload starts here; the back upload is
        // started from `callback` once the front succeeds.
        upload?.setOnClickListener {
            if (notificationFirst != "") {
                if (notificationSecond != "") {
                    dialog!!.setTitle("Uploading")
                    dialog!!.setMessage("Please Wait.....")
                    dialog!!.show()
                    // The flag given is "i"; `onFail` shows the download-failed text only when it
                    // receives the flag "s".
                    imagesUtils!!.loadImage(customerID, "i", "Notification Card", "Front Page", notificationFirst, callback)
                } else {
                    Toast.makeText(context, "Please select an image", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(context, "Please upload an image", Toast.LENGTH_SHORT).show()
            }
        }

        skip?.setOnClickListener { validation() }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Empties the bundle after the superclass has written to it, so a recreated fragment gets
        // its state only from its arguments.
        outState.clear()
    }

    private fun selectNotificationFirst(context: Context?, image: String) {
        imageType = NOTIFICATION_IMAGE_FRONT
        openImagePicker(NOTIFICATION_IMAGE_FRONT)
    }

    private fun selectNotificationSecond(context: Context?, image: String) {
        imageType = NOTIFICATION_IMAGE_BACK
        openImagePicker(NOTIFICATION_IMAGE_BACK)
    }

    /**
     * If `imageType` is neither "front" nor "back", for example "" in a fresh process, a
     * successful pick is dropped without storing anything.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                //Image path will not be null for RESULT_OK
                val filePath = ImagePicker.getFilePath(data)!!

                when (imageType) {
                    NOTIFICATION_IMAGE_FRONT -> {

                        // Keeps the encoded string for upload and shows the preview from the file
                        // path; choosing again for the same side overwrites both.
                        notificationFirst = encodedImage(filePath).toString()
                        notificationFirstImage?.setLocalImage(filePath, false)
                    }
                    NOTIFICATION_IMAGE_BACK -> {
                        notificationSecond = encodedImage(filePath).toString()
                        notificationSecondImage?.setLocalImage(filePath, false)
                    }
                }
            }
            // Shows the library's error text. Any other code, including a user cancel, shows "Task
            // Cancelled".
            ImagePicker.RESULT_ERROR -> Toast.makeText(requireContext(), ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
            else -> Toast.makeText(requireContext(), "Task Cancelled", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Drives the two-step upload. A front-page success starts the back page with this same
     * callback, and a back-page success closes the progress dialog and runs `validation`. Any
     * other type or page pair is ignored.
     */
    var callback: ImagesUtils.ImagesCallback = object : ImagesUtils.ImagesCallback {
        override fun onSuccess(soapObject: SoapObject?, flag: String?, customerIDType: String?, customerDocType: String?) {
            if (customerIDType == "Notification Card" && customerDocType == "Front Page")
                imagesUtils!!.loadImage(customerID, "i", "Notification Card", "Back Page", notificationSecond, this)

            if (customerIDType == "Notification Card" && customerDocType == "Back Page") {
                dialog?.dismiss()
                // Runs once the back page is up as well.
                validation()
            }
        }

        // Closes the progress dialog without retrying, so a failed front upload never starts the
        // back upload.
        override fun onFail(msg: String?, flag: String?, customerIDType: String?, customerDocType: String?) {
            val errorMsg = if (flag.equals("s", ignoreCase = true)) getString(R.string.image_downlod_failed) else getString(R.string.image_upload_failed)
            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
            dialog?.dismiss()
        }
    }

    /**
     * Passes when any one pair is complete: My Number front and back, residence front and back, or
     * both notification images. For example, empty helper fields with both notification strings
     * set reach the third branch. Otherwise it shows the alert and returns before the success
     * dialog.
     */
    fun validation() {
        if (mHelper?.myNumberFront != "" && mHelper?.myNumberBack != "") {
//                goto final menu
        } else if (mHelper?.myResidenceFront != "" && mHelper?.myResidenceBack != "") {
//                goto final menu
        } else if (notificationFirst != "" && notificationSecond != "") {
//                goto final menu
        } else {
            dialog?.dismiss()
            // `context!!` throws if the fragment is already detached when this runs.
            AlertDialog.Builder(context!!).setCancelable(false).setTitle("Missing Alert").setMessage("My Number, Residence Certificate and Notification Card missing!!! \n Please upload atleast one of the three certificates.").setPositiveButton(getString(R.string.dismiss)) { dialog, _ -> dialog.dismiss() }.create().show()
            return
        }
        dialog?.dismiss()
        // The success dialog cannot be cancelled, so the user has to press continue to move on.
        AlertDialog.Builder(context!!).setCancelable(false).setTitle(getString(R.string.congratulation)).setMessage(getString(R.string.you_have_successfully_uploaded_your_document)).setPositiveButton(getString(R.string._continue)) { _, _ ->
//                goto final menu
            user!!.status = true
            if (user?.status == true) {
                // With a stored passcode, KYC is marked "p" and a fresh `User` logs in with the
                // saved email and passcode. Without one, KYC is marked "p" and `MenuActivity`
                // opens.
                if (passcode != "" && passcode != null) {
                    user!!.setKYC_completed("p")
                    User().loginWithoutListener(requireActivity() as AppCompatActivity, email, passcode)
                } else {
                    user!!.setKYC_completed("p")
                    val intent = Intent(context, MenuActivity::class.java)
                    startActivity(intent)
                }
            } else {
                val intent = Intent(context, MenuActivity::class.java)
                startActivity(intent)
            }
        }.create().show()
    }


    /**
     * Sets `imageType` again before launching, so the slot is recorded even if this is called
     * directly; the picker crops and compresses before returning a file path.
     */
    private fun openImagePicker(type: String) {
        imageType = type
        ImagePicker.with(this)
                .crop()	    			//Crop image
                .compress(256)			//Final image size will be less than 256 KB
                .setImageProviderInterceptor { } //Intercept ImageProvider
                .start(MY_CAMERA_REQUEST_CODE)
    }
}
