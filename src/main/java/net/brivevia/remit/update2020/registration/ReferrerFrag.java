/*
 * Final registration step: records the referral entries into the shared UpdateUserHelper and then
 * registers the user. Registration needs the terms box to be checked and a confirmation dialog to
 * be accepted; it then sets the helper's flag and calls registerUser with the host activity. As in
 * the earlier steps, the helper comes from newInstance's arguments. Two text watchers, attached by
 * their buttons, make the agent-code and referrer-email entries clear each other. A catalogue pick
 * under identity "refer" decides which of the two entries is visible.
 */
package net.brivevia.remit.update2020.registration;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.kofigyan.stateprogressbar.StateProgressBar;

import net.brivevia.remit.IremitListDialogFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Catalog;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.update.DisplayDocumentsFragment;

public class ReferrerFrag extends Fragment implements IremitListDialogFragment.CatalogueListener {

    /**
     * Read from the arguments in onCreate; it is the object registerUser is finally called on.
     */
    private UpdateUserHelper mHelper;
    private UserDetailsActivity userDetailsActivity;

    private AutoCompleteTextView  agent_code;
    private AutoCompleteTextView  referrer_email;
    private  Catalog how;
    private Button  continue_btn,back_btn,referrer_agent_btn, referrer_email_btn;
    private CheckBox terms_condition;

    private Boolean isTermsClicked;

    /**
     * The framework recreates the fragment through this one; onCreate then reads the helper back
     * from the arguments newInstance set.
     */
    public ReferrerFrag() {
    }

    public ReferrerFrag(UpdateUserHelper mHelper) {
        this.mHelper = mHelper;
    }

    /**
     * onCreate replaces the constructor's helper with whatever the arguments hold, as with a
     * framework-recreated instance.
     */
    public static ReferrerFrag newInstance(UpdateUserHelper mHelper) {
        ReferrerFrag fragment = new ReferrerFrag(mHelper);
        Bundle bundle = new Bundle();
        bundle.putParcelable("UpdateUserHelper", mHelper);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String filterString(String value) {
        return value.equals("-") ? "" : value;
    }
    String[] descriptionData = {"PERSONAL\nINFO","IDENTITY", "CONTACT\nINFO", "REFERRAL"};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mHelper = bundle.getParcelable("UpdateUserHelper");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_referrer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StateProgressBar stateProgressBar = view.findViewById(R.id.state_progress_bar);
        stateProgressBar.setStateDescriptionData(descriptionData);

        agent_code = view.findViewById(R.id.agent_code);
        referrer_email = view.findViewById(R.id.referrer_email);
        terms_condition = view.findViewById(R.id.terms_check_box);

        back_btn = view.findViewById(R.id.refer_back_btn);
        referrer_agent_btn = view.findViewById(R.id.referrer_agent_btn);
        referrer_email_btn = view.findViewById(R.id.referrer_email_btn);
        continue_btn = view.findViewById(R.id.refer_register_btn);

        // Nothing is stored unless the terms box is checked; when it is unchecked, only a toast is
        // shown.
        continue_btn.setOnClickListener(v ->{
            if(terms_condition.isChecked()){
                // The agent code is stored through setHow, and both entries are saved even when
                // one of them is empty or hidden.
                mHelper.setHow(agent_code.getText().toString());
                mHelper.setReferral_email_address(referrer_email.getText().toString());

                // The dialog cannot be cancelled, so it can only be closed through OK, and OK is
                // what triggers registration.
                new AlertDialog.Builder(requireActivity())
                        .setTitle(getString(R.string.important))
                        .setMessage(getString(R.string.your_application_to_register_as_a_member_is_forwarded_to_smtj_as_a_next__))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            mHelper.setFlag("i");
                            mHelper.registerUser((AppCompatActivity) requireActivity(), null);
                        }).create().show();

            }else {
                Toast.makeText(getContext(), "Please accept the Terms and Condition and Privacy Policy to register.", Toast.LENGTH_SHORT).show();
            }
        });
        // Returns to the previous step on the back stack.
        back_btn.setOnClickListener(v -> getFragmentManager().popBackStack());
        // The watcher is attached on click rather than at view creation, so the fields only clear
        // each other after the matching button has been pressed; each further press attaches the
        // watcher again.
        referrer_email_btn.setOnClickListener(view1 ->{
            referrer_email.addTextChangedListener(referrerEmailWatcher);
        });

        referrer_agent_btn.setOnClickListener(view1 ->{
            agent_code.addTextChangedListener(agentCodeWatcher);
        });



        isTermsClicked = false;
        // A CheckBox toggles itself before this listener runs; the terms dialog then receives the
        // box itself.
        terms_condition.setOnClickListener(view1 ->{
            openWebView(terms_condition);
        });

    }

    /**
     * Typing in the agent code empties the referrer email when it holds text; the check avoids a
     * setText call when the email is already empty.
     */
    TextWatcher agentCodeWatcher= new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (!referrer_email.getText().toString().equalsIgnoreCase(""))
                referrer_email.setText("");
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Mirror of the agent-code watcher: typing an email empties the agent code.
     */
    TextWatcher referrerEmailWatcher= new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (!agent_code.getText().toString().equalsIgnoreCase(""))
                agent_code.setText("");
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private void openWebView(final CheckBox checkBox) {

        // Opens the terms text from a string resource in a dialog tagged "docs" under the child
        // fragment manager.
        DisplayDocumentsFragment newFragment = DisplayDocumentsFragment.newInstance("Terms & Conditions",getString(R.string.terms_condition));
        newFragment.setCheckBox(checkBox);
        newFragment.show(getChildFragmentManager(), "docs");
    }

    @Override
    public void onCatalogueClicked(String identity, Catalog catalog) {
        // Only "refer" is handled. Both label comparisons ignore case, and a pick that matches
        // neither label hides both fields.
        switch (identity){
            case "refer":
                if ( catalog.getFaceValue().equalsIgnoreCase("SMTJ Agent code")) {
                    agent_code.setVisibility(View.VISIBLE);
                } else {
                    agent_code.setVisibility(View.GONE);
                }
                if ( catalog.getFaceValue().equalsIgnoreCase("Shokai-Referrer Email Address")) {
                    referrer_email.setVisibility(View.VISIBLE);
                } else {
                    referrer_email.setVisibility(View.GONE);
                }
                break;
        }

    }


}
