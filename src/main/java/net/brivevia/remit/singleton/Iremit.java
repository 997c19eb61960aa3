/*
 * Sends SOAP requests to one fixed web-service endpoint on a background AsyncTask and reports the
 * outcome to a ResultListener on the main thread. A subclass builds a request, signs it with
 * getSignatureText, and passes it to call. call runs callWorkerThread, which starts
 * ApiWorkerAsyncTask. That task's onPostExecute or onCancelled then routes to the listener. The
 * shared state is the running task (one at a time), the current listener and the last response,
 * which getValue(key) reads.
 */
package net.brivevia.remit.singleton;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Iremit implements Parcelable {

    private static final String URL = "https://api.remit-service.example/MobileAPI_new/webService.asmx";
    public static final String NAMESPACE = "WebServices";

    private Context context;
    /**
     * When true, stack traces are printed, the transport runs in debug mode and each finished
     * action is logged.
     */
    private static final Boolean DEBUG = true;
    private static final String TAG = "Remit";
    private ApiWorkerAsyncTask workerAsyncTask = null;
    private ResultListener resultListener = null;
    private SoapObject response;
    /**
     * Passed to onError whenever a call yields no result, which covers both network failures and
     * XML parse failures.
     */
    public static final Spanned ERROR_TEXT = Html.fromHtml("<big>Sorry! Something went wrong.</big>" +
            "<br>Can't connect at the moment. Check your internet connection or try again some time later.");


    public Iremit(Context context) {
        this.context = context;
    }

    Iremit() {
    }


    void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Synchronized so that only one task starts at a time. The listener is replaced even while a
     * task runs, but in that case the new request is dropped and the running task reports to the
     * newest listener.
     */
    private synchronized void callWorkerThread(SoapObject request, ResultListener resultListener) {
        this.resultListener = resultListener;

        if (workerAsyncTask == null) {
            this.workerAsyncTask = new ApiWorkerAsyncTask(request);
            workerAsyncTask.execute();
        }
    }

    void call(SoapObject request, ResultListener resultListener) {
        if (request == null) {
            throw new RuntimeException("request is null");
        }
        callWorkerThread(request, resultListener);
    }

    @Override
    public String toString() {
        // Shows the running task's SOAP action, for example " threadName: WebServices/GetZipcode",
        // or a fixed note when no task exists.
        return " threadName: " + (workerAsyncTask == null ? "No thread executed" : workerAsyncTask.getSoapAction());
    }


    /**
     * Joins the parts in the given order and then appends the salt; subclasses hash the result
     * into the SIGNATURE property.
     */
    String getSignatureText(String... parts) {
        String text = "";
        for (String s : parts) {
            text += s;
        }
        // signing salt appended to every signature text
        text += "SIGNATURE_SALT_PLACEHOLDER";
        return text;
    }

    public String getValue(String key) {
        if (response == null) return null;
        return getValue(key, response);
    }


    /**
     * Returns "-" when the key is missing, because the lookup throws and the default survives, or
     * when the element is empty, which ksoap renders as "anyType{}".
     */
    public String getValue(String key, SoapObject soapObject) {
        String value = "-";
        try {
            value = soapObject.getPropertyAsString(key);
            if (value.equalsIgnoreCase("anyType{}")) {
                return "-";
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public interface ResultListener {
        void onResult(SoapObject result);

        void onError(Spanned errorMessage);

        void onCancel();
    }


    private class ApiWorkerAsyncTask extends AsyncTask<Void, Void, SoapObject> {
        private HttpTransportSE httpTransport;
        private final SoapObject request;

        private ApiWorkerAsyncTask(SoapObject request) {
            this.request = request;
        }

        @Override
        protected SoapObject doInBackground(Void... voids) {
            if (request == null) return null;
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // SOAP 1.1 envelope in .NET mode, matching the ASMX endpoint.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            httpTransport = new HttpTransportSE(URL);
            httpTransport.debug = DEBUG;

            try {
                httpTransport.call(getSoapAction(), soapEnvelope);
                // A null return from either catch is turned into onError by onPostExecute.
                return (SoapObject) soapEnvelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
                return null;
            }

        }

        private String getSoapAction() {
            // Namespace plus method name, for example "WebServices/GetZipcode".
            return request.getNamespace() + "/" + request.getName();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clearing the task lets the next call start a new one.
            workerAsyncTask = null;
            resultListener.onCancel();
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // The task is cleared before the listener runs, so a listener can start a follow-up
            // call from inside onResult, as LookUp does.
            workerAsyncTask = null;
            // Kept so that getValue(key) can read the last result later.
            response = result;
            if (DEBUG) {
                Log.i(TAG, "onPostExecute: " + getSoapAction() + " request sent");
            }
            if (result == null) {
                resultListener.onError(ERROR_TEXT);
            } else {
                resultListener.onResult(result);
            }
        }
    }


}
