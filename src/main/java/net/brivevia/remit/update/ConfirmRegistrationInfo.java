/*
 * Shows a read-only summary of the data in an UpdateUserHelper and submits it. The caller passes
 * the helper as the "UpdateUserHelper" intent extra. onCreate copies each helper value into its
 * text view and reads the "is_register" extra, which sets the button label and decides what
 * registerUser does. registerUser either asks for confirmation in a dialog and then calls the
 * helper's registerUser with flag "i", or calls the helper's updateUser directly. edit and the
 * back key both just finish, so the user returns to the screen that launched this one.
 */
package net.brivevia.remit.update;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.UpdateUserHelper;

public class ConfirmRegistrationInfo extends BaseAppCompatActivity {

    /**
     * Parceled copy of the form data, set once in onCreate and read by registerUser to send it. It
     * is null only when the extra was missing, and then the button is hidden.
     */
    private UpdateUserHelper mHelper;

    private TextView confirm_reg_email;

    private TextView confirm_reg_fn;

    private TextView confirm_reg_mn;

    private TextView confirm_reg_ln;

    private TextView confirm_reg_dob;

    private TextView confirm_reg_gender;

    private TextView confirm_reg_nationality;


    private TextView confirm_reg_my_no;

    private TextView confirm_reg_res_id;

    private TextView confirm_reg_country;

    private TextView confirm_reg_post_code;

    private TextView confirm_reg_address;

    private TextView confirm_reg_address_2;

    private TextView confirm_reg_city;

    private TextView confirm_reg_mobile;

    private TextView confirm_reg_phone;

    private TextView confirm_reg_occ;

    private TextView confirm_reg_income;

    private TextView btn;

    private TextView registrationDetails;

    /**
     * Copied from the "is_register" extra. True selects the create path with the confirmation
     * dialog; false selects the direct update path.
     */
    private boolean isRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_registration_info);
        // The button is looked up before the null check so it can be hidden when the screen
        // returns early below.
        btn = findViewById(R.id.register);
        mHelper = getIntent().getParcelableExtra("UpdateUserHelper");
        // Without the helper extra, nothing below runs: the fields stay blank, the button is
        // hidden since there is nothing to send, and isRegister stays false.
        if (mHelper == null) {
            btn.setVisibility(View.GONE);
            return;
        }
        // The title is the registration string in both modes; only the button label tells the
        // modes apart.
        getSupportActionBar().setTitle(R.string.registation);
        confirm_reg_email = findViewById(R.id.confirm_reg_email);
        confirm_reg_email.setText(mHelper.getEmail());

        confirm_reg_fn = findViewById(R.id.confirm_reg_fn);
        confirm_reg_fn.setText(mHelper.getFirstName());


        confirm_reg_mn = findViewById(R.id.confirm_reg_mn);
        confirm_reg_mn.setText(mHelper.getMiddleName());


        confirm_reg_ln = findViewById(R.id.confirm_reg_ln);
        confirm_reg_ln.setText(mHelper.getLastName());


        confirm_reg_dob = findViewById(R.id.confirm_reg_dob);
        confirm_reg_dob.setText(mHelper.getDob());


        confirm_reg_gender = findViewById(R.id.confirm_reg_gender);
        confirm_reg_gender.setText(mHelper.getGender());


        confirm_reg_nationality = findViewById(R.id.confirm_reg_nationality);
        confirm_reg_nationality.setText(mHelper.getNationality());

        confirm_reg_my_no = findViewById(R.id.confirm_reg_my_no);
        confirm_reg_my_no.setText(mHelper.getMyCardNo());


        confirm_reg_res_id = findViewById(R.id.confirm_reg_res_id);
        confirm_reg_res_id.setText(mHelper.getDocumentTypeNo());



        confirm_reg_country = findViewById(R.id.confirm_reg_country);
        confirm_reg_country.setText(mHelper.getCountry());


        confirm_reg_post_code = findViewById(R.id.confirm_reg_post_code);
        confirm_reg_post_code.setText(mHelper.getZipCode());


        confirm_reg_address = findViewById(R.id.confirm_reg_address);
        confirm_reg_address.setText(mHelper.getAddress1());


        confirm_reg_address_2 = findViewById(R.id.confirm_reg_address_2);
        confirm_reg_address_2.setText(mHelper.getAddress2());


        confirm_reg_city = findViewById(R.id.confirm_reg_city);
        confirm_reg_city.setText(mHelper.getCity());


        confirm_reg_mobile = findViewById(R.id.confirm_reg_mobile);
        confirm_reg_mobile.setText(mHelper.getMobile());


        confirm_reg_phone = findViewById(R.id.confirm_reg_phone);
        confirm_reg_phone.setText(mHelper.getPhone());


        confirm_reg_occ = findViewById(R.id.confirm_reg_occ);
        // The free-text occupation is added in brackets only when it is non-empty. For example,
        // occupation "Driver" with other "" shows "Driver", and with other "Taxi" shows "Driver
        // (Taxi)".
        final String otherOccupation = mHelper.getOtherOccupation();
        final String occupation = mHelper.getOccupation();
        confirm_reg_occ.setText(otherOccupation.isEmpty() ? occupation : occupation+" ("+otherOccupation+")" );


        confirm_reg_income = findViewById(R.id.confirm_reg_income);
        // Income follows the same rule: the extra text, when non-empty, follows the source in
        // brackets.
        final String incomeOther = mHelper.getIncomeOther();
        final String sourceOfIncome = mHelper.getSourceOfIncome();
        confirm_reg_income.setText(incomeOther.isEmpty() ? sourceOfIncome : sourceOfIncome+" ("+incomeOther+")" );

        isRegister = getIntent().getBooleanExtra("is_register", false);

            // Update mode, which is the default when the extra is absent, labels the button with
            // the update string. Register mode uses the create string.
            final int stringID = !isRegister ? R.string.update : R.string.createe;
            btn.setText(getString(stringID));

        registrationDetails = findViewById(R.id.registrationDetails);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Button handler that submits the helper's data. Which helper call runs depends on isRegister.
     */
    public void registerUser(View view) {

        if(isRegister){

            // The dialog cannot be cancelled, so registration starts only when the user taps OK.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.important))
                    .setMessage(R.string.your_application_to_register_as_a_member_is_forwarded_to_smtj_as_a_next__)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The flag is set just before registerUser so the helper carries it
                            // for this request. The update branch never touches the flag.
                            mHelper.setFlag("i");
                            mHelper.registerUser(ConfirmRegistrationInfo.this, null);
                        }
                    })
                    .create()
                    .show();

        }else{
            mHelper.updateUser(this);
        }

    }

    /**
     * Closes the summary without sending anything, so the user lands back on the previous screen
     * to change the fields.
     */
    public void edit(View view) {
        finish();
    }
}
