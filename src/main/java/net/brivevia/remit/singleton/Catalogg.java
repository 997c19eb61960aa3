/*
 * Represents one catalogue entry and also loads catalogue lists with the signed GetCatalogue SOAP
 * operation. call sends five or more string parameters and stores a successful reply in response.
 * The generate methods then map each child of that reply to a new Catalogg, reading face, actual
 * and extra values by the given keys, and keep a copy of the result in catalogResponse. The
 * language code sent and signed is read from the static Webservice.Lang_Code at request time. Only
 * the entry fields are parcelled.
 */
package net.brivevia.remit.singleton;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brivevia.remit.Webservice;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class Catalogg extends Iremit {

    private static final String TAG = "Catalog";
    private static final Boolean DEBUG = true;
    /**
     * iconId and icon are set only through setters and the parcel; entries built from a reply
     * leave them unset.
     */
    private int iconId;

    private Bitmap icon;
    private String faceValue;
    private String actualValue;

    /**
     * The last successful GetCatalogue reply, written asynchronously by call's listener. It is
     * null before the first reply and after clearData, which makes the generate methods return
     * null.
     */
    private SoapObject response;

    private List<String> additionalValue;

    public int getIconId() {
        return iconId;
    }

    public Catalogg setIconId(int iconId) {
        this.iconId = iconId;
        return this;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public Catalogg setIcon(Bitmap icon) {
        this.icon = icon;
        return this;
    }

    public String getFaceValue() {
        return faceValue;
    }

    public Catalogg setFaceValue(String faceValue) {
        this.faceValue = faceValue;
        return this;
    }

    public String getActualValue() {
        return actualValue;
    }

    public Catalogg setActualValue(String actualValue) {
        this.actualValue = actualValue;
        return this;
    }

    public List<String> getAdditionalValue() {
        return additionalValue;
    }

    public Catalogg setAdditionalValue(List<String> additionalValue) {
        this.additionalValue = additionalValue;
        return this;
    }

    /**
     * Reflects the list most recently built by generateCatalogData. getCatalogResponse returns
     * this same object, so callers see it cleared and refilled by later builds.
     */
    ArrayList<Catalogg> catalogResponse = new ArrayList<>();

    public ArrayList<Catalogg> getCatalogResponse()
    {
        return catalogResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes face, actual, extras, icon and icon id; in must read them back in this order.
     * response and catalogResponse are not parcelled.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(this.faceValue);
        dest.writeString(this.actualValue);
        dest.writeStringList(this.additionalValue);
        dest.writeParcelable(this.icon, 0);
        dest.writeInt(this.iconId);
    }

    private Catalogg in(android.os.Parcel in) {
        this.faceValue = in.readString();
        this.actualValue = in.readString();
        this.additionalValue = in.createStringArrayList();
        this.icon = in.readParcelable(Bitmap.class.getClassLoader());
        this.iconId = in.readInt();

        return this;
    }

    public static final Parcelable.Creator<Catalogg> CREATOR = new Parcelable.Creator<Catalogg>() {
        @Override
        public Catalogg createFromParcel(android.os.Parcel source) {
            return new Catalogg().in(source);
        }

        @Override
        public Catalogg[] newArray(int size) {
            return new Catalogg[size];
        }
    };


    /**
     * Requires at least five parameters, which become Flag, additional_value1, additional_value2,
     * sender_sno and benef_country. All parameters, extras included, go to getSignatureText.
     */
    public void call(String... params) {

        if (params.length < 5) {
            throw new RuntimeException(new Throwable("Params should be 5 in length"));
        }

        super.call(generateRequest(params), new ResultListener() {

            // Errors and cancellation leave response unchanged, so generate calls keep working
            // from the earlier reply or return null.
            @Override
            public void onResult(SoapObject result) {
                response = result;
            }

            @Override
            public void onError(Spanned message) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private SoapObject generateRequest(String... params) {
        SoapObject request = new SoapObject("WebServices",
                "GetCatalogue");

        request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
        request.addProperty("USER_ID", "YOUR_USER_ID");
        // Read afresh for each request, and the same value is concatenated into the signature
        // below, so the sent and signed codes match even if Lang_Code changes between calls.
        request.addProperty("Lang_Code", Webservice.Lang_Code);
        request.addProperty("Flag", params[0]);
        request.addProperty("additional_value1", params[1]);
        request.addProperty("additional_value2", params[2]);
        request.addProperty("sender_sno", params[3]);
        request.addProperty("benef_country", params[4]);
        String signature = "YOUR_AGENT_CODE" + "YOUR_USER_ID" + Webservice.Lang_Code;
        signature += getSignatureText(params);
        request.addProperty("SIGNATURE", Utils.sha(signature));

        return request;
    }

    @Override
    public String toString() {
        // Extras are wrapped by singletonList, so they print as e.g. [[a, b]] or [null].
        return " faceValue: " + getFaceValue() + " actualValue: " + getActualValue() + " additionValue: " + Collections.singletonList(additionalValue);
    }

    public ArrayList<Catalogg> generateCatalogDataFromResponse(String... params) {
        if (response == null) {
            return null;
        } else {
            return generateCatalogData(response, params);
        }
    }

    public void clearData() {
        response = null;
    }

    public ArrayList<Catalogg> generateCatalogValue() {
        if (response == null) {
            return null;
        } else {

            // Uses VALUE as both the face key and the actual key.
            return generateCatalogData(response, "VALUE", "VALUE");
        }
    }

    /**
     * Needs at least two keys, or indexing params throws. A null result returns an empty list
     * without touching catalogResponse, while a childless result clears catalogResponse and
     * returns null.
     */
    public ArrayList<Catalogg> generateCatalogData(SoapObject result, String... params) {

        ArrayList<Catalogg> data = new ArrayList<>();

        if (result == null) {
            return data;
        }

        String faceKey = params[0];
        String actualKey = params[1];

        for (int i = 0; i < result.getPropertyCount(); i++) {
            // Each child must be a SoapObject, or this cast throws.
            SoapObject object = (SoapObject) result.getProperty(i);

            Catalogg catalog = new Catalogg();

            catalog.setFaceValue(getValue(faceKey, object));
            catalog.setActualValue(getValue(actualKey, object));
            if (params.length > 2) {
                List<String> extras = new ArrayList<>();

                for (int j = 2; j < params.length; j++) {
                    extras.add(getValue(params[j], object));
                }

                catalog.setAdditionalValue(extras);
            }
            else
            {
                // Reached whenever exactly two keys are given, so such entries always carry a null
                // additionalValue.
                catalog.setAdditionalValue(null);
            }
            data.add(catalog);
        }
        catalogResponse.clear();
        catalogResponse.addAll(data);
        return data.size() == 0 ? null : data;
    }

}
