/*
 * Collects a user's occupation, income source, other-text fields and an agent or referrer code. It
 * either starts a registration confirmation screen or pushes a profile update through the shared
 * UpdateUserHelper. The helper arrives in the fragment arguments and is prefilled into the fields.
 * Picker taps open list dialogs whose choices come back through onCatalogueClicked, which writes
 * into both the views and the helper. The next button validates, copies the remaining field text
 * into the helper, hands it to the host activity and then proceeds. The host activity is stored in
 * onAttach, which the fragment lifecycle runs before onViewCreated reads its intent.
 */
package net.brivevia.remit.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.IremitListDialogFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Catalog;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.KeyboardUtils;

/**
 * Acts as its own click listener for the three picker fields and as the CatalogueListener that
 * receives choices from the child list dialogs it shows.
 */
public class MiscellaneousFragment extends Fragment implements View.OnClickListener, IremitListDialogFragment.CatalogueListener {
    private static final String TAG = "MiscellaneousFragment";
    /**
     * Request codes shared by openWebView, which picks the document title from them, and
     * onActivityResult, which maps a result back to a checkbox.
     */
    private final int TERMS_RESQUEST = 0;
    private final int POLICY_RESQUEST = 1;
    private final int DOC = 2;
    private static final int OCCUPATION = 0;
    private static final int INCOME_SOURCE = 1;
    private static final int HOW = 2;
    private CustomEditText occupationTextInputEditText,sourceOfIncomeTextInputEditText,referTextInputEditText,
    otherSourceOfIncome,otherOccupation,agentcode,referrercode,chosereferaltype;
    private final String sourceOfInfome = "";
    private LinearLayout register_termsLayout;
    private UpdateUserHelper mHelper;
    private Catalog occupation,how,income;
    /**
     * isRegister comes from the host intent's "is_register" extra and switches the screen between
     * registration (terms layout shown, always validated) and profile update.
     */
    private Boolean isRegister = false,isPolicyClicked,isTermsClicked;
    private TextView next,btn,terms_conditions;
    private UpdateUserActivity updateUserActivity;
    private CheckBox cb_termsAndConditions;
    private CheckBox cb_privacyPolicy;
    private CheckBox cb_doc;
    private CardView nextBtn;
    /**
     * True only when not registering and the current user's profile-edit flag equals "y" ignoring
     * case; it enables the fields and turns on validation in update mode.
     */
    private boolean isProfileEdit = false;
    /**
     * Creating the fragment through this factory is required, because onViewCreated reads the
     * helper back from the arguments under the same "UpdateUserHelper" key.
     */
    public static MiscellaneousFragment newInstance(UpdateUserHelper userHelper){
       Bundle args = new Bundle();
       args.putParcelable("UpdateUserHelper",userHelper);
       MiscellaneousFragment fragment = new MiscellaneousFragment();
       fragment.setArguments(args);
       return fragment;
   }

   /**
    * Returns the text shown in the field, which is the catalog face value; the helper holds the
    * catalog actual value set in onCatalogueClicked.
    */
   String getOccupation(){
      return occupationTextInputEditText.getText();
    }

   String getHOW(){
       return referTextInputEditText.getText();
    }

    String getSourceOfIncome(){
      return  "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_miscellaneous,container,false);
    }

    /**
     * A lone dash from the helper is shown as an empty field, e.g. "-" becomes "" while "Teacher"
     * stays as is.
     */
    private String filterString(String str){
       return str.equals("-")?"":str;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
         // updateUserActivity is set in onAttach, so this read depends on the fragment already
         // being attached.
         isRegister = updateUserActivity.getIntent().getBooleanExtra("is_register",false);
         occupationTextInputEditText = view.findViewById(R.id.occupationTextInputEditText);
        sourceOfIncomeTextInputEditText = view.findViewById(R.id.sourceOfIncomeTextInputEditText);
        referTextInputEditText = view.findViewById(R.id.referTextInputEditText);
        otherSourceOfIncome = view.findViewById(R.id.otherSourceOfIncome);
        cb_termsAndConditions = view.findViewById(R.id.cb_termsAndConditions);
        cb_privacyPolicy = view.findViewById(R.id.cb_privacyPolicy);
        cb_doc = view.findViewById(R.id.doc);
        terms_conditions = view.findViewById(R.id.terms_conditions);
        btn = view.findViewById(R.id.register);
        next = view.findViewById(R.id.next);
        nextBtn = view.findViewById(R.id.nextBtn);
        register_termsLayout = view.findViewById(R.id.register_termsLayout);
        otherOccupation = view.findViewById(R.id.otherOccupation);

         agentcode = view.findViewById(R.id.agentcode);
         referrercode = view.findViewById(R.id.referrercode);
         chosereferaltype = view.findViewById(R.id.chosereferaltype);
         User currentUser = User.getCurrentUser(getActivity());
         // When registering, or when no user is stored, the fields keep their layout defaults;
         // otherwise each one is enabled or locked by the profile-edit flag.
         if(!isRegister&&currentUser != null){
            isProfileEdit = currentUser.getIsProfileEdit().equalsIgnoreCase("y");
             enableViews(isProfileEdit,occupationTextInputEditText.getEditText());
             enableViews(isProfileEdit,sourceOfIncomeTextInputEditText.getEditText());
             enableViews(isProfileEdit,otherOccupation.getEditText());
             enableViews(isProfileEdit,otherSourceOfIncome.getEditText());
             enableViews(isProfileEdit,agentcode.getEditText());
             enableViews(isProfileEdit,referrercode.getEditText());
             enableViews(isProfileEdit,chosereferaltype.getEditText());
         }
         // Agent code and referrer code are mutually exclusive: typing in one clears the other
         referrercode.addTextChangeListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

             }

             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only clears when the other field actually has text, so an already empty field is
                // not reset on every keystroke.
                if(!agentcode.getEditText().getText().toString().equalsIgnoreCase("")){
                    agentcode.setText("");
                }
             }

             @Override
             public void afterTextChanged(Editable s) {

             }
         });

         agentcode.addTextChangeListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

             }

             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
                 if(!referrercode.getEditText().getText().toString().equalsIgnoreCase("")){
                     referrercode.setText("");
                 }
             }

             @Override
             public void afterTextChanged(Editable s) {

             }
         });
         chosereferaltype.setOnClickListener(v -> {
             selectReferalType();
         });
        // The same button reads "next" when registering and "update" otherwise, and the terms
        // checkboxes are only visible for registration.
        next.setText(getString(isRegister?R.string.next:R.string.update));
        register_termsLayout.setVisibility(isRegister?View.VISIBLE:View.GONE);
        occupationTextInputEditText.setOnClickListener(this);
        sourceOfIncomeTextInputEditText.setOnClickListener(this);
        referTextInputEditText.setOnClickListener(this);
        // Returns null if the arguments hold no helper, in which case prefill is skipped, but the
        // next button still writes into mHelper.
        mHelper = getArguments().getParcelable("UpdateUserHelper");
        if(mHelper!=null){
            occupationTextInputEditText.setText(mHelper.getOccupation());
            sourceOfIncomeTextInputEditText.setText(mHelper.getSourceOfIncome());
            referTextInputEditText.setText(mHelper.getHow());
            // The next button saves this field as the "how" value, so it starts from the stored one.
            agentcode.setText(mHelper.getHow());
            // Occupation uses the face value "Other" while income uses "Others";
            // onCatalogueClicked toggles the extra fields by the same two strings, so both places
            // must change together.
            if(occupationTextInputEditText.getText().equalsIgnoreCase("Other")){
                otherOccupation.setVisibility(View.VISIBLE);
                otherOccupation.setText(filterString(mHelper.getOtherOccupation()));
            }
            if( sourceOfIncomeTextInputEditText.getText().equalsIgnoreCase("Others")){
                otherSourceOfIncome.setVisibility(View.VISIBLE);
                otherSourceOfIncome.setText(filterString(mHelper.getIncomeOther()));
            }

        }
        // Occupation ("o") and income ("INC") lists are requested here, while the "how" catalog is
        // first requested only from the snackbar retry in onClick.
        occupation = new Catalog();
        how = new Catalog();
        income = new Catalog();
        occupation.call("o","","","","");
        income.call("INC","","","","");



        btn.setOnClickListener(v->{

        });
        isTermsClicked = false;
        isPolicyClicked = false;
        // Tapping a checkbox opens the matching document dialog, which receives the checkbox so it
        // can set it there.
        cb_termsAndConditions.setOnClickListener(v -> {
            openWebView(TERMS_RESQUEST,cb_termsAndConditions);
        });
        cb_privacyPolicy.setOnClickListener(v -> {
            openWebView(POLICY_RESQUEST,cb_privacyPolicy);
        });
        cb_doc.setOnClickListener(v -> {
            openWebView(DOC,cb_doc);
        });
        // Errors are cleared first so a message from an earlier failed attempt does not stay once
        // that field is valid.
        nextBtn.setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(getContext(), v.getWindowToken());
            occupationTextInputEditText.setError(null);
            sourceOfIncomeTextInputEditText.setError(null);
            referTextInputEditText.setError(null);
            otherSourceOfIncome.setError(null);
            otherOccupation.setError(null);

            // Checks run in a fixed order and stop at the first failure: occupation, its
            // other-text if shown, income, then its other-text if shown. For example, an empty
            // occupation shows its error and returns before anything is copied into the helper.
            // When neither registering nor allowed to edit, every check is skipped.
            if (isRegister||isProfileEdit) {
                if (occupationTextInputEditText.getText().isEmpty()) {
                    occupationTextInputEditText.setError(getString(R.string.registerProvideOccupation));
                    return;
                } else {
                    occupationTextInputEditText.setIsValid(true);
                }

                if (otherOccupation.getVisibility() == View.VISIBLE && otherOccupation.getText().isEmpty()) {
                    otherOccupation.setError(getString(R.string.registerProvideOccupation));
                    return;
                } else {
                    otherOccupation.setIsValid(true);
                }

                if (sourceOfIncomeTextInputEditText.getText().isEmpty()) {
                    sourceOfIncomeTextInputEditText.setError(getString(R.string.provideSourceOfIncome));
                    return;
                } else {
                    sourceOfIncomeTextInputEditText.setIsValid(true);
                }

                if (otherSourceOfIncome.getVisibility() == View.VISIBLE && otherSourceOfIncome.getText().isEmpty()) {
                    otherSourceOfIncome.setError(getString(R.string.provideSourceOfIncome));
                    return;
                } else {
                    otherSourceOfIncome.setIsValid(true);
                }

            }
            // The other-text fields pass through replaceSpecialCharacters before being saved,
            // while the agent and referrer codes are stored as typed, as the "how" value and the
            // referral email respectively.
            mHelper.setOtherOccupation(replaceSpecialCharacters(otherOccupation.getText()));
            mHelper.setIncomeOther(replaceSpecialCharacters(otherSourceOfIncome.getText()));
            mHelper.setHow(agentcode.getText());
            mHelper.setReferral_email_address(referrercode.getText());
            referTextInputEditText.setIsValid(true);
            // The helper is handed to the activity before the terms check, so the activity holds
            // the latest field values even when registration stops at the dialog.
            updateUserActivity.setHelper(mHelper);

            if(isRegister){
                // All three boxes (terms, privacy policy and the notice document) must be checked;
                // if any one is unchecked a non-cancelable dialog is shown and nothing proceeds.
                if( (!cb_termsAndConditions.isChecked() || !cb_privacyPolicy.isChecked())  || !cb_doc.isChecked() ){
                    new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.please_agree_to_terms_and_conditions_and_privacy_policy_to_register).setPositiveButton(getString(R.string.dismiss),null).create().show();
                    return;
                }
                // The confirmation screen receives the filled helper and the register flag as
                // extras, after a 500 ms delay on the button.
                nextBtn.postDelayed(() -> {
                    startActivity(new Intent(updateUserActivity,ConfirmRegistrationInfo.class).putExtra("UpdateUserHelper",mHelper).putExtra("is_register",isRegister));
                },500);

            }else{
                // In update mode the helper sends the update itself, using the host activity,
                // after the same 500 ms delay.
                nextBtn.postDelayed(() -> {
                    mHelper.updateUser((AppCompatActivity) getActivity());
                },500);

            }
        });

        // Both spans call openWebView with the same code and checkbox as the direct checkbox taps,
        // so link and box lead to the same dialog.
        final ClickableSpan termsClickableSpan =  new ClickableSpan() {


            @Override
            public void onClick(View widget) {
                openWebView(TERMS_RESQUEST,cb_termsAndConditions);
            }
        };
        final ClickableSpan policyClickableSpan =  new ClickableSpan() {


            @Override
            public void onClick(View widget) {
                openWebView(POLICY_RESQUEST,cb_privacyPolicy);
            }
        };
        String str = "By checking this box you understand and agree to NOVAX\u2019s Terms and Conditions and Privacy Policy and allow NOVAX to contact you including delivery of electronic receipts by email and SMS.";
        final Spannable spannableString = Spannable.Factory.getInstance().newSpannable(str);
        spannableString.setSpan(termsClickableSpan,57,77, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(policyClickableSpan,82,96,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),57,77,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),82,96,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms_conditions.setText(R.string.by_checkign_this_box__);

    }
    private String replaceSpecialCharacters(String data){
        return data.replaceAll("[^\\\\p{a-zA-Z .,+-}]+","");
    }
    /**
     * A false flag both disables the view and removes its focusability, so a locked field can
     * neither take input nor focus.
     */
    private void enableViews(Boolean isEnable, View editText) {
        Log.i(TAG, "enableViews:isEnable "+(!isEnable));
        editText.setEnabled(isEnable);
        editText.setFocusable(isEnable);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK result must carry a non-null intent with an "is_accept" extra; the box is
        // checked only when that extra equals "accept", and any other result code unchecks it. The
        // document code 2 has no branch here.
        if(requestCode==TERMS_RESQUEST){
            if(resultCode==Activity.RESULT_OK){
                String value = data.getStringExtra("is_accept");
                cb_termsAndConditions.setChecked(value.equals("accept"));
            }else{
                cb_termsAndConditions.setChecked(false);

            }
        }
        if(requestCode==POLICY_RESQUEST){
            if(resultCode==Activity.RESULT_OK){
                String value = data.getStringExtra("is_accept");
                cb_privacyPolicy.setChecked(value.equals("accept"));
            }else{
                cb_privacyPolicy.setChecked(false);

            }
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast makes this fragment usable only inside UpdateUserActivity; any other host
        // throws ClassCastException on attach.
        updateUserActivity = (UpdateUserActivity) context;
    }

    /**
     * Maps a request code to a localized dialog title and a fixed document name; an unknown code
     * leaves both empty strings.
     */
    private void openWebView(int code,CheckBox checkBox){
        String title = "";
        String docName ="";
        if(code==TERMS_RESQUEST){
            title = getString(R.string.terms_condition);
            docName = "Terms & Conditions";
        }else  if (code==POLICY_RESQUEST){
            title = getString(R.string.privacy_policy);
            docName = "Privacy Policy";
        }else  if (code==DOC){
            title = getString(R.string.personall_information);
            docName ="Important Notice and General Provisions";
        }

     DisplayDocumentsFragment  docsFragment = DisplayDocumentsFragment.newInstance(docName,title);
     // The checkbox is passed to the dialog so it can update it directly, instead of going through
     // onActivityResult.
     docsFragment.setCheckBox(checkBox);
     docsFragment.show(getChildFragmentManager(),"docs");

    }


    @Override
    public void onClick(View v) {
        // The click arrives from the inner edit text of each field, so the comparison is against
        // getEditText() rather than the wrapper view.
        if(v.equals(occupationTextInputEditText.getEditText())){
            ArrayList<Catalog> catalogs = occupation.generateCatalogValue();
            // A null list means the catalog has not loaded yet; the snackbar's action requests the
            // same catalog again instead of opening an empty picker.
            if(catalogs==null){
                updateUserActivity.showSnackBar(getString(R.string.dataLoadingMsg), v1 -> occupation.call("o","","","",""));
                return;
            }
            // The code string passed here ("o", "INC", "HOW") is what onCatalogueClicked switches
            // on, and the current field text is given as the preselected value.
            IremitListDialogFragment.newInstance("o",catalogs,getString(R.string.yourOccupation),occupationTextInputEditText.getText()).show(getChildFragmentManager(),"");
        }else if(v.equals(sourceOfIncomeTextInputEditText.getEditText())){
            ArrayList<Catalog> catalogs = income.generateCatalogValue();
            if(catalogs==null){
                updateUserActivity.showSnackBar(getString(R.string.dataLoadingMsg), v1 -> income.call("INC","","","",""));
                return;
            }
            IremitListDialogFragment.newInstance("INC",catalogs,getString(R.string.registerYourIncomeSource),sourceOfIncomeTextInputEditText.getText()).show(getChildFragmentManager(),"");
        }else if(v.equals(referTextInputEditText.getEditText())){
            ArrayList<Catalog> catalogs = how.generateCatalogValue();
            if(catalogs==null){
                updateUserActivity.showSnackBar(getString(R.string.dataLoadingMsg), v1 -> how.call("HOW","","","",""));
                return;
            }
            IremitListDialogFragment.newInstance("HOW",catalogs,getString(R.string.howDidYouhear),referTextInputEditText.getText()).show(getChildFragmentManager(),"");
        }

    }

    @Override
    public void onCatalogueClicked(String code,Catalog catalog) {
      // Occupation and income clear their other-text before toggling its visibility, so text typed
      // for an earlier "Other" choice is not carried into a new one. For example, picking a face
      // value of "Other" for occupation shows an empty other-occupation field and stores the
      // catalog's actual value in the helper.
      switch (code){
          case "o":
              otherOccupation.setText("");
              otherOccupation.setVisibility(catalog.getFaceValue().equalsIgnoreCase("Other")?View.VISIBLE:View.GONE);
              occupationTextInputEditText.setText(catalog.getFaceValue());
              mHelper.setOccupation(catalog.getActualValue());
              break;
          // Only the displayed text changes for this code; the helper's "how" value is taken from
          // the agent code field when the next button is pressed.
          case "HOW":
              referTextInputEditText.setText(catalog.getFaceValue());
              break;

          case "INC":
              otherSourceOfIncome.setText("");
              otherSourceOfIncome.setVisibility(catalog.getFaceValue().equalsIgnoreCase("Others")?View.VISIBLE:View.GONE);
              sourceOfIncomeTextInputEditText.setText(catalog.getFaceValue());
              mHelper.setSourceOfIncome(catalog.getActualValue());
              break;
          // Exactly one of the agent and referrer fields becomes visible, depending on which of
          // the two fixed face values was picked; any other value hides both.
          case "refer":
              agentcode.setVisibility(catalog.getFaceValue().equalsIgnoreCase("SMTJ Agent code")?View.VISIBLE:View.GONE);
              referrercode.setVisibility(catalog.getFaceValue().equalsIgnoreCase("Shokai-Referrer Email Address")?View.VISIBLE:View.GONE);
            chosereferaltype.setText(catalog.getFaceValue());
              break;
      }
    }
    /**
     * Builds the two referral choices locally, with face and actual values equal, and shows them
     * under the "refer" code with the current selection passed as the preselected value.
     */
    public void selectReferalType() {
        ArrayList<Catalog> catalogs = new ArrayList<>();
        catalogs.add(new Catalog().setFaceValue("SMTJ Agent code").setActualValue("SMTJ Agent code"));
        catalogs.add(new Catalog().setFaceValue("Shokai-Referrer Email Address").setActualValue("Shokai-Referrer Email Address"));
        IremitListDialogFragment.newInstance("refer",catalogs,"Select Referrer type",chosereferaltype.getText()).show(getChildFragmentManager(),"refer");
    }
}
