/*
 * Stores the state of one transfer quote and fetches exchange-rate data for it over SOAP. Setters
 * fill in the request side: payout country and currency, amount, payment type and method. callApi
 * sends those values as a signed GetEXRate request through the inherited call. The caller then
 * passes the returned SoapObject to addResponseToCalculator, which overwrites the rate, amounts
 * and fees. getExchangeRateDisplayText renders the stored rate and any discount, and the fields
 * travel between components as a Parcelable in a fixed write and read order.
 */
package net.brivevia.remit.singleton;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

/**
 * Every field is a String because it is copied verbatim into SOAP properties and the signature;
 * nothing in this class parses them as numbers.
 */
public class Calculator extends Iremit {


    public static final String TAG = "Calculator";
    /**
     * Kept only locally and in the parcel; neither request built here sends it.
     */
    private String payoutCountryISO2 = "";
    /**
     * payoutAmount, fee_Discount, premiumRate, exchangeRate and Service_Fee start empty and are
     * filled only by addResponseToCalculator or a setter.
     */
    private String payoutAmount = "";
    private String fee_Discount = "";
    private String premiumRate = "";
    /**
     * The defaults form a complete quote (10000 in JPY, paid out as Cash Pay in PHP to
     * PHILIPPINES), so every field callApi reads is non-null even before any setter runs.
     */
    private String transferAmount = "10000";
    private String promotionCode = "";
    private String payoutCountry = "PHILIPPINES";
    private String payoutCurrency = "PHP";
    private String paymentType = "Cash Pay";
    private String calculateBy = "c";
    private String payoutLocationId = "";
    private String paymentMethodId = "onlinebank";
    private String exchangeRate = "";
    private String sendCurrency = "JPY";
    private String Service_Fee = "";


    public String getPayoutCountryISO2() {
        return payoutCountryISO2;
    }

    public void setPayoutCountryISO2(String payoutCountryISO2) {
        this.payoutCountryISO2 = payoutCountryISO2;
    }

    public String getPayoutAmount() {
        return payoutAmount;
    }

    public void setPayoutAmount(String payoutAmount) {
        this.payoutAmount = payoutAmount;
    }

    public String getFee_Discount() {
        return fee_Discount;
    }

    public void setFee_Discount(String fee_Discount) {
        this.fee_Discount = fee_Discount;
    }

    public String getPremiumRate() {
        return premiumRate;
    }

    public void setPremiumRate(String premiumRate) {
        this.premiumRate = premiumRate;
    }

    public String getTransferAmount() {
        return transferAmount;
    }

    public void setTransferAmount(String transferAmount) {
        this.transferAmount = transferAmount;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public String getPayoutCountry() {
        return payoutCountry;
    }

    public void setPayoutCountry(String payoutCountry) {
        this.payoutCountry = payoutCountry;
    }

    public String getPayoutCurrency() {
        return payoutCurrency;
    }

    public void setPayoutCurrency(String payoutCurrency) {
        this.payoutCurrency = payoutCurrency;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getCalculateBy() {
        return calculateBy;
    }

    public void setCalculateBy(String calculateBy) {
        this.calculateBy = calculateBy;
    }

    public String getPayoutLocationId() {
        return payoutLocationId;
    }

    public void setPayoutLocationId(String payoutLocationId) {
        this.payoutLocationId = payoutLocationId;
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getSendCurrency() {
        return sendCurrency;
    }

    public void setSendCurrency(String sendCurrency) {
        this.sendCurrency = sendCurrency;
    }

    public String getService_Fee() {
        return Service_Fee;
    }

    public void setService_Fee(String service_Fee) {
        Service_Fee = service_Fee;
    }


    /**
     * Builds a GetEXRate request from the current field values plus the static branch code from
     * User, then hands it to the inherited call with callback. This method itself stores nothing
     * from the reply, so the caller must feed the result to addResponseToCalculator.
     */
    public void callApi(User sender, ResultListener callback) {

        SoapObject request = new SoapObject("WebServices", "GetEXRate");

        Log.i(TAG, "callApi: getPaymenttype: "+getPaymentType());

        request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
        request.addProperty("USER_ID", "YOUR_USER_ID");

        // Read from the static User accessor, not from sender; the same accessor feeds the
        // signature below, so the sent and hashed values match.
        request.addProperty("Agent_Branch_Code", User.getAgent_branch_code());

        request.addProperty("Payout_Country", getPayoutCountry());


        // Sent empty and left out of the signature, as is User_Free_Coupon.
        request.addProperty("Payout_agent_Id", "");

        request.addProperty("PAYOUTCURRENCY", getPayoutCurrency());
        request.addProperty("Transfer_amount", getTransferAmount());
        request.addProperty("PaymentType", getPaymentType());

        request.addProperty("CALC_BY", getCalculateBy());

        request.addProperty("PROMOTION_CODE", getPromotionCode());

        request.addProperty("User_Free_Coupon", "");

        request.addProperty("Customer_Sno", sender.getSno());

        request.addProperty("Payout_Location_Id", getPayoutLocationId());

        request.addProperty("Payment_Method_Id", getPaymentMethodId());

        // The signature input is every signed property concatenated with no separators, in the
        // order they are added above, followed by the key string. Reordering, adding or dropping a
        // signed property on one side only makes the hashed string differ from the sent fields.
        // For example, a blank promotion code adds nothing, so the calculateBy value runs straight
        // into the sender's sno.
        request.addProperty("SIGNATURE", Utils.sha("YOUR_AGENT_CODE" + "YOUR_USER_ID" +
                User.getAgent_branch_code() + getPayoutCountry() + getPayoutCurrency() +
                getTransferAmount() + getPaymentType() + getCalculateBy() + getPromotionCode() +
                sender.getSno() + getPayoutLocationId() + getPaymentMethodId() + "YOUR_SIGNATURE_KEY"));


        call(request, callback);
    }


    /**
     * Same request as callApi(User, ResultListener), except the branch code comes from
     * agentBranchCode. agentBranchCode is also hashed at the same position, so the sent value and
     * the hashed value stay identical.
     */
    public void callApi(User sender, String agentBranchCode, ResultListener callback) {

        SoapObject request = new SoapObject("WebServices", "GetEXRate");


        request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
        request.addProperty("USER_ID", "YOUR_USER_ID");

        request.addProperty("Agent_Branch_Code", agentBranchCode);

        request.addProperty("Payout_Country", getPayoutCountry());


        request.addProperty("Payout_agent_Id", "");

        request.addProperty("PAYOUTCURRENCY", getPayoutCurrency());
        request.addProperty("Transfer_amount", getTransferAmount());
        request.addProperty("PaymentType", getPaymentType());

        request.addProperty("CALC_BY", getCalculateBy());

        request.addProperty("PROMOTION_CODE", getPromotionCode());

        request.addProperty("User_Free_Coupon", "");

        request.addProperty("Customer_Sno", sender.getSno());

        request.addProperty("Payout_Location_Id", getPayoutLocationId());

        request.addProperty("Payment_Method_Id", getPaymentMethodId());

        request.addProperty("SIGNATURE", Utils.sha("YOUR_AGENT_CODE" + "YOUR_USER_ID" +

                agentBranchCode + getPayoutCountry() + getPayoutCurrency() +

                getTransferAmount() + getPaymentType() + getCalculateBy() + getPromotionCode() +
                sender.getSno() + getPayoutLocationId() + getPaymentMethodId() + "YOUR_SIGNATURE_KEY"));


        // Passes the same callback through, so reply handling is identical to the other overload.
        call(request, callback);
    }

    /**
     * Copies seven reply fields into this object, looking each up by its reply key through the
     * inherited getValue. Transfer amount and send currency are overwritten too, so the next
     * callApi sends the server's Transfer_Amount instead of the value last set. Payout country and
     * payout currency keep their previous values.
     */
    public void addResponseToCalculator(SoapObject result) {


        setExchangeRate(getValue("EXCHANGE_RATE", result));
        setSendCurrency(getValue("SendCCY", result));
        setPayoutAmount(getValue("PAYOUTAMT", result));
        setTransferAmount(getValue("Transfer_Amount", result));
        setPremiumRate(getValue("PremiumRate", result));
        setFee_Discount(getValue("Fee_Discount", result));
        setService_Fee(getValue("Service_Fee", result));


    }

    /**
     * Builds e.g. "JPY 1 = PHP 0.3812" from sendCurrency, payoutCurrency and exchangeRate; with
     * fee_Discount "200" a second line "Discount: 200" is added.
     */
    public String getExchangeRateDisplayText() {
        StringBuilder sb = new StringBuilder();

        sb.append(getSendCurrency()).append(" 1 = ")
                .append(getPayoutCurrency()).append(" ")
                .append(getExchangeRate());

        // The discount line is skipped only when fee_Discount is blank or exactly the text 0.0000.
        // The test is textual, so "0" or "0.00" still produces a line. fee_Discount must be
        // non-null here because trim is called on it.
        if (!(getFee_Discount().trim().isEmpty() || getFee_Discount().equals("0.0000"))) {
            sb.append("\n").append("Discount: ").append(getFee_Discount());
        }

        return sb.toString();
    }

    /**
     * Requests GetCountryWiseRate for the current payoutCountry. The reply goes to callback
     * through the inherited call and is not copied into this object.
     */
    public void getCountryWiseRate(AppCompatActivity activity, ResultListener callback) {
        SoapObject request = new SoapObject("WebServices", "GetCountryWiseRate");

        request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
        request.addProperty("USER_ID", "YOUR_USER_ID");
        // The fixed session value sent here is the same literal concatenated into the signature
        // below; change both together.
        request.addProperty("AGENT_SESSION_ID", "dsaf");
        request.addProperty("PAYOUT_COUNTRY", getPayoutCountry());
        request.addProperty("SIGNATURE",
                Utils.sha("YOUR_AGENT_CODE" + "YOUR_USER_ID" + "dsaf" + getPayoutCountry() + "YOUR_SIGNATURE_KEY"));
        call(request, callback);
    }


    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all fifteen instance fields as strings in a fixed order, and Calculator(Parcel) must
     * read them back in exactly this order. That is why payoutCountryISO2 comes near the end here
     * and there; a new field must be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.payoutAmount);
        dest.writeString(this.fee_Discount);
        dest.writeString(this.premiumRate);
        dest.writeString(this.transferAmount);
        dest.writeString(this.promotionCode);
        dest.writeString(this.payoutCountry);
        dest.writeString(this.payoutCurrency);
        dest.writeString(this.paymentType);
        dest.writeString(this.calculateBy);
        dest.writeString(this.payoutLocationId);
        dest.writeString(this.paymentMethodId);
        dest.writeString(this.exchangeRate);
        dest.writeString(this.sendCurrency);
        dest.writeString(this.payoutCountryISO2);
        dest.writeString(this.Service_Fee);
    }

    /**
     * Keeps the field initialisers, so a fresh Calculator carries the default quote values.
     */
    public Calculator() {
    }

    /**
     * Overwrites every field, defaults included, with the parcel's values in writeToParcel's
     * order.
     */
    public Calculator(Parcel in) {
        this.payoutAmount = in.readString();
        this.fee_Discount = in.readString();
        this.premiumRate = in.readString();
        this.transferAmount = in.readString();
        this.promotionCode = in.readString();
        this.payoutCountry = in.readString();
        this.payoutCurrency = in.readString();
        this.paymentType = in.readString();
        this.calculateBy = in.readString();
        this.payoutLocationId = in.readString();
        this.paymentMethodId = in.readString();
        this.exchangeRate = in.readString();
        this.sendCurrency = in.readString();
        this.payoutCountryISO2 = in.readString();
        this.Service_Fee = in.readString();
    }

    /**
     * Lets Android rebuild Calculator instances from a parcel through the Parcel constructor.
     */
    public static Parcelable.Creator<Calculator> CREATOR = new Parcelable.Creator<Calculator>() {
        @Override
        public Calculator createFromParcel(Parcel source) {
            return new Calculator(source);
        }

        @Override
        public Calculator[] newArray(int size) {
            return new Calculator[size];
        }
    };
}
