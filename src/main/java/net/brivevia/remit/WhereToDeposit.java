/*
 * Shows a deposit-instructions screen whose four text blocks are built from string resources and
 * rendered as HTML. Part of the branch text is wrapped by `coloredText` in a red font tag. Tapping
 * the second block opens `PdfReaderFragment` as a dialog with the tag "PDF_Reader".
 */
package net.brivevia.remit;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import net.brivevia.remit.singleton.User;

public class WhereToDeposit extends BaseAppCompatActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_where_to_deposit);


        // Assumes the theme supplies an action bar; it turns on the up arrow and sets the screen
        // title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.where_to_deposit);

        TextView textFirst = findViewById(R.id.textfirst);
        TextView secondtxt = findViewById(R.id.secondtxt);
        TextView thirdtxt = findViewById(R.id.thirdtxt);
        TextView fourthtxt = findViewById(R.id.fourthtxt) ;


        // The resources are concatenated before parsing, so markup opened in one string and closed
        // in a later one still forms a single HTML fragment.
        textFirst.setText(Html.fromHtml(getString(R.string.code)+ getString(R.string.account_nu)
                + getString(R.string.account_nm)+getString(R.string.account_name )));


        User.getCurrentUser(this);


        fourthtxt.setText(Html.fromHtml(
                getString(R.string.branch)
                        +coloredText("#cc0000","12",getString(R.string.search))
                        + getString(R.string.branch_account_no)
                        + getString(R.string.branch_account_type)
                        + getString(R.string.branch_account_name)
        ));



        secondtxt.setText(Html.fromHtml(
                  getString(R.string.change_depositor_name)


        ));
        thirdtxt.setText(Html.fromHtml(
                getString(R.string.depositor_name_info)

        ));

        // The fragment manager tag "PDF_Reader" identifies the shown dialog; each tap creates a
        // new instance.
        secondtxt.setOnClickListener(view -> {
            PdfReaderFragment.newInstance()
                    .show(getSupportFragmentManager(), "PDF_Reader");
        });

    }

    /**
     * The data is inserted without escaping, so any markup in it is parsed as HTML along with the
     * wrapper.
     */
    private String coloredText(String hexColor, String fontSize, String data) {
        return "<font color='" + hexColor + "' size=" + fontSize + ">" + data + "</font>";
    }

}
