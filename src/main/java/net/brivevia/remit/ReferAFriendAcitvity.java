/*
 * Lets the user refer a friend by email. sendInvite checks the email, then after a short delay
 * calls sendReferRequest. That method builds a signed SOAP Refer request, sends it on a background
 * thread and shows a dialog chosen by the response STATUS. While the request is in flight, the
 * progress bar replaces the form.
 */
package net.brivevia.remit;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ReferAFriendAcitvity extends BaseAppCompatActivity {
    /**
     * Sent as the flag property and also folded into the signature, so the two must stay the same
     * value.
     */
    private static final String REFER_FLAG = "r";
    private static final String TAG = "ReferAFriendAcitvity";
    private CustomEditText email;
    private CustomEditText name;
    private ProgressBar prog;
    private LinearLayout holder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_afriend_acitvity);
        email = findViewById(R.id.email);
        name = findViewById(R.id.name);
        prog = findViewById(R.id.prog);
        holder = findViewById(R.id.holder);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void sendReferRequest(final String friendEmail, final String friendName) {
        // onPreExecute runs on the UI thread before the call, hiding the form so it cannot be
        // submitted again until onPostExecute shows it.
        new AsyncTask<Void, Void, SoapObject>() {
            // Held as a field so onPostExecute can log its response dump.
            private HttpTransportSE transportSE;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                prog.setVisibility(View.VISIBLE);
                holder.setVisibility(View.GONE);
            }

            @Override
            protected SoapObject doInBackground(Void... empty) {
                User user = User.getCurrentUser(ReferAFriendAcitvity.this);
                SoapObject request = new SoapObject("WebServices", "Refer");
                request.addProperty("AGENT_CODE", "<AGENT_CODE>");
                request.addProperty("USER_ID", "<USER_ID>");
                request.addProperty("Lang_Code", Webservice.Lang_Code);
                request.addProperty("flag", REFER_FLAG);
                request.addProperty("Email", "");
                request.addProperty("ReceiverName", friendName);
                request.addProperty("ReceiverEmail", friendEmail);
                request.addProperty("CustomerId", user.getCustomerID());
                // The signature is Utils.sha over agent code, user id, language, flag, friend
                // name, friend email and customer id in that order, plus a salt; the empty Email
                // property is not included. Changing any signed value or this order changes the
                // digest.
                request.addProperty("SIGNATURE", Utils.sha("<AGENT_CODE>" + "<USER_ID>" + Webservice.Lang_Code + REFER_FLAG + friendName + friendEmail + user.getCustomerID() + "<SIGNATURE_SALT>"));

                SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                // ksoap2's dotNet flag formats the envelope for a .NET-style service.
                envelop.dotNet = true;
                envelop.setOutputSoapObject(request);

                transportSE = new HttpTransportSE("https://api.remit.example/MobileAPI_new/webService.asmx");
                // With debug on, the transport keeps the raw response text that onPostExecute
                // logs.
                transportSE.debug = true;
                try {
                    transportSE.call(Webservice.getSoapAction("Refer"), envelop);
                    // Any failure, including a response that is not a SoapObject, is caught and
                    // turned into a null result.
                    return (SoapObject) envelop.getResponse();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(SoapObject object) {
                super.onPostExecute(object);
                // transportSE is assigned before the call is attempted, so it is set here even
                // when the call failed.
                Log.i(TAG, "onPostExecute: response : " + transportSE.responseDump);
                holder.setVisibility(View.VISIBLE);
                prog.setVisibility(View.GONE);
                // A null result means no usable response; the form is already visible again, and a
                // generic error dialog is shown.
                if (object == null) {

                    new AlertDialog.Builder(ReferAFriendAcitvity.this)
                            .setTitle(getString(R.string.errorTitle))
                            .setMessage(getString(R.string.errorMsg))
                            .setCancelable(false)
                            .setPositiveButton(getString(android.R.string.ok), null)
                            .create().show();
                    return;
                }
                String status = getValue(object, "STATUS");
                // STATUS "0" shows the server's own title and message, and pressing OK clears both
                // fields; any other status shows the server message under a fixed failure title,
                // leaving the fields as typed.
                if (status.equals("0")) {
                    new AlertDialog.Builder(ReferAFriendAcitvity.this)
                            .setCancelable(false)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    email.setEmpty();
                                    name.setEmpty();
                                }
                            })
                            .setTitle(getValue(object, "Title"))
                            .setMessage(getValue(object, "Message"))
                            .create().show();
                } else {
                    new AlertDialog.Builder(ReferAFriendAcitvity.this)
                            .setCancelable(false)
                            .setPositiveButton(getString(android.R.string.ok), null)
                            .setTitle(R.string.sendingFailed)
                            .setMessage(getValue(object, "Message"))
                            .create().show();
                }
            }
        }.execute();
    }

    private String getValue(SoapObject object, String key) {
        return Utils.getValue(object, key);
    }

    /**
     * A bad address only marks the field with an error and sends nothing.
     */
    public void sendInvite(View view) {

        if (!Utils.isValidEmailAddress(email.getText())) {
            email.setIsValid(false);
            email.setError(getString(R.string.emailAddressNotValid));
        } else {
            email.setIsValid(true);
            email.setError(null);
            // The texts are read when the runnable fires 500 ms later, not at the moment of the
            // click.
            email.postDelayed(new Runnable() {
                @Override
                public void run() {

                    sendReferRequest(email.getText(), name.getText());
                }
            }, 500);
        }
    }
}
