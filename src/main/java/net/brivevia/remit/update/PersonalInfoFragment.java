/*
 * Collects the personal-details step of the user update or registration flow: names, birth date,
 * gender, nationality, card number and an identity document, prefilled from the UpdateUserHelper
 * passed in the arguments. Nationality drives the form. When it reads "Japan", a
 * with/without-photo radio choice is shown, and without-photo adds a document type and number;
 * otherwise a residence ID field is shown. Pickers for date, gender, nationality and document type
 * open as child dialogs, and their choices come back through onCatalogueClicked. The next button
 * validates the fields, writes them back into the helper, hands it to the host UpdateUserActivity
 * and asks it to turn the page half a second later.
 */
package net.brivevia.remit.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.IremitListDialogFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Catalog;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.KeyboardUtils;

/**
 * Must be attached to an UpdateUserActivity, because onAttach casts the context to that type.
 */
public class PersonalInfoFragment extends Fragment implements View.OnClickListener, IremitListDialogFragment.CatalogueListener {


    private static final String TAG = "PersonalInfoFragment";
    private static final String GENDER_TAG = "gender";
    private static final String DATE_PICKER = "datePicker";
    private final int NATIONALITY_REQUEST = 0;
    private final int ID_TYPE_REQUEST = 1;
    private CustomEditText firstTextInputEditText, middle, lastTextInputEditText, dobTextInputEditText;
    private CustomEditText genderTextInputEditText, nationalityTextInputEditText, residenceIDNumber;
    private CustomEditText idTypeTextInputEditText, idNumberTextInputEditText;
    private CustomEditText myCardNumberTextInputEditText;
    private CustomEditText docTypeTextInputEditText, docNumberTextInputEditText;
    private RadioGroup radioGroup;
    private CardView nextBtn;
    private UpdateUserHelper mHelper;
    private Catalog country, idType;
    /**
     * Host set in onAttach and first read in onViewCreated, which the fragment lifecycle runs
     * after attachment.
     */
    private UpdateUserActivity updateUserActivity;
    private TextView nameSuggestMsg, myNumberIdMsg;
    private RadioButton rb_withoutPhoto, rb_withPhoto;
    private final String iso2 = "";

    /**
     * Stays true for registration or when there is no customer ID; for an existing customer it
     * follows the user's profile-edit flag "y", and false skips all validation on Next.
     */
    private boolean isProfileEdit = true;
    /**
     * isJapanese follows the nationality text; withoutPhoto mirrors the radio choice and gates the
     * document fields and their validation.
     */
    private boolean isJapanese = false, withoutPhoto = false;
    private boolean isRegister = true;
    /**
     * Holds the stored value of the chosen document type, not its display text; it is saved to the
     * helper on Next for Japanese users and reset to empty by clearField.
     */
    private String docType = "";

    public PersonalInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the helper through arguments under the same key onViewCreated reads, so a
     * framework-recreated fragment still gets its data.
     */
    public static PersonalInfoFragment newInstance(UpdateUserHelper helper) {
        Bundle args = new Bundle();
        args.putParcelable("UpdateUserHelper", helper);
        PersonalInfoFragment fragment = new PersonalInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstTextInputEditText =  view.findViewById(R.id.firstTextInputEditText);
        middle =  view.findViewById(R.id.middle);
        lastTextInputEditText =  view.findViewById(R.id.lastTextInputEditText);
        dobTextInputEditText =  view.findViewById(R.id.dobTextInputEditText);
        genderTextInputEditText =  view.findViewById(R.id.genderTextInputEditText);
        nationalityTextInputEditText =  view.findViewById(R.id.NationalityTextInputEditText);
        idTypeTextInputEditText =  view.findViewById(R.id.idTypeTextInputEditText);
        idNumberTextInputEditText =  view.findViewById(R.id.idNumberTextInputEditText);
        docTypeTextInputEditText =  view.findViewById(R.id.docTypeTextInputEditText);
        docNumberTextInputEditText =  view.findViewById(R.id.docNumberTextInputEditText);

        myCardNumberTextInputEditText =  view.findViewById(R.id.myCardNumberTextInputEditText);
        residenceIDNumber =  view.findViewById(R.id.residenceIDNumber);
        radioGroup =  view.findViewById(R.id.radioGroup);
        nextBtn =  view.findViewById(R.id.nextBtn);
        rb_withoutPhoto = view.findViewById(R.id.withoutPhoto);
        rb_withPhoto = view.findViewById(R.id.withPhoto);

        nameSuggestMsg = view.findViewById(R.id.nameSuggestMsg);
        myNumberIdMsg = view.findViewById(R.id.myNumberIdMsg);

        // Re-enabled here because the Next handler disables the button until the page turns.
        nextBtn.setEnabled(true);

        Intent intent = updateUserActivity.getIntent();
        // Read from the host's intent extras; when the extra is absent it means false, that is, an
        // update.
        isRegister = intent.getBooleanExtra("is_register", false);

        nameSuggestMsg.setVisibility(isRegister ? View.VISIBLE : View.GONE);
        User user = User.getCurrentUser(getActivity());
        // While updating an existing customer (non-empty customer ID), the names are always
        // locked, and every other field follows the profile-edit flag.
        if (!isRegister && user != null && !user.getCustomerID().isEmpty()) {
            enableViews(false, firstTextInputEditText.getEditText());
            enableViews(false, middle.getEditText());
            enableViews(false, lastTextInputEditText.getEditText());
            isProfileEdit = user.getIsProfileEdit().equalsIgnoreCase("y");
            enableViews(isProfileEdit, dobTextInputEditText.getEditText());
            enableViews(isProfileEdit, genderTextInputEditText.getEditText());
            enableViews(isProfileEdit, nationalityTextInputEditText.getEditText());

            enableViews(isProfileEdit, idTypeTextInputEditText.getEditText());
            enableViews(isProfileEdit, idNumberTextInputEditText.getEditText());
            enableViews(isProfileEdit, docTypeTextInputEditText.getEditText());
            enableViews(isProfileEdit, docNumberTextInputEditText.getEditText());
            enableViews(isProfileEdit, myCardNumberTextInputEditText.getEditText());
            enableViews(isProfileEdit, residenceIDNumber.getEditText());

            enableViews(isProfileEdit, radioGroup);
            enableViews(isProfileEdit, rb_withoutPhoto);
            enableViews(isProfileEdit, rb_withPhoto);
        }
        // clearField runs before withoutPhoto changes, so its doc-field visibility uses the
        // previous choice, and the branches then set visibility for the new one. Choosing
        // without-photo shows only the type field; the number field appears once a type is picked
        // in onCatalogueClicked.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int id = group.getCheckedRadioButtonId();
            clearField(true);
            if (id == R.id.withPhoto) {
                withoutPhoto = false;
                docTypeTextInputEditText.setVisibility(View.GONE);
                docNumberTextInputEditText.setVisibility(View.GONE);
            } else if (id == R.id.withoutPhoto) {
                withoutPhoto = true;
                docTypeTextInputEditText.setVisibility(View.VISIBLE);
            }

        });

        // Pressing Enter on the last name moves straight to the birth-date picker and hides the
        // keyboard; returning false lets the key event continue to default handling.
        lastTextInputEditText.getEditText().setOnKeyListener((v, keyCode, event) -> {
            Log.i(TAG, "onKey: " + event.getAction());
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                    event.getAction() == KeyEvent.ACTION_DOWN) {
                setEditTextFocus(false);
                openDatePicker();
                KeyboardUtils.hideKeyboard(getActivity(), v.getWindowToken());
            }
            return false;
        });

        dobTextInputEditText.setOnClickListener(this);
        genderTextInputEditText.setOnClickListener(this);
        nationalityTextInputEditText.setOnClickListener(this);
        docTypeTextInputEditText.setOnClickListener(this);

        // The arguments come from newInstance; a fragment built with the bare constructor would
        // have none.
        mHelper = getArguments().getParcelable("UpdateUserHelper");

        Log.i(TAG, "onViewCreated: isHelperNull " + (mHelper != null));
        if (mHelper != null) {
            // Each name drops every run of characters outside the regex class before being shown,
            // and filterString then blanks a lone "-" placeholder.
            String firstName = mHelper.getFirstName().replaceAll("[^\\\\p{a-zA-Z .}]+", "");
            String lastName = mHelper.getLastName().replaceAll("[^\\\\p{a-zA-Z .}]+", "");
            String middleName = mHelper.getMiddleName().replaceAll("[^\\\\p{a-zA-Z .}]+", "");
            firstTextInputEditText.setText(filterString(firstName));
            middle.setText(filterString(middleName));
            lastTextInputEditText.setText(filterString(lastName));
            dobTextInputEditText.setText(filterString(mHelper.getDob()));
            genderTextInputEditText.setText(filterString(mHelper.getGender()));
            nationalityTextInputEditText.setText(filterString(mHelper.getNationality()));
            myCardNumberTextInputEditText.setText(filterString(mHelper.getMyCardNo()));

            // The comparison ignores case, so "japan" and "JAPAN" both count.
            isJapanese = mHelper.getNationality().equalsIgnoreCase("Japan");

            Log.i(TAG, "onViewCreated: docType " + mHelper.getDocumentType());

            if (isJapanese) {
                radioGroup.setVisibility(View.VISIBLE);

                Log.i(TAG, "onViewCreated:docType " + mHelper.getDocumentType());

                // A "-" document type is the empty placeholder, so it is normalised to empty
                // before the code decides which radio to check.
                if (mHelper.getDocumentType().trim().equals("-"))
                    mHelper.setDocumentType("");

                boolean hasDocType = !mHelper.getDocumentType().isEmpty();

                Log.i(TAG, "onViewCreated: hasDoc = " + hasDocType);

                // Checking a radio fires the listener above, which clears the doc fields and
                // docType, so the text is filled in only after setChecked or it would be wiped.
                if (hasDocType) {
                    ((RadioButton) radioGroup.getChildAt(1)).setChecked(true);

                    docTypeTextInputEditText.setVisibility(View.VISIBLE);
                    docNumberTextInputEditText.setVisibility(View.VISIBLE);

                    docTypeTextInputEditText.setText(filterString(mHelper.getDocumentType()));
                    docType = mHelper.getDocumentType();
                    docNumberTextInputEditText.setText(filterString(mHelper.getDocumentTypeNo()));
                } else {
                    ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                    docTypeTextInputEditText.setVisibility(View.GONE);
                    docNumberTextInputEditText.setVisibility(View.GONE);

                    docTypeTextInputEditText.setText("");
                    docNumberTextInputEditText.setText("");
                }
            }


            // Non-Japanese users see the helper's document number as their residence ID; Japanese
            // users see it in the document number field instead.
            residenceIDNumber.setVisibility(isJapanese ? View.GONE : View.VISIBLE);
            residenceIDNumber.setText(isJapanese ? "" : filterString(mHelper.getDocumentTypeNo()));


        }

        // Both catalogues start loading now; the pickers treat a null list as not yet loaded and
        // offer a retry.
        country = new Catalog();
        country.call("PC", "", "", "", "");
        idType = new Catalog();
        idType.call("d", "", "", "", "");

        nextBtn.setOnClickListener(v -> {


            // Errors from the previous attempt are cleared first, so only the current failure
            // shows.
            firstTextInputEditText.setError(null);
            dobTextInputEditText.setError(null);
            genderTextInputEditText.setError(null);
            idNumberTextInputEditText.setError(null);
            docTypeTextInputEditText.setError(null);
            docNumberTextInputEditText.setError(null);
            myCardNumberTextInputEditText.setError(null);
            residenceIDNumber.setError(null);

            // Checks run in field order and stop at the first failure, so at most one error shows
            // per tap; when editing is disabled, the values go straight through.
            if ((isRegister || isProfileEdit)) {

                if (firstTextInputEditText.getText().isEmpty()) {
                    firstTextInputEditText.setError(getString(R.string.peronalInfoProvideFirstName));
                    return;
                } else firstTextInputEditText.setIsValid(true);

                if (lastTextInputEditText.getText().isEmpty()) {
                    lastTextInputEditText.setError(getString(R.string.personalInfoProvideLastName));
                    return;
                } else lastTextInputEditText.setIsValid(true);

                if (dobTextInputEditText.getText().isEmpty()) {
                    dobTextInputEditText.setError(getString(R.string.provideDob));
                    return;
                } else dobTextInputEditText.setIsValid(true);

                if (genderTextInputEditText.getText().isEmpty()) {
                    genderTextInputEditText.setError(getString(R.string.selectGender));
                    return;
                } else genderTextInputEditText.setIsValid(true);


                if (nationalityTextInputEditText.getText().isEmpty()) {
                    nationalityTextInputEditText.setError(getString(R.string.selectNationality));
                    return;
                } else nationalityTextInputEditText.setIsValid(true);

                if (isJapanese && withoutPhoto) {
                    if (docTypeTextInputEditText.getText().isEmpty()) {
                        docTypeTextInputEditText.setError(getString(R.string.selectDocument));
                        return;
                    } else docTypeTextInputEditText.setIsValid(true);

                    // A chosen type with an empty number also stops here, without setting an
                    // error.
                    if (!docTypeTextInputEditText.getText().isEmpty() && docNumberTextInputEditText.getText().isEmpty())
                        return;
                    docNumberTextInputEditText.setIsValid(true);
                }

                middle.setIsValid(true);
            }

            mHelper.setFirstName(firstTextInputEditText.getText());
            mHelper.setMiddleName(middle.getText());
            mHelper.setLastName(lastTextInputEditText.getText());
            mHelper.setDob(dobTextInputEditText.getText());
            mHelper.setNationality(nationalityTextInputEditText.getText());
            mHelper.setMyCardNo(myCardNumberTextInputEditText.getText());
            Log.i(TAG, "onClick:1 " + mHelper.getDocumentType());
            Log.i(TAG, "onClick:2 " + docType);

            // Japanese users save the catalogue value from docType, for example "PASSPORT" for the
            // passport entry. Everyone else gets the fixed type "RESIDENT CARD", with the
            // residence ID, filtered by replaceSpecialCharacters, as its number.
            if (isJapanese) {
                Log.i(TAG, "onClick: docType " + docType);
                mHelper.setDocumentType(docType);
                mHelper.setDocumentTypeNo(docNumberTextInputEditText.getText());
            } else {
                Log.i(TAG, "onClick:2 ");
                mHelper.setDocumentTypeNo(replaceSpecialCharacters(residenceIDNumber.getText()));
                mHelper.setDocumentType("RESIDENT CARD");
            }

            // The activity keeps this helper, and pages it creates afterwards receive it.
            updateUserActivity.setHelper(mHelper);

            // Disabled so that repeated taps within the 500 ms delay cannot queue several page
            // turns.
            nextBtn.setEnabled(false);

            nextBtn.postDelayed(() -> updateUserActivity.turnPage(), 500L);
        });


    }

    /**
     * Removes each run of characters outside the regex class, here applied to the residence ID
     * before it is stored.
     */
    private String replaceSpecialCharacters(String text) {

        return text.replaceAll("[^\\\\p{a-zA-Z .,+-}]+", "");
    }

    /**
     * Also turning off focusability keeps a disabled field from taking focus.
     */
    private void enableViews(Boolean isEnable, View view) {
        Log.i(TAG, "enableViews:isEnable " + !isEnable);
        view.setEnabled(isEnable);
        view.setFocusable(isEnable);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if any other activity hosts this fragment.
        this.updateUserActivity = (UpdateUserActivity) context;
    }

    /**
     * Treats "-" as the empty-value placeholder: "-" becomes "", and any other string, such as
     * "Tokyo", is returned unchanged.
     */
    private String filterString(String string) {
        return string.equals("-") ? "" : string;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any picker opens.
        KeyboardUtils.hideKeyboard(getActivity(), v.getWindowToken());

        // Only TextInputEditText clicks are handled, and the clicked view is matched against each
        // wrapper's inner edit text to choose the picker.
        if (v instanceof TextInputEditText) {
            if (v.equals(dobTextInputEditText.getEditText())) {
                openDatePicker();
            } else if (v.equals(genderTextInputEditText.getEditText())) {
                selectGender();
            } else if (v.equals(nationalityTextInputEditText.getEditText())) {
                selectNationality();
            } else if (v.equals(idTypeTextInputEditText.getEditText())) {

                // A null list means the "d" catalogue has not loaded yet; the snackbar action
                // requests it again, and the user must tap the field again.
                ArrayList<Catalog> catalogArrayList = idType.generateCatalogValue();
                if (catalogArrayList == null) {
                    updateUserActivity.showSnackBar(getString(R.string.dataLoadingMsg), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            idType.call("d", "", "", "", "");
                        }
                    });
                    return;
                }

                IremitListDialogFragment dialogFragment = IremitListDialogFragment.newInstance(
                        "d",
                        catalogArrayList,
                        getString(R.string.selectYourIdType),
                        idTypeTextInputEditText.getText()
                );

                dialogFragment.show(getChildFragmentManager(), "");

            } else if (v.equals(docTypeTextInputEditText.getEditText())) {

                // The document choices are fixed here: the face values are shown, and the actual
                // values are what onCatalogueClicked stores in docType.
                ArrayList<Catalog> catalogArrayList = new ArrayList<>();

                catalogArrayList.add(new Catalog().setFaceValue("DRIVER'S LICENSE").setActualValue("DRIVER LICENSE"));
                catalogArrayList.add(new Catalog().setFaceValue("JUKI CARD").setActualValue("JUKI CARD"));
                catalogArrayList.add(new Catalog().setFaceValue("PASSPORT (Photo page and Last page with address)").setActualValue("PASSPORT"));
                catalogArrayList.add(new Catalog().setFaceValue("HEALTH INSURANCE CARD").setActualValue("HEALTH INSURANCE"));


                IremitListDialogFragment dialogFragment = IremitListDialogFragment.newInstance(
                        "doc_type",
                        catalogArrayList,
                        getString(R.string.selectDocument),
                        docTypeTextInputEditText.getText()
                );

                dialogFragment.show(getChildFragmentManager(), "");
            }
        }
    }

    private void openDatePicker() {
        new DatePickerFragment().show(getChildFragmentManager(), "dsfa");
    }

    /**
     * The display text comes from localized strings, while onCatalogueClicked stores the fixed
     * "Male" or "Female" value in the helper.
     */
    public void selectGender() {
        ArrayList<Catalog> catalogArrayList = new ArrayList<>();
        catalogArrayList.add(new Catalog().setFaceValue(getString(R.string.male)).setActualValue("Male"));
        catalogArrayList.add(new Catalog().setFaceValue(getString(R.string.female)).setActualValue("Female"));

        IremitListDialogFragment dialogFragment = IremitListDialogFragment.newInstance(
                GENDER_TAG,
                catalogArrayList,
                getString(R.string.yourGender),
                genderTextInputEditText.getText()
        );

        dialogFragment.show(getChildFragmentManager(), GENDER_TAG);
    }

    /**
     * false only deselects both ID fields; true also moves focus to the card-number field, as
     * happens after a nationality is chosen.
     */
    private void setEditTextFocus(boolean focus) {
        myCardNumberTextInputEditText.getEditText().setSelected(focus);
        residenceIDNumber.getEditText().setSelected(focus);
        if (focus) {
            myCardNumberTextInputEditText.getEditText().requestFocus();
        }
    }

    private void selectNationality() {
        // Builds the list from the "Country" and "Country_Code" columns of the loaded response;
        // null means the response has not arrived yet.
        ArrayList<Catalog> catalogArrayList = country.generateCatalogDataFromResponse("Country", "Country_Code");
        if (catalogArrayList == null) {
            updateUserActivity.showSnackBar(getString(R.string.dataLoadingMsg), view -> {
                country.call("PC", "", "", "", "");
            });
            return;
        }

        IremitListDialogFragment dialogFragment = IremitListDialogFragment.newInstance(
                "PC",
                catalogArrayList,
                getString(R.string.your_nationality),
                nationalityTextInputEditText.getText()
        );

        dialogFragment.show(getChildFragmentManager(), "");
    }


    @Override
    public void onCatalogueClicked(String tag, Catalog catalog) {
        // The tags match those used when each dialog was created, and an unknown tag is ignored.
        switch (tag) {
            case "PC":
                // The display text decides isJapanese, and clearField then resets all document
                // fields for the new nationality.
                nationalityTextInputEditText.setText(catalog.getFaceValue());
                isJapanese = nationalityTextInputEditText.getText().equalsIgnoreCase("Japan");
                clearField(isJapanese);
                setEditTextFocus(true);
                break;
            case GENDER_TAG:
                genderTextInputEditText.setText(catalog.getFaceValue());
                // Gender is the only value written to the helper here; the others are copied when
                // Next is tapped.
                mHelper.setGender(catalog.getActualValue());
                break;
            case "d":
                idTypeTextInputEditText.setText(catalog.getFaceValue());

                idNumberTextInputEditText.setVisibility(View.VISIBLE);
                // The number field appears with a hint built from the chosen type's display name.
                idNumberTextInputEditText.setHint(catalog.getFaceValue() + " " + getString(R.string._number));
                break;
            case "doc_type":
                docTypeTextInputEditText.setText(catalog.getFaceValue());
                docNumberTextInputEditText.setVisibility(View.VISIBLE);
                docNumberTextInputEditText.setHint(catalog.getActualValue() + " " + getString(R.string.number_));
                // Stores the actual value, for example "DRIVER LICENSE" for the display text
                // "DRIVER'S LICENSE".
                docType = catalog.getActualValue();
                Log.i(TAG, "onCatalogueClicked: " + docType);
                break;
        }
    }

    /**
     * The parameter shadows the isJapanese field. The method empties every document field and
     * docType, then shows the residence ID for non-Japanese users and the radio group for Japanese
     * users. The doc fields appear only for Japanese users without photo, and myNumberIdMsg only
     * when registering with photo.
     */
    private void clearField(Boolean isJapanese) {
        Log.i(TAG, "clearField: onCatalogueClicked");
        residenceIDNumber.setText("");
        docNumberTextInputEditText.setText("");
        docTypeTextInputEditText.setText("");
        docType = "";
        residenceIDNumber.setVisibility(isJapanese ? View.GONE : View.VISIBLE);
        radioGroup.setVisibility(isJapanese ? View.VISIBLE : View.GONE);
        docNumberTextInputEditText.setVisibility(isJapanese && withoutPhoto ? View.VISIBLE : View.GONE);
        docTypeTextInputEditText.setVisibility(isJapanese && withoutPhoto ? View.VISIBLE : View.GONE);

        myNumberIdMsg.setVisibility(isJapanese && rb_withPhoto.isChecked() && isRegister ? View.VISIBLE : View.GONE);

    }


    private class ValueChangeListener implements NumberPicker.OnValueChangeListener {

        public ValueChangeListener(int i) {
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        }
    }


}
