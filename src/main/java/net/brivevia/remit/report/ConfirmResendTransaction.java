/*
 * Shows a transfer confirmation as HTML built from the string-array extra "Responsetdff", the
 * current user's id and last name, and string resources. Colour and size helpers wrap parts in
 * font tags, and the amount is parsed to a number before formatting. The change-name link opens a
 * PdfReaderFragment, and the home view opens ReportActivity.
 */
package net.brivevia.remit.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import java.text.MessageFormat;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.PdfReaderFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.User;

public class ConfirmResendTransaction extends BaseAppCompatActivity {
    private TextView confirmMsg,changeName, openingTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_resend_transaction);

        confirmMsg = findViewById(R.id.confirmMsg);
        changeName = findViewById(R.id.changeName);
        openingTime = findViewById(R.id.openingTime);
        String bankName = getString(R.string.app_name);

        // With the up arrow hidden, this screen is left through the home view or the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle("");

        // The extra must be present and hold at least four entries (indexes 0 to 3), and a current
        // user must exist; otherwise building the message below throws.
        String details[] = getIntent().getExtras().getStringArray("Responsetdff");
        User user = User.getCurrentUser(this);
        // The amount in details[2] passes through convertToDouble and MessageFormat; for example
        // "1,234.5" becomes 1234.5 and is printed with the locale's grouping, which gives
        // "1,234.5" in an English locale.
        String result = getString(R.string.sending)+getColoredText(details[0]+ getString(R.string.with) +  bankName +". <br><br>" +
                getString(R.string.process_transaction) +getString(R.string.transaction_ID) + details[1] + coloredText("#cc0000", "12", getString(R.string.not_refrence_number)) +
                getString(R.string.require_amt) + getColoredText(MessageFormat.format("{0}",convertToDouble(details[2])) + " " + details[3] + " </big> <br><br>" +
                coloredText("#cc0000", "14", getString(R.string.using_yucho_bank_atm)+"<br><br>") + getString(R.string.code) + getString(R.string.account_nu) + getString(R.string.account_namee)+
                coloredText("#cc0000", "14", getString(R.string.other_bank)) + getString(R.string.branch)+ coloredText("#cc0000", "12", getString(R.string.search))+
                getString(R.string.branch_account_no) + getString(R.string.branch_account_type)+ getString(R.string.account_nme) + getString(R.string.depositor_name)+
                 user.getCustomerID() + user.getLastName()+"<br><br>" +
                 getString(R.string.assign_depositor)));
        confirmMsg.setText(Html.fromHtml(result));
        changeName.setText(Html.fromHtml(getString(R.string.changeName)+"<br><br>"));
        openingTime.setText(Html.fromHtml(getString(R.string.please_ensure)));

        changeName.setOnClickListener(v -> {
            PdfReaderFragment pdfReaderFragment = PdfReaderFragment.newInstance();
            pdfReaderFragment.show(getSupportFragmentManager(), "PDF_Reader");
        });

        // ReportActivity is started without finishing this screen, so it stays on the back stack.
        findViewById(R.id.home).setOnClickListener(v -> startActivity(new Intent(ConfirmResendTransaction.this, ReportActivity.class)));


    }


    /**
     * Wraps the text in a teal font tag for Html.fromHtml.
     */
    private String getColoredText(String str){
        return "<font color='#009688'>"+str+"</font>";
    }

    private String getErrorColorText(){
        return getString(R.string.reference);
    }
    /**
     * The colour and size go into the tag exactly as given.
     */
    private String coloredText(String color,String size, String text) {
        return "<font color='"+color+"' size="+size+">"+text+"</font>";
    }

    /**
     * Strips commas before parsing, and any failure, including a null value, gives 0; for example
     * "abc" becomes 0.0.
     */
    private double convertToDouble(String value){
        double dblValue;
        try{
            dblValue = Double.parseDouble(value.replace(",", ""));
        }catch (Exception e){
            e.printStackTrace();
            dblValue = 0;
        }
        return dblValue;
    }
}
