/*
 * Collects the contact and address part of a multi-page profile form hosted by UpdateUserActivity,
 * reading from and writing back to a parceled UpdateUserHelper. onViewCreated binds the fields and
 * enables them according to register or edit mode. It prefills the fields from the helper and
 * wires the postal-code lookup, which queries LookUp.getNoOfPage and opens a LookupDialogFragment.
 * The chosen entry comes back through onLookupClicked, which fills town, city and state as "value
 * (kanji)" and locks them. Editing the zip code afterwards clears and unlocks those fields through
 * zipCodeWatcher. The next button validates the input, copies every field into the helper, hands
 * it to the activity and turns the page after a short delay.
 */
package net.brivevia.remit.update;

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
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;

import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.IremitListDialogFragment;
import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Catalog;
import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.LookUp;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.KeyboardUtils;
import net.brivevia.remit.utils.Utils;

/**
 * Receives lookup picks from the child LookupDialogFragment and catalogue picks through the two
 * listener interfaces.
 */
public class ContactDetailsFragment extends Fragment implements IremitListDialogFragment.CatalogueListener, LookupDialogFragment.LookupListener {

    private static final String TAG = "ContactDetailsFragment";
    private static final int COUNTRY = 0;
    private CardView nextBtn;
    private CustomEditText countryTextInputEditText;
    private TextInputEditText zipCodeTextInputEditText;
    private TextInputLayout zipCodeTextInputLayout;
    private CustomEditText buildingTextInputEditText;
    private CustomEditText address1TextInputEditText;
    private CustomEditText address2TextInputEditText;
    private CustomEditText cityTextInputEditText;
    private CustomEditText stateTextInputEditText;
    private CustomEditText mobileTextInputEditText;
    private CustomEditText telephoneTextInputEditText;

    private UpdateUserHelper mHelper;

    private TextView lookupBtn;
    private static final String LOOK = "look";
    /**
     * Entry the user last picked in the lookup dialog. The next handler uses it to store the plain
     * town, city and state, and the lookup callback uses it for the postal code passed to the
     * dialog.
     */
    LookUp currentLookup;
    private String agentCode = "";
    UpdateUserActivity updateUserActivity;

    /**
     * The helper travels in the fragment arguments, so it survives fragment recreation.
     * onViewCreated reads it back under the same key.
     */
    public static ContactDetailsFragment newInstance(UpdateUserHelper helper) {
        Bundle args = new Bundle();
        args.putParcelable("UpdateUserHelper", helper);
        ContactDetailsFragment fragment = new ContactDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    String getAgentCode() {
        return agentCode;
    }

    void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    /**
     * Like the other getters, this reads live field text, so it is usable only after onViewCreated
     * has bound the views.
     */
    String getCountry() {
        return countryTextInputEditText.getText();
    }

    String getZipCode() {
        return zipCodeTextInputEditText.getText().toString().trim();
    }

    String getBuilding() {
        return buildingTextInputEditText.getText();
    }

    String getAddress1() {
        return address1TextInputEditText.getText();
    }

    String getAddress2() {
        return address2TextInputEditText.getText();
    }

    String getCity() {
        return cityTextInputEditText.getText();
    }

    String getState() {
        return stateTextInputEditText.getText();
    }

    String getMobile() {
        return mobileTextInputEditText.getText();
    }

    String getTelephone() {
        return telephoneTextInputEditText.getText();
    }

    /**
     * Request object reused for every lookup query. Each lookup click overwrites its zip and town,
     * and its postal code is overwritten before it is handed to the dialog.
     */
    LookUp lookUp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countryTextInputEditText = view.findViewById(R.id.countryTextInputEditText);
        zipCodeTextInputEditText = view.findViewById(R.id.zipCodeTextInputEditText);
        zipCodeTextInputLayout = view.findViewById(R.id.zipCodeTextInputLayout);
        buildingTextInputEditText = view.findViewById(R.id.buildingTextInputEditText);
        address1TextInputEditText = view.findViewById(R.id.address1TextInputEditText);
        address2TextInputEditText = view.findViewById(R.id.address2TextInputEditText);
        cityTextInputEditText = view.findViewById(R.id.cityTextInputEditText);
        stateTextInputEditText = view.findViewById(R.id.stateTextInputEditText);
        mobileTextInputEditText = view.findViewById(R.id.mobileTextInputEditText);
        telephoneTextInputEditText = view.findViewById(R.id.telephoneTextInputEditText);

        nextBtn = view.findViewById(R.id.nextBtn);

        lookupBtn = view.findViewById(R.id.lookup);

        nextBtn.setEnabled(true);
        // updateUserActivity is already set here because onAttach runs before the view is created.
        final boolean isRegister = updateUserActivity.getIntent().getBooleanExtra("is_register", false);
        final User currentUser = User.getCurrentUser(getActivity());
        if (!isRegister) {//edit mode
            if (currentUser != null) {
                // Only a "y" flag, in any case, keeps the address fields and lookup button
                // editable. Mobile and telephone are not in this list and stay editable in both
                // modes.
                isProfileEdit = currentUser.getIsProfileEdit().equalsIgnoreCase("y");
                enableViews(isProfileEdit, countryTextInputEditText.getEditText());
                enableViews(isProfileEdit, zipCodeTextInputEditText);
                enableViews(isProfileEdit, zipCodeTextInputLayout);
                enableViews(isProfileEdit, buildingTextInputEditText.getEditText());
                enableViews(isProfileEdit, address1TextInputEditText.getEditText());
                enableViews(isProfileEdit, address2TextInputEditText.getEditText());
                enableViews(isProfileEdit, cityTextInputEditText.getEditText());
                enableViews(isProfileEdit, stateTextInputEditText.getEditText());
                enableViews(isProfileEdit, lookupBtn);
            }
        } else {//register mode
            enableViews(true, address1TextInputEditText.getEditText());
            enableViews(true, cityTextInputEditText.getEditText());
            enableViews(true, stateTextInputEditText.getEditText());
        }

        lookUp = new LookUp();
        // When no helper was passed, the fields start empty. filterString turns a stored "-" into
        // an empty field.
        mHelper = getArguments().getParcelable("UpdateUserHelper");
        if (mHelper != null) {
            countryTextInputEditText.setText(filterString(mHelper.getCountry()));
            // The zip is prefilled before zipCodeWatcher is attached on the next line, so
            // prefilling does not wipe the address fields that follow.
            zipCodeTextInputEditText.setText(filterString(mHelper.getZipCode()));
            buildingTextInputEditText.setText(filterString(mHelper.getBuilding()));
            address1TextInputEditText.setText(filterString(mHelper.getAddress1()));
            address2TextInputEditText.setText(filterString(mHelper.getAddress2()));
            cityTextInputEditText.setText(filterString(mHelper.getCity()));
            stateTextInputEditText.setText(filterString(mHelper.getState()));
            mobileTextInputEditText.setText(filterString(mHelper.getMobile()));
            telephoneTextInputEditText.setText(filterString(mHelper.getPhone()));
        }
        zipCodeTextInputEditText.addTextChangedListener(zipCodeWatcher);
        lookupBtn.setOnClickListener(v -> {


            // Clears the old error and shows a loading fragment before the request. Every callback
            // path passes this fragment on to be dismissed.
            zipCodeTextInputLayout.setError(null);
            KeyboardUtils.hideKeyboard(getActivity(), zipCodeTextInputLayout.getWindowToken());
            final LoadingFragment fragment = new LoadingFragment();
            fragment.show(getChildFragmentManager(), "lf");


            String zipCode = zipCodeTextInputEditText.getText().toString().trim();
            Log.i(TAG, "onClick: s: " + zipCode);
            if (zipCode.isEmpty()) {
                zipCode = zipCodeTextInputEditText.getText().toString().trim();
            }
            if (zipCode.isEmpty()) {
            }
            // The zip code goes in ADDITIONAL_FIELD1 and TOWN is blanked, so a town left over from
            // an earlier query is not sent.
            lookUp.setADDITIONAL_FIELD1(zipCode);
            lookUp.setTOWN("");
            lookUp.getNoOfPage(updateUserActivity, new Iremit.ResultListener() {
                @Override
                public void onResult(SoapObject result) {
                    // The first property's CODE decides success. On "0", every property, including
                    // the first, is parsed into its own LookUp for the list.
                    SoapObject firstProperty = (SoapObject) result.getProperty(0);
                    final String respCode = Utils.getValue(firstProperty, "CODE");
                    if (respCode.equals("0")) {
                        ArrayList<LookUp> lookUps = new ArrayList<>();
                        for (int i = 0; i < result.getPropertyCount(); i++) {
                            LookUp lookUp = new LookUp();
                            lookUp.saveResponse((SoapObject) result.getProperty(i));
                            lookUps.add(lookUp);
                        }
                        DialogUtils.dismissSafelyLoadingFragment(fragment);
                        // The loop's local lookUp is out of scope here, so this sets the postal
                        // code on the request field. It gets a single space when nothing has been
                        // picked yet, before the field is passed to the dialog.
                        String postalCode = currentLookup == null ? " " : currentLookup.getPostalCode();
                        lookUp.setPostalCode(postalCode);
                        LookupDialogFragment.newInstance("LookUp", lookUps, getString(R.string.lookupaddress), lookUp).show(getChildFragmentManager(), "lookup");
                    } else {
                        // On a non-zero code, the MESSAGE read from the whole result is rendered
                        // as HTML. It is passed to the error dialog together with the response
                        // code, where onError passes the generic oops string instead.
                        final Spanned fromHtml = Html.fromHtml(Utils.getValue(result, "MESSAGE"));
                        DialogUtils.showErrorDialog(fromHtml, respCode, updateUserActivity, fragment);
                    }
                }

                @Override
                public void onCancel() {
                    DialogUtils.dismissSafelyLoadingFragment(fragment);
                }

                @Override
                public void onError(Spanned error) {
                    DialogUtils.showErrorDialog(error, getString(R.string.oops_exclamation), updateUserActivity, fragment);
                }
            }, fragment);

        });
        // Runs after the prefill, so the country always shows the Japan string and cannot be
        // edited, whatever the helper held.
        countryTextInputEditText.setText(getString(R.string.japan));
        countryTextInputEditText.getEditText().setEnabled(false);
        // Enabled again only in onViewCreated, this button is turned off after a successful save
        // so extra taps cannot save and turn the page twice.
        nextBtn.setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(getActivity(), v.getWindowToken());

            zipCodeTextInputLayout.setError(null);
            buildingTextInputEditText.setError(null);
            address1TextInputEditText.setError(null);
            mobileTextInputEditText.setError(null);


            // Address1 and then city are required only when the fields can be edited, that is in
            // register mode or when profile editing is allowed. Checks stop at the first empty
            // field, so only one error shows at a time.
            if (isProfileEdit || isRegister) {
                if (address1TextInputEditText.getText().length() == 0) {
                    address1TextInputEditText.setError(getString(R.string.provideAddress));
                    return;
                } else {
                    address1TextInputEditText.setIsValid(true);
                    if (cityTextInputEditText.getText().length() == 0) {
                        cityTextInputEditText.setError(getString(R.string.provide_city));
                        return;
                    } else {
                        cityTextInputEditText.setIsValid(true);
                        countryTextInputEditText.setError(null);
                        zipCodeTextInputEditText.setError(null);
                    }
                }
            }
            // Mobile is checked in every mode and must be exactly 10 characters long. For example,
            // "0901234567" passes, while a 9-character number gets the 10-digit error.
            if (mobileTextInputEditText.getText().length() == 0) {
                mobileTextInputEditText.setError(getString(R.string.provide_mobile_no));
                return;
            } else if (mobileTextInputEditText.getText().length() != 10) {
                mobileTextInputEditText.setError(getString(R.string.mobile_no_should_be_of_10_digits));
                return;
            }
            buildingTextInputEditText.setIsValid(true);

            address1TextInputEditText.setIsValid(true);
            address2TextInputEditText.setIsValid(true);
            cityTextInputEditText.setIsValid(true);
            stateTextInputEditText.setIsValid(true);
            mobileTextInputEditText.setIsValid(true);
            telephoneTextInputEditText.setIsValid(true);
            mHelper.setCountry(countryTextInputEditText.getText());
            mHelper.setZipCode(zipCodeTextInputEditText.getText().toString().trim());
            mHelper.setBuilding(buildingTextInputEditText.getText());
            // Values filled in from a lookup carry the kanji in brackets; store the plain lookup values instead
            String town, city, state;
            // The lookup value replaces the field text only when the text contains "(" and an
            // entry was picked. Typed text, and bracketed text with no pick, are stored as they
            // are.
            town = address1TextInputEditText.getText().contains("(") && currentLookup != null ? currentLookup.getTOWN() : address1TextInputEditText.getText();
            city = cityTextInputEditText.getText().contains("(") && currentLookup != null ? currentLookup.getCity() : cityTextInputEditText.getText();
            state = stateTextInputEditText.getText().contains("(") && currentLookup != null ? currentLookup.getState() : stateTextInputEditText.getText();

            mHelper.setAddress1(town);
            // Only address2 goes through the character filter; the other fields are stored as
            // shown.
            mHelper.setAddress2(replaceSpecialCharacters(address2TextInputEditText.getText()));
            mHelper.setCity(city);
            mHelper.setState(state);
            mHelper.setMobile(mobileTextInputEditText.getText());
            mHelper.setPhone(telephoneTextInputEditText.getText());
            // The helper is handed back before the page turns, so the next page can read the
            // updated values from the activity.
            updateUserActivity.setHelper(mHelper);
            nextBtn.setEnabled(false);
            // turnPage runs 500 ms later on the button's message queue, after the keyboard hide
            // that started this handler.
            nextBtn.postDelayed(() -> updateUserActivity.turnPage(), 500);
        });
    }

    /**
     * Starts true, so it stays true in register mode or when there is no current user. In those
     * cases the address checks in the next handler apply.
     */
    private boolean isProfileEdit = true;

    /**
     * Any change to the zip code drops address values taken from an earlier lookup. The user must
     * then run the lookup again or type the address.
     */
    TextWatcher zipCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // insert the hyphen after the three-digit prefix of the postal code
            if (charSequence.length() == 3 && before == 0) {
                // Appending changes the text again, so this method runs once more with length 4
                // and clears the same fields a second time. Deleting back to 3 characters has
                // before greater than 0, so no hyphen is added.
                zipCodeTextInputEditText.append("-");
            }
            address1TextInputEditText.setText("");
            cityTextInputEditText.setText("");
            stateTextInputEditText.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-enables the three fields after every change, including the change made by
            // onLookupClicked. That method disables them again afterwards.
            enableViews(true, address1TextInputEditText.getEditText());
            enableViews(true, cityTextInputEditText.getEditText());
            enableViews(true, stateTextInputEditText.getEditText());
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Deletes every run of characters that the negated character class does not allow.
     */
    private String replaceSpecialCharacters(String string) {
        return string.replaceAll("[^\\\\p{a-zA-Z .,+-}]+", "");
    }

    /**
     * "-" is treated as "no value" when prefilling from the helper; any other string is kept.
     */
    private String filterString(String string) {
        return string.equals("-") ? "" : string;
    }

    private void enableViews(Boolean isEnable, View view) {
        Log.i(TAG, "enableViews:isEnable " + isEnable);
        view.setEnabled(isEnable);
    }

    /**
     * The host must be an UpdateUserActivity, or this cast throws. Both button handlers and the
     * lookup callbacks rely on that reference.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        updateUserActivity = (UpdateUserActivity) context;
    }

    private String def = "";

    @Override
    public void onCatalogueClicked(final String dictionaryName, Catalog catalog) {
        if (dictionaryName.equals("loop")) {
            def = catalog.getFaceValue();
        }
    }

    @Override
    public void onLookupClicked(String flag, LookUp lookup) {
        // The pick is kept so the next handler can store the plain values instead of the bracketed
        // display text.
        currentLookup = lookup;
        Log.i(TAG, "onLookupClicked: town " + lookup.getTOWN());
        // Setting the zip first makes the watcher clear and re-enable the address fields. The
        // lines below then refill them and lock them, so this order must stay.
        zipCodeTextInputEditText.setText(lookup.getPostalCode());
        address1TextInputEditText.setText(lookup.getTOWN() + " (" + lookup.getTown_kanji() + ")");
        cityTextInputEditText.setText(lookup.getCity() + " (" + lookup.getCity_kanji() + ")");
        stateTextInputEditText.setText(lookup.getState() + " (" + lookup.getState_kanj() + ")");
        enableViews(false, address1TextInputEditText.getEditText());
        enableViews(false, cityTextInputEditText.getEditText());
        enableViews(false, stateTextInputEditText.getEditText());
    }

    /**
     * Plain holder for a lookup item's ID, type, text, highlight and description. toString returns
     * the text, so string conversion of an item shows that text.
     */
    private static class LookupTime {

        String ID;
        String type;
        String text;
        String Highlight;
        String Description;

        public static LookupTime newInstance(String ID, String type, String text, String Description) {
            LookupTime lookupTime = new LookupTime();
            lookupTime.setID(ID);
            lookupTime.setType(type);
            lookupTime.setText(text);
            lookupTime.setDescription(Description);
            return lookupTime;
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

        @Override
        public String toString() {
            return getText();
        }
    }
}
