/*
 * Collects the front and back images of the My Number document for this registration step, uploads
 * them one after the other, and then moves on to ResidenceCertificate. The UpdateUserHelper comes
 * in through the fragment arguments in onCreate, and onViewCreated copies the customer id and
 * credentials out of it. Both image buttons open the same picker, so onActivityResult relies on
 * the companion field imageType to know which side the result belongs to. Continue uploads the
 * front page, and the callback starts the back-page upload when the front succeeds. Skip navigates
 * on without uploading anything.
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

class MyNumberFragment : BaseFragment() {
    private var imagesUtils: ImagesUtils? = null
    private var prog: ProgressDialog? = null
    private var user: User? = null
    private var myNum_front: ImageView? = null
    private var myNum_back: ImageView? = null
    private var myNum_front_img: ImageView? = null
    private var myNum_back_img: ImageView? = null
    private var skip_btn: Button? = null
    private var continue_btn: Button? = null
    /**
     * An empty string means no image has been picked yet, and the continue handler checks exactly
     * for that. onActivityResult replaces it with the encoded image string.
     */
    private var fileMyNumDocFront = ""
    private var fileMyNumDocBack = ""
    private var customerID = ""
    private var email = ""
    private var passcode = ""
    private var mHelper: UpdateUserHelper? = null

    var descriptionData = arrayOf(
            "PERSONAL\nINFO",
            "IDENTITY",
            "CONTACT\nINFO",
            "ID\nUPLOAD",
            "MY NUMBER\nUPLOAD"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Reads the helper under the same key that newInstance writes. If the fragment was
            // built without newInstance, this stays null and the !! reads in onViewCreated throw.
            mHelper = requireArguments().getParcelable<UpdateUserHelper>("UpdateUserHelper")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getActionBar()?.title = getString(R.string.my_number)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prog = ProgressDialog(activity)
        imagesUtils = ImagesUtils(activity)
        user = User()
        myNum_front = view.findViewById(R.id.myNum_front)
        myNum_back = view.findViewById(R.id.myNum_back)

        myNum_front_img = view.findViewById(R.id.myNum_front_img)
        myNum_back_img = view.findViewById(R.id.myNum_back_img)


        continue_btn = view.findViewById(R.id.my_number_continue_btn)
        skip_btn = view.findViewById(R.id.my_number_skip_btn)

        // Only customerID is used by the uploads here. The helper itself is handed on to the next
        // fragment.
        customerID = mHelper!!.customerId
        email = mHelper!!.email
        passcode = mHelper!!.password

        myNum_front?.setOnClickListener { v: View? ->
            selectImage_myNum_front(context, MY_NUMBER_FRONT)
        }

        myNum_back?.setOnClickListener { v: View? ->
            selectImage_myNum_back(context, MY_NUMBER_BACK)
        }


        // Both sides must be picked before anything is sent. Only the front upload starts here;
        // the back upload is started from callback.onSuccess, so the two requests never run at the
        // same time.
        continue_btn?.setOnClickListener { v: View? ->
            if (fileMyNumDocFront != "") {
                if (fileMyNumDocBack != "") {
                    prog!!.setTitle("Uploading")
                    prog!!.setMessage("Please Wait.....")
                    prog!!.show()

                    // The ID type and page strings passed here are the same ones
                    // callback.onSuccess compares against to pick its next step, so they must stay
                    // identical in both places.
                    imagesUtils!!.loadImage(customerID, "i", "MY NUMBER WITH ID PHOTO", "Front Page", fileMyNumDocFront, callback)
                } else {
                    Toast.makeText(context, "Please select an image", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(context, "Please select an image", Toast.LENGTH_SHORT).show()
            }
        }

        skip_btn?.setOnClickListener {
            activity!!.supportFragmentManager.beginTransaction().replace(R.id.kyc_container, ResidenceCertificate.newInstance(mHelper))
                    .addToBackStack(null).commit()
        }
    }

    /**
     * Handles both pages with two independent checks. The back upload passes this callback again,
     * so its success lands in the second branch. There it closes the dialog and replaces
     * kyc_container.
     */
    var callback: ImagesUtils.ImagesCallback = object : ImagesUtils.ImagesCallback {
        override fun onSuccess(soapObject: SoapObject, flag: String, customerIDType: String, customerDocType: String) {
            if (customerIDType == "MY NUMBER WITH ID PHOTO" && customerDocType == "Front Page") {
                imagesUtils!!.loadImage(customerID, "i", "MY NUMBER WITH ID PHOTO", "Back Page", fileMyNumDocBack, this)
            }
            if (customerIDType == "MY NUMBER WITH ID PHOTO" && customerDocType == "Back Page") {
                Toast.makeText(context, "Image Upload Completed", Toast.LENGTH_SHORT).show()
                prog!!.dismiss()
                activity!!.supportFragmentManager.beginTransaction().replace(R.id.kyc_container, ResidenceCertificate.newInstance(mHelper)).addToBackStack(null).commit()
            }
        }

        // Nothing is chained on failure, so a failed front upload never starts the back upload.
        // The stored images are kept, so tapping continue again retries from the front page.
        override fun onFail(msg: String, flag: String, customerIDType: String, customerDocType: String) {
            prog!!.dismiss()
            if (flag.equals("s", true)) {
                Toast.makeText(activity, getString(R.string.image_downlod_failed), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, getString(R.string.image_upload_failed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Clearing the bundle after super discards everything the superclass wrote into it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.clear()
    }

    /**
     * The context and type parameters are ignored; the side is fixed by the constant.
     * selectImage_myNum_back works the same way for the back side.
     */
    private fun selectImage_myNum_front(context: Context?, type: String) {
        imageType = MY_NUMBER_FRONT
        openImagePicker(MY_NUMBER_FRONT)
    }

    private fun selectImage_myNum_back(context: Context?, type: String) {
        imageType = MY_NUMBER_BACK
        openImagePicker(MY_NUMBER_BACK)
    }

    /**
     * Both pickers start with request code 100 and requestCode is not checked, so the side is
     * decided only by imageType. Any result code other than OK or the picker's error code is
     * reported as cancelled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (resultCode) {
            Activity.RESULT_OK -> {
                // The !! throws if the result intent yields no path.
                val filePath: String = ImagePicker.getFilePath(data)!!
                when (imageType) {
                    MY_NUMBER_FRONT -> {
                        // The encoded image is stored both locally for the upload and on the
                        // helper, so later fragments that receive mHelper carry it too.
                        fileMyNumDocFront = encodedImage(filePath).toString()
                        myNum_front_img?.setLocalImage(filePath, false)
                        mHelper?.myNumberFront = fileMyNumDocFront

                    }
                    MY_NUMBER_BACK -> {
                        fileMyNumDocBack = encodedImage(filePath).toString()
                        myNum_back_img?.setLocalImage(filePath, false)
                        mHelper?.myNumberBack = fileMyNumDocBack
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

    /**
     * Sets imageType a second time, then starts the picker with cropping and a compress limit of
     * 256. The interceptor returns the provider unchanged.
     */
    private fun openImagePicker(image: String) {
        imageType = image
        ImagePicker.with(this)
                .crop()
                .compress(256)
                .setImageProviderInterceptor { imageProvider ->
                    imageProvider
                }
                .start(MyNumberFragment.MY_CAMERA_REQUEST_CODE)
    }

    companion object {
        private const val RESIDENCE_IMAGE = "front"
        private const val MY_NUMBER_FRONT = "myNum_front"
        private const val MY_NUMBER_BACK = "myNum_back"
        /**
         * Lives in the companion, so its value is shared by every instance and survives the trip
         * out to the picker and back within the same process.
         */
        private var imageType = ""
        private const val MY_CAMERA_REQUEST_CODE = 100
        /**
         * Stores the helper under the key that onCreate reads back.
         */
        fun newInstance(mHelper: UpdateUserHelper?): MyNumberFragment {
            val bundle = Bundle()
            bundle.putParcelable("UpdateUserHelper", mHelper)
            val fragment = MyNumberFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
