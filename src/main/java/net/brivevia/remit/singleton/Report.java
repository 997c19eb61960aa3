/*
 * Holds one remittance transaction as a set of strings, and passes it between Android components
 * as a Parcelable. The strings serve two roles: query parameters for SOAP calls, and fields filled
 * from SOAP results. Each of the three request methods reads the current user and this object's
 * fields and adds them as request properties. It then signs the concatenated values with Utils.sha
 * and hands the request and listener to the inherited call. Separately, the two store methods copy
 * values from a result SoapObject back into the fields by key.
 */
package net.brivevia.remit.singleton;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import net.brivevia.remit.Webservice;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

/**
 * Every field starts as an empty string except flag, which starts as "TXN". A fresh Report
 * therefore sends non-null values in every request property and in the signature text. A field
 * becomes null only through a setter or a Parcel that carried null.
 */
public class Report extends Iremit {

    public static final String TAG = "Report";

    private String receiverFullName = "";
    private String receiverID = "";
    private String fromDate = "";
    private String toDate = "";
    private String pStatus = "";
    private String transactionNo = "";
    private String pinNo = "";
    private String transactionDate = "";
    private String payoutAmount = "";
    private String payoutCurrency = "";
    private String transferAmount = "";
    private String senderCurrency = "";
    private String paymentType = "";
    private String branchCode = "";
    private String promotionDiscount = "";
    private String referenceNo = "";
    private String processID = "";
    private String transactionStatus = "";
    private String receiverFirstName = "";
    private String receiverLastName = "";
    private String receiverCountry = "";
    private String payoutLocationName = "";
    private String exchangeRate = "";
    private String receiverAddress = "";
    private String receiverBankBranch = "";
    private String receiverBankName = "";
    private String promotionRate = "";
    private String transferFee = "";
    private String paidBy = "";
    private String bankAccountNumber = "";
    /**
     * This default is sent as the Flag property of the list request and hashed into its signature
     * until setFlag replaces it.
     */
    private String flag = "TXN";
    private String collectAmount = "";
    private String status = "";
    private String approveDate = "";
    private String Promotioncode_name = "";
    private String wallet_discount = "";
    private String PINNO_encrypt = "";
    private String cancellationinfo = "";
    private String app_label = "";

    /**
     * Leaves every field at its initializer, which is the state a caller starts from when building
     * a new query.
     */
    public Report() {
    }

    /**
     * Reads the 39 strings in exactly the order writeToParcel writes them. Parcel values carry no
     * names, so adding, removing or moving a field in one method without the other shifts every
     * later value into the wrong field. A null that was written comes back as null, not as the
     * empty-string default.
     */
    public Report(Parcel in) {
        this.receiverFullName = in.readString();
        this.receiverID = in.readString();
        this.fromDate = in.readString();
        this.toDate = in.readString();
        this.pStatus = in.readString();
        this.transactionNo = in.readString();
        this.pinNo = in.readString();
        this.transactionDate = in.readString();
        this.payoutAmount = in.readString();
        this.payoutCurrency = in.readString();
        this.transferAmount = in.readString();
        this.senderCurrency = in.readString();
        this.paymentType = in.readString();
        this.branchCode = in.readString();
        this.promotionDiscount = in.readString();
        this.referenceNo = in.readString();
        this.processID = in.readString();
        this.transactionStatus = in.readString();
        this.receiverFirstName = in.readString();
        this.receiverLastName = in.readString();
        this.receiverCountry = in.readString();
        this.payoutLocationName = in.readString();
        this.exchangeRate = in.readString();
        this.receiverAddress = in.readString();
        this.receiverBankBranch = in.readString();
        this.receiverBankName = in.readString();
        this.promotionRate = in.readString();
        this.transferFee = in.readString();
        this.paidBy = in.readString();
        this.bankAccountNumber = in.readString();
        this.flag = in.readString();
        this.collectAmount = in.readString();
        this.status = in.readString();
        this.approveDate = in.readString();
        this.Promotioncode_name = in.readString();
        this.wallet_discount = in.readString();
        this.PINNO_encrypt = in.readString();
        this.cancellationinfo = in.readString();
        this.app_label = in.readString();
    }

    /**
     * Android looks this static field up by name to rebuild Report objects from a Parcel. newArray
     * returns an array of nulls of the requested size for array unparceling.
     */
    public static Parcelable.Creator CREATOR = new Parcelable.Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel in) {
            return new Report(in);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field as a string in declaration order. The flags argument is ignored because
     * strings need no special handling. Keep this list in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.receiverFullName);
        dest.writeString(this.receiverID);
        dest.writeString(this.fromDate);
        dest.writeString(this.toDate);
        dest.writeString(this.pStatus);
        dest.writeString(this.transactionNo);
        dest.writeString(this.pinNo);
        dest.writeString(this.transactionDate);
        dest.writeString(this.payoutAmount);
        dest.writeString(this.payoutCurrency);
        dest.writeString(this.transferAmount);
        dest.writeString(this.senderCurrency);
        dest.writeString(this.paymentType);
        dest.writeString(this.branchCode);
        dest.writeString(this.promotionDiscount);
        dest.writeString(this.referenceNo);
        dest.writeString(this.processID);
        dest.writeString(this.transactionStatus);
        dest.writeString(this.receiverFirstName);
        dest.writeString(this.receiverLastName);
        dest.writeString(this.receiverCountry);
        dest.writeString(this.payoutLocationName);
        dest.writeString(this.exchangeRate);
        dest.writeString(this.receiverAddress);
        dest.writeString(this.receiverBankBranch);
        dest.writeString(this.receiverBankName);
        dest.writeString(this.promotionRate);
        dest.writeString(this.transferFee);
        dest.writeString(this.paidBy);
        dest.writeString(this.bankAccountNumber);
        dest.writeString(this.flag);
        dest.writeString(this.collectAmount);
        dest.writeString(this.status);
        dest.writeString(this.approveDate);
        dest.writeString(this.Promotioncode_name);
        dest.writeString(this.wallet_discount);
        dest.writeString(this.PINNO_encrypt);
        dest.writeString(this.cancellationinfo);
        dest.writeString(this.app_label);
    }

    public String getCollectAmount() {
        return collectAmount;
    }

    public void setCollectAmount(String collectAmount) {
        this.collectAmount = collectAmount;
    }

    /**
     * loadTransactionList reads this both for the Flag property and for the signature text, so
     * both always see the same value.
     */
    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * Sent as ReceiverName in the list request. Neither store method writes this field, so a
     * filter set here survives storing a result.
     */
    public String getReceiverFullName() {
        return receiverFullName;
    }

    public void setReceiverFullName(String receiverFullName) {
        this.receiverFullName = receiverFullName;
    }

    public String getReceiverID() {
        return receiverID;
    }

    public void setReceiverID(String receiverID) {
        this.receiverID = receiverID;
    }

    /**
     * Together with getToDate, this supplies the date range of the list request. The strings are
     * passed through unchanged, so their format is whatever the caller set.
     */
    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getpStatus() {
        return pStatus;
    }

    public void setpStatus(String pStatus) {
        this.pStatus = pStatus;
    }

    /**
     * Used by all three requests: as TranId in the list request and as Tranno in the detail and
     * redo requests. Both store methods overwrite it from the Tranno result value.
     */
    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public String getPinNo() {
        return pinNo;
    }

    /**
     * Filled only by storeTransactionDetailsAndRetrive; storeTransactionDetails leaves any earlier
     * value in place.
     */
    public String getApproveDate() {
        return approveDate;
    }

    public void setApproveDate(String approveDate) {
        this.approveDate = approveDate;
    }

    public void setPinNo(String pinNo) {
        this.pinNo = pinNo;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getPayoutAmount() {
        return payoutAmount;
    }

    public void setPayoutAmount(String payoutAmount) {
        this.payoutAmount = payoutAmount;
    }

    public String getPayoutCurrency() {
        return payoutCurrency;
    }

    public void setPayoutCurrency(String payoutCurrency) {
        this.payoutCurrency = payoutCurrency;
    }

    public String getTransferAmount() {
        return transferAmount;
    }

    public void setTransferAmount(String transferAmount) {
        this.transferAmount = transferAmount;
    }

    public String getSenderCurrency() {
        return senderCurrency;
    }

    public void setSenderCurrency(String senderCurrency) {
        this.senderCurrency = senderCurrency;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getPromotionDiscount() {
        return promotionDiscount;
    }

    public void setPromotionDiscount(String promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    /**
     * Sent as Refno only by loadTransactionDetail; redoTransaction leaves it out of both
     * properties and signature. No store method changes it, so it survives storing a result.
     */
    public String getReferenceNo() {
        return referenceNo;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    /**
     * Sent as Process_id by both the detail and redo requests, and kept across store calls.
     */
    public String getProcessID() {
        return processID;
    }

    public void setProcessID(String processID) {
        this.processID = processID;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    /**
     * The store methods fill this from the ReceiverName result key. receiverFullName is a separate
     * field, even though the list request sends it under the same ReceiverName name.
     */
    public String getReceiverFirstName() {
        return receiverFirstName;
    }

    public void setReceiverFirstName(String receiverFirstName) {
        this.receiverFirstName = receiverFirstName;
    }

    public String getReceiverLastName() {
        return receiverLastName;
    }

    public void setReceiverLastName(String receiverLastName) {
        this.receiverLastName = receiverLastName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReceiverCountry() {
        return receiverCountry;
    }

    public void setReceiverCountry(String receiverCountry) {
        this.receiverCountry = receiverCountry;
    }

    public String getPayoutLocationName() {
        return payoutLocationName;
    }

    public void setPayoutLocationName(String payoutLocationName) {
        this.payoutLocationName = payoutLocationName;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getReceiverBankBranch() {
        return receiverBankBranch;
    }

    public void setReceiverBankBranch(String receiverBankBranch) {
        this.receiverBankBranch = receiverBankBranch;
    }

    public String getReceiverBankName() {
        return receiverBankName;
    }

    public void setReceiverBankName(String receiverBankName) {
        this.receiverBankName = receiverBankName;
    }

    public String getPromotionRate() {
        return promotionRate;
    }

    public void setPromotionRate(String promotionRate) {
        this.promotionRate = promotionRate;
    }

    public String getTransferFee() {
        return transferFee;
    }

    public void setTransferFee(String transferFee) {
        this.transferFee = transferFee;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    /**
     * Set only by storeTransactionDetailsAndRetrive, together with app_label, wallet_discount and
     * PINNO_encrypt.
     */
    public String getCancellationinfo() {
        return cancellationinfo;
    }

    public void setCancellationinfo(String cancellationinfo) {
        this.cancellationinfo = cancellationinfo;
    }

    public String getApp_label() {
        return app_label;
    }

    public void setApp_label(String app_label) {
        this.app_label = app_label;
    }

    /**
     * Loads the transaction report (transaction list).
     * The signature is a hash of all parameter values followed by the shared secret.
     */
    public void loadTransactionList(AppCompatActivity activity, ResultListener listener) {
        // The user is fetched from the activity on each call, so the customer number reflects the
        // user at request time, not when this object was built.
        User user = User.getCurrentUser(activity);
        // The namespace and method name select the list operation; the detail and redo requests
        // use GetTransactionDetail instead.
        SoapObject request = new SoapObject("WebServices", "GetTransactionDetailList");
        request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
        request.addProperty("USER_ID", "YOUR_USER_ID");
        request.addProperty("Lang_Code", Webservice.Lang_Code);
        request.addProperty("Flag", getFlag());
        request.addProperty("TranId", getTransactionNo());
        request.addProperty("CustomerID", user.getSno());
        request.addProperty("ReceiverName", getReceiverFullName());
        request.addProperty("ReceiverID", getReceiverID());
        request.addProperty("FromDate", getFromDate());
        request.addProperty("ToDate", getToDate());
        // The hashed text concatenates the same values, in the same order, as the properties
        // above, with the secret appended last. Any property added, removed or reordered must be
        // changed here too, or the signature no longer covers what is sent. Empty fields add
        // nothing to the text but are still sent. For example, with flag "TXN" and an empty
        // transaction number, "TXN" is followed directly by the customer number.
        request.addProperty("SIGNATURE", Utils.sha(
                "YOUR_AGENT_CODE" + "YOUR_USER_ID" + Webservice.Lang_Code + getFlag() + getTransactionNo()
                        + user.getSno()
                        + getReceiverFullName() + getReceiverID()
                        + getFromDate() + getToDate()
                        + "YOUR_SIGNATURE_SECRET"));
        // Hands the signed request and the listener to the inherited call. This method itself
        // copies no result into the fields.
        call(request, listener);
    }

    /**
     * Requests one transaction's detail by transaction number, reference number and process ID,
     * plus the customer number and agent branch code. The branch code comes from a static User
     * accessor, not from the current user instance.
     */
    public void loadTransactionDetail(AppCompatActivity activity, ResultListener listener) {
        User user = User.getCurrentUser(activity);
        SoapObject request = new SoapObject("WebServices", "GetTransactionDetail");
        request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
        request.addProperty("USER_ID", "YOUR_USER_ID");
        request.addProperty("Customer_sno", user.getSno());
        request.addProperty("agent_branch_code", User.getAgent_branch_code());
        request.addProperty("Tranno", getTransactionNo());
        request.addProperty("Refno", getReferenceNo());
        request.addProperty("Process_id", getProcessID());
        // The signature text follows the property order: agent code, user ID, customer number,
        // branch code, transaction number, reference number, process ID, then the secret.
        request.addProperty("SIGNATURE", Utils.sha(
                "YOUR_AGENT_CODE" + "YOUR_USER_ID" + user.getSno() + User.getAgent_branch_code() + getTransactionNo()
                        + getReferenceNo() + getProcessID() + "YOUR_SIGNATURE_SECRET"));
        call(request, listener);
    }

    /**
     * Calls the same GetTransactionDetail operation as loadTransactionDetail but without Refno.
     * Only the transaction number and process ID identify the transaction here.
     */
    public void redoTransaction(AppCompatActivity activity, ResultListener listener) {
        User user = User.getCurrentUser(activity);
        SoapObject request = new SoapObject("WebServices", "GetTransactionDetail");
        request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
        request.addProperty("USER_ID", "YOUR_USER_ID");
        request.addProperty("Customer_sno", user.getSno());
        request.addProperty("agent_branch_code", User.getAgent_branch_code());
        request.addProperty("Tranno", getTransactionNo());
        request.addProperty("Process_id", getProcessID());
        // The reference number is left out of the hashed text to match the omitted Refno property,
        // so both stay in step.
        request.addProperty("SIGNATURE", Utils.sha(
                "YOUR_AGENT_CODE" + "YOUR_USER_ID" + user.getSno() + User.getAgent_branch_code() + getTransactionNo()
                        + getProcessID() + "YOUR_SIGNATURE_SECRET"));
        call(request, listener);
    }

    /**
     * Copies one result object into the fields by key: transaction number, PIN, amounts,
     * currencies, receiver and bank details, fees and promotion values. The query-only fields, and
     * the five extra fields filled by storeTransactionDetailsAndRetrive, keep their previous
     * values. What a field receives when a key is absent depends on Utils.getValue.
     */
    public void storeTransactionDetails(SoapObject resultData) {
        setTransactionStatus(Utils.getValue(resultData, "TransStatus"));
        setTransactionNo(Utils.getValue(resultData, "Tranno"));
        setPinNo(Utils.getValue(resultData, "PINNO"));
        setCollectAmount(Utils.getValue(resultData, "CollectAmount"));
        // senderCurrency is assigned again further down from paidCType. The last assignment wins,
        // so reordering these lines changes which result key senderCurrency ends up holding.
        setSenderCurrency(Utils.getValue(resultData, "CollectCCY"));
        setPayoutAmount(Utils.getValue(resultData, "PayoutAmount"));
        setPayoutCurrency(Utils.getValue(resultData, "PayoutCCY"));
        // The ReceiverName result value goes into receiverFirstName, not receiverFullName.
        setReceiverFirstName(Utils.getValue(resultData, "ReceiverName"));
        setReceiverLastName(Utils.getValue(resultData, "ReceiverLastName"));
        setReceiverCountry(Utils.getValue(resultData, "ReceiverCountry"));
        setPayoutLocationName(Utils.getValue(resultData, "payout_location_name"));
        setTransactionDate(Utils.getValue(resultData, "TransactionDate"));
        setStatus(Utils.getValue(resultData, "STATUS"));
        setExchangeRate(Utils.getValue(resultData, "ExRate"));
        setPaymentType(Utils.getValue(resultData, "paymentType"));
        setReceiverAddress(Utils.getValue(resultData, "ReceiverAddress"));
        setReceiverBankBranch(Utils.getValue(resultData, "rBankBranch"));
        setReceiverBankName(Utils.getValue(resultData, "rBankName"));
        setPromotionRate(Utils.getValue(resultData, "PromotionPremiumRate"));
        setTransferFee(Utils.getValue(resultData, "TransferFee"));
        setPromotionDiscount(Utils.getValue(resultData, "PromotionDiscount"));
        setPaidBy(Utils.getValue(resultData, "PaidBy"));
        setTransferAmount(Utils.getValue(resultData, "SendAmount"));
        setSenderCurrency(Utils.getValue(resultData, "paidCType"));
        setBankAccountNumber(Utils.getValue(resultData, "BankAccountNumber"));
        setPromotioncode_name(Utils.getValue(resultData, "Promotioncode_name"));
    }


    /**
     * Performs the same assignments as storeTransactionDetails, in the same order, with
     * approveDate inserted before the promotion code name. It then also sets wallet_discount,
     * PINNO_encrypt, cancellationinfo and app_label. Use this method when those fields must be
     * refreshed, since the shorter one leaves them as they were.
     */
    public void storeTransactionDetailsAndRetrive(SoapObject resultData) {
        setTransactionStatus(Utils.getValue(resultData, "TransStatus"));
        setTransactionNo(Utils.getValue(resultData, "Tranno"));
        setPinNo(Utils.getValue(resultData, "PINNO"));
        setCollectAmount(Utils.getValue(resultData, "CollectAmount"));
        setSenderCurrency(Utils.getValue(resultData, "CollectCCY"));
        setPayoutAmount(Utils.getValue(resultData, "PayoutAmount"));
        setPayoutCurrency(Utils.getValue(resultData, "PayoutCCY"));
        setReceiverFirstName(Utils.getValue(resultData, "ReceiverName"));
        setReceiverLastName(Utils.getValue(resultData, "ReceiverLastName"));
        setReceiverCountry(Utils.getValue(resultData, "ReceiverCountry"));
        setPayoutLocationName(Utils.getValue(resultData, "payout_location_name"));
        setTransactionDate(Utils.getValue(resultData, "TransactionDate"));
        setStatus(Utils.getValue(resultData, "STATUS"));
        setExchangeRate(Utils.getValue(resultData, "ExRate"));
        setPaymentType(Utils.getValue(resultData, "paymentType"));
        setReceiverAddress(Utils.getValue(resultData, "ReceiverAddress"));
        setReceiverBankBranch(Utils.getValue(resultData, "rBankBranch"));
        setReceiverBankName(Utils.getValue(resultData, "rBankName"));
        setPromotionRate(Utils.getValue(resultData, "PromotionPremiumRate"));
        setTransferFee(Utils.getValue(resultData, "TransferFee"));
        setPromotionDiscount(Utils.getValue(resultData, "PromotionDiscount"));
        setPaidBy(Utils.getValue(resultData, "PaidBy"));
        setTransferAmount(Utils.getValue(resultData, "SendAmount"));
        setSenderCurrency(Utils.getValue(resultData, "paidCType"));
        setBankAccountNumber(Utils.getValue(resultData, "BankAccountNumber"));
        setApproveDate(Utils.getValue(resultData, "ApproveDate"));
        setPromotioncode_name(Utils.getValue(resultData, "Promotioncode_name"));
        setWallet_discount(Utils.getValue(resultData, "wallet_discount"));
        setPINNO_encrypt(Utils.getValue(resultData, "PINNO_encrypt"));
        setCancellationinfo(Utils.getValue(resultData, "cancellationinfo"));
        setApp_label(Utils.getValue(resultData, "app_label"));
    }

    public String getPromotioncode_name() {
        return Promotioncode_name;
    }

    /**
     * Assigns without this. because the parameter name differs in case from the field
     * Promotioncode_name.
     */
    public void setPromotioncode_name(String promotioncode_name) {
        Promotioncode_name = promotioncode_name;
    }

    public String getWallet_discount() {
        return wallet_discount;
    }

    public void setWallet_discount(String wallet_discount) {
        this.wallet_discount = wallet_discount;
    }

    /**
     * Holds the PINNO_encrypt result value as received; this class neither encrypts nor decrypts
     * it.
     */
    public String getPINNO_encrypt() {
        return PINNO_encrypt;
    }

    public void setPINNO_encrypt(String PINNO_encrypt) {
        this.PINNO_encrypt = PINNO_encrypt;
    }
}
