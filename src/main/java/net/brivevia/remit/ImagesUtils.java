/*
 * Sends customer document-image requests to the SOAP web service and decodes images from URLs,
 * both on background threads. loadImage builds a CustomerUploadImage call from its arguments and,
 * once the reply arrives, reports through ImagesCallback on the UI thread. It passes back the
 * flag, ID type and document type it was given, so one callback can tell concurrent requests
 * apart. The string constants supply values for the flag and Doc_Type arguments, and the held
 * Context is used only to look up the failure message text.
 */
package net.brivevia.remit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import net.brivevia.remit.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ImagesUtils {
    private static final String TAG = "ImagesUtils";
    /**
     * UPLOAD_FLAG and DOWNLOAD_FLAG are sent as the request's Flag property.
     */
    public static final String UPLOAD_FLAG = "i";
    public static final String DOWNLOAD_FLAG = "s";

    /**
     * Several constants share a value: FRONT_IMAGE, NOTIFICATION_IMAGE_FRONT and RESIDENCE_IMAGE
     * are all "Front Page", so the request carries the same Doc_Type for each.
     */
    public static final String FRONT_IMAGE = "Front Page";
    public static final String BACK_IMAGE = "Back Page";
    public static final String THICKNESS_IMAGE = "DOCUMENT_THICKNESS";
    public static final String IDENTITY_IMAGE = "DOCUMENT_CONFIRMATION";

    public static final String NOTIFICATION_IMAGE_FRONT = "Front Page";
    public static final String NOTIFICATION_IMAGE_BACK = "Back Page";
    public static final String NOTIFICATION_ID = "Notification Card";

    public static final String RESIDENCE_IMAGE = "Front Page";
    public static final String RESIDENCE_IMAGE_BACK = "Back Page";
    public static final String RESIDENCE_CERTIFICATE = "RESIDENCE CERTIFICATE";
    public static final String RESIDENCE_ID = "RESIDENT CARD";

    public static final String MY_NUMBER_ID = "MY NUMBER WITH ID PHOTO";
    static final String PROFILE_IMAGE = "PROFILE IMAGE";

    private final Context context;

    public ImagesUtils(Context context) {
        this.context = context;
    }

    /**
     * Each completed loadImage call ends in exactly one of these two methods, and the request's
     * flag, ID type and document type come back with it.
     */
    public interface ImagesCallback {
        void onSuccess(SoapObject soapObject, String flag, String customerIDType, String docType);

        void onFail(String message, String flag, String customerIDType, String docType);
    }

    public void loadImage(final String customerID, final String flag, final String customerIDType, final String docType, final String encodedImg, final ImagesCallback callback) {

        new AsyncTask<Void, Void, SoapObject>() {
            HttpTransportSE httpTransportSE;

            @Override
            protected SoapObject doInBackground(Void... params) {
                SoapObject soapObject = new SoapObject("WebServices", "CustomerUploadImage");

                soapObject.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
                soapObject.addProperty("USER_ID", "YOUR_USER_ID");
                soapObject.addProperty("Lang_Code", Webservice.Lang_Code);
                soapObject.addProperty("Flag", flag);
                soapObject.addProperty("Doc_Type", docType);
                soapObject.addProperty("CustomerID", customerID);
                soapObject.addProperty("GetCustomerIDType", customerIDType);
                // encodedImg is sent as given; this method does no encoding of its own.
                soapObject.addProperty("SenderPhoto", encodedImg);
                soapObject.addProperty("SIGNATURE", "");

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapObject);

                httpTransportSE = new HttpTransportSE("https://api.remitservice.example/MobileAPI_new/webService.asmx");
                // Keeps the responseDump that onPostExecute logs.
                httpTransportSE.debug = true;
                try {
                    httpTransportSE.call(Webservice.getSoapAction("CustomerUploadImage"), envelope);
                    return (SoapObject) envelope.getResponse();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(SoapObject soapObject) {
                super.onPostExecute(soapObject);

                Log.i(TAG, "onPostExecute: response " + httpTransportSE.responseDump);

                // A null result covers any exception in doInBackground, and an empty response is
                // treated the same way.
                if (soapObject == null || soapObject.getPropertyCount() == 0) {
                    callback.onFail(context.getString(R.string.failMsg), flag, customerIDType, docType);
                } else {
                    // The outcome sits in a nested object: its first property is the status, and
                    // on failure its MESSAGE is read.
                    SoapObject topSoapObject = (SoapObject) soapObject.getProperty(0);
                    if (topSoapObject == null || topSoapObject.getPropertyCount() == 0) {
                        callback.onFail(context.getString(R.string.failMsg), flag, customerIDType, docType);
                    } else {
                        // First property "0" means the upload succeeded
                        if (topSoapObject.getProperty(0).toString().equals("0")) {
                            callback.onSuccess(soapObject, flag, customerIDType, docType);
                        } else {
                            callback.onFail(Utils.getValue(topSoapObject, "MESSAGE"), flag, customerIDType, docType);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Opens the URL and decodes the stream into a Bitmap off the UI thread.
     */
    private void downloadImageTask(final ImageView imageView, final String url, final View prog) {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                // Stays null if opening or decoding fails; BitmapFactory also returns null for
                // data it cannot decode.
                Bitmap image = null;
                try {
                    InputStream in = new URL(url).openStream();
                    image = BitmapFactory.decodeStream(in);

                } catch (Exception e) {
                    Log.e("Errorr", e.getMessage());
                    e.printStackTrace();
                }

                return image;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
            }
        }.execute();
    }

}
