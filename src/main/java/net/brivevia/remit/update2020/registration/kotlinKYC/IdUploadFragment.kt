/*
 * Lets a user pick photos of a document's front, back and thickness plus an identity-confirmation
 * image, then uploads them one after another before moving on to the My Number step. Each tap
 * records the target slot in the shared imageType and opens the image picker. onActivityResult
 * uses that slot to store the picked file as an encoded string and show a preview. The continue
 * button checks which encoded strings are present, then processToUploadDoc sends the front page,
 * and the callback's onSuccess starts each following page once the previous one reports success.
 * Japanese nationals get driver-licence artwork and captions and may leave out the confirmation
 * image.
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
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.github.dhaval2404.imagepicker.ImagePicker

import java.util.Locale

import net.brivevia.remit.encodedImage
import net.brivevia.remit.setLocalImage
import net.brivevia.remit.ImagesUtils
import net.brivevia.remit.ImagesUtils.ImagesCallback
import net.brivevia.remit.R
import net.brivevia.remit.singleton.UpdateUserHelper
import net.brivevia.remit.singleton.User
import net.brivevia.remit.update2020.BaseFragment
import net.brivevia.remit.update2020.registration.KycUploadDoc

import org.ksoap2.serialization.SoapObject

class IdUploadFragment : BaseFragment() {

    /**
     * Tappable card areas for the four slots; their click listeners open the picker, while the
     * *_image views below show the chosen photo or the default artwork.
     */
    private var residence_card_front: ImageView? = null
    private var residence_card_back: ImageView? = null
    private var residence_card_thickness: ImageView? = null
    private var identity_confirmation: ImageView? = null
    private var residence_image_front: ImageView? = null
    private var residence_image_back: ImageView? = null
    private var residence_image_thickness: ImageView? = null
    private var id_image_thickness: ImageView? = null
    private var identity_confirmation_image: ImageView? = null
    /**
     * Caption sets: manageView shows either the residence_* captions or the id_card_* ones,
     * depending on nationality, never both.
     */
    private var residence_front_txt: TextView? = null
    private var residence_back_txt: TextView? = null
    private var residence_thickness_txt: TextView? = null
    private var id_card_front_txt: TextView? = null
    private var id_card_back_txt: TextView? = null
    private var id_card_thickness_txt: TextView? = null
    private var continue_btn: Button? = null
    /**
     * Set in onViewCreated from the helper's nationality; it drives the artwork, which thickness
     * preview is used, whether the confirmation image is optional, and the fixed document type.
     */
    var isJapanese: Boolean = false
    private var skip_btn: Button? = null
    private var progress_residence_front: ProgressBar? = null
    /**
     * Registration state handed in through newInstance's arguments; onViewCreated and manageView
     * dereference it with !!, so the fragment needs one to be present.
     */
    private var mHelper: UpdateUserHelper? = null

    /**
     * Upper-cased document type from the helper, or "DRIVER LICENSE" for Japanese users; onSuccess
     * compares it case-sensitively with the type the callback reports.
     */
    private var documentType = ""
    private var customerID = ""

    /**
     * Encoded images, one per slot, filled by onActivityResult; an empty string means that slot
     * has not been picked, which is what the continue handler tests.
     */
    private var fileResidenceDocFront = ""
    private var fileResidenceDocBack = ""
    private var fileResidenceDocThickness = ""
    private var fileDocIdentity = ""


    private var user: User? = null
    private var kycUploadDoc: KycUploadDoc? = null

    private var callerView: View? = null
    private var prog: ProgressDialog? = null

    private var imagesUtils: ImagesUtils? = null

    var descriptionData = arrayOf("PERSONAL\nINFO","IDENTITY", "CONTACT\nINFO", "ID\nUPLOAD", "MY NUMBER\nUPLOAD")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the helper back from the key newInstance writes; if newInstance got null, that key
        // is absent and mHelper stays null.
        if (arguments != null) {
            mHelper = requireArguments().getParcelable("UpdateUserHelper")
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getActionBar()?.title = getString(R.string.upload_documents)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_id_upload, container, false)
    }

    @Suppress("NAME_SHADOWING")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        user = User()
        kycUploadDoc = KycUploadDoc()
        prog = ProgressDialog(activity)
        residence_card_front = view.findViewById(R.id.residence_card_front)
        residence_card_back = view.findViewById(R.id.residence_card_back)
        residence_card_thickness = view.findViewById(R.id.residence_card_thickness)
        identity_confirmation = view.findViewById(R.id.identity_confirmation)
        residence_image_front = view.findViewById(R.id.residence_image_front)
        residence_image_back = view.findViewById(R.id.residence_image_back)
        residence_image_thickness = view.findViewById(R.id.residence_image_thickness)
        id_image_thickness = view.findViewById(R.id.id_image_thickness)
        identity_confirmation_image = view.findViewById(R.id.identity_confirmation_image)
        residence_front_txt = view.findViewById(R.id.residence_front_txt)
        residence_back_txt = view.findViewById(R.id.residence_card_back_txt)
        residence_thickness_txt = view.findViewById(R.id.residence_card_thickness_txt)
        id_card_front_txt = view.findViewById(R.id.id_card_front_txt)
        id_card_back_txt = view.findViewById(R.id.id_card_back_txt)
        id_card_thickness_txt = view.findViewById(R.id.id_card_thickness_txt)

        skip_btn = view.findViewById(R.id.id_skip_btn)
        progress_residence_front = view.findViewById(R.id.progress_residence_front)
        // Each listener records its slot in imageType and opens the picker, so onActivityResult
        // knows where the returned photo belongs.
        residence_card_front?.setOnClickListener { selectImage_residence_front(context, RESIDENCE_FRONT) }
        residence_card_back?.setOnClickListener { selectImage_residence_back(context, RESIDENCE_BACK) }
        residence_card_thickness?.setOnClickListener { selectImage_residence_thickness(context, RESIDENCE_THICKNESS) }
        identity_confirmation?.setOnClickListener { selectImage_residence_Identity(context, IDENTITY_CONFIRMATION) }
        // manageView has to run after the findViewById calls above, since it dereferences those
        // views with !!.
        manageView()

        imagesUtils = ImagesUtils(activity)


        customerID = mHelper!!.customerId
        // Example: a helper type of "Residence Card" becomes "RESIDENCE CARD" under an English
        // default locale, and that is the value sent to loadImage and matched in onSuccess.
        documentType = mHelper!!.documentType.uppercase(Locale.getDefault())
        isJapanese = mHelper!!.nationality.equals("Japan", ignoreCase = true)
        // Japanese users' pages all go up as "DRIVER LICENSE", so the chain below follows that.
        if (isJapanese) documentType = "DRIVER LICENSE"

        continue_btn = view.findViewById(R.id.id_continue_btn)
        continue_btn?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // Front, back and thickness are required for everyone. The confirmation image
                    // is required only for non-Japanese users: the first inner branch lets
                    // Japanese users through when it is empty, and the second lets anyone through
                    // when it is set.
                    if(fileResidenceDocFront != "") {
                        if(fileResidenceDocBack != "") {
                            if(fileResidenceDocThickness != "") {
                                if(isJapanese && fileDocIdentity == "") {
                                    processToUploadDoc()
                                } else if(fileDocIdentity != "") {
                                    processToUploadDoc()

                                } else {
                                    Toast.makeText(context, "Please select an image", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                Toast.makeText(context, "Please select an image", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        } else {
                            Toast.makeText(context, "Please select an image", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(context, "Please select an image", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })

        // Default artwork for the front and back previews; picking a photo later replaces it
        // through setLocalImage.
        if (isJapanese) {
            residence_image_front?.setImageDrawable(resources.getDrawable(R.drawable.drivers_license, null))

            residence_image_back?.setImageDrawable(resources.getDrawable(R.drawable.drivers_license_rear, null))
        } else {
            residence_image_front?.setImageDrawable(resources.getDrawable(R.drawable.residence_front, null))

            residence_image_back?.setImageDrawable(resources.getDrawable(R.drawable.residence_back, null))
        }
    }

    /**
     * Empties whatever the superclass wrote into outState, so this fragment contributes no saved
     * entries; the encoded images in the fields are not saved either.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.clear()
    }

    /**
     * Shows the blocking dialog, then starts the chain with the front page only. Later pages are
     * sent from callback.onSuccess, and the dialog is dismissed after the final page or on any
     * failure.
     */
    private fun processToUploadDoc() {
        prog!!.setTitle("Uploading")
        prog!!.setMessage("Please Wait.....")
        prog!!.show()

        // Both branches send the same type for Japanese users, because onViewCreated already set
        // documentType to "DRIVER LICENSE"; the "i" flag is passed unchanged on every step.
        if (isJapanese) {
            imagesUtils!!.loadImage(
                customerID,
                "i",
                "DRIVER LICENSE",
                "Front Page",
                fileResidenceDocFront,
                callback
            )
        } else {
            imagesUtils!!.loadImage(customerID, "i", documentType, "Front Page", fileResidenceDocFront, callback)
        }
    }

    /**
     * The four selectImage_ helpers differ only in the slot constant they store before opening the
     * picker.
     */
    private fun selectImage_residence_front(context: Context?, type: String) {
        imageType = RESIDENCE_FRONT
        openImagePicker(RESIDENCE_FRONT)
    }

    private fun selectImage_residence_back(context: Context?, type: String) {
        imageType = RESIDENCE_BACK
        openImagePicker(RESIDENCE_BACK)
    }

    private fun selectImage_residence_thickness(context: Context?, type: String) {
        imageType = RESIDENCE_THICKNESS
        openImagePicker(RESIDENCE_THICKNESS)
    }

    private fun selectImage_residence_Identity(context: Context?, type: String) {
        imageType = IDENTITY_CONFIRMATION
        openImagePicker(IDENTITY_CONFIRMATION)
    }

    /**
     * One callback serves every step. Each reply names the type and page just uploaded, and the
     * matching block sends the next page with this same callback, in the order Front Page, Back
     * Page, DOCUMENT_THICKNESS, DOCUMENT_CONFIRMATION, then navigation.
     */
    var callback: ImagesCallback = object : ImagesCallback {
        override fun onSuccess(soapObject: SoapObject, flag: String, customerIDType: String, customerDocType: String) {

            // Each finished page starts the upload of the next one
            if (customerIDType.equals("Id Card") && customerDocType.equals("Front Page")) {
                imagesUtils!!.loadImage(
                    customerID,
                    "i",
                    "Id Card",
                    "Back Page",
                    fileResidenceDocBack,
                    this
                )
            }
            if (customerIDType.equals("Id Card") && customerDocType.equals("Back Page")) {
                imagesUtils!!.loadImage(
                    customerID,
                    "i",
                    "Id Card",
                    "DOCUMENT_THICKNESS",
                    fileResidenceDocThickness,
                    this
                )
            }
            if (customerIDType.equals("Id Card") && customerDocType.equals("DOCUMENT_THICKNESS")) {
                imagesUtils!!.loadImage(
                    customerID,
                    "i",
                    "Id Card",
                    "DOCUMENT_CONFIRMATION",
                    fileDocIdentity,
                    this
                )
            }
            // After the confirmation page, closes the dialog and swaps in MyNumberFragment with
            // the same helper; addToBackStack lets the back button return here.
            if (customerIDType.equals("Id Card") && customerDocType.equals("DOCUMENT_CONFIRMATION")) {
                Toast.makeText(activity, "Image Upload Completed", Toast.LENGTH_SHORT).show()
                prog!!.dismiss()

                activity!!.supportFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.kyc_container,
                        MyNumberFragment.newInstance(
                            mHelper
                        )
                    )
                    .addToBackStack(null)
                    .commit()
            }


            // Same sequence keyed on documentType. Because documentType is upper-cased, it cannot
            // equal the mixed-case "Id Card", so at most one of the two chains reacts to a reply.
            // Example: type "DRIVER LICENSE" with page "Back Page" sends the thickness image next.
            if (customerIDType.equals(documentType) && customerDocType.equals("Front Page")) {
                imagesUtils!!.loadImage(
                    customerID,
                    "i",
                    documentType,
                    "Back Page",
                    fileResidenceDocBack,
                    this
                )
            }
            if (customerIDType.equals(documentType) && customerDocType.equals("Back Page")) {
                imagesUtils!!.loadImage(
                    customerID,
                    "i",
                    documentType,
                    "DOCUMENT_THICKNESS",
                    fileResidenceDocThickness,
                    this
                )
            }
            // For a Japanese user who skipped the confirmation image, fileDocIdentity is still
            // empty when this step sends it.
            if (customerIDType.equals(documentType) && customerDocType.equals("DOCUMENT_THICKNESS")) {
                imagesUtils!!.loadImage(
                    customerID,
                    "i",
                    documentType,
                    "DOCUMENT_CONFIRMATION",
                    fileDocIdentity,
                    this
                )
            }
            if (customerIDType.equals(documentType) && customerDocType.equals("DOCUMENT_CONFIRMATION")) {
                Toast.makeText(activity, "Image Upload Completed", Toast.LENGTH_SHORT).show()
                prog!!.dismiss()

                activity!!.supportFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.kyc_container,
                        MyNumberFragment.newInstance(
                            mHelper
                        )
                    )
                    .addToBackStack(null)
                    .commit()
            }
        }

        // Any failed step ends the chain, because no further loadImage is called. Flag "s" selects
        // the download-failure text, and any other flag selects the upload-failure text.
        override fun onFail(msg: String, flag: String, customerIDType: String, customerDocType: String) {
            val message = if (flag.equals("s", ignoreCase = true)) {
                getString(R.string.image_downlod_failed)
            } else {
                getString(R.string.image_upload_failed)
            }
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            prog!!.dismiss()
        }
    }

    /**
     * requestCode is not checked; the slot comes from the companion imageType set when the picker
     * was opened, so only one pick can be outstanding at a time.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                //Image Uri will not be null for RESULT_OK
                val filePath = ImagePicker.getFilePath(data)!!

                when (imageType) {

                    RESIDENCE_BACK -> {
                        fileResidenceDocBack = encodedImage(filePath).toString()
                        residence_image_back?.setLocalImage(filePath, false)
                    }
                    RESIDENCE_THICKNESS -> {
                        // For Japanese users, manageView hides residence_image_thickness and shows
                        // id_image_thickness, so the thickness preview goes to whichever one is
                        // visible.
                        if (isJapanese) {
                            id_image_thickness?.setLocalImage(filePath, false)
                        }else{
                            residence_image_thickness?.setLocalImage(filePath, false)
                        }

                        fileResidenceDocThickness = encodedImage(filePath).toString()
                    }
                    IDENTITY_CONFIRMATION -> {
                        fileDocIdentity = encodedImage(filePath).toString()
                        identity_confirmation_image?.setLocalImage(filePath, false)
                    }
                    RESIDENCE_FRONT -> {
                        fileResidenceDocFront = encodedImage(filePath).toString()
                        residence_image_front?.setLocalImage(filePath, false)
                    }
                }
            }
            // Picker errors and cancellations leave the stored strings untouched, so a slot picked
            // earlier keeps its image.
            ImagePicker.RESULT_ERROR -> {
                Toast.makeText(requireContext(), ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
            }
            else -> {
                Toast.makeText(requireContext(), "Task Cancelled", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * When nationality is Japan (in any case), swaps the residence captions and thickness preview
     * for the ID-card ones, and otherwise does the reverse; the same test sets isJapanese in
     * onViewCreated.
     */
    private fun manageView() {
        if (mHelper!!.nationality.equals("Japan", ignoreCase = true)) {
            residence_image_thickness!!.visibility = View.GONE
            residence_front_txt!!.visibility = View.GONE
            residence_back_txt!!.visibility = View.GONE
            residence_thickness_txt!!.visibility = View.GONE
            id_card_front_txt!!.visibility = View.VISIBLE
            id_card_back_txt!!.visibility = View.VISIBLE
            id_card_thickness_txt!!.visibility = View.VISIBLE
            id_image_thickness!!.visibility = View.VISIBLE
        } else {
            residence_front_txt!!.visibility = View.VISIBLE
            residence_back_txt!!.visibility = View.VISIBLE
            residence_thickness_txt!!.visibility = View.VISIBLE
            residence_image_thickness!!.visibility = View.VISIBLE
            id_card_front_txt!!.visibility = View.GONE
            id_card_back_txt!!.visibility = View.GONE
            id_card_thickness_txt!!.visibility = View.GONE
            id_image_thickness!!.visibility = View.GONE
        }
    }


    /**
     * crop() opens the cropper before returning, and compress(256) keeps the result at about 256
     * KB or less; the result arrives in onActivityResult under MY_CAMERA_REQUEST_CODE.
     */
    private fun openImagePicker(type: String) {
        imageType = type
        ImagePicker.with(this)
            .crop()
            .compress(256)
            .setImageProviderInterceptor {
            }.start(MY_CAMERA_REQUEST_CODE)
    }

    companion object {
        private const val TAG = "IdUploadFrag"
        /**
         * Held in the companion, so it is shared by every instance of this fragment and outlives
         * any single one; it names the slot that the next picker result belongs to.
         */
        private var imageType = ""
        const val SELECTION_KEY = "selection_key"

        private var profilePath = ""

        /**
         * Slot keys written to imageType and matched in onActivityResult.
         */
        private const val RESIDENCE_FRONT = "residence_front"

        private const val RESIDENCE_BACK = "residence_back"

        private const val IDENTITY_CONFIRMATION = "identity_confirmation"

        private const val RESIDENCE_THICKNESS = "residence_thickness"

        private const val MY_CAMERA_REQUEST_CODE = 100

        /**
         * Builds the fragment with the helper in its arguments under "UpdateUserHelper"; a null
         * helper leaves the bundle empty.
         */
        fun newInstance(mHelper: UpdateUserHelper?): IdUploadFragment {
            val fragment = IdUploadFragment()
            val args = Bundle()
            if (mHelper != null) {
                args.putParcelable("UpdateUserHelper", mHelper)
            }
            fragment.setArguments(args)
            return fragment
        }
    }
}
