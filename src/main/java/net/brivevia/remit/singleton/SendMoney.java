/*
 * Holds the details of one money transfer as string fields and runs the web-service calls that
 * quote, send and confirm it. The object is Parcelable, so the whole transfer can travel between
 * Android components and be rebuilt field by field. calculateAndSendMoney chains two SOAP calls: a
 * fee quote whose reply overwrites amount fields on this object, then the SendMoney request built
 * from those updated fields. confirmSend is a separate SendMoneyConfirm call keyed by sno and
 * receiver_sno. Every request carries a SIGNATURE, the Utils.sha hash of its values joined in the
 * order they are added, followed by a key string.
 */
package net.brivevia.remit.singleton;

import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.Webservice;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

/**
 * The unqualified call method and ERROR_TEXT field used below are inherited through Iremit. The
 * class writes its state to a Parcel itself through writeToParcel and the Parcel constructor.
 */
public class SendMoney extends Iremit {

    /**
     * Log tag used by the diagnostic Log.i calls in calculateAndSendMoney.
     */
    public final static String TAG = "SendMoney";

    /**
     * Fields start as empty strings, so a new instance puts empty values, not the text "null",
     * into request properties and signature concatenations.
     */
    private String receiver_sno = "";
    private String payout_Country = "";
    private String calc_BY = "";
    private String payment_Mode_ID = "";
    private String paymentType = "";
    private String purpose_of_Remit = "";
    private String name_Of_Goods = "";
    private String country_Of_Origin = "";
    private String port_Of_Embarkation = "";
    private String country_Of_Destination = "";
    /**
     * This lowercase field is the one behind getPromotion_Code and setPromotion_Code, and it is
     * the value sent as the promotion code in both requests.
     */
    private String promotion_Code = "";
    private String user_Free_Coupon = "";
    private String code = "";
    private String message = "";
    private String sno = "";
    private String process_id = "";
    private String agentID = "";
    private String calc_mode = "";
    private String sendercountry = "";
    private String sendercurrency = "";
    private String payoutCurrency = "";
    private String tranfer_amount = "";
    private String servicecharge = "";
    private String collect_amount = "";
    private String payoutamount = "";
    private String customer_rate = "";
    private String create_ts = "";
    private String tranno = "";

    /**
     * The capitalised fields from here to TotalPay are separate from their lowercase look-alikes
     * and are parceled at their own positions.
     */
    private String Branch_Code = "";
    private String Deposit_Mode_ID = "";
    /**
     * Distinct from promotion_Code: the promotion accessors act on the lowercase field, not on
     * this one.
     */
    private String Promotion_Code = "";
    /**
     * getUse_Free_Coupon and setUse_Free_Coupon act on this field, while getUser_Free_Coupon acts
     * on user_Free_Coupon.
     */
    private String Use_Free_Coupon = "";
    private String discount_fee = "";
    private String premium_rate = "";
    private String user_ip_address = "";
    private String Purpose_of_Remit_other = "";
    private String Subscriber_Number = "";
    private String created_by = "";
    private String remarks = "";
    private String SLA_Message = "";
    /**
     * getPaymentMode and setPaymentMode act on this capitalised field, not on the lowercase
     * paymentMode below. calculateAndSendMoney fills it from the PaymentMode value in the fee
     * reply.
     */
    private String PaymentMode = "";
    /**
     * Unlike the other fields it starts as "0". A successful fee quote overwrites it with the
     * reply's TotalPay.
     */
    private String TotalPay = "0";

    private String deposit_type_id = "";
    private String paymentMode = "";
    private String payoutLocationID = "";
    private String payoutAgentID = "";
    private String receiverName = "";

    private String exchangeRate = "";
    private String pinNo = "";
    private String relation = "";

    private String address = "";

    private String paymentType_label = "";

    /**
     * Package-private. It is sent as Wallet_Amount in the SendMoney request and is the last value
     * before the key in that request's signature.
     */
    String walletAmount = "";

    public String getExchangeRate() {
        return exchangeRate;
    }

    public String getPaymentType_label() {
        return paymentType_label;
    }

    public void setPaymentType_label(String paymentType_label) {
        this.paymentType_label = paymentType_label;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getPinNo() {
        return pinNo;
    }

    public void setPinNo(String pinNo) {
        this.pinNo = pinNo;
    }

    /**
     * Declared here, away from the other fields, but parceled near the end, after walletAmount.
     * Parcel order follows writeToParcel, not declaration order.
     */
    String cancelDate = "";

    public String getCancelDate() {
        return cancelDate;
    }

    public void setCancelDate(String cancelDate) {
        this.cancelDate = cancelDate;
    }

    public String getPayoutAgentID() {
        return payoutAgentID;
    }

    public void setPayoutAgentID(String payoutAgentID) {
        this.payoutAgentID = payoutAgentID;
    }

    public String getPayoutLocationID() {
        return payoutLocationID;
    }

    public void setPayoutLocationID(String payoutLocationID) {
        this.payoutLocationID = payoutLocationID;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getWalletAmount() {
        return walletAmount;
    }

    public void setWalletAmount(String walletAmount) {
        this.walletAmount = walletAmount;
    }

    /**
     * Writes every field declared in this class as a string, in a fixed order that the Parcel
     * constructor must read back exactly. A Parcel stores no field names, so inserting, removing
     * or reordering one write without the matching read shifts every later value into the wrong
     * field. The flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(receiver_sno);
        dest.writeString(payout_Country);
        dest.writeString(calc_BY);
        dest.writeString(payment_Mode_ID);
        dest.writeString(paymentType);
        dest.writeString(purpose_of_Remit);
        dest.writeString(name_Of_Goods);
        dest.writeString(country_Of_Origin);
        dest.writeString(port_Of_Embarkation);
        dest.writeString(country_Of_Destination);
        dest.writeString(promotion_Code);
        dest.writeString(user_Free_Coupon);
        dest.writeString(code);
        dest.writeString(message);
        dest.writeString(sno);
        dest.writeString(process_id);
        dest.writeString(agentID);
        dest.writeString(calc_mode);
        dest.writeString(sendercountry);
        dest.writeString(sendercurrency);
        dest.writeString(payoutCurrency);
        dest.writeString(tranfer_amount);
        dest.writeString(servicecharge);
        dest.writeString(collect_amount);
        dest.writeString(payoutamount);
        dest.writeString(customer_rate);
        dest.writeString(create_ts);
        dest.writeString(tranno);
        dest.writeString(Branch_Code);
        dest.writeString(Deposit_Mode_ID);
        dest.writeString(Promotion_Code);
        dest.writeString(Use_Free_Coupon);
        dest.writeString(discount_fee);
        dest.writeString(premium_rate);
        dest.writeString(user_ip_address);
        dest.writeString(Purpose_of_Remit_other);
        dest.writeString(Subscriber_Number);
        dest.writeString(created_by);
        dest.writeString(remarks);
        dest.writeString(SLA_Message);
        dest.writeString(PaymentMode);
        dest.writeString(TotalPay);
        dest.writeString(deposit_type_id);
        dest.writeString(paymentMode);
        dest.writeString(payoutLocationID);
        dest.writeString(payoutAgentID);
        dest.writeString(receiverName);
        dest.writeString(exchangeRate);
        dest.writeString(pinNo);
        dest.writeString(relation);
        dest.writeString(address);
        dest.writeString(paymentType_label);
        dest.writeString(walletAmount);
        dest.writeString(cancelDate);
        // txndate, app_label and deadline are declared near the end of the class but are written
        // last here, and read last in the constructor.
        dest.writeString(txndate);
        dest.writeString(app_label);
        dest.writeString(deadline);
    }

    /**
     * Leaves every field at its declared default: an empty string, or "0" for TotalPay.
     */
    public SendMoney() {

    }

    /**
     * Mirror of writeToParcel: each readString must sit at the same position as its writeString. A
     * field that was null when written comes back null here, not empty.
     */
    public SendMoney(Parcel source) {
        receiver_sno = source.readString();
        payout_Country = source.readString();
        calc_BY = source.readString();
        payment_Mode_ID = source.readString();
        paymentType = source.readString();
        purpose_of_Remit = source.readString();
        name_Of_Goods = source.readString();
        country_Of_Origin = source.readString();
        port_Of_Embarkation = source.readString();
        country_Of_Destination = source.readString();
        promotion_Code = source.readString();
        user_Free_Coupon = source.readString();
        code = source.readString();
        message = source.readString();
        sno = source.readString();
        process_id = source.readString();
        agentID = source.readString();
        calc_mode = source.readString();
        sendercountry = source.readString();
        sendercurrency = source.readString();
        payoutCurrency = source.readString();
        tranfer_amount = source.readString();
        servicecharge = source.readString();
        collect_amount = source.readString();
        payoutamount = source.readString();
        customer_rate = source.readString();
        create_ts = source.readString();
        tranno = source.readString();
        Branch_Code = source.readString();
        Deposit_Mode_ID = source.readString();
        Promotion_Code = source.readString();
        Use_Free_Coupon = source.readString();
        discount_fee = source.readString();
        premium_rate = source.readString();
        user_ip_address = source.readString();
        Purpose_of_Remit_other = source.readString();
        Subscriber_Number = source.readString();
        created_by = source.readString();
        remarks = source.readString();
        SLA_Message = source.readString();
        PaymentMode = source.readString();
        TotalPay = source.readString();
        deposit_type_id = source.readString();
        paymentMode = source.readString();
        payoutLocationID = source.readString();
        payoutAgentID = source.readString();
        receiverName = source.readString();
        exchangeRate = source.readString();
        pinNo = source.readString();
        relation = source.readString();
        address = source.readString();
        paymentType_label = source.readString();
        walletAmount = source.readString();
        cancelDate = source.readString();
        txndate = source.readString();
        app_label = source.readString();
        deadline = source.readString();
    }

    /**
     * Android finds this static CREATOR field to rebuild SendMoney objects from a Parcel.
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates a typed
     * array of nulls.
     */
    public static Parcelable.Creator CREATOR = new Parcelable.Creator<SendMoney>() {
        @Override
        public SendMoney createFromParcel(Parcel source) {
            return new SendMoney(source);
        }

        @Override
        public SendMoney[] newArray(int size) {
            return new SendMoney[size];
        }
    };

    /**
     * Zero means the parceled contents hold no special objects such as file descriptors; only
     * strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getReceiver_sno() {
        return receiver_sno;
    }

    public void setReceiver_sno(String receiver_sno) {
        this.receiver_sno = receiver_sno;
    }

    public String getPayout_Country() {
        return payout_Country;
    }

    public void setPayout_Country(String payout_Country) {
        this.payout_Country = payout_Country;
    }

    public String getCalc_BY() {
        return calc_BY;
    }

    public void setCalc_BY(String calc_BY) {
        this.calc_BY = calc_BY;
    }

    public String getPayment_Mode_ID() {
        return payment_Mode_ID;
    }

    public void setPayment_Mode_ID(String payment_Mode_ID) {
        this.payment_Mode_ID = payment_Mode_ID;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getPurpose_of_Remit() {
        return purpose_of_Remit;
    }

    public void setPurpose_of_Remit(String purpose_of_Remit) {
        this.purpose_of_Remit = purpose_of_Remit;
    }

    public String getName_Of_Goods() {
        return name_Of_Goods;
    }

    public void setName_Of_Goods(String name_Of_Goods) {
        this.name_Of_Goods = name_Of_Goods;
    }

    public String getCountry_Of_Origin() {
        return country_Of_Origin;
    }

    public void setCountry_Of_Origin(String country_Of_Origin) {
        this.country_Of_Origin = country_Of_Origin;
    }

    public String getPort_Of_Embarkation() {
        return port_Of_Embarkation;
    }

    public void setPort_Of_Embarkation(String port_Of_Embarkation) {
        this.port_Of_Embarkation = port_Of_Embarkation;
    }

    public String getCountry_Of_Destination() {
        return country_Of_Destination;
    }

    public void setCountry_Of_Destination(String country_Of_Destination) {
        this.country_Of_Destination = country_Of_Destination;
    }

    public String getDiscount_fee() {
        return discount_fee;
    }

    public void setDiscount_fee(String discount_fee) {
        this.discount_fee = discount_fee;
    }

    public String getPremium_rate() {
        return premium_rate;
    }

    public void setPremium_rate(String premium_rate) {
        this.premium_rate = premium_rate;
    }

    public String getUser_ip_address() {
        return user_ip_address;
    }

    public void setUser_ip_address(String user_ip_address) {
        this.user_ip_address = user_ip_address;
    }

    public String getPurpose_of_Remit_other() {
        return Purpose_of_Remit_other;
    }

    public void setPurpose_of_Remit_other(String Purpose_of_Remit_other) {
        this.Purpose_of_Remit_other = Purpose_of_Remit_other;
    }

    public String getSubscriber_Number() {
        return Subscriber_Number;
    }

    public void setSubscriber_Number(String Subscriber_Number) {
        this.Subscriber_Number = Subscriber_Number;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getSLA_Message() {
        return SLA_Message;
    }

    public void setSLA_Message(String SLA_Message) {
        this.SLA_Message = SLA_Message;
    }

    public String getPaymentMode() {
        return PaymentMode;
    }

    public void setPaymentMode(String PaymentMode) {
        this.PaymentMode = PaymentMode;
    }

    public String getTotalPay() {
        return TotalPay;
    }

    public void setTotalPay(String TotalPay) {
        this.TotalPay = TotalPay;
    }

    public String getDeposit_type_id() {
        return deposit_type_id;
    }

    public void setDeposit_type_id(String deposit_type_id) {
        this.deposit_type_id = deposit_type_id;
    }

    public String getPromotion_Code() {
        return promotion_Code;
    }

    public void setPromotion_Code(String promotion_Code) {
        this.promotion_Code = promotion_Code;
    }

    public String getUse_Free_Coupon() {
        return Use_Free_Coupon;
    }

    public void setUse_Free_Coupon(String Use_Free_Coupon) {
        this.Use_Free_Coupon = Use_Free_Coupon;
    }

    public String getUser_Free_Coupon() {
        return user_Free_Coupon;
    }

    public void setUser_Free_Coupon(String user_Free_Coupon) {
        this.user_Free_Coupon = user_Free_Coupon;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getProcess_id() {
        return process_id;
    }

    public void setProcess_id(String process_id) {
        this.process_id = process_id;
    }

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public String getCalc_mode() {
        return calc_mode;
    }

    public void setCalc_mode(String calc_mode) {
        this.calc_mode = calc_mode;
    }

    public String getSendercountry() {
        return sendercountry;
    }

    public void setSendercountry(String sendercountry) {
        this.sendercountry = sendercountry;
    }

    public String getSendercurrency() {
        return sendercurrency;
    }

    public void setSendercurrency(String sendercurrency) {
        this.sendercurrency = sendercurrency;
    }

    public String getPayoutCurrency() {
        return payoutCurrency;
    }

    public void setPayoutCurrency(String payoutCurrency) {
        this.payoutCurrency = payoutCurrency;
    }

    /**
     * The user-entered amount is sent as transfer_amount in the fee quote, replaced by the quoted
     * SendAmount, then sent as Send_Amount.
     */
    public String getTranfer_amount() {
        return tranfer_amount;
    }

    public void setTranfer_amount(String tranfer_amount) {
        this.tranfer_amount = tranfer_amount;
    }

    public String getServicecharge() {
        return servicecharge;
    }

    public void setServicecharge(String servicecharge) {
        this.servicecharge = servicecharge;
    }

    public String getCollect_amount() {
        return collect_amount;
    }

    public void setCollect_amount(String collect_amount) {
        this.collect_amount = collect_amount;
    }

    /**
     * Not touched by the fee reply, so Receive_Amount in the SendMoney request is whatever was set
     * before calculateAndSendMoney ran.
     */
    public String getPayoutamount() {
        return payoutamount;
    }

    public void setPayoutamount(String payoutamount) {
        this.payoutamount = payoutamount;
    }

    public String getCustomer_rate() {
        return customer_rate;
    }

    public void setCustomer_rate(String customer_rate) {
        this.customer_rate = customer_rate;
    }

    public String getCreate_ts() {
        return create_ts;
    }

    public void setCreate_ts(String create_ts) {
        this.create_ts = create_ts;
    }

    public String getTranno() {
        return tranno;
    }

    public void setTranno(String tranno) {
        this.tranno = tranno;
    }

    public String getBranch_Code() {
        return Branch_Code;
    }

    public void setBranch_Code(String Branch_Code) {
        this.Branch_Code = Branch_Code;
    }

    public String getDeposit_Mode_ID() {
        return Deposit_Mode_ID;
    }

    public void setDeposit_Mode_ID(String Deposit_Mode_ID) {
        this.Deposit_Mode_ID = Deposit_Mode_ID;
    }

    String txndate = "";

    public String getTxndate() {
        return txndate;
    }

    public void setTxndate(String txndate) {
        this.txndate = txndate;
    }

    String app_label = "";

    public String getApp_label() {
        return app_label;
    }

    public void setApp_label(String app_label) {
        this.app_label = app_label;
    }

    String deadline = "";

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    /**
     * Sends one SendMoneyConfirm request and hands the raw result to the caller's listener. Unlike
     * calculateAndSendMoney, it shows no dialogs and dismisses nothing. getSno() is sent as
     * orderreference, so sno should hold the order reference first; with the default it sends an
     * empty one. The activity is used only to look up the current user.
     */
    public void confirmSend(final AppCompatActivity activity, ResultListener listener){
        // The user's sno becomes customer_sno and is also part of the signature.
        User user = User.getCurrentUser(activity);
        SoapObject request = new SoapObject("WebServices", "SendMoneyConfirm");
        request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
        request.addProperty("USER_ID", "YOUR_USER_ID");
        // The flag value appears both as a property and inside the signature string, so the two
        // must change together.
        request.addProperty("flag", "i");
        request.addProperty("orderreference", getSno());
        request.addProperty("customer_sno", user.getSno());
        request.addProperty("receiver_sno", getReceiver_sno());
        // Signature: SHA of the request values in order, followed by the shared key
        request.addProperty("SIGNATURE",Utils.sha("YOUR_AGENT_CODE"+"YOUR_USER_ID"+"i"+getSno()+user.getSno()+ getReceiver_sno()+ "YOUR_SIGNATURE_KEY"));
        // The result goes straight to listener; null results, cancellation and errors are all left
        // to it.
        call(request,listener);
    }

    /**
     * Runs a fee quote and, only if it succeeds, the actual send, without the caller waiting in
     * between. Failures are handled here with dialogs tied to loadingFragment. A null quote result
     * shows ERROR_TEXT, a non-zero CODE shows the server MESSAGE, a cancel dismisses the loader,
     * and an error shows the span. resultListener is called only with the SendMoney result, and
     * this method does not dismiss loadingFragment on that path.
     */
    public void calculateAndSendMoney(final AppCompatActivity activity,
                                      final LoadingFragment loadingFragment, final ResultListener resultListener){
        // final because the anonymous listener reads user.getSno() later, when it builds the send
        // request.
        final User user = User.getCurrentUser(activity);
        SoapObject request = new SoapObject("WebServices", "GetServiceFee");
        request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
        request.addProperty("USER_ID", "YOUR_USER_ID");
        // Webservice.Lang_Code is read here for the quote and again inside the callback for the
        // send request. Both requests use whatever value it holds at each moment.
        request.addProperty("Lang_Code",Webservice.Lang_Code);
        request.addProperty("flag","s");
        request.addProperty("agent_branch_code", User.getAgent_branch_code());
        request.addProperty("Payout_Country", getPayout_Country());
        // Sent empty and left out of the signature concatenation below; User_Free_Coupon is
        // treated the same way.
        request.addProperty("payout_agent_id", "");
        request.addProperty("transfer_amount", getTranfer_amount());
        Log.i(TAG, "calculateAndSendMoney: getPaymnettype "+getPaymentType());
        request.addProperty("paymentType", getPaymentType());
        request.addProperty("PROMOTION_CODE",getPromotion_Code());
        request.addProperty("User_Free_Coupon", "");
        // The PaymentMode property takes payment_Mode_ID. The PaymentMode field is only written
        // afterwards, from the quote reply.
        request.addProperty("PaymentMode", getPayment_Mode_ID());
        // The hashed string joins the values with no separator, in the order the properties were
        // added. For example, country "NP", amount "100" and payment type "2" appear in it as
        // "NP1002".
        request.addProperty("SIGNATURE",Utils.sha("YOUR_AGENT_CODE"+"YOUR_USER_ID"+Webservice.Lang_Code+"s"+User.getAgent_branch_code()+  getPayout_Country()+
                getTranfer_amount()+ getPaymentType()+ getPromotion_Code()+ getPayment_Mode_ID()+ "YOUR_SIGNATURE_KEY"));

        call(request, new ResultListener() {
            @Override
            public void onResult(SoapObject result) {
                // Checked before getProperty(0), which would fail on a null result. The generic
                // error dialog takes over and nothing else runs.
                if(result == null){
                    DialogUtils.showErrorDialog(ERROR_TEXT,"",activity,loadingFragment);
                    return;
                }
                // The reply's first property holds the fields that Utils.getValue reads by name.
                SoapObject response = (SoapObject) result.getProperty(0);
                // "0" is the only success code. Any other value skips the send and shows the
                // server's MESSAGE instead.
                if(Utils.getValue(response,"CODE").equals("0")){
                    // These setters overwrite this object with the server's quote before the send
                    // request is built. SendAmount replaces the amount the user entered.
                    // servicecharge, TotalPay, sendercurrency, deposit_type_id and discount_fee
                    // are stored on the object but not sent in the SendMoney request.
                    setPaymentMode(Utils.getValue(response,"PaymentMode"));
                    setTranfer_amount(Utils.getValue(response,"SendAmount"));
                    setServicecharge(Utils.getValue(response,"ServiceFee"));
                    setTotalPay(Utils.getValue(response,"TotalPay"));
                    Log.i(TAG, "onResult: total 2 " + Utils.getValue(response,"TotalPay") );
                    setSendercurrency(Utils.getValue(response,"SendCCY"));
                    setDeposit_type_id(Utils.getValue(response,"deposit_type_id"));
                    setDiscount_fee(Utils.getValue(response,"Discount"));

                    // Built inside the callback, so it exists only after a successful quote and
                    // reads the fields just updated.
                    SoapObject sendRequest = new SoapObject("WebServices", "SendMoney");
                    sendRequest.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
                    sendRequest.addProperty("USER_ID", "YOUR_USER_ID");
                    sendRequest.addProperty("flag", "i");
                    sendRequest.addProperty("agent_branch_code", User.getAgent_branch_code());
                    sendRequest.addProperty("customer_sno", user.getSno());
                    sendRequest.addProperty("receiver_sno", getReceiver_sno());
                    sendRequest.addProperty("Payout_Country", getPayout_Country());
                    sendRequest.addProperty("payout_agent_id", "");
                    sendRequest.addProperty("payout_location_id", getPayoutLocationID());
                    sendRequest.addProperty("Send_Amount",getTranfer_amount());
                    // Receive_Amount and ReceiveCCY come from payoutamount and payoutCurrency,
                    // which the quote reply does not set.
                    sendRequest.addProperty("Receive_Amount",getPayoutamount());
                    sendRequest.addProperty("ReceiveCCY",getPayoutCurrency());
                    sendRequest.addProperty("CALC_BY",getCalc_BY());
                    sendRequest.addProperty("Payment_Mode_ID", getPayment_Mode_ID());
                    sendRequest.addProperty("paymentType", getPaymentType());
                    sendRequest.addProperty("Purpose_of_Remit", getPurpose_of_Remit());
                    sendRequest.addProperty("Promotion_Code", getPromotion_Code());
                    sendRequest.addProperty("User_Free_Coupon", "");
                    sendRequest.addProperty("Purpose_of_Remit_Other", getPurpose_of_Remit_other());
                    sendRequest.addProperty("Subscriber_Number", getSubscriber_Number());
                    sendRequest.addProperty("Remarks", getRemarks());
                    sendRequest.addProperty("Lang_Code", Webservice.Lang_Code);
                    sendRequest.addProperty("Name_Of_Goods", getName_Of_Goods());
                    sendRequest.addProperty("Country_Of_Origin", getCountry_Of_Origin());
                    sendRequest.addProperty("Port_Of_Embarkation", getPort_Of_Embarkation());
                    sendRequest.addProperty("Country_Of_Destination", getCountry_Of_Destination());
                    sendRequest.addProperty("Wallet_Amount", getWalletAmount());
                    // Same order as the properties above, without the two empty ones. Because
                    // tranfer_amount was updated at the start of this branch, the hash covers the
                    // quoted SendAmount, matching Send_Amount.
                    sendRequest.addProperty("SIGNATURE",Utils.sha("YOUR_AGENT_CODE"+"YOUR_USER_ID"+"i"+User.getAgent_branch_code()+user.getSno()+ getReceiver_sno()+ getPayout_Country()+
                            getPayoutLocationID()+ getTranfer_amount()+ getPayoutamount()+ getPayoutCurrency()+ getCalc_BY()+ getPayment_Mode_ID()+ getPaymentType()+
                            getPurpose_of_Remit()+ getPromotion_Code()+ getPurpose_of_Remit_other()+ getSubscriber_Number()+ getRemarks()+ Webservice.Lang_Code+  getName_Of_Goods()+
                            getCountry_Of_Origin()+ getPort_Of_Embarkation()+ getCountry_Of_Destination()+ getWalletAmount()+ "YOUR_SIGNATURE_KEY"));

                    // The caller's listener receives the SendMoney result unchanged, including any
                    // null result, cancellation or error from this second call.
                    call(sendRequest, resultListener);
                } else {
                    // The dialog cannot be cancelled, so the loading fragment stays up until the
                    // user presses OK, which is the only path that dismisses it here.
                    new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.errorTitle)).setMessage(Utils.getValue(response,"MESSAGE"))
                            .setCancelable(false).setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
                        }
                    }).create().show();
                }
            }

            @Override
            public void onCancel() {
                DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
            }

            @Override
            public void onError(Spanned span) {
                // Shows the error span under the shared error title through DialogUtils, with
                // loadingFragment passed along; resultListener is not called.
                DialogUtils.showErrorDialog(span,activity.getString(R.string.errorTitle),activity,loadingFragment);
            }
        });
    }

}
