/*
 * Collects the first registration step (names, date of birth, gender, occupation and source of
 * funds), writes it into the shared UpdateUserHelper, and then replaces itself with
 * IdentityInfoFrag in the same container, on the back stack. The helper arrives through
 * newInstance's arguments and pre-fills the fields in onViewCreated. Gender reaches the helper as
 * soon as a radio button changes; every other value is written only when continue passes its
 * checks. The occupation and income-source lists come from two Catalog objects that start loading
 * at view creation. A picked entry returns through onCatalogueClicked, which keeps the stored
 * value apart from the label shown in the field.
 */
package net.brivevia.remit.update2020.registration;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.kofigyan.stateprogressbar.StateProgressBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.brivevia.remit.IremitListDialogFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Catalog;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.update.UpdateUserActivity;

public class PersonalInfoFrag extends Fragment implements View.OnClickListener, IremitListDialogFragment.CatalogueListener {

    /**
     * Shared registration state, taken from the arguments in onCreate, filled in by this step and
     * handed to IdentityInfoFrag on continue.
     */
    private UpdateUserHelper mHelper;
    private UpdateUserActivity updateUserActivity;
    private EditText first_Name, middle_Name, last_Name, spinner_Occupation, spinner_source_funds, otherOccupation, otherSource;
    private TextView date_of_birth, error_occupation, error_source_fund;
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    private Button continue_btn;
    private UserDetailsActivity userDetailsActivity;
    private AutoCompleteTextView gender;
    /**
     * Sources for the two pick lists; each starts loading in onViewCreated and is asked for its
     * entries again on every tap of its field.
     */
    private Catalog occupation, source;
    private RadioGroup gender_radio_group;
    private RadioButton male_radio_btn, female_radio_btn;
    private final boolean isRegister = true;
    private static final String DATE_PICKER = "datePicker";
    private static final String GENDER_TAG = "gender";
    private static final String TAG = "PersonalInfoFrag";
    private NestedScrollView scrollView;
    /**
     * Stored values of the picked occupation and income source, which can differ from the labels
     * shown in the two fields; continue saves these, not the field text.
     */
    private String occupationTxt, sourceOfFundTxt;

    private static final int OCCUPATION = 0, INCOME_SOURCE = 1;


    /**
     * Step labels for the progress bar; ReferrerFrag sets the same four labels.
     */
    String[] descriptionData = {"PERSONAL\nINFO", "IDENTITY", "CONTACT\nINFO", "REFERRAL"};


    String[] occupation_spinner = new String[]{
            "Occupation*", "Company Employee"
    };
    String[] source_spinner = new String[]{
            "Source of Funds*", "Salary"
    };

    /**
     * The framework recreates the fragment through this one; onCreate then reads the helper back
     * from the arguments newInstance set.
     */
    public PersonalInfoFrag() {
    }

    public PersonalInfoFrag(UpdateUserHelper mHelper) {
        this.mHelper = mHelper;

    }

    /**
     * The helper goes both into the constructor and into the arguments; onCreate then replaces the
     * field with whatever the arguments hold, which is also all that an instance recreated by the
     * framework receives.
     */
    public static PersonalInfoFrag newInstance(UpdateUserHelper mHelper) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("UpdateUserHelper", mHelper);
        PersonalInfoFrag fragment = new PersonalInfoFrag(mHelper);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * These read live field text, so they only work after onViewCreated has bound the views.
     */
    String getFirstName() {
        return first_Name.getText().toString();
    }

    String getOccupation() {
        return spinner_Occupation.getText().toString();
    }

    String getSourceOfIncome() {
        return spinner_source_funds.getText().toString();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the field keeps whatever the constructor set, which may be null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mHelper = bundle.getParcelable("UpdateUserHelper");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_info2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StateProgressBar stateProgressBar = view.findViewById(R.id.state_progress_bar);
        stateProgressBar.setStateDescriptionData(descriptionData);

        updateUserActivity = new UpdateUserActivity();

        first_Name = view.findViewById(R.id.first_name);
        middle_Name = view.findViewById(R.id.middle_name);
        last_Name = view.findViewById(R.id.last_name);
        date_of_birth = view.findViewById(R.id.date_of_birth);
        spinner_Occupation = view.findViewById(R.id.spinner_occupation);
        spinner_source_funds = view.findViewById(R.id.spinner_source_funds);
        error_occupation = view.findViewById(R.id.error_occupation);
        error_source_fund = view.findViewById(R.id.error_salary);
        continue_btn = view.findViewById(R.id.continue_btn);
        gender_radio_group = view.findViewById(R.id.gender_radio_group);
        male_radio_btn = view.findViewById(R.id.male_radio_btn);
        female_radio_btn = view.findViewById(R.id.female_radio_btn);

        scrollView = view.findViewById(R.id.scrollView);
        otherOccupation = view.findViewById(R.id.etOccupation);
        otherSource = view.findViewById(R.id.etOthers);


        date_of_birth.setOnClickListener(this);
        // Stores the checked button's label text as the gender straight away; ids other than the
        // two buttons leave the helper unchanged.
        gender_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.male_radio_btn:
                        mHelper.setGender(male_radio_btn.getText().toString());
                        break;
                    case R.id.female_radio_btn:
                        mHelper.setGender(female_radio_btn.getText().toString());
                        break;
                }

            }
        });

        occupation = new Catalog();
        source = new Catalog();

        // Both lists start loading here, before any tap; "o" and "INC" are the same identities
        // that the dialogs use and that onCatalogueClicked switches on.
        occupation.call("o", "", "", "", "");
        source.call("INC", "", "", "", "");
        spinner_Occupation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Catalog> occupationCatalog = occupation.generateCatalogValue();
                // A null list means the entries are not available yet, so instead of opening an
                // empty dialog the snackbar offers a retry that repeats the same load.
                if (occupationCatalog == null) {
                    showSnackBar(getString(R.string.dataLoadingMsg), view -> {
                        occupation.call("o", "", "", "", "");
                    });
                } else {
                    // The current field text goes in as the preselected label; the pick comes back
                    // through onCatalogueClicked under identity "o".
                    IremitListDialogFragment.newInstance(
                            "o",
                            occupationCatalog,
                            getString(R.string.yourOccupation),
                            spinner_Occupation.getText().toString()).
                            show(getChildFragmentManager(), "");
                }

            }
        });

        spinner_source_funds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Catalog> sourceCatalog = source.generateCatalogValue();
                if (sourceCatalog == null) {
                    showSnackBar(getString(R.string.dataLoadingMsg), view -> {
                        source.call("INC", "", "", "", "");
                    });
                } else {
                    // Same flow as occupation, but under identity "INC", so the result updates the
                    // source-of-funds field.
                    IremitListDialogFragment.newInstance(
                            "INC",
                            sourceCatalog,
                            getString(R.string.registerYourIncomeSource),
                            spinner_source_funds.getText().toString()).
                            show(getChildFragmentManager(), "");
                }
            }
        });

        if (mHelper != null) {

            // Each name is passed through this character class and then through filterString, so a
            // stored "-" shows as an empty field.
            String rawFirstname = mHelper.getFirstName().replaceAll("[^\\\\p{a-zA-Z .}]+", "");
            String rawLastname = mHelper.getLastName().replaceAll("[^\\\\p{a-zA-Z .}]+", "");
            String rawMiddlename = mHelper.getMiddleName().replaceAll("[^\\\\p{a-zA-Z .}]+", "");

            first_Name.setText(filterString(rawFirstname));
            middle_Name.setText(filterString(rawMiddlename));
            last_Name.setText(filterString(rawLastname));
            spinner_Occupation.setText(mHelper.getOccupation());
            spinner_source_funds.setText(mHelper.getSourceOfIncome());
            // Kept unless a new one is picked, so continue does not store null over them.
            occupationTxt = mHelper.getOccupation();
            sourceOfFundTxt = mHelper.getSourceOfIncome();

            // The free-text fields are filled even while they are hidden; their visibility changes
            // only in onCatalogueClicked.
            otherOccupation.setText(filterString(mHelper.getOtherOccupation()));

            otherSource.setText(filterString(mHelper.getIncomeOther()));

        }
        continue_btn.setOnClickListener(view1 -> {
            // getValidated and selectGender only mark fields and re-check a radio button; the
            // condition below repeats the emptiness checks and is what actually blocks moving on.
            getValidated();

            selectGender();

            // Middle name and the two free-text fields are optional. Occupation and source are
            // tested by their shown text, but occupationTxt and sourceOfFundTxt are what get
            // saved.
            if (!first_Name.getText().toString().isEmpty() &&
                    !last_Name.getText().toString().isEmpty() &&
                    !date_of_birth.getText().toString().isEmpty() &&
                    gender_radio_group.getCheckedRadioButtonId() != -1 &&
                    !spinner_Occupation.getText().toString().isEmpty() &&
                    !spinner_source_funds.getText().toString().isEmpty()) {
                mHelper.setFirstName(first_Name.getText().toString());
                mHelper.setMiddleName(middle_Name.getText().toString());
                mHelper.setLastName(last_Name.getText().toString());
                mHelper.setDob(date_of_birth.getText().toString());
                mHelper.setOccupation(occupationTxt);
                mHelper.setSourceOfIncome(sourceOfFundTxt);

                mHelper.setOtherOccupation(otherOccupation.getText().toString());
                mHelper.setIncomeOther(otherSource.getText().toString());

                // Added to the back stack, so pressing back returns here and onViewCreated runs
                // again, pre-filling the fields from the helper.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.user_detail_container, IdentityInfoFrag.newInstance(mHelper))
                        .addToBackStack(null)
                        .commit();
            }

        });


        // The picker opens on today's date. mDateSetListener is read when the tap happens, so
        // assigning it further down is enough.
        date_of_birth.setOnClickListener(v -> {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getContext(), R.style.Theme_AppCompat_Light_Dialog, mDateSetListener, year, month, day);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            dialog.show();
        });
        mDateSetListener = (view2, year, month, dayOfMonth) -> {
            // DatePicker months are zero-based: March arrives as 2 and becomes 3. Without this
            // step every date would land one month early.
            ++month;
            // Parts are not zero-padded, so day 5 of month 3 in year Y gives "Y-3-5"; the
            // yyyy-MM-dd parser still accepts this because the dashes separate the fields.
            String date = year + "-" + month + "-" + dayOfMonth;
            if (!dobDateValidate(date)) {

                // A rejected date leaves the field unchanged, so any earlier valid date stays in
                // place.
                Toast.makeText(getContext(), "Date of Birth must be at least 18 years old", Toast.LENGTH_SHORT).show();
            } else {
                date_of_birth.setText(date);
                date_of_birth.setTextColor(Color.BLACK);
            }

        };
    }


    @SuppressLint("SimpleDateFormat")
    public static boolean dobDateValidate(String inputDate) {
        boolean valid = false;
        Calendar today = Calendar.getInstance();
        Calendar birthDate = Calendar.getInstance();

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = formatter.parse(inputDate);
            birthDate.setTime(date);

            today.add(Calendar.YEAR, -18);
            if (birthDate.getTime().before(today.getTime()))
                valid = true;

        } catch (ParseException e) {
            // An unparseable string counts as invalid instead of the exception propagating to the
            // caller.
            e.printStackTrace();
            valid = false;
        }

        return valid;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be UserDetailsActivity; any other host makes this cast throw.
        userDetailsActivity = (UserDetailsActivity) context;
    }


    /**
     * Maps a lone "-" to an empty string and returns any other value unchanged.
     */
    private String filterString(String value) {
        return value.equals("-") ? "" : value;
    }

    /**
     * Re-checks group child 0 when the male button is checked, or child 1 for female; with neither
     * checked, nothing changes.
     */
    public void selectGender() {
        if (male_radio_btn.isChecked()) {
            RadioButton rb = (RadioButton) gender_radio_group.getChildAt(0);
            rb.setChecked(true);
        } else if (female_radio_btn.isChecked()) {
            RadioButton rb = (RadioButton) gender_radio_group.getChildAt(1);
            rb.setChecked(true);
        }
    }

    /**
     * Checks run from source of funds up to first name, and each requestFocus overrides the one
     * before it. Focus therefore ends on the first empty field in the order first name, last name,
     * date of birth, occupation, source.
     */
    public void getValidated() {
        if (spinner_source_funds.getText().toString().isEmpty()) {
            spinner_source_funds.setError("Field is required");
            spinner_source_funds.requestFocus();
        }
        if (spinner_Occupation.getText().toString().isEmpty()) {
            spinner_Occupation.setError("Field is required");
            spinner_Occupation.requestFocus();
        }

        // Gender has no text field to mark, so a toast is shown instead and focus is left alone.
        if (gender_radio_group.getCheckedRadioButtonId() == -1) {
            Toast.makeText(getContext(), "Please select a gender", Toast.LENGTH_SHORT).show();
        }
        if (date_of_birth.getText().toString().isEmpty()) {
            date_of_birth.setError("Field is required");
            date_of_birth.requestFocus();
        }

        if (last_Name.getText().toString().isEmpty()) {
            last_Name.setError("Field is required");
            last_Name.requestFocus();
        }

        if (first_Name.getText().toString().isEmpty()) {
            first_Name.setError("Field is required");
            first_Name.requestFocus();
        }


    }

    @Override
    public void onCatalogueClicked(String identity, Catalog catalog) {


        // Identities other than "o" and "INC" are ignored.
        switch (identity){
            case "o":
                // Keeps the stored value for saving and shows the label in the field; the
                // free-text field appears only when the stored value is exactly "Other".
                occupationTxt = catalog.getActualValue();
                spinner_Occupation.setText(catalog.getFaceValue());

                if(catalog.getActualValue().equals("Other")){
                    otherOccupation.setVisibility(View.VISIBLE);
                }else {
                    otherOccupation.setVisibility(View.GONE);
                }

                break;
            case "INC":
                sourceOfFundTxt = catalog.getActualValue();
                spinner_source_funds.setText(catalog.getFaceValue());

                // Income source uses "Others" as its trigger; any other pick hides the free-text
                // field again, though its text is still saved on continue.
                if(catalog.getActualValue().equals("Others")){
                    otherSource.setVisibility(View.VISIBLE);
                }else {
                    otherSource.setVisibility(View.GONE);
                }

                break;
        }

    }

    /**
     * Anchored to the scroll view with a long duration; the given listener runs when retry is
     * tapped.
     */
    public void showSnackBar(String msg, View.OnClickListener listener) {

        Snackbar snackbar = Snackbar
                .make(scrollView, msg, Snackbar.LENGTH_LONG)
                .setAction(R.string.retry, listener);

        snackbar.show();
    }


}
