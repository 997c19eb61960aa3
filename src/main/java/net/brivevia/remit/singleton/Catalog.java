/*
 * Serves both as a catalogue entry and as the loader for catalogue lists fetched with the
 * GetCatalogue SOAP operation. call sends a signed request built from at least five string
 * parameters, and its listener stores the reply in response. Once the reply is there,
 * generateCatalogDataFromResponse, generateCatalogValue or getWalletamount turn each child of it
 * into a new Catalog entry, reading fields by the supplied keys. The latest generated list is also
 * kept in catalogResponse, and clearData drops the stored reply. Entries move between components
 * as Parcelables, without the reply or the list.
 */
package net.brivevia.remit.singleton;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class Catalog extends Iremit {
    private static final String TAG = "Catalog";
    private static final Boolean DEBUG = true;
    /**
     * iconId and icon are display fields set only by setters and the parcel; building entries from
     * a reply never fills them.
     */
    private int iconId;

    private Bitmap icon;
    private String faceValue;
    private String actualValue;

    /**
     * The last GetCatalogue reply, set asynchronously by the listener in call. It is null before
     * then and after clearData, and the generate methods report that by returning null.
     */
    private SoapObject response;

    private List<String> additionalValue;

    public int getIconId() {
        return iconId;
    }

    public Catalog setIconId(int iconId) {
        this.iconId = iconId;
        return this;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public Catalog setIcon(Bitmap icon) {
        this.icon = icon;
        return this;
    }

    public String getFaceValue() {
        return faceValue;
    }

    public Catalog setFaceValue(String faceValue) {
        this.faceValue = faceValue;
        return this;
    }

    public String getActualValue() {
        return actualValue;
    }

    public Catalog setActualValue(String actualValue) {
        this.actualValue = actualValue;
        return this;
    }

    public List<String> getAdditionalValue() {
        return additionalValue;
    }

    public Catalog setAdditionalValue(List<String> additionalValue) {
        this.additionalValue = additionalValue;
        return this;
    }

    /**
     * Holds the list most recently built by generateCatalogData. getCatalogResponse hands out this
     * same list object, so holders see it cleared and refilled on the next build.
     */
    ArrayList<Catalog> catalogResponse = new ArrayList<>();

    public ArrayList<Catalog> getCatalogResponse() {
        return catalogResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the entry fields. response and catalogResponse are not parcelled, so a rebuilt
     * Catalog has no reply and an empty list.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(this.faceValue);
        dest.writeString(this.actualValue);
        dest.writeStringList(this.additionalValue);
        dest.writeParcelable(this.icon, 0);
        dest.writeInt(this.iconId);
    }

    /**
     * Reads in writeToParcel's order: face, actual, extras, icon, icon id. Returns this so CREATOR
     * can chain it onto a new instance.
     */
    private Catalog in(android.os.Parcel in) {
        this.faceValue = in.readString();
        this.actualValue = in.readString();
        this.additionalValue = in.createStringArrayList();
        this.icon = in.readParcelable(Bitmap.class.getClassLoader());
        this.iconId = in.readInt();

        return this;
    }

    public static final Parcelable.Creator<Catalog> CREATOR = new Parcelable.Creator<Catalog>() {
        @Override
        public Catalog createFromParcel(android.os.Parcel source) {
            return new Catalog().in(source);
        }

        @Override
        public Catalog[] newArray(int size) {
            return new Catalog[size];
        }
    };


    /**
     * Needs at least five parameters, mapped in order to Flag, additional_value1,
     * additional_value2, sender_sno and benef_country. Any further parameters are not sent as
     * properties but are still passed to getSignatureText.
     */
    public void call(String... params) {

        if (params.length < 5) {
            throw new RuntimeException(new Throwable("Params should be 5 in length"));
        }

        super.call(generateRequest(params), new ResultListener() {

            // Only a successful reply is stored. Errors and cancellation leave response as it was,
            // so the generate methods keep returning results from the earlier reply, or null.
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

        // Locale.toString gives the full form such as ja_JP, so only a bare language locale
        // matches a branch, and anything else, ja_JP included, is sent as en. The "in" branch
        // matches the legacy code Java uses for Indonesian.
        String locStr = String.valueOf(Locale.getDefault());
        String langCode = "en";

        if (locStr.equalsIgnoreCase("ne"))
            langCode = "np";
        else if (locStr.equalsIgnoreCase("ja"))
            langCode = "jp";
        else if (locStr.equalsIgnoreCase("vi"))
            langCode = "vn";
        else if (locStr.equalsIgnoreCase("in"))
            langCode = "id";

        SoapObject request = new SoapObject("WebServices",
                "GetCatalogue");

        request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
        request.addProperty("USER_ID", "YOUR_USER_ID");
        request.addProperty("Lang_Code", langCode);
        request.addProperty("Flag", params[0]);
        request.addProperty("additional_value1", params[1]);
        request.addProperty("additional_value2", params[2]);
        request.addProperty("sender_sno", params[3]);
        request.addProperty("benef_country", params[4]);
        // Starts with the same agent code, user id and language code sent above, then appends
        // whatever getSignatureText derives from all the params.
        String signature = "YOUR_AGENT_CODE" + "YOUR_USER_ID" + langCode;
        signature += getSignatureText(params);
        request.addProperty("SIGNATURE", Utils.sha(signature));

        return request;
    }

    @Override
    public String toString() {
        // singletonList wraps the extras, so they print inside an extra pair of brackets, e.g.
        // [[a, b]] or [null].
        return " faceValue: " + getFaceValue() + " actualValue: " + getActualValue() + " additionValue: " + Collections.singletonList(additionalValue);
    }

    /**
     * The caller's first key selects the face value, the second the actual value, and any further
     * keys become extras.
     */
    public ArrayList<Catalog> generateCatalogDataFromResponse(String... params) {
        if (response == null) {
            return null;
        } else {
            return generateCatalogData(response, params);
        }
    }

    public void clearData() {
        response = null;
    }

    public ArrayList<Catalog> generateCatalogValue() {
        if (response == null) {
            return null;
        } else {

            // Face text comes from VALUE, the actual value from DATA, with no extras.
            return generateCatalogData(response, "VALUE", "DATA");
        }
    }

    public ArrayList<Catalog> getWalletamount() {
        if (response == null) {
            return null;
        } else {

            // Reads AMOUNT into both the face and the actual value.
            return generateCatalogData(response, "AMOUNT", "AMOUNT");
        }
    }

    /**
     * Needs at least two keys, or indexing params throws. A null result yields an empty list and
     * leaves catalogResponse untouched. A result with no children clears catalogResponse and
     * returns null.
     */
    public ArrayList<Catalog> generateCatalogData(SoapObject result, String... params) {

        ArrayList<Catalog> data = new ArrayList<>();

        if (result == null) {
            return data;
        }

        String faceKey = params[0];
        String actualKey = params[1];

        for (int i = 0; i < result.getPropertyCount(); i++) {
            // Every child must itself be a SoapObject; any other child type makes this cast throw.
            SoapObject object = (SoapObject) result.getProperty(i);

            Catalog catalog = new Catalog();

            catalog.setFaceValue(getValue(faceKey, object));
            catalog.setActualValue(getValue(actualKey, object));
            // Example: keys VALUE, DATA, CODE give face from VALUE, actual from DATA and a
            // one-element extras list from CODE. With exactly two keys, additionalValue stays at
            // its initial null.
            if (params.length > 2) {
                List<String> extras = new ArrayList<>();

                for (int j = 2; j < params.length; j++) {
                    extras.add(getValue(params[j], object));
                }

                catalog.setAdditionalValue(extras);
            } else {

                if (params.length != 2)
                    catalog.setAdditionalValue(null);
            }
            data.add(catalog);
        }
        catalogResponse.clear();
        catalogResponse.addAll(data);
        return data.size() == 0 ? null : data;
    }

}
