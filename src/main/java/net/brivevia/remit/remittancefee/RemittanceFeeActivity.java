/*
 * Lets the user pick a receiving country and then shows the fee table for remitting to it. On
 * creation a Catalog call is started for the "RC" list. Tapping the country field builds the
 * choices from that call's response and opens an IremitListDialogFragment. The pick comes back
 * through onCatalogueClicked, which starts callRateList. That method sends a SOAP GetFeeSlab
 * request on an AsyncTask, then either shows a dialog that ends the screen or hands a header row
 * plus one row per result to the adapter.
 */
package net.brivevia.remit.remittancefee;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.IremitListDialogFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.Webservice;
import net.brivevia.remit.remittancefee.adapter.RemittamceFeeAdaptor;
import net.brivevia.remit.remittancefee.adapter.RemittamceFeeModelClass;
import net.brivevia.remit.singleton.Catalog;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class RemittanceFeeActivity extends BaseAppCompatActivity implements IremitListDialogFragment.CatalogueListener {
    /**
     * Raw face value of the last picked country, which is what the fee request sends; the field
     * itself shows "" when this is "-".
     */
    String countryName = "";
    private CustomEditText country;
    private NestedScrollView scrollView;
    private static final String TAG = "ExplainTabActivity";
    /**
     * Created with the activity and attached in onCreate, so each later submitList replaces the
     * rows of the one table.
     */
    private final RemittamceFeeAdaptor remittamceFeeAdaptor = new RemittamceFeeAdaptor();
    private RecyclerView recyclerView;
    private View progressBar;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remittance_fee);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Remittance Fee");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        country = findViewById(R.id.country);
        scrollView = findViewById(R.id.scrollView);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);


        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> Log.i(TAG, "onScrollChange: "));

        Catalog catalog = new Catalog();
        // Starts loading the receiving-country list ahead of the first tap; this assumes the
        // current user is non-null, unlike doInBackground, which checks.
        catalog.call("RC", User.getCurrentUser(this).getAgentCode(), "", User.getCurrentUser(this).getSno(), "");

        country.setOnClickListener(v -> {
            // Builds the choices from whatever the earlier call has stored; a null result is
            // treated as data not yet loaded.
            ArrayList<Catalog> catalogArrayList = catalog.generateCatalogDataFromResponse("Receiving_Country", "Country_Code", "Currency_Code");
            if (catalogArrayList == null) {

                // The retry action only repeats the catalogue call; the user must tap the field
                // again to open the list.
                showSnackBar(getString(R.string.dataLoadingMsg), v1 -> catalog.call("RC", User.getCurrentUser(this).getAgentCode(), "", User.getCurrentUser(this).getSno(), ""));
                return;
            }

            // The "RC" identifier and the pick are passed back to onCatalogueClicked because this
            // activity is the dialog's CatalogueListener.
            IremitListDialogFragment.newInstance("RC", catalogArrayList, getString(R.string.beneficiaryCountrySelect), country.getText()).show(getSupportFragmentManager(), "");

        });

        recyclerView.setAdapter(remittamceFeeAdaptor);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();


        // Only the home arrow is handled; any other item returns false without calling super.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onCatalogueClicked(String dialogIdentifier, Catalog catalogue) {
        country.setText(filterString(catalogue.getFaceValue()));
        countryName = catalogue.getFaceValue();
        country.setIsValid(true);

        callRateList(countryName);

    }

    /**
     * The progress bar stays visible until onPostExecute runs on a screen that has not been
     * destroyed.
     */
    private void callRateList(String country) {
        progressBar.setVisibility(View.VISIBLE);

        new AsyncTask<Void, Void, SoapObject>() {

            HttpTransportSE httpTransportSE;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected SoapObject doInBackground(Void... voids) {
                User user = User.getCurrentUser(RemittanceFeeActivity.this);
                String customerId = "";
                // If there is no current user, an empty customer id is sent and is also what goes
                // into the signature.
                if (user != null) {
                    customerId = user.getCustomerID();
                }

                SoapObject request = new SoapObject("WebServices", "GetFeeSlab");
                request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
                request.addProperty("USER_ID", "YOUR_USER_ID");
                request.addProperty("Lang_Code", Webservice.Lang_Code);
                request.addProperty("CustomerID", customerId);
                request.addProperty("Receiving_Country", country);
                request.addProperty("PaymentType", "");
                // The signature is Utils.sha of the five field values concatenated in the order
                // they are added above, followed by a secret; changing any value or its place in
                // the string changes the hash.
                request.addProperty("SIGNATURE", Utils.sha("YOUR_AGENT_CODE" + "YOUR_USER_ID" + Webservice.Lang_Code + customerId + country + "YOUR_SIGNATURE_SECRET"));

                SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // The dotNet flag makes ksoap2 encode the request the way ASP.NET .asmx services
                // expect.
                soapSerializationEnvelope.dotNet = true;
                soapSerializationEnvelope.setOutputSoapObject(request);

                httpTransportSE = new HttpTransportSE("https://remit.example/MobileAPI_new/webService.asmx");
                // Setting debug keeps requestDump and responseDump, which the two Log.e calls
                // below read.
                httpTransportSE.debug = true;

                try {
                    httpTransportSE.call(Webservice.getSoapAction("GetFeeSlab"), soapSerializationEnvelope);
                    Log.e("request", httpTransportSE.requestDump);
                    Log.e("response", httpTransportSE.responseDump);
                    // I/O and XML parse errors become a null result, which onPostExecute reports
                    // as a connection failure.
                    return (SoapObject) soapSerializationEnvelope.getResponse();
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SoapObject response) {
                super.onPostExecute(response);
                // A screen destroyed meanwhile (left or rotated) can no longer show a dialog.
                if (isDestroyed()) return;
                progressBar.setVisibility(View.GONE);

                // A null response or one with no children counts as failure and goes to the
                // generic dialog below.
                if (response != null && response.getPropertyCount() != 0) {
                    SoapObject soapObject = (SoapObject) response.getProperty(0);
                    // The first property of the first child is a status code; for example "1"
                    // shows that child's MESSAGE text, and pressing Ok closes the screen.
                    if (!soapObject.getProperty(0).toString().equals("0")) {
                        new AlertDialog.Builder(RemittanceFeeActivity.this)
                                .setCancelable(false)
                                .setMessage(soapObject.getPropertySafelyAsString("MESSAGE"))
                                .setPositiveButton("Ok", (dialog, which) -> RemittanceFeeActivity.this.finish())
                                .create()
                                .show();
                        return;
                    }

                    ArrayList<RemittamceFeeModelClass> remittamceFeeModelClassArrayList = new ArrayList<>();
                    // This header row goes in first because the adapter styles position 0 as the
                    // column headings.
                    remittamceFeeModelClassArrayList.add(new RemittamceFeeModelClass("REMITTANCE AMOUNT", "REMITTANCE FEE"));
                    // The loop starts at index 0, so the child whose status was checked also
                    // becomes a row; a response with 3 children yields 4 list entries.
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        SoapObject object = (SoapObject) response.getProperty(i);
                        remittamceFeeModelClassArrayList.add(new RemittamceFeeModelClass(Utils.getValue(object, "RANGE"), Utils.getValue(object, "FEE")));
                    }
                    // ListAdapter diffs this list against the one shown, matching rows by their
                    // range text.
                    remittamceFeeAdaptor.submitList(remittamceFeeModelClassArrayList);

                } else {
                    // This dialog cannot be cancelled, so the only way out is Ok, which finishes
                    // the activity.
                    new AlertDialog.Builder(RemittanceFeeActivity.this)
                            .setCancelable(false)
                            .setTitle("Sorry! Something went wrong.")
                            .setMessage("Can't connect at the moment. Check your internet connection or try again some time later.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RemittanceFeeActivity.this.finish();
                                }
                            })
                            .create()
                            .show();
                }


            }
        }.execute();
    }

    /**
     * Maps "-" to an empty string and returns every other value unchanged; a null argument throws.
     */
    private String filterString(String str) {
        return str.equals("-") ? "" : str;
    }

    /**
     * The snackbar is indefinite, so it stays anchored to the scroll view until its action is used
     * or it is swiped away.
     */
    public void showSnackBar(String msg, View.OnClickListener clickListener) {
        Snackbar.make(scrollView, msg, Snackbar.LENGTH_INDEFINITE).setAction(R.string.retry, clickListener).show();
    }
}
