/*
 * Holds one customer's registration and profile fields, filled by setters on the sign-up screens
 * or by getResponseFromSoapObject from a server reply, and carried between screens as a
 * Parcelable. Every server call is built by newRequest, which puts the fixed agent values first
 * and adds a SIGNATURE computed with Utils.sha over all values. registerUser without a listener
 * and updateUser go through callShowingProgress, which shows a LoadingFragment and handles errors
 * itself; the other calls hand the raw reply to the caller's ResultListener. Each call sends
 * whatever the fields hold at that moment, so setters must run before it.
 */
package net.brivevia.remit.singleton;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.Webservice;
import net.brivevia.remit.update2020.registration.KycUploadDoc;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

/**
 * Registration and profile data of one customer, carried from screen to screen, and the calls
 * that check, register, read and update it. Every field defaults to "".
 */
public class UpdateUserHelper extends Iremit {

    /**
     * Fragment tag under which callShowingProgress adds its LoadingFragment.
     */
    private static final String LOADING = "update_user";

    /**
     * Every field starts as "", though a setter or an unparcelled null can still leave null;
     * newRequest sends null as "" either way.
     */
    private String email = "";
    private String password = "";
    private String firstName = "";
    private String middleName = "";
    private String lastName = "";
    private String dob = "";
    private String gender = "";
    private String nationality = "";
    private String myCardNo = "";
    private String documentType = "";
    private String documentTypeNo = "";
    private String residenceCardNo = "";
    private String country = "";
    private String zipCode = "";
    private String building = "";
    private String address1 = "";
    private String address2 = "";
    private String streetNo = "";
    private String city = "";
    private String state = "";
    private String mobile = "";
    private String phone = "";
    private String occupation = "";
    private String otherOccupation = "";
    private String sourceOfIncome = "";
    private String incomeOther = "";
    private String how = "";
    private String referral_email_address = "";
    private String loginType = "";
    private String inputToken = "";
    private String flag = "";
    /**
     * Set from CustomerID of a user-info reply or of a successful registerUser without a listener.
     */
    private String customerId = "";
    private String kyc_status = "";
    private String is_enable = "";
    /**
     * Document image values, set only through their setters or the parcel.
     */
    private String myNumberFront = "";
    private String myNumberBack = "";
    private String myResidenceFront = "";
    private String myResidenceBack = "";

    /**
     * Empty helper with every field "", for a new sign-up.
     */
    public UpdateUserHelper() {
    }

    /**
     * Reads the fields back in the order writeToParcel writes them.
     */
    private UpdateUserHelper(Parcel in) {
        // Each field must be read at the same position writeToParcel wrote it; a field added to
        // one side and not the other, or at a different place, shifts every later field.
        email = in.readString();
        password = in.readString();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        dob = in.readString();
        gender = in.readString();
        nationality = in.readString();
        myCardNo = in.readString();
        documentType = in.readString();
        documentTypeNo = in.readString();
        residenceCardNo = in.readString();
        country = in.readString();
        zipCode = in.readString();
        building = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        streetNo = in.readString();
        city = in.readString();
        state = in.readString();
        mobile = in.readString();
        phone = in.readString();
        occupation = in.readString();
        otherOccupation = in.readString();
        sourceOfIncome = in.readString();
        incomeOther = in.readString();
        how = in.readString();
        referral_email_address = in.readString();
        loginType = in.readString();
        inputToken = in.readString();
        flag = in.readString();
        customerId = in.readString();
        kyc_status = in.readString();
        is_enable = in.readString();
        myNumberFront = in.readString();
        myNumberBack = in.readString();
        myResidenceFront = in.readString();
        myResidenceBack = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout read by the Parcel constructor, 38 strings in
        // all.
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(dob);
        dest.writeString(gender);
        dest.writeString(nationality);
        dest.writeString(myCardNo);
        dest.writeString(documentType);
        dest.writeString(documentTypeNo);
        dest.writeString(residenceCardNo);
        dest.writeString(country);
        dest.writeString(zipCode);
        dest.writeString(building);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(streetNo);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(mobile);
        dest.writeString(phone);
        dest.writeString(occupation);
        dest.writeString(otherOccupation);
        dest.writeString(sourceOfIncome);
        dest.writeString(incomeOther);
        dest.writeString(how);
        dest.writeString(referral_email_address);
        dest.writeString(loginType);
        dest.writeString(inputToken);
        dest.writeString(flag);
        dest.writeString(customerId);
        dest.writeString(kyc_status);
        dest.writeString(is_enable);
        dest.writeString(myNumberFront);
        dest.writeString(myNumberBack);
        dest.writeString(myResidenceFront);
        dest.writeString(myResidenceBack);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Required by Parcelable so the helper can be rebuilt from an Intent extra, as when
     * registerUser puts it into the intent for KycUploadDoc.
     */
    public static final Parcelable.Creator<UpdateUserHelper> CREATOR = new Parcelable.Creator<UpdateUserHelper>() {
        @Override
        public UpdateUserHelper createFromParcel(Parcel in) {
            return new UpdateUserHelper(in);
        }

        @Override
        public UpdateUserHelper[] newArray(int size) {
            return new UpdateUserHelper[size];
        }
    };

    /**
     * GetUserInfo for the customer with this sno. The reply is flat: CODE, MESSAGE and the fields
     * read by getResponseFromSoapObject.
     */
    public void getDataFromServer(String sno, ResultListener listener) {
        // One pair, so the signature covers agent code, user id, language code and sno.
        call(newRequest(Webservice.GetUserInfo, "Customer_sno", sno), listener);
    }

    /**
     * Copies a user-info reply into this helper and returns it. Missing or empty values become "".
     */
    public UpdateUserHelper getResponseFromSoapObject(SoapObject reply) {
        // Fields not listed here (password, StreetNo, referral e-mail, login type, token, flag and
        // the document images) keep their current values.
        customerId = read(reply, "CustomerID");
        email = read(reply, "Email");
        firstName = read(reply, "FirstName");
        middleName = read(reply, "MiddleName");
        lastName = read(reply, "LastName");
        dob = read(reply, "DOB");
        gender = read(reply, "Gender");
        nationality = read(reply, "Nationality");
        myCardNo = read(reply, "MyCardNo");
        documentType = read(reply, "DocumentType");
        documentTypeNo = read(reply, "DocumentTypeNo");
        residenceCardNo = read(reply, "ResidenceCardNo");
        country = read(reply, "Country");
        zipCode = read(reply, "ZipCode");
        building = read(reply, "Building");
        address1 = read(reply, "Address1");
        address2 = read(reply, "Address2");
        city = read(reply, "City");
        state = read(reply, "State");
        mobile = read(reply, "Mobile");
        phone = read(reply, "Phone");
        occupation = read(reply, "Occupation");
        otherOccupation = read(reply, "OtherOccupation");
        sourceOfIncome = read(reply, "SourceOfIncome");
        incomeOther = read(reply, "IncomeOther");
        how = read(reply, "How");
        kyc_status = read(reply, "kyc_status");
        is_enable = read(reply, "is_enable");
        return this;
    }

    /**
     * The reply of registerWithFacebookOrGmail has the same fields as the user-info reply; the
     * login type and token stay as set.
     */
    public UpdateUserHelper storeUserDetailsFromGFacebookOrGmail(SoapObject reply) {
        return getResponseFromSoapObject(reply);
    }

    /**
     * RegisteredFlag: asks whether the e-mail (flag "e") or the Facebook/Google account (flag "")
     * can be used. The reply is CODE ("0" = free) and MESSAGE.
     */
    public void emailValidate(AppCompatActivity activity, ResultListener listener) {
        // All four values are sent as they stand, so the caller sets flag, e-mail, login type and
        // token first.
        call(newRequest(Webservice.RegisteredFlag,
                "Flag", flag, "Email", email, "LoginType", loginType, "Input_Token", inputToken), listener);
    }

    public void registerWithFacebookOrGmail(AppCompatActivity activity, ResultListener listener) {
        // Sends only the login type, token, e-mail and the three name fields; the other profile
        // fields are not part of this request.
        call(newRequest(Webservice.CustomerSignupWithFacebookGmail,
                "LoginType", loginType, "Input_Token", inputToken, "Email", email,
                "FirstName", firstName, "MiddleName", middleName, "LastName", lastName), listener);
    }

    /**
     * CustomerSignUp. With a listener the reply goes to it. Without one this shows the progress
     * and errors itself and, on CODE "0", keeps the CustomerID of the reply and opens the document
     * upload as the only screen.
     */
    public void registerUser(final AppCompatActivity activity, ResultListener listener) {
        // Four pairs plus the 26 profile pairs make 30 name/value pairs, so the signature runs
        // over 33 values.
        SoapObject request = newRequest(Webservice.CustomerSignUp, withProfile(
                "Flag", flag, "LoginType", loginType, "Input_Token", inputToken, "Password", password));
        // With a listener there is no loader and no navigation; the caller gets the reply whatever
        // its CODE.
        if (listener != null) {
            call(request, listener);
            return;
        }
        callShowingProgress(activity, request, reply -> {
            // CustomerID is stored before the helper goes into the intent, so the upload screen
            // receives it.
            customerId = read(reply, "CustomerID");
            Intent intent = new Intent(activity, KycUploadDoc.class);
            intent.putExtra("UpdateUserHelper", this);
            // CLEAR_TASK with NEW_TASK removes the sign-up screens from the task, so Back from the
            // upload screen cannot return to them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        });
    }

    /**
     * UpdateUser for the signed-in customer. On CODE "0" the server's MESSAGE is shown and OK
     * closes the screen.
     */
    public void updateUser(final AppCompatActivity activity) {
        User user = User.getCurrentUser(activity);
        // With no signed-in user an empty sno is sent and the server's reply decides the outcome.
        String sno = user == null ? "" : user.getSno();
        // One pair plus the profile gives 27 pairs; password, flag, login type and token are not
        // sent.
        callShowingProgress(activity, newRequest(Webservice.UpdateUser, withProfile("Customer_sno", sno)),
                reply -> new AlertDialog.Builder(activity)
                        .setMessage(Html.fromHtml(read(reply, "MESSAGE")))
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> activity.finish())
                        .create()
                        .show());
    }

    /**
     * Run only when the reply's CODE is "0", after the loader has been dismissed.
     */
    private interface Success {
        void onSuccess(SoapObject reply);
    }

    private void callShowingProgress(final AppCompatActivity activity, SoapObject request, final Success success) {
        // A new loader for each call; it is closed here on success or cancel, and handed to the
        // error dialogs in the other cases.
        final LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.show(activity.getSupportFragmentManager(), LOADING);
        call(request, new ResultListener() {
            @Override
            public void onResult(SoapObject result) {
                // "0" is the only success code; any other CODE is passed, with the HTML MESSAGE
                // and the loader, to DialogUtils.showErrorDialog.
                String code = getValue("CODE", result);
                if (code.equals("0")) {
                    DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
                    // The loader is dismissed before success runs, so a dialog or screen opened by
                    // success is not covered by the spinner.
                    success.onSuccess(result);
                } else {
                    DialogUtils.showErrorDialog(Html.fromHtml(getValue("MESSAGE", result)), code, activity, loadingFragment);
                }
            }

            @Override
            public void onError(Spanned errorMessage) {
                // A failure of the call itself carries no CODE, so the oops string takes its
                // place.
                DialogUtils.showErrorDialog(errorMessage, activity.getString(R.string.oops), activity, loadingFragment);
            }

            @Override
            public void onCancel() {
                // A cancelled call only closes the loader; no message is shown.
                DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
            }
        });
    }

    /**
     * The given name/value pairs followed by the profile fields, in the order they are sent.
     */
    private String[] withProfile(String... pairs) {
        // 26 profile pairs, 52 strings; the pair order is fixed because newRequest signs values in
        // the order they are added.
        String[] profile = {
                "Email", email, "FirstName", firstName, "MiddleName", middleName, "LastName", lastName,
                "DOB", dob, "Gender", gender, "Nationality", nationality, "MyCardNo", myCardNo,
                "DocumentType", documentType, "DocumentTypeNo", documentTypeNo, "Country", country,
                "ZipCode", zipCode, "Building", building, "Address1", address1, "Address2", address2,
                "StreetNo", streetNo, "City", city, "State", state, "Mobile", mobile, "Phone", phone,
                "Occupation", occupation, "OtherOccupation", otherOccupation,
                "SourceOfIncome", sourceOfIncome, "IncomeOther", incomeOther, "How", how,
                "Referral_Email", referral_email_address};
        // copyOf keeps the caller's pairs first and leaves room that arraycopy fills with the
        // profile; registerUser's 8 strings plus 52 give 60.
        String[] all = Arrays.copyOf(pairs, pairs.length + profile.length);
        System.arraycopy(profile, 0, all, pairs.length, profile.length);
        return all;
    }

    /**
     * AGENT_CODE, USER_ID, Lang_Code, the name/value pairs, then SIGNATURE over all those values
     * in the same order (getSignatureText appends the salt). A null value is sent as "".
     */
    private SoapObject newRequest(String method, String... pairs) {
        SoapObject request = new SoapObject(NAMESPACE, method);
        // Three fixed values plus one value per pair; pairs must have an even length, since with
        // an odd count pairs[i + 1] runs past the end at the last name.
        String[] values = new String[3 + pairs.length / 2];
        values[0] = "YOUR_AGENT_CODE";
        values[1] = "YOUR_USER_ID";
        values[2] = Webservice.Lang_Code;
        request.addProperty("AGENT_CODE", values[0]);
        request.addProperty("USER_ID", values[1]);
        request.addProperty("Lang_Code", values[2]);
        // Each value is added to the request and recorded in values in the same step, so the
        // signed order matches the sent order; for GetUserInfo, values[3] is the sno.
        for (int i = 0; i < pairs.length; i += 2) {
            String value = pairs[i + 1] == null ? "" : pairs[i + 1];
            values[3 + i / 2] = value;
            request.addProperty(pairs[i], value);
        }
        // SIGNATURE is added last, after every value it covers, as the hash of the text
        // getSignatureText builds.
        request.addProperty("SIGNATURE", Utils.sha(getSignatureText(values)));
        return request;
    }

    private String read(SoapObject reply, String key) {
        String value = getValue(key, reply);
        // "-" is the reply's marker for no value and becomes "" like null, so callers test only
        // for empty.
        return value == null || value.equals("-") ? "" : value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getMyCardNo() {
        return myCardNo;
    }

    public void setMyCardNo(String myCardNo) {
        this.myCardNo = myCardNo;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getDocumentTypeNo() {
        return documentTypeNo;
    }

    public void setDocumentTypeNo(String documentTypeNo) {
        this.documentTypeNo = documentTypeNo;
    }

    /**
     * No setter: filled only from ResidenceCardNo in a user-info reply, and not among the profile
     * fields sent.
     */
    public String getResidenceCardNo() {
        return residenceCardNo;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    /**
     * Sent as StreetNo with the profile but not read back from a user-info reply, so it keeps the
     * value set here.
     */
    public void setStreetNo(String streetNo) {
        this.streetNo = streetNo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getOtherOccupation() {
        return otherOccupation;
    }

    public void setOtherOccupation(String otherOccupation) {
        this.otherOccupation = otherOccupation;
    }

    public String getSourceOfIncome() {
        return sourceOfIncome;
    }

    public void setSourceOfIncome(String sourceOfIncome) {
        this.sourceOfIncome = sourceOfIncome;
    }

    public String getIncomeOther() {
        return incomeOther;
    }

    public void setIncomeOther(String incomeOther) {
        this.incomeOther = incomeOther;
    }

    public String getHow() {
        return how;
    }

    public void setHow(String how) {
        this.how = how;
    }

    /**
     * Sent as Referral_Email with the profile; it has no getter.
     */
    public void setReferral_email_address(String referral_email_address) {
        this.referral_email_address = referral_email_address;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * Token of the Facebook or Google login, sent as Input_Token by emailValidate,
     * registerWithFacebookOrGmail and registerUser.
     */
    public void setInputToken(String inputToken) {
        this.inputToken = inputToken;
    }

    /**
     * Sent as Flag by emailValidate and registerUser, so set it before either call.
     */
    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getCustomerId() {
        return customerId;
    }

    /**
     * kyc_status and is_enable come only from a user-info reply and have no setters.
     */
    public String getKyc_status() {
        return kyc_status;
    }

    public String getIs_enable() {
        return is_enable;
    }

    /**
     * No request built in this class sends the image fields; they travel only through the parcel
     * and these accessors.
     */
    public String getMyNumberFront() {
        return myNumberFront;
    }

    public void setMyNumberFront(String myNumberFront) {
        this.myNumberFront = myNumberFront;
    }

    public String getMyNumberBack() {
        return myNumberBack;
    }

    public void setMyNumberBack(String myNumberBack) {
        this.myNumberBack = myNumberBack;
    }

    public String getMyResidenceFront() {
        return myResidenceFront;
    }

    public void setMyResidenceFront(String myResidenceFront) {
        this.myResidenceFront = myResidenceFront;
    }

    public String getMyResidenceBack() {
        return myResidenceBack;
    }

    public void setMyResidenceBack(String myResidenceBack) {
        this.myResidenceBack = myResidenceBack;
    }
}
