/*
 * Third registration step, where the user enters a postal code, looks up matching addresses
 * through a SOAP call and fills in state, city, address lines and a mobile number. The shared
 * UpdateUserHelper arrives through the fragment arguments, is filled on continue and handed to
 * ReferrerFrag. The lookup button sends the code, a successful result opens LookupDialogFragment,
 * and the picked address comes back through onLookupClicked. The postal code watcher empties the
 * address fields on every edit, so code that fills them must set the postal code first.
 */
package net.brivevia.remit.update2020.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.kofigyan.stateprogressbar.StateProgressBar;

import org.jetbrains.annotations.NotNull;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;

import net.brivevia.remit.IremitListDialogFragment;
import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Catalog;
import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.LookUp;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.update.LookupDialogFragment;
import net.brivevia.remit.update.UpdateUserActivity;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.Utils;

public class ContactInfoFrag extends Fragment implements View.OnClickListener, IremitListDialogFragment.CatalogueListener,
        LookupDialogFragment.LookupListener {


    private static final String TAG = "ContactDetailsFrag";
    private final String agentCode = "";
    /**
     * Registration data carried between steps. It is set by the constructor or by onCreate and
     * written only when continue passes its checks.
     */
    private UpdateUserHelper mHelper;
    private EditText postal_code, city, state, address1, address2, mobile_no, nationality;
    private Button back_btn, continue_btn,lookupBtn;

    private TextView static_mobile;
    private LinearLayout linearLayout_mobile;

    UserDetailsActivity userDetailsActivity;
    private UpdateUserActivity updateUserActivity;
    private String def = "";
    private EditText prefecture;
    /**
     * lookUp is the request object reused for every search. currentLookup is the last address
     * picked in the dialog and stays null until one is picked; both the search result and the
     * continue handler test it.
     */
    LookUp lookUp, currentLookup;

    /**
     * The framework recreates the fragment through this one; onCreate then reads the helper back
     * from the arguments newInstance set.
     */
    public ContactInfoFrag() {
    }

    /**
     * Sets the helper at once; onCreate replaces it with the one read from the arguments whenever
     * arguments are present.
     */
    public ContactInfoFrag(UpdateUserHelper mHelper) {
        this.mHelper = mHelper;
    }

    /**
     * Puts the helper both in the arguments under "UpdateUserHelper" and in the field, so the
     * fragment has it before onCreate and can also read it back after the framework recreates it.
     */
    public static ContactInfoFrag newInstance(UpdateUserHelper mHelper) {

        Bundle args = new Bundle();
        args.putParcelable("UpdateUserHelper", mHelper);
        ContactInfoFrag fragment = new ContactInfoFrag(mHelper);
        fragment.setArguments(args);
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
        return inflater.inflate(R.layout.fragment_contact_info, container, false);
    }

    /**
     * Labels for the four steps on the progress bar; IdentityInfoFrag uses the same array, so both
     * steps show the same labels.
     */
    String[] descriptionData = {"PERSONAL\nINFO", "IDENTITY", "CONTACT\nINFO", "REFERRAL"};

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        postal_code = view.findViewById(R.id.postal_code);
        city = view.findViewById(R.id.spinner_city);
        state = view.findViewById(R.id.spinner_state);

        address1 = view.findViewById(R.id.spinner_address1);
        address2 = view.findViewById(R.id.spinner_address2);
        mobile_no = view.findViewById(R.id.mobile_no);
        lookupBtn = view.findViewById(R.id.search_postal_code);
        back_btn = view.findViewById(R.id.contact_back_btn);
        continue_btn = view.findViewById(R.id.contact_continue_btn);
        static_mobile = view.findViewById(R.id.static_mobile);
        linearLayout_mobile = view.findViewById(R.id.linearLayout_mobile);
        StateProgressBar stateProgressBar = view.findViewById(R.id.state_progress_bar);
        stateProgressBar.setStateDescriptionData(descriptionData);

        // The watcher is in place before any text is set from code, so later setText calls on the
        // postal code, as in onLookupClicked, also run it.
        postal_code.addTextChangedListener(zipCodeWatcher);


        //initialize the address object
        lookUp = new LookUp();
        // Each search shows a loading dialog; the success, cancel and error paths each either
        // dismiss it or hand it to the error dialog helper.
        lookupBtn.setOnClickListener(view1 -> {


            // Removes an earlier "Field is required" mark left by getValidated before a new
            // search.
            postal_code.setError(null);

            LoadingFragment loadingFragment = new LoadingFragment();
            loadingFragment.show(getChildFragmentManager(), "lf");

            String code = postal_code.getText().toString().trim();

            Log.i(TAG, "onClick: s: " + code);

            if (code.isEmpty()) {

                code = postal_code.getText().toString().trim();
            }

            // The postal code goes in ADDITIONAL_FIELD1, and TOWN is emptied so no town from an
            // earlier use of this request object goes into the new one.
            lookUp.setADDITIONAL_FIELD1(code);
            lookUp.setTOWN("");

            lookUp.getNoOfPage(userDetailsActivity, new Iremit.ResultListener() {
                @Override
                public void onResult(SoapObject soap) {


                    // Only the first property's CODE decides the outcome: "0" builds the address
                    // list, and any other value shows the server's message.
                    SoapObject soap_result = (SoapObject) soap.getProperty(0);
                    String responseCode = Utils.getValue(soap_result, "CODE");


                    if (responseCode.equals("0")) {

                        ArrayList<LookUp> addressList = new ArrayList<>();

                        // Each top-level property becomes one LookUp through saveResponse. For
                        // example, three properties give a three-entry list, and the first entry
                        // comes from the same property whose CODE was checked.
                        for (int i = 0; i < soap.getPropertyCount(); i++) {

                            LookUp address = new LookUp();

                            soap_result = (SoapObject) soap.getProperty(i);

                            address.saveResponse(soap_result);

                            addressList.add(address);

                        }

                        DialogUtils.dismissSafelyLoadingFragment(loadingFragment);

                        // The request object carries the last picked postal code into the dialog,
                        // or a single space when nothing has been picked yet.
                        lookUp.setPostalCode(currentLookup == null ? " " : currentLookup.getPostalCode());

                        // The picked address returns through onLookupClicked, which this fragment
                        // implements as a LookupListener.
                        LookupDialogFragment lookupDialogFragment = LookupDialogFragment.newInstance(
                                "LookUp", addressList, getString(R.string.lookupaddress), lookUp);

                        lookupDialogFragment.show(getChildFragmentManager(), "lookup");


                    } else {
                        // The message is read from the outer response rather than from
                        // soap_result, and any HTML in it is turned into styled text.
                        Spanned message = Html.fromHtml(Utils.getValue(soap, "MESSAGE"));
                        DialogUtils.showErrorDialog(message, responseCode, userDetailsActivity, loadingFragment);
                    }

                }

                @Override
                public void onCancel() {
                    DialogUtils.dismissSafelyLoadingFragment(loadingFragment);

                }

                @Override
                public void onError(Spanned error) {
                    DialogUtils.showErrorDialog(error, getString(R.string.oops_exclamation),
                            userDetailsActivity, loadingFragment);
                }
            }, loadingFragment);

        });

        // Returns to the previous step because each step is added with addToBackStack.
        back_btn.setOnClickListener(view12 -> getFragmentManager().popBackStack());

        continue_btn.setOnClickListener(view13 -> {

            // getValidated only marks fields; the condition below repeats the checks and alone
            // decides whether to move on.
            getValidated();

            // The mobile number must be exactly 10 characters long; with 9 digits, for example,
            // the screen stays put and shows the error.
            if (!postal_code.getText().toString().isEmpty() && !state.getText().toString().isEmpty() && !city.getText().toString().isEmpty()
                    && !mobile_no.getText().toString().isEmpty() && mobile_no.length() == 10) {

                mHelper.setZipCode(postal_code.getText().toString().trim());

                // Text containing "(" is taken to come from a picked address, so it is rebuilt
                // from currentLookup when an address has been picked. Otherwise the typed text is
                // stored as is.
                String cityText = city.getText().toString().contains("(") && currentLookup != null ? currentLookup.getCity() + " " + currentLookup.getTOWN() :
                        city.getText().toString();

                // State follows the same rule as city: text containing "(" is replaced by the
                // picked address's state.
                String stateText = state.getText().toString().contains("(") && currentLookup != null ? currentLookup.getState() : state.getText().toString();


                mHelper.setCity(cityText);
                mHelper.setState(stateText);
                mHelper.setAddress1(address1.getText().toString());
                // The second address line is stored as the street number.
                mHelper.setStreetNo(address2.getText().toString());
                mHelper.setMobile(mobile_no.getText().toString());

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Replacing the activity's container and adding the change to the back stack lets
                // ReferrerFrag's back button return here.
                transaction.replace(R.id.user_detail_container, ReferrerFrag.newInstance(mHelper))
                        .addToBackStack(null).commit();

            }
        });

    }

    /**
     * Adds a dash after the first three characters of the postal code and empties the address
     * fields on every change, so an edited code does not keep an address filled for another code.
     */
    TextWatcher zipCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // before == 0 limits this to added text, so deleting back to three characters adds no
            // dash. Typing the third digit gives "123", which becomes "123-"; the append runs this
            // method again at length 4, so no second dash follows.
            if (s.length() == 3 && before == 0) {
                postal_code.append("-");
            }

            // Because this also undoes a lookup fill, onLookupClicked sets the postal code before
            // the other fields.
            address1.setText("");
            address2.setText("");
            state.setText("");
            city.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Each failing check sets an error and requests focus. The checks run in the order mobile,
     * state, city, postal code, so the last failing one keeps focus; a wrong mobile number and an
     * empty city, for example, leave focus on city.
     */
    public void getValidated() {

        if (mobile_no.length() != 10) {
            mobile_no.setError("Please enter valid number");
            mobile_no.requestFocus();
        }

        if (state.getText().toString().isEmpty()) {
            state.setError("Field is required");
            state.requestFocus();
        }

        if (city.getText().toString().isEmpty()) {
            city.setError("Field is required");
            city.requestFocus();
        }

        if (postal_code.getText().toString().isEmpty()) {
            postal_code.setError("Field is required");
            postal_code.requestFocus();
        }

    }

    private String filterString(String s) {
        if (s.equals("-")) {
            s = "";
        }
        return s;
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        // The cast requires UserDetailsActivity as host, and any other host throws
        // ClassCastException here. The lookup call and the error dialogs use this reference.
        userDetailsActivity = (UserDetailsActivity) context;
    }

    @Override
    public void onCatalogueClicked(String dataCode, Catalog catalog) {
        switch (dataCode) {
            case "loop":
                def = catalog.getFaceValue();
                break;
        }
    }

    @Override
    public void onLookupClicked(String dataCode, LookUp address) {

        currentLookup = address;

        Log.i(TAG, "onLookupClicked: town " + address.getTOWN());
        postal_code.setText(address.getPostalCode());
        state.setText(address.getState());
        city.setText(address.getCity() + " " + address.getTOWN());

    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Holds an ID, type, text, highlight and description. newInstance sets every one but the
     * highlight, and toString returns the text.
     */
    private static class LookupTime {

        String ID, type, text, Highlight, Description;

        public static LookupTime newInstance(String ID, String type, String text, String Description) {
            LookupTime time = new LookupTime();

            time.setID(ID);
            time.setType(type);
            time.setText(text);
            time.setDescription(Description);

            return time;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getHighlight() {
            return Highlight;
        }

        public void setHighlight(String highlight) {
            Highlight = highlight;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        @NonNull
        @NotNull
        @Override
        public String toString() {
            return getText();
        }
    }


}
