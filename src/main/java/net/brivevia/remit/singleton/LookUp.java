/*
 * Looks up postal-code data with the GetZipcode SOAP method in two phases on top of Iremit's
 * single-task call. getNoOfPage sends Number_of_page "c" and reads the page count from the reply.
 * It then sets Page_Number to "1" and calls getLookUpValue, which clears Number_of_page and
 * fetches that page for the caller's listener. getAppropriatePageNo tells the caller whether
 * another page exists, and saveResponse copies address fields from a result row into this object.
 * All of this state is carried through a Parcel, so writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package net.brivevia.remit.singleton;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.Webservice;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class LookUp extends Iremit {
    /**
     * Sent as the Type property and included in the signed text.
     */
    private static final String Type = "ZIP";
    private String ADDITIONAL_FIELD1 = "", ADDITIONAL_FIELD2 = "", ADDITIONAL_FIELD3 = "", Page_Number = "";
    /**
     * Number_of_page is "c" during the page-count request and "" during the page-data request.
     */
    private String Number_of_page = "c", VALUE = "", DATA = "", ADDITIONAL_VALUE = "";


    private String City = "", PostalCode = "", TOWN = "";
    /**
     * totalPage comes from the count reply and is -1 when that reply does not parse; currentPage
     * starts at 1.
     */
    private int totalPage = 0, currentPage = 1;
    public static final String TAG = "LookUp";

    private String city_kanji ="";
    private String town_kanji = "";
    private String state = "";
    private String state_kanj = "";

    public String getCity_kanji() {
        return city_kanji;
    }

    public void setCity_kanji(String city_kanji) {
        this.city_kanji = city_kanji;
    }

    public String getTown_kanji() {
        return town_kanji;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState_kanj() {
        return state_kanj;
    }

    public void setState_kanj(String state_kanj) {
        this.state_kanj = state_kanj;
    }

    public void setTown_kanji(String town_kanji) {
        this.town_kanji = town_kanji;
    }

    public LookUp() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with town_kanji before
     * city_kanji. Any change must be made in both places.
     */
    protected LookUp(Parcel in) {
        ADDITIONAL_FIELD1 = in.readString();
        ADDITIONAL_FIELD2 = in.readString();
        ADDITIONAL_FIELD3 = in.readString();
        Page_Number = in.readString();
        Number_of_page = in.readString();
        VALUE = in.readString();
        DATA = in.readString();
        ADDITIONAL_VALUE = in.readString();
        City = in.readString();
        PostalCode = in.readString();
        TOWN = in.readString();
        totalPage = in.readInt();
        currentPage = in.readInt();
        town_kanji = in.readString();
        city_kanji = in.readString();
        state = in.readString();
        state_kanj = in.readString();
    }


    public static final Parcelable.Creator<LookUp> CREATOR = new Parcelable.Creator<LookUp>() {
        @Override
        public LookUp createFromParcel(Parcel in) {
            return new LookUp(in);
        }

        @Override
        public LookUp[] newArray(int size) {
            return new LookUp[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ADDITIONAL_FIELD1);
        dest.writeString(ADDITIONAL_FIELD2);
        dest.writeString(ADDITIONAL_FIELD3);
        dest.writeString(Page_Number);
        dest.writeString(Number_of_page);
        dest.writeString(VALUE);
        dest.writeString(DATA);
        dest.writeString(ADDITIONAL_VALUE);
        dest.writeString(City);
        dest.writeString(PostalCode);
        dest.writeString(TOWN);
        dest.writeInt(totalPage);
        dest.writeInt(currentPage);
        dest.writeString(town_kanji);
        dest.writeString(city_kanji);
        dest.writeString(state);
        dest.writeString(state_kanj);
    }

    /**
     * The ADDITIONAL_FIELD2 property is filled from TOWN, ADDITIONAL_FIELD3 is always empty, and
     * Version is fixed at "1".
     */
    private SoapObject getSoapObject() {
        SoapObject soapObject = new SoapObject(NAMESPACE, "GetZipcode");
        soapObject.addProperty("AGENT_CODE", "AGENT_CODE_PLACEHOLDER");
        soapObject.addProperty("USER_ID", "USER_ID_PLACEHOLDER");
        soapObject.addProperty("Lang_Code", Webservice.Lang_Code);
        soapObject.addProperty("Type", Type);
        soapObject.addProperty("ADDITIONAL_FIELD1", getADDITIONAL_FIELD1());
        soapObject.addProperty("ADDITIONAL_FIELD2", getTOWN());
        soapObject.addProperty("ADDITIONAL_FIELD3", "");
        soapObject.addProperty("Page_Number", getPage_Number());
        soapObject.addProperty("Number_of_page", getNumber_of_page());
        soapObject.addProperty("Version", "1");

        // Concatenates the property values in the order they were added, leaving out SIGNATURE.
        // The empty ADDITIONAL_FIELD3 adds nothing to the text. If properties are reordered or
        // changed, this text must change with them.
        String text = "AGENT_CODE_PLACEHOLDER" + "USER_ID_PLACEHOLDER" + Webservice.Lang_Code
                + Type + getADDITIONAL_FIELD1() + getTOWN() + getPage_Number()+ getNumber_of_page() + "1";

        // The salted text returned by getSignatureText is run through Utils.sha and sent as
        // SIGNATURE.
        String signature = Utils.sha(getSignatureText(text));
        soapObject.addProperty("SIGNATURE", signature);

        return soapObject;
    }


    /**
     * Phase one. When CODE is "0", VALUE holds the page count, page 1 is requested next and its
     * result goes to resultListener. Any other code shows MESSAGE, with the code as the title.
     */
    public void getNoOfPage(AppCompatActivity activity, ResultListener resultListener, LoadingFragment loadingFragment) {
        setNumber_of_page("c");
        callLookupApi(new ResultListener() {
            @Override
            public void onResult(SoapObject result) {
                // The first child of the reply is treated as the row that holds CODE, VALUE and
                // MESSAGE.
                SoapObject map = (SoapObject) result.getProperty(0);
                String code = getValue("CODE", map);
                if (code.equals("0")) {
                    String noOfpage = getValue("VALUE", map);
                    Log.i(TAG, "onResult: noOfpage: " + noOfpage);
                    // An unparseable VALUE leaves totalPage at -1, so getAppropriatePageNo then
                    // always returns -1.
                    totalPage = convertIntoInt(noOfpage);
                    setPage_Number("1");
                    // This second request starts only because Iremit clears the finished task
                    // before calling this listener. Page 1's result goes to the caller's listener
                    // rather than this one.
                    getLookUpValue(resultListener);
                } else {
                    String message = getValue("MESSAGE", map);
                    DialogUtils.showErrorDialog(Html.fromHtml(message), code, activity, loadingFragment);
                }
            }

            @Override
            public void onCancel() {
                // A cancelled count request only dismisses the loading fragment; the caller's
                // listener is not told.
                DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
            }

            @Override
            public void onError(Spanned errorMessage) {
                DialogUtils.showErrorDialog(errorMessage, "Oops!!!", activity, loadingFragment);
            }

        });
    }

    /**
     * With currentPage 1 and totalPage 3, this returns 2. With totalPage 1 or -1, it returns -1,
     * meaning there is no further page.
     */
    public int getAppropriatePageNo() {
        int nextPage = currentPage + 1;
        Log.i(TAG, "getAppropriatePageNo: nextPage: " + nextPage);
        Log.i(TAG, "getAppropriatePageNo: total: " + totalPage);
        if (nextPage <= totalPage) {
            return nextPage;
        } else {
            return -1;
        }
    }

    /**
     * Missing or empty keys are stored as "-". The reply's "State" and "prefecture_kanji" keys
     * land in state and state_kanj.
     */
    public void saveResponse(SoapObject result) {
        setCity(getValue("City", result));
        setPostalCode(getValue("PostalCode", result));
        setTOWN(getValue("TOWN", result));

        setCity_kanji(getValue("city_kanji",result));
        setTown_kanji(getValue("town_kanji",result));
        setState(getValue("State",result));
        setState_kanj(getValue("prefecture_kanji",result));
    }

    public void getLookUpValue(ResultListener resultListener) {
        // Clearing Number_of_page switches the request from page count to page data, so
        // Page_Number must already hold the wanted page.
        setNumber_of_page("");
        callLookupApi(resultListener);
    }

    private void callLookupApi(ResultListener resultListener) {
        call(getSoapObject(), resultListener);
    }

    /**
     * For example, "12" gives 12, while "", "x" or null each give -1.
     */
    private int convertIntoInt(String noOfpage) {
        int pageNo;
        try {
            pageNo = Integer.parseInt(noOfpage);
        } catch (Exception e) {
            e.printStackTrace();
            pageNo = -1;
        }
        return pageNo;
    }


    public String getPage_Number() {
        return Page_Number;
    }

    public void setPage_Number(String page_Number) {
        Page_Number = page_Number;
    }

    public String getNumber_of_page() {
        return Number_of_page;
    }

    public void setNumber_of_page(String number_of_page) {
        Number_of_page = number_of_page;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getADDITIONAL_FIELD1() {
        return ADDITIONAL_FIELD1;
    }

    public void setADDITIONAL_FIELD1(String ADDITIONAL_FIELD1) {
        this.ADDITIONAL_FIELD1 = ADDITIONAL_FIELD1;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public void setPostalCode(String postalCode) {
        PostalCode = postalCode;
    }

    public String getTOWN() {
        return TOWN;
    }

    public void setTOWN(String town) {
        TOWN = town;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
