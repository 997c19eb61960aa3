/*
 * Shows the signed-in customer's wallet transactions as a list. onCreate attaches the RecyclerView
 * to the adapter, shows the current balance when it is positive, then calls loadReport. loadReport
 * sends a signed GetTransactionDetailList SOAP request on a background thread. Back on the main
 * thread, the reply either shows the server message for code 4016, fills the adapter with one
 * WalletReport per item, or, when nothing came back, shows a connection error; both dialogs close
 * the screen on Ok.
 */
package net.brivevia.remit.walletreport;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;

import net.brivevia.remit.R;
import net.brivevia.remit.Webservice;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.Utils;
import net.brivevia.remit.walletreport.wallethelper.WalletReport;
import net.brivevia.remit.walletreport.wallethelper.WalletReportAdapter;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WalletReportActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Created with the activity so onCreate can attach it before any data arrives; loadReport
     * later hands it the rows.
     */
    private final WalletReportAdapter walletAdapter = new WalletReportAdapter();
    private View progressBar;
    TextView remaining_balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_report);
        getSupportActionBar().setTitle("Wallet Transactions");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progress_bar);
        remaining_balance = findViewById(R.id.remaining_balance);

        recyclerView.setAdapter(walletAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A missing user or a balance of zero or below hides the balance line.
        if( User.getCurrentUser(this) == null || User.getCurrentUser(this).getCurrentBalance() <= 0 ){
            remaining_balance.setVisibility(View.GONE);
        }else{
            remaining_balance.setText("Remaining Wallet Balance: JPY " + User.getCurrentUser(this).getCurrentBalance());
        }
        loadReport();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow acts like Back; any other item returns false as unhandled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    private void loadReport() {
        // Shown on the main thread here and hidden in onPostExecute once a reply or a failure is
        // known.
        progressBar.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, SoapObject>() {
            HttpTransportSE httpTransportSE;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected SoapObject doInBackground(Void... voids) {
                User currentUser = User.getCurrentUser(WalletReportActivity.this);
                // Without a signed-in user, the request still goes out with an empty CustomerID.
                String customerId = "";
                if (currentUser != null) {
                    customerId = currentUser.getCustomerID();
                }
                SoapObject soapObject = new SoapObject("WebServices", "GetTransactionDetailList");
                soapObject.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
                soapObject.addProperty("USER_ID", "YOUR_USER_ID");
                soapObject.addProperty("Lang_Code", Webservice.Lang_Code);
                soapObject.addProperty("Flag", "WTXN");
                soapObject.addProperty("TranId", "");
                soapObject.addProperty("CustomerID", customerId);
                soapObject.addProperty("ReceiverName", "");
                // Request signature: SHA-256 over the request fields followed by the shared secret
                soapObject.addProperty("SIGNATURE", Utils.sha("YOUR_AGENT_CODE" + "YOUR_USER_ID" + Webservice.Lang_Code + "WTXN" + customerId + "YOUR_SIGNATURE_SECRET"));
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap serialize the request in the form that .NET asmx services
                // expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapObject);
                String url = "https://www.remit-service.example/MobileAPI_new/webService.asmx";
                httpTransportSE = new HttpTransportSE(url);
                // debug keeps the raw request and response dumps on the transport object.
                httpTransportSE.debug = true;
                try {
                    httpTransportSE.call(Webservice.getSoapAction("GetTransactionDetailList"), envelope);
                    // A network or XML parse failure falls through to return null, which
                    // onPostExecute handles like an empty reply.
                    return (SoapObject) envelope.getResponse();
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(SoapObject result) {
                super.onPostExecute(result);
                // A screen destroyed meanwhile (left or rotated) can no longer show a dialog.
                if (isDestroyed()) return;
                progressBar.setVisibility(View.GONE);
                // A null result and a result with no properties both lead to the connection error
                // dialog below.
                if (result != null && result.getPropertyCount() != 0) {
                    SoapObject firstItem = (SoapObject) result.getProperty(0);
                    // A first field of "4016" in the first item marks the reply as an error; only
                    // its MESSAGE field is shown, and Ok finishes the screen.
                    if (firstItem.getProperty(0).toString().equals("4016")) {
                        new AlertDialog.Builder(WalletReportActivity.this)
                                .setCancelable(false)
                                .setMessage(firstItem.getPropertySafelyAsString("MESSAGE"))
                                .setPositiveButton("Ok", (dialog, which) -> finish())
                                .create().show();
                    } else {
                        // Each child item becomes one WalletReport, in reply order, with missing
                        // fields shown as "-" through Utils.getValue; three items give three rows.
                        ArrayList<WalletReport> reports = new ArrayList<>();
                        for (int x = 0; x < result.getPropertyCount(); x++) {
                            SoapObject item = (SoapObject) result.getProperty(x);
                            reports.add(new WalletReport(
                                    Utils.getValue(item, "PStatus"),
                                    Utils.getValue(item, "DATE"),
                                    Utils.getValue(item, "sno"),
                                    Utils.getValue(item, "tranno"),
                                    Utils.getValue(item, "PromotionDiscount"),
                                    Utils.getValue(item, "PINNO"),
                                    Utils.getValue(item, "Branch_Code")
                            ));
                        }
                        // The whole list is handed to the adapter in one call.
                        walletAdapter.submitList(reports);
                    }
                } else {
                    // setCancelable(false) leaves Ok as the only way out, and Ok finishes the
                    // activity instead of leaving an empty list on screen.
                    new AlertDialog.Builder(WalletReportActivity.this)
                            .setCancelable(false)
                            .setTitle("Sorry! Something went wrong.")
                            .setMessage("Can't connect at the moment. Check your internet connection or try again some time later.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                            .create().show();
                }
            }
        }.execute();
    }
}
