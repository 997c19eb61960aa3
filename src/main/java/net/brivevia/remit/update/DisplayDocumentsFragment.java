/*
 * Displays one server-held agreement document in a full-screen dialog and reports the reader's
 * answer through a CheckBox the caller supplies. newInstance packs the name and title into the
 * arguments. onViewCreated wires the buttons and starts loadDocument, whose AsyncTask makes a SOAP
 * call off the main thread and fills the text back on it. setCheckBox must be called before the
 * answer arrives. The box is a plain field and not in the arguments, so it is null after the
 * fragment is re-created.
 */
package net.brivevia.remit.update;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.brivevia.remit.R;
import net.brivevia.remit.Webservice;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Shows one agreement document, fetched by name with TermsConditions. Accept ticks the given
 * CheckBox; Decline, Back or tapping outside clears it.
 */
public class DisplayDocumentsFragment extends DialogFragment {

    /**
     * Argument keys read back in onViewCreated.
     */
    private static final String DOC_NAME = "doc_name";
    private static final String TITLE = "title";
    /**
     * Answers only reach this box, and every write checks it for null first, so without it the
     * dialog still closes.
     */
    private CheckBox checkBox;

    /**
     * docName is the document's name on the server, e.g. "Terms & Conditions"; title is shown
     * above it.
     */
    public static DisplayDocumentsFragment newInstance(String docName, String title) {
        Bundle args = new Bundle();
        args.putString(DOC_NAME, docName);
        args.putString(TITLE, title);
        DisplayDocumentsFragment fragment = new DisplayDocumentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_display_documents, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.doc_title)).setText(requireArguments().getString(TITLE));
        view.findViewById(R.id.doc_accept).setOnClickListener(v -> answer(true));
        view.findViewById(R.id.doc_decline).setOnClickListener(v -> answer(false));
        loadDocument(requireArguments().getString(DOC_NAME), view.findViewById(R.id.doc_progress), view.findViewById(R.id.doc_text));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guards against a fragment shown inline, where there is no dialog, and a dialog whose
        // window is not yet set.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Reached on Back or an outside tap, not on dismiss(), so each way out sets the box once.
        super.onCancel(dialog);
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
    }

    private void answer(boolean accepted) {
        if (checkBox != null) {
            checkBox.setChecked(accepted);
        }
        // dismiss() does not go through onCancel, so the value just set is not overwritten with
        // false.
        dismiss();
    }

    /**
     * The reply holds CODE, MESSAGE and Document (HTML). Without a document the MESSAGE, or the
     * generic error, is shown instead.
     */
    private void loadDocument(final String docName, final View progress, final TextView text) {
        new AsyncTask<Void, Void, SoapObject>() {
            @Override
            protected SoapObject doInBackground(Void... voids) {
                SoapObject request = new SoapObject(Webservice.NAMESPACE, Webservice.TermsConditions);
                request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
                request.addProperty("USER_ID", "YOUR_USER_ID");
                request.addProperty("Lang_Code", Webservice.Lang_Code);
                request.addProperty("Doc_Name", docName);
                // The signature hashes the field values concatenated in the order they are sent,
                // followed by a fixed suffix. Any change to a field's value or position must be
                // mirrored here.
                request.addProperty("SIGNATURE", Utils.sha("YOUR_AGENT_CODE" + "YOUR_USER_ID" + Webservice.Lang_Code + docName + "YOUR_SIGNATURE_SECRET"));
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Tells ksoap2 to write the request in the style .NET SOAP services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE httpTransportSE = new HttpTransportSE(Webservice.URL);
                httpTransportSE.debug = Webservice.DEBUG;
                try {
                    httpTransportSE.call(Webservice.getSoapAction(Webservice.TermsConditions), envelope);
                    // getResponse gives the body's first result. A reply that is not a SoapObject
                    // fails the cast and ends in the catch below.
                    return (SoapObject) envelope.getResponse();
                } catch (Exception e) {
                    // Any transport, parse or cast failure turns into null, which onPostExecute
                    // shows as the generic error.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SoapObject result) {
                // The dialog may be closed before the reply comes. getString on a detached
                // fragment would throw, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                if (result == null) {
                    text.setText(Html.fromHtml(getString(R.string.error_txt)));
                } else if (Utils.getValue(result, "CODE").equals("0")) {
                    text.setText(Html.fromHtml(Utils.getValue(result, "Document")));
                } else {
                    text.setText(Html.fromHtml(Utils.getValue(result, "MESSAGE")));
                }
            }
        }.execute();
    }
}
