/*
 * Second registration step, where the user picks a nationality and then gives either a visa type
 * with a residence card number or a driver license number. The nationality and visa lists are
 * requested from Catalog as soon as the view is built, opened in IremitListDialogFragment on tap,
 * and picks return through onCatalogueClicked. isJapanese is set from the helper on entry and
 * again on each nationality pick. It chooses which fields clearField shows and which document data
 * the continue handler writes to the helper before opening ContactInfoFrag.
 */
package net.brivevia.remit.update2020.registration;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.kofigyan.stateprogressbar.StateProgressBar;

import java.util.ArrayList;

import net.brivevia.remit.IremitListDialogFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Catalog;
import net.brivevia.remit.singleton.UpdateUserHelper;

public class IdentityInfoFrag extends Fragment implements View.OnClickListener, IremitListDialogFragment.CatalogueListener {


    private static final String TAG = "IdentityInfoFrag";
    private static final int CAMERA_REQUEST = 11;
    private static final int GALLERY_REQUEST = 12;


    private final boolean isRegister = true;
    public  static  final String SELECTION_KEY = "selection_key";
    private UpdateUserHelper mHelper;
    /**
     * Document type stored for Japanese nationals in place of a visa type.
     */
    private final String docType = "DRIVER LICENSE";
    private EditText residence_card_no, license_no, my_number, spinner_nationality, spinner_visa_type;
    private TextView error_nationality, error_visa;
    private Button back_btn, continue_btn;

    private Catalog nationality, visa_type;
    private UserDetailsActivity userDetailsActivity;

    private LinearLayout linearLayout_visa, linearLayout_residence, linearLayout_license;

    private ImageView imageView_residence, imageView_driver;

    /**
     * True when the nationality equals "Japan" ignoring case; the continue handler reads it to
     * choose the document data.
     */
    private boolean isJapanese = false;
    private NestedScrollView scrollView;

    /**
     * The framework recreates the fragment through this one; onCreate then reads the helper back
     * from the arguments newInstance set.
     */
    public IdentityInfoFrag() {
    }

    /**
     * Sets the helper at once; onCreate replaces it with the one read from the arguments whenever
     * arguments are present.
     */
    public IdentityInfoFrag(UpdateUserHelper mHelper) {
        this.mHelper = mHelper;
    }

    /**
     * Puts the helper both in the arguments and in the field, so it is there before onCreate and
     * can be read back after the framework recreates the fragment.
     */
    public static IdentityInfoFrag newInstance(UpdateUserHelper helper) {
        Bundle bundle = new Bundle();

        bundle.putParcelable("UpdateUserHelper", helper);
        IdentityInfoFrag fragment = new IdentityInfoFrag(helper);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mHelper = getArguments().getParcelable("UpdateUserHelper");
        }

    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_identity_info, container, false);
    }

    /**
     * The same step labels ContactInfoFrag shows on its progress bar.
     */
    String[] descriptionData = {"PERSONAL\nINFO", "IDENTITY", "CONTACT\nINFO", "REFERRAL"};

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userDetailsActivity = new UserDetailsActivity();

        residence_card_no = view.findViewById(R.id.residence_card_no);
        my_number = view.findViewById(R.id.my_number);
        error_nationality = view.findViewById(R.id.error_nationality);
        error_visa = view.findViewById(R.id.error_visa);

        license_no = view.findViewById(R.id.license_no);
        linearLayout_license = view.findViewById(R.id.linearLayout_license);
        linearLayout_residence = view.findViewById(R.id.linearLayout_residence_card);
        linearLayout_visa = view.findViewById(R.id.linearLayout_visa);
        spinner_nationality = view.findViewById(R.id.spinner_nationality);
        spinner_visa_type = view.findViewById(R.id.spinner_visa);
        scrollView = view.findViewById(R.id.identity_scroll_view);

        imageView_residence = view.findViewById(R.id.imageView9);
        imageView_driver = view.findViewById(R.id.imageView_driver);

        StateProgressBar stateProgressBar = view.findViewById(R.id.state_progress_bar);
        stateProgressBar.setStateDescriptionData(descriptionData);
        // Prefills the fields from the helper; filterString turns a stored "-" into an empty
        // field.
        if (mHelper != null) {
            residence_card_no.setText(filterString(mHelper.getResidenceCardNo()));
            spinner_nationality.setText(filterString(mHelper.getNationality()));
            isJapanese = mHelper.getNationality().equalsIgnoreCase("Japan");
            if (isJapanese) {
                // For Japanese nationals a "-" document type is emptied in the helper itself, not
                // only on screen.
                if(mHelper.getDocumentType().trim().equals("-")){
                    mHelper.setDocumentType("");
                }

                Log.i(TAG, "onViewCreated: hasDoc = "+ !mHelper.getDocumentType().isEmpty());

                if (isJapanese) {
                    // On entry only the license image is set. Section visibility stays as the
                    // layout defines it until a nationality pick runs clearField.
                    imageView_driver.setImageDrawable(getResources().getDrawable(R.drawable.driver_licences_japan, null));
                } else {
                    imageView_residence.setImageDrawable(getResources().getDrawable(R.drawable.residence_image_front, null));
                    imageView_driver.setImageDrawable(getResources().getDrawable(R.drawable.mynumback2, null));
                }
            }
        }

        nationality = new Catalog();
        visa_type = new Catalog();
        // Both lists are requested now so they can load while the user fills the screen. "PC" and
        // "d" are the same codes the dialogs pass back to onCatalogueClicked.
        nationality.call("PC", "", "", "", "");
        visa_type.call("d", "", "", "", "");

        continue_btn = view.findViewById(R.id.identity_continue_btn);
        back_btn = view.findViewById(R.id.identity_back_btn);

        continue_btn.setOnClickListener(view1 -> {



            // getValidated only marks a field; moving on depends on the nationality check below.
            getValidated();

            // A non-empty nationality is the only requirement to continue; the document fields may
            // be left empty.
            if (!spinner_nationality.getText().toString().isEmpty()) {
                mHelper.setNationality(spinner_nationality.getText().toString());
                mHelper.setMyCardNo(my_number.getText().toString());

                Log.i(TAG, "onClick:1 "+ mHelper.getDocumentType());

                Log.i(TAG, "onClick:2 "+ docType);
                // With nationality "Japan" the helper gets "DRIVER LICENSE" and the license
                // number. Any other nationality stores the chosen visa type text and the residence
                // card number.
                if (isJapanese) {
                    Log.i(TAG, "onClick: docType "+ docType);
                    mHelper.setDocumentType(docType);
                    mHelper.setDocumentTypeNo(license_no.getText().toString());
                } else {
                    Log.i(TAG, "onClick:2 ");
                    mHelper.setDocumentType(spinner_visa_type.getText().toString());
                    mHelper.setDocumentTypeNo(residence_card_no.getText().toString());
                }

                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Added to the back stack so the back button on ContactInfoFrag returns here.
                transaction.replace(R.id.user_detail_container, ContactInfoFrag.newInstance(mHelper))
                        .addToBackStack(null).commit();

            }
        });

        back_btn.setOnClickListener(view12 -> getFragmentManager().popBackStack());


        spinner_nationality.setOnClickListener(view13 -> {
            // A null list means the nationality data has not arrived yet. The snackbar's retry
            // sends the request again, and the user must tap the field once more to open the list.
            ArrayList<Catalog> value = nationality.generateCatalogDataFromResponse("Country", "Country_Code");

            if (value == null) {

                showSnackBar(getString(R.string.dataLoadingMsg), view1 -> nationality.call("PC", "", "", "", ""));
            } else {
                IremitListDialogFragment nationalityDialog = IremitListDialogFragment.newInstance("PC", value, getString(R.string.your_nationality),
                        spinner_nationality.getText().toString());
                nationalityDialog.show(getChildFragmentManager(), "");
            }

        });


        spinner_visa_type.setOnClickListener(view14 -> {
            // Visa types are built with generateCatalogValue instead of the country and code form;
            // a null result is handled the same way as for nationality.
            ArrayList<Catalog> value = visa_type.generateCatalogValue();

            if (value == null) {
                showSnackBar(getString(R.string.dataLoadingMsg), view15 -> visa_type.call("d", "", "", "", ""));

            } else {
                IremitListDialogFragment iremitListDialogFragment = IremitListDialogFragment.newInstance("d", value,
                        getString(R.string.selectYourIdType), spinner_visa_type.getText().toString());
                iremitListDialogFragment.show(getChildFragmentManager(), "");
            }
        });
    }

    /**
     * Anchored on the scroll view, shown for the long duration, with a retry action that runs the
     * given listener.
     */
    public void showSnackBar(String message, View.OnClickListener onClick) {
        Snackbar.make(scrollView, message, Snackbar.LENGTH_LONG).setAction(R.string.retry, onClick).show();
    }


    public void getValidated() {

        if (spinner_nationality.getText().toString().isEmpty()) {

            residence_card_no.setError("Field is required");
            residence_card_no.requestFocus();

        }

    }

    /**
     * Maps the "-" placeholder to an empty string and returns any other value unchanged; a null
     * argument throws on equals.
     */
    private String filterString(String s) {
        if (s.equals("-")) {
            s = "";
        }
        return s;
    }


    @Override
    public void onCatalogueClicked(String dataCode, Catalog catalog) {
        switch (dataCode) {
            case "PC":
                spinner_nationality.setText(catalog.getFaceValue());

                // Tests the text just shown, with the same case-insensitive "Japan" check used on
                // entry.
                if (spinner_nationality.getText().toString().equalsIgnoreCase("Japan")) {
                    isJapanese = true;
                    imageView_driver.setImageDrawable(getResources().getDrawable(R.drawable.driver_licences_japan, null));
                } else {
                    isJapanese = false;
                    imageView_residence.setImageDrawable(getResources().getDrawable(R.drawable.residence_image_front, null));
                    imageView_driver.setImageDrawable(getResources().getDrawable(R.drawable.mynumback2, null));

                }

                // Runs on every nationality pick, even when the choice is unchanged, so the
                // residence card number is emptied each time.
                clearField(isJapanese);
                break;
            case "d":
                spinner_visa_type.setText(catalog.getFaceValue());

                break;
        }
    }

    /**
     * true shows the license section and the driver image and hides the residence card, visa and
     * residence image sections; false does the reverse. The license number is not cleared here.
     */
    private void clearField(Boolean showLicence) {
        Log.i(TAG, "clearField: onCatalogueClicked");
        residence_card_no.setText("");
        linearLayout_residence.setVisibility(showLicence ? View.GONE : View.VISIBLE);
        linearLayout_visa.setVisibility(showLicence ? View.GONE : View.VISIBLE);
        linearLayout_license.setVisibility(showLicence ? View.VISIBLE : View.GONE);
        imageView_residence.setVisibility(showLicence ? View.GONE : View.VISIBLE);
        imageView_driver.setVisibility(showLicence ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {


    }
}
