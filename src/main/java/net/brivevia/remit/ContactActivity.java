/*
 * Builds a contact screen with two panes, contact details and office locations, which a tab bar
 * switches between. onCreate fills the text views from string resources rendered as HTML, wires
 * each map image to a geo search intent, and asks for the CALL_PHONE permission. The permission
 * callback enables or disables the phone view to match the user's answer. The public methods each
 * take the clicked View and start one intent: dialing, email, a maps search, an in-app web view,
 * or the facebook_url link.
 */
package net.brivevia.remit;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.tabs.TabLayout;

public class ContactActivity extends BaseAppCompatActivity {

    private static final String TAG = "ContactActivity";

    /**
     * contactUs and personContainer are the two panes showTab toggles; phone is the view whose
     * enabled state follows the CALL_PHONE result.
     */
    private LinearLayout contactUs, personContainer;
    private TextView accountInfo, inPerson, inPersonn, inPersonnn, inPersonnnn, email, faxNo;
    private AppCompatTextView phone;
    private AppCompatImageView image1,image2,image3;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        contactUs = findViewById(R.id.contactUsHolder);
        personContainer = findViewById(R.id.personContainer);
        phone = findViewById(R.id.phone);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        inPerson = findViewById(R.id.inPerson);
        inPersonn = findViewById(R.id.inPersonn);
        inPersonnn = findViewById(R.id.inPersonnn);
        inPersonnnn = findViewById(R.id.inPersonnnn);
        image1 = findViewById(R.id.map1);
        image2 = findViewById(R.id.map2);
        image3 = findViewById(R.id.map3);

        faxNo = findViewById(R.id.tvFaxNo);
        phone = findViewById(R.id.phone);
        email = findViewById(R.id.email);
        TextView website = findViewById(R.id.website);
        TextView facebook = findViewById(R.id.facebook);
        // Each label is wrapped in <b> and followed by <br>, so the view shows a bold heading line
        // with the value on the line beneath, for example the phone label and then the phone
        // number.
        phone.setText(Html.fromHtml("<b>" + getString(R.string.phone) + "</b>" + "<br>" + getString(R.string.phone_number)));
        email.setText(Html.fromHtml("<b>" + getString(R.string.email_addr) + "</b>" + "<br>" + getString(R.string.kabayanEmail)));
        website.setText(Html.fromHtml("<b>" + getString(R.string.website) + "</b>" + "<br>" + getString(R.string.website_url)));
        facebook.setText(Html.fromHtml("<b>" + getString(R.string.facebook) + "</b>" + "<br>" + getString(R.string.facebook_url)));


        // Resource strings joined by <br> give one address part per line under a bold office name;
        // inPerson and inPersonn end with a trailing <br>, inPersonnn does not.
        inPerson.setText(Html.fromHtml("<b>" + getString(R.string.head_office) + "</b>" + "<br>" +
                getString(R.string.kinshicho) + "<br>"
                + getString(R.string.kotobashi) + "<br>"
                + getString(R.string.tokyo) + "<br>"));

        image1.setOnClickListener(v -> {

            // The geo:0,0 form with q= asks the maps app to search for the query text instead of
            // centering on fixed coordinates, and setPackage restricts resolution to that single
            // app.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=Example+Remit+Office+Co");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);

        });

        inPersonn.setText(Html.fromHtml("<b>" + getString(R.string.nagoya) + "</b>" + "<br>"
                + getString(R.string.sakae) + ",<br>"
                + getString(R.string.naka) + "<br>"
                + getString(R.string.ken) + "<br>"));

        image2.setOnClickListener(v -> {

            // Same search-style geo URI as the first image, with a different query.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=Example Remit Office Branch, 1-2-3 Sample Town, Sample Ward, Sample City, Sample Prefecture");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);

        });

        inPersonnn.setText(Html.fromHtml("<b>" + getString(R.string.roppongi) + "</b>" + "<br>"
                + getString(R.string.imperial) + "<br>"
                + getString(R.string.minato) + "<br>"
                + getString(R.string.tokyoo)));

        image3.setOnClickListener(v -> {

            Uri gmmIntentUri = Uri.parse("geo:0,0?q=Example Building No. 2");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);

        });

        // The four strings are concatenated with no separators added, so any line breaks or
        // spacing must come from the resource text itself, which fromHtml then renders.
        faxNo.setText(Html.fromHtml(getString(R.string.text_only) + getString(R.string.viber_only) + getString(R.string.teln) + getString(R.string.faxx)));

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Selection and reselection both route to showTab, so tapping the current tab reapplies
        // its visibility. Unselection needs no work because the next selection sets both panes.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }
        });
        ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

        // Request code 0 is the value onRequestPermissionsResult switches on. The request is made
        // on every onCreate, including when the activity is recreated after a configuration
        // change.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CALL_PHONE},
                0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                // Only the first entry is read, since onCreate requests just CALL_PHONE under
                // request code 0; an interrupted request delivers none and counts as denied. The
                // phone view is enabled only while the permission is granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions[0].equals(Manifest.permission.CALL_PHONE)) {
                    phone.setEnabled(true);
                } else {
                    phone.setEnabled(false);
                    // setCancelable(false) blocks dismissal by back or an outside tap; the OK
                    // button's null listener still closes the dialog.
                    new AlertDialog.Builder(this)
                            .setTitle("Permission Required!!!")
                            .setMessage("Please give permission to make phone calls form the app.")
                            .setPositiveButton("OK", null)
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        }
    }

    // Tab 0 shows the contact details, any other tab shows the office locations
    private void showTab(int position) {
        // Both containers are always set to opposite states, so exactly one pane is visible after
        // any tab event.
        contactUs.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        personContainer.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

    public void call(final View view) {
        // R.string.tel supplies the whole URI, so the tel: scheme has to be part of that resource
        // for ACTION_CALL to dial.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(getString(R.string.tel)));
        try {
            // ACTION_CALL needs CALL_PHONE. Without the grant the tap returns silently, consistent
            // with the phone view being disabled in the permission callback.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            // Shown when no app on the device can handle the call intent.
            Toast.makeText(this, R.string.couldNotFind, Toast.LENGTH_SHORT).show();
        }
    }

    public void sendEmail(final View view) {
        // ACTION_SENDTO with a mailto: URI limits the choice to email apps. The address is also
        // passed in EXTRA_EMAIL, and the subject starts empty.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(getString(R.string.mailTo)));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.kabayanEmail)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        startActivity(emailIntent);

    }

    public void google(final View view) {
        Uri gmmIntentUri = Uri.parse(getString(R.string.geo));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Here both the geo URI and the target package come from resources, unlike the image
        // handlers, which use literal strings.
        mapIntent.setPackage(getString(R.string._package));
        startActivity(mapIntent);
    }

    public void openWeb(final View view) {
        final String url = getString(R.string.web_site_speed);
        final Intent intent = new Intent(this, SendWebViewActivity.class);
        // The address travels under the "url" extra key, so SendWebViewActivity has to read that
        // same key.
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void openfac(final View view) {
        // No package is set, so the system resolves the link to any app that handles it, or offers
        // a chooser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.facebook_url)));
        startActivity(intent);
    }
}
