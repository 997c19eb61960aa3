/*
 * Holds one remittance receiver's details as strings, fills them from SOAP responses, passes them
 * between Android components as a Parcelable, and sends them to the ReceiverManage SOAP operation.
 * Each request in this class is built by generateSoapObject, which turns the current field values
 * and a BeneficiaryStates flag into a signed SoapObject and then hands it to the inherited call
 * method with a ResultListener. The edit, send and view helpers set receiverId first, because the
 * request reads it back through getReceiverId. On a result, the edit and view helpers parse the
 * first response property into a new Beneficiary. Writing to and reading from a Parcel must keep
 * the same field order.
 */
package net.brivevia.remit.singleton;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import androidx.appcompat.app.AppCompatActivity;

import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.Webservice;
import net.brivevia.remit.beneficiary.AddBeneficiaryActivity;
import net.brivevia.remit.beneficiary.BeneficiaryDetailDialogFragment;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

/**
 * The instance serves two roles: a value object holding receiver fields, and the sender of
 * requests built from those same fields. A caller therefore sets the fields it needs on this
 * object before calling any server method.
 */
public class Beneficiary extends Iremit {

    public static final String TAG = "Beneficiary";
    public static final String KEY_STATE = "beneficiary_key";
    /**
     * Used as the fragment tag for both the loading fragment and the detail dialog in
     * getBeneficiaryDetailAndDisplay.
     */
    private static final String VIEW_BENEFICIARY = "view_beneficiary";

    private static final int BENEFICIARY_ID = 2;

    /**
     * Android uses this to rebuild a Beneficiary from an Intent extra or a Bundle, such as the one
     * added by getDataFromServerAndEdit.
     */
    public static final Parcelable.Creator<Beneficiary> CREATOR = new Parcelable.Creator<Beneficiary>() {
        @Override
        public Beneficiary createFromParcel(Parcel in) {
            // Starts from a fresh instance whose fields are all empty strings, then overwrites
            // every field in the order writeToParcel wrote them.
            return new Beneficiary().in(in);
        }

        @Override
        public Beneficiary[] newArray(int size) {
            return new Beneficiary[size];
        }
    };

    /**
     * Every field starts as an empty string rather than null, so a field nobody sets is sent and
     * signed as "" instead of the text "null".
     */
    private String accountNo = "";
    private String active = "";
    private String senderSno = "";// Sender_Sno
    private String receiverId = "";//ReceiverID
    private String receiverName = "";//ReceiverName
    private String receiverIDType = "";
    private String receiverIDNumber = "";// Receiver_ID_Number
    private String receiverFirstName = "";// Receiver_Firstname
    private String receiverLastName = "";// Receiver_Lastname
    private String receiverIdDescription = "";// ReceiverIDDescription
    private String receiver_city = "";//Receiver_City
    private String receiver_State = "";//Receiver_State
    private String receiver_county = "";// ReceiverCountry
    private String receiver_phone = "";//Receiver_Phone
    private String receiver_zipCode = "";//Receiver_Zipcode
    private String created_ts = "";// Create_Ts
    private String created_by = "";//Create_By
    /**
     * Filled from the response key CountyCode; it is kept separate from countryCode further down,
     * which no response parsing in this class sets.
     */
    private String country_code = "";//CountyCode
    private String receiverMobileNo = "";//ReceiverMobileNo
    private String paymentType = "";//PaymentType
    private String bankName = "";//Bank_Name
    private String bankId = "";//Bank_Id
    private String bankBranch = "";//Bank_Branch
    private String bankAccountNo = "";//Bank_AccountNumber
    private String relation = "";//Relation
    private String receiverAddress = "";// Receiver_Address
    private String receiverEmail = "";// Receiver_Email
    private String currencyCode = "";// Currency_Code
    /**
     * Changed only through its setter or the Parcel, and neither generateSoapObject nor the
     * signature uses it.
     */
    private String countryCode = "";
    private String receiverCurrency = "";
    private String payoutLocation = "";// Payout_Location
    private String receiverMiddleName = "";// Receiver_Middlename
    /**
     * The response parsing never fills this, yet generateSoapObject sends it as
     * Payout_Location_Id, so a caller must set it before add or update.
     */
    private String payoutLocationID = "";// Payout_Location_Id
    private String paymentTypeValue = "";// PaymentType_Value
    private String remarks = "";// Remarks
    private String Branch_IFSC = "";// Branch_Ifsc_code

    /**
     * Copies 30 response keys into a new Beneficiary through the setters. accountNo, active,
     * receiverIDType, receiverCurrency, countryCode and payoutLocationID are never read from the
     * response and keep their empty defaults. Whatever Utils.getValue returns for a key is stored
     * as is.
     */
    public static Beneficiary getBeneficiaryFromResponse(SoapObject response) {
        Beneficiary b = new Beneficiary();
        b.setSenderSno(Utils.getValue(response, "Sender_Sno"));
        b.setReceiverId(Utils.getValue(response, "ReceiverID"));
        b.setReceiverName(Utils.getValue(response, "ReceiverName"));
        b.setReceiverFirstName(Utils.getValue(response, "Receiver_Firstname"));
        b.setReceiverLastName(Utils.getValue(response, "Receiver_Lastname"));
        b.setReceiverIdDescription(Utils.getValue(response, "ReceiverIDDescription"));
        b.setReceiver_city(Utils.getValue(response, "Receiver_City"));
        b.setReceiver_State(Utils.getValue(response, "Receiver_State"));
        // The response key ReceiverCountry goes into receiver_county, and generateSoapObject later
        // sends this field as Country.
        b.setReceiver_county(Utils.getValue(response, "ReceiverCountry"));
        b.setReceiver_phone(Utils.getValue(response, "Receiver_Phone"));
        b.setReceiver_zipCode(Utils.getValue(response, "Receiver_Zipcode"));
        b.setCreated_ts(Utils.getValue(response, "Create_Ts"));
        b.setCreated_by(Utils.getValue(response, "Create_By"));
        b.setCountry_code(Utils.getValue(response, "CountyCode"));
        b.setReceiverMobileNo(Utils.getValue(response, "ReceiverMobileNo"));
        b.setPaymentType(Utils.getValue(response, "PaymentType"));
        b.setBankName(Utils.getValue(response, "Bank_Name"));
        b.setBankId(Utils.getValue(response, "Bank_Id"));
        b.setBankBranch(Utils.getValue(response, "Bank_Branch"));
        b.setBankAccountNo(Utils.getValue(response, "Bank_AccountNumber"));
        b.setRelation(Utils.getValue(response, "Relation"));
        b.setReceiverAddress(Utils.getValue(response, "Receiver_Address"));
        b.setReceiverEmail(Utils.getValue(response, "Receiver_Email"));
        b.setCurrencyCode(Utils.getValue(response, "Currency_Code"));
        b.setReceiverIDNumber(Utils.getValue(response, "Receiver_ID_Number"));
        b.setPayoutLocation(Utils.getValue(response, "Payout_Location"));
        b.setReceiverMiddleName(Utils.getValue(response, "Receiver_Middlename"));
        b.setPaymentTypeValue(Utils.getValue(response, "PaymentType_Value"));
        b.setRemarks(Utils.getValue(response, "Remarks"));
        b.setBranch_IFSC(Utils.getValue(response, "Branch_Ifsc_code"));
        return b;
    }

    public String getPaymentTypeValue() {
        return paymentTypeValue;
    }

    public void setPaymentTypeValue(String paymentTypeValue) {
        this.paymentTypeValue = paymentTypeValue;
    }

    public String getPayoutLocation() {
        return payoutLocation;
    }

    public void setPayoutLocation(String payoutLocation) {
        this.payoutLocation = payoutLocation;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getSenderSno() {
        return senderSno;
    }

    public void setSenderSno(String senderSno) {
        this.senderSno = senderSno;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getPayoutLocationID() {
        return payoutLocationID;
    }

    public void setPayoutLocationID(String payoutLocationID) {
        this.payoutLocationID = payoutLocationID;
    }

    public String getReceiverMiddleName() {
        return receiverMiddleName;
    }

    public void setReceiverMiddleName(String receiverMiddleName) {
        this.receiverMiddleName = receiverMiddleName;
    }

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

    public String getReceiverCurrency() {
        return receiverCurrency;
    }

    public void setReceiverCurrency(String receiverCurrency) {
        this.receiverCurrency = receiverCurrency;
    }

    public String getReceiverIdDescription() {
        return receiverIdDescription;
    }

    public void setReceiverIdDescription(String receiverIdDescription) {
        this.receiverIdDescription = receiverIdDescription;
    }

    public String getReceiver_city() {
        return receiver_city;
    }

    public void setReceiver_city(String receiver_city) {
        this.receiver_city = receiver_city;
    }

    public String getReceiver_State() {
        return receiver_State;
    }

    public void setReceiver_State(String receiver_State) {
        this.receiver_State = receiver_State;
    }

    public String getReceiver_county() {
        return receiver_county;
    }

    public void setReceiver_county(String receiver_county) {
        this.receiver_county = receiver_county;
    }

    public String getReceiver_phone() {
        return receiver_phone;
    }

    public void setReceiver_phone(String receiver_phone) {
        this.receiver_phone = receiver_phone;
    }

    public String getReceiver_zipCode() {
        return receiver_zipCode;
    }

    public void setReceiver_zipCode(String receiver_zipCode) {
        this.receiver_zipCode = receiver_zipCode;
    }

    public String getCreated_ts() {
        return created_ts;
    }

    public void setCreated_ts(String created_ts) {
        this.created_ts = created_ts;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }


    public String getBranch_IFSC() {
        return Branch_IFSC;
    }

    public void setBranch_IFSC(String branchIfsc) {
        this.Branch_IFSC = branchIfsc;
    }

    public String getCountry_code() {
        return country_code;
    }


    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getReceiverMobileNo() {
        return receiverMobileNo;
    }

    public void setReceiverMobileNo(String receiverMobileNo) {
        this.receiverMobileNo = receiverMobileNo;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public String getBankAccountNo() {
        return bankAccountNo;
    }

    public void setBankAccountNo(String bankAccountNo) {
        this.bankAccountNo = bankAccountNo;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Reads the 36 strings in exactly the order writeToParcel writes them. If a field is added,
     * removed or reordered in only one of the two methods, every later field is shifted into the
     * wrong member.
     */
    private Beneficiary in(Parcel input) {
        countryCode = input.readString();
        accountNo = input.readString();
        active = input.readString();
        senderSno = input.readString();
        receiverId = input.readString();
        receiverName = input.readString();
        receiverFirstName = input.readString();
        receiverLastName = input.readString();
        receiverIdDescription = input.readString();
        receiver_city = input.readString();
        receiver_State = input.readString();
        receiver_county = input.readString();
        receiver_phone = input.readString();
        receiver_zipCode = input.readString();
        created_ts = input.readString();
        created_by = input.readString();
        country_code = input.readString();
        receiverMobileNo = input.readString();
        paymentType = input.readString();
        bankName = input.readString();
        bankId = input.readString();
        bankBranch = input.readString();
        bankAccountNo = input.readString();
        relation = input.readString();
        receiverAddress = input.readString();
        receiverEmail = input.readString();
        currencyCode = input.readString();
        receiverIDType = input.readString();
        receiverIDNumber = input.readString();
        receiverCurrency = input.readString();
        payoutLocation = input.readString();
        receiverMiddleName = input.readString();
        payoutLocationID = input.readString();
        paymentTypeValue = input.readString();
        remarks = input.readString();
        Branch_IFSC = input.readString();
        return this;
    }

    /**
     * Parcel.writeString accepts null, so a field set to null comes back as null instead of "".
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryCode);
        dest.writeString(accountNo);
        dest.writeString(active);
        dest.writeString(senderSno);
        dest.writeString(receiverId);
        dest.writeString(receiverName);
        dest.writeString(receiverFirstName);
        dest.writeString(receiverLastName);
        dest.writeString(receiverIdDescription);
        dest.writeString(receiver_city);
        dest.writeString(receiver_State);
        dest.writeString(receiver_county);
        dest.writeString(receiver_phone);
        dest.writeString(receiver_zipCode);
        dest.writeString(created_ts);
        dest.writeString(created_by);
        dest.writeString(country_code);
        dest.writeString(receiverMobileNo);
        dest.writeString(paymentType);
        dest.writeString(bankName);
        dest.writeString(bankId);
        dest.writeString(bankBranch);
        dest.writeString(bankAccountNo);
        dest.writeString(relation);
        dest.writeString(receiverAddress);
        dest.writeString(receiverEmail);
        dest.writeString(currencyCode);
        dest.writeString(receiverIDType);
        dest.writeString(receiverIDNumber);
        dest.writeString(receiverCurrency);
        dest.writeString(payoutLocation);
        dest.writeString(receiverMiddleName);
        dest.writeString(payoutLocationID);
        dest.writeString(paymentTypeValue);
        dest.writeString(remarks);
        dest.writeString(Branch_IFSC);
    }

    /**
     * Uses the Normal state, flag "s". The response is passed untouched to the listener, which
     * must parse the list itself.
     */
    public void loadBeneficiaryList(User currentUser, ResultListener listener) {
        SoapObject request = generateSoapObject(BeneficiaryStates.Normal, currentUser);
        call(request, listener);
    }

    public String getReceiverIDType() {
        return receiverIDType;
    }

    public void setReceiverIDType(String receiverIDType) {
        this.receiverIDType = receiverIDType;
    }

    public String getReceiverIDNumber() {
        return receiverIDNumber;
    }

    public void setReceiverIDNumber(String receiverIDNumber) {
        this.receiverIDNumber = receiverIDNumber;
    }

    /**
     * Shows a loading fragment, fetches one receiver with the Edit state, flag "m", and opens
     * AddBeneficiaryActivity in update mode with the parsed result. This object serves only as the
     * request holder; the activity gets a new Beneficiary built from the response.
     */
    public void getDataFromServerAndEdit(final AppCompatActivity activity, String receiverId) {
        // Must run before generateSoapObject, which reads the ID back into Receiver_sno and into
        // the signature.
        setReceiverId(receiverId);
        User currentUser = User.getCurrentUser(activity);

        final LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.show(activity.getSupportFragmentManager(),
            activity.getString(R.string.getting_data));
        SoapObject object = generateSoapObject(BeneficiaryStates.Edit, currentUser);
        call(object, new ResultListener() {
            @Override
            public void onResult(final SoapObject response) {
                // The loading fragment is dismissed before the activity starts, so it is not left
                // on screen behind the new screen.
                DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
                Intent i = new Intent(activity, AddBeneficiaryActivity.class);
                i.putExtra("is_update", true);
                // Only the first property of the response is parsed, so the reply is expected to
                // wrap the receiver record as property 0. getProperty on a response with no
                // properties would throw inside this callback.
                i.putExtra("Beneficiary",
                    getBeneficiaryFromResponse((SoapObject) response.getProperty(0)));
                activity.startActivity(i);
            }

            @Override
            public void onCancel() {
                DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
            }

            @Override
            public void onError(Spanned error) {
                // The loading fragment is passed to the error dialog helper instead of being
                // dismissed here, unlike in onCancel.
                DialogUtils.showErrorDialog(error, activity.getString(R.string.oops), activity,
                    loadingFragment);
            }
        });
    }

    /**
     * Builds the same Edit-flag request as getDataFromServerAndEdit, but shows no UI, and the
     * caller's listener receives the raw response.
     */
    public void getDataFromServerAndSend(final AppCompatActivity activity, String receiverId,
                     final ResultListener listener) {
        setReceiverId(receiverId);
        User currentUser = User.getCurrentUser(activity);
        SoapObject object = generateSoapObject(BeneficiaryStates.Edit, currentUser);
        call(object, listener);
    }

    /**
     * Builds a View-state request, whose flag "m" matches Edit and Send, so the server receives
     * the same kind of request. Only the handling differs: the parsed result is shown in a
     * BeneficiaryDetailDialogFragment.
     */
    public void getBeneficiaryDetailAndDisplay(final AppCompatActivity activity, String receiverId) {
        setReceiverId(receiverId);
        SoapObject request =
            generateSoapObject(BeneficiaryStates.View, User.getCurrentUser(activity));

        final LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.show(activity.getSupportFragmentManager(), VIEW_BENEFICIARY);
        call(request, new ResultListener() {
            @Override
            public void onResult(SoapObject response) {
                DialogUtils.dismissSafelyLoadingFragment(loadingFragment);

                // As in the edit flow, the record is read from property 0 of the response.
                Beneficiary b =
                    getBeneficiaryFromResponse((SoapObject) response.getProperty(0));
                BeneficiaryDetailDialogFragment fragment = BeneficiaryDetailDialogFragment.newInstance(b);
                fragment.show(activity.getSupportFragmentManager(), VIEW_BENEFICIARY);
            }

            @Override
            public void onCancel() {
                DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
            }

            @Override
            public void onError(Spanned error) {
                // Uses a literal title here, while the edit flow takes R.string.oops.
                DialogUtils.showErrorDialog(error, "Oops!!!", activity, loadingFragment);
            }
        });
    }

    /**
     * Flag "u". Every receiver field, including receiverId, must already be set on this object,
     * because the request is built from the current values.
     */
    public void updateBeneficiaryToServer(User currentUser, ResultListener listener) {
        SoapObject request = generateSoapObject(BeneficiaryStates.Update, currentUser);
        call(request, listener);
    }

    /**
     * Flag "i". receiverId is usually still empty here, so Receiver_sno is sent as "" and
     * contributes nothing to the signature text.
     */
    public void saveToServer(final User currentUser, final ResultListener listener) {
        SoapObject request = generateSoapObject(BeneficiaryStates.Add, currentUser);
        call(request, listener);
    }

    /**
     * Property order and signature order run in parallel: each value added as a property is
     * appended to signatureText in the same sequence, and Created_by repeats the sender's sno.
     * Adding, removing or moving a property without the same change to signatureText makes the
     * SIGNATURE differ from one built from the sent values in order.
     */
    private SoapObject generateSoapObject(BeneficiaryStates state, User currentUser) {
        SoapObject request = new SoapObject("WebServices", "ReceiverManage");
        request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
        request.addProperty("USER_ID", "YOUR_USER_ID");
        request.addProperty("Lang_Code", Webservice.Lang_Code);
        // For example, with state Update this adds "u", and the same "u" appears in the signature
        // right after Lang_Code.
        request.addProperty("Flag", state.getFlag());
        request.addProperty("Receiver_sno", getReceiverId());
        // currentUser must not be null, since both getSno and the later concatenation read from
        // it.
        request.addProperty("Sender_sno", currentUser.getSno());
        request.addProperty("Firstname", getReceiverFirstName());
        request.addProperty("Middlename", getReceiverMiddleName());
        request.addProperty("Lastname", getReceiverLastName());
        request.addProperty("IdType", getReceiverIDType());
        request.addProperty("IdNumber", getReceiverIDNumber());
        request.addProperty("Relation", getRelation());
        request.addProperty("Address_1", getReceiverAddress());
        request.addProperty("City", getReceiver_city());
        request.addProperty("State", getReceiver_State());
        request.addProperty("Zipcode", getReceiver_zipCode());
        request.addProperty("Country", getReceiver_county());
        request.addProperty("Mobile", getReceiverMobileNo());
        request.addProperty("Phone", getReceiver_phone());
        request.addProperty("Email", getReceiverEmail());
        request.addProperty("Bank_id", getBankId());
        request.addProperty("Bank_name", getBankName());
        request.addProperty("Bank_branch", getBankBranch());
        request.addProperty("Bank_acc_no", getBankAccountNo());
        request.addProperty("Payment_Type", getPaymentType());
        request.addProperty("Payout_Location_Id", getPayoutLocationID());
        currentUser.getFirstName();
        currentUser.getLastName();
        // The creator is recorded as the sender's sno, the same value as Sender_sno.
        request.addProperty("Created_by", currentUser.getSno());
        request.addProperty("Branch_IFSC", getBranch_IFSC());
        request.addProperty("Remarks", getRemarks());

        // Signature input: all request values concatenated, followed by the shared salt
        final String signatureText =
            "YOUR_AGENT_CODE" + "YOUR_USER_ID" + Webservice.Lang_Code + state.getFlag() + getReceiverId() + currentUser.getSno()
                + getReceiverFirstName() + getReceiverMiddleName() + getReceiverLastName() + getReceiverIDType() + getReceiverIDNumber() + getRelation() + getReceiverAddress() + getReceiver_city() + getReceiver_State() + getReceiver_zipCode() + getReceiver_county() + getReceiverMobileNo() + getReceiver_phone() + getReceiverEmail() + getBankId() + getBankName() + getBankBranch()
                + getBankAccountNo() + getPaymentType() + getPayoutLocationID() + currentUser.getSno() + getBranch_IFSC() + getRemarks() + "YOUR_SIGNATURE_SALT";

        // The values are joined with no separator, so only the order and the exact text matter:
        // values "ab" and "c" give the same input as "a" and "bc". A field set to null is appended
        // as the four characters null, while the property itself is sent as null.
        request.addProperty("SIGNATURE", Utils.sha(signatureText));
        return request;
    }

    /**
     * No field holds a file descriptor, so no special contents flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * active is never filled by the response parsing, so a parsed receiver named "A B" prints as
     * "A B " with a trailing space.
     */
    @Override
    public String toString() {
        return getReceiverName() + " " + getActive();
    }

    /**
     * Each constant carries a loading message, the one-letter Flag sent to ReceiverManage and a
     * screen title. Edit, Send and View share flag "m", and Delete has a null title. The toString
     * overrides return display labels, not the flag; only getFlag feeds the request and the
     * signature.
     */
    public enum BeneficiaryStates {
        Edit("Getting Beneficiary Information...", "m", "Edit Beneficiary Details") {
            @Override
            public String toString() {
                return "EDIT";
            }
        },
        Delete("Deleting Beneficiary...", "d", null) {
            @Override
            public String toString() {
                return "DELETE";
            }
        },
        Add("Adding New Beneficiary...", "i", "Add New Beneficiary") {
            @Override
            public String toString() {
                return "ADD";
            }
        },
        Normal("Loading Beneficiary Lists...", "s", "Whom Do you want to Send?") {
            @Override
            public String toString() {
                return "Normal";
            }
        },
        Send("Getting Beneficiary Information...", "m", "Whom Do you want to Send?") {
            @Override
            public String toString() {
                return "Send";
            }
        },
        Update("Updating Beneficiary Information...", "u", "Whom Do you want to Send?") {
            @Override
            public String toString() {
                return "Update";
            }
        },
        View("Getting Beneficiary Information...", "m", "View Beneficiary Details") {
            @Override
            public String toString() {
                return "View";
            }
        };

        /**
         * Getters are package-private, so only code in this package can read the message and
         * title.
         */
        private final String message, flag;
        private final String title;

        BeneficiaryStates(String message, String flag, String title) {
            this.message = message;
            this.flag = flag;
            this.title = title;
        }

        String getMessage() {
            return message;
        }

        String getFlag() {
            return flag;
        }

        String getTitle() {
            return title;
        }
    }
}
