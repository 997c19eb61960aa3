/*
 * Keeps a signed-in customer's profile and moves it between the default SharedPreferences, Android
 * Parcels and the CustomerLogin and CustomerLogOut SOAP operations. A login method builds a signed
 * request and passes it to the inherited call together with a ResultListener. On success,
 * saveUserFromResponseAndStartActivity copies the response fields into a User, persists it with
 * setUser and opens MenuActivity. getCurrentUser rebuilds the profile from the same preference
 * keys and returns null when no customer ID is stored, so setUser and getCurrentUser must keep
 * identical keys. Several getters work out y/n answers from the KYC, mobile-verification and card
 * fields instead of returning a stored value.
 */
package net.brivevia.remit.singleton;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.LoginActivity;
import net.brivevia.remit.LoginEmailsPref;
import net.brivevia.remit.MainActivity;
import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.StaticVariables;
import net.brivevia.remit.Webservice;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

/**
 * Apart from status, currentBalance and the static agent_branch_code, every profile field is a
 * String. Many of them hold y/n markers, which the getters below compare case-insensitively.
 */
public final class User extends Iremit {


    private static final int USER_LOGIN = 23;
    /**
     * Tag under which logout shows its LoadingFragment.
     */
    private final static String LOGGING_OUT = "logging_out";
    /**
     * Tag under which loginWithoutListener shows its LoadingFragment.
     */
    private static final String LOGIN = "login";

    /**
     * Preference key for the first-use marker. isFirstUse reads it with a default of true, so a
     * fresh install counts as first use until setNotFirst writes false.
     */
    private static final String FIRST_USE = "firstUse";
    /**
     * Preference key behind showDialog and shouldShowDialog. Its read default is false, so the
     * dialog is off until showDialog(context, true) has run.
     */
    private static final String APP_OPEN = "app_open";

    private String customerID = "";
    private String firstName;
    private String lastName;
    private String gender;
    private String senderCountry;
    private String nativeCountry;
    private String agentCode;
    /**
     * Static, so one value is shared by every User instance. The instance setter, the Parcel
     * reader and getCurrentUser all overwrite it for all Users at once.
     */
    private static String agent_branch_code;
    private String is_enable;
    private String currencyType;
    private String sendCountryCode;
    private String customerInviteCode;
    private String KYC_completed;
    private String processID;
    private String isSendEnabled;
    private String isProfileEdit;
    private String isPopUpShow;
    private String flag;
    private String sno;
    private String customerDisableEnable;
    private String senderMobile;
    private String isMobileVerified;
    private String MyCardNumber;
    private String UserLoginId;
    private String middleName;
    private String lastLogin;
    public static final String TAG = "User";
    private Boolean status;
    private float currentBalance;
    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getCustomerDisableEnable() {
        return customerDisableEnable;
    }

    public void setCustomerDisableEnable(String customerDisableEnable) {
        this.customerDisableEnable = customerDisableEnable;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * Writes each profile field under its own key with a single editor. getCurrentUser reads the
     * same literal keys back, so renaming a key here without renaming it there loses that field on
     * reload. flag, status and isSendEnabled are not stored.
     */
    public static void setUser(Context context, User user) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("customerID", user.getCustomerID());
        editor.putString("firstName", user.getFirstName());
        editor.putString("lastName", user.getLastName());
        editor.putString("gender", user.getGender());
        editor.putString("senderCountry", user.getSenderCountry());
        editor.putString("nativeCountry", user.getNativeCountry());
        editor.putString("agentCode", user.getAgentCode());
        // This is the static value shared by all Users, not a field of the user argument.
        editor.putString("agent_branch_code", getAgent_branch_code());
        editor.putString("is_enable", user.getIs_enable());
        editor.putString("currencyType", user.getCurrencyType());
        editor.putString("sendCountryCode", user.getSendCountryCode());
        editor.putString("customerInviteCode", user.getCustomerInviteCode());
        editor.putString("KYC_completed", user.getKYC_completed());
        editor.putString("ProcessID", user.getProcessID());
        // idType is stored under the key "d", and getCurrentUser reads it back from that same key.
        editor.putString("d", user.getIdType());
        editor.putString("idTypeNo", user.getIdTypeNo());
        editor.putString("sno", user.getSno());
        editor.putString("CustomerDisableEnable", user.getCustomerDisableEnable());
        editor.putString("SenderMobile", user.getSenderMobile());
        editor.putString("isMobileVerified", user.getIsMobileVerified());
        editor.putString("UserLoginId", user.getUserLoginId());
        editor.putString("MiddleName", user.getMiddleName());
        editor.putString("Last_Login_Log", user.getLastLogin());
        editor.putString("MyCardNumber",user.getMyCardNumber());
        // The balance is stored as a float under a key that contains a space. getCurrentUser must
        // use the identical literal.
        editor.putFloat("walet balance",user.getCurrentBalance());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getCurrentUser call straight after this already sees the new values.
        editor.apply();
    }

    /**
     * Returns null when no customer ID is stored or the stored one is empty. Otherwise every other
     * string key that is missing comes back as "" rather than null. For example, a profile saved
     * without MyCardNumber reloads with "" there, and getmyNumber then gives "y".
     */
    public static User getCurrentUser(Context context) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String customerID = defaultSharedPreferences.getString("customerID", "");
        Log.i("User", "getCurrentUser: getUser 1" + customerID);
        if (customerID.isEmpty()) {
            return null;
        } else {
            User user = new User();
            user.setCustomerID(customerID);
            user.setFirstName(defaultSharedPreferences.getString("firstName", ""));
            user.setLastName(defaultSharedPreferences.getString("lastName", ""));
            user.setGender(defaultSharedPreferences.getString("gender", ""));
            user.setSenderCountry(defaultSharedPreferences.getString("senderCountry", ""));
            user.setNativeCountry(defaultSharedPreferences.getString("nativeCountry", ""));
            user.setAgentCode(defaultSharedPreferences.getString("agentCode", ""));
            user.setIs_enable(defaultSharedPreferences.getString("is_enable", ""));
            user.setCurrencyType(defaultSharedPreferences.getString("currencyType", ""));
            user.setSendCountryCode(defaultSharedPreferences.getString("sendCountryCode", ""));
            user.setCustomerInviteCode(defaultSharedPreferences.getString("customerInviteCode", ""));
            // Setting this through the instance also replaces the static branch code seen by every
            // other User.
            user.setAgent_branch_code(defaultSharedPreferences.getString("agent_branch_code", ""));
            user.setKYC_completed(defaultSharedPreferences.getString("KYC_completed", ""));
            user.setProcessID(defaultSharedPreferences.getString("ProcessID", ""));
            user.setIdType(defaultSharedPreferences.getString("d", ""));
            user.setIdTypeNo(defaultSharedPreferences.getString("idTypeNo", ""));
            user.setSno(defaultSharedPreferences.getString("sno", ""));
            user.setCustomerDisableEnable(defaultSharedPreferences.getString("CustomerDisableEnable", ""));
            user.setSenderMobile(defaultSharedPreferences.getString("SenderMobile", ""));
            user.setIsMobileVerified(defaultSharedPreferences.getString("isMobileVerified", ""));
            user.setUserLoginId(defaultSharedPreferences.getString("UserLoginId", ""));
            user.setMiddleName(defaultSharedPreferences.getString("MiddleName", ""));
            user.setLastLogin(defaultSharedPreferences.getString("Last_Login_Log",""));
            user.setMyCardNumber(defaultSharedPreferences.getString("MyCardNumber",""));
            // The balance falls back to 0 when nothing was stored.
            user.setCurrentBalance(defaultSharedPreferences.getFloat("walet balance",0));

            return user;
        }
    }

    /**
     * Marks the app as used by writing false under FIRST_USE. Any exception is printed and
     * swallowed, so the caller never sees a failure.
     */
    public void setNotFirst(Context context) {

        try {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(FIRST_USE, false);
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Changes only the stored preference, not this object's KYC_completed field. The new "y" shows
     * up the next time getCurrentUser builds a User.
     */
    public  void setKycCompleted(Context context) {

        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("KYC_completed", "y");
        editor.apply();


    }
    public boolean isFirstUse(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIRST_USE, true);
    }
    /**
     * Stores the flag that shouldShowDialog reads back. A later call overwrites the earlier value.
     */
    public void showDialog(Context context,Boolean value) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(APP_OPEN, value);
        editor.apply();
    }
    public boolean shouldShowDialog(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(APP_OPEN, false);
    }

    public float getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(float currentBalance) {
        this.currentBalance = currentBalance;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdTypeNo() {
        return idTypeNo;
    }

    public void setIdTypeNo(String idTypeNo) {
        this.idTypeNo = idTypeNo;
    }

    private String idType;
    private String idTypeNo;

    public String getKYC_completed() {
        return KYC_completed;
    }

    public String getSenderMobile() {
        return senderMobile;
    }

    public void setSenderMobile(String senderMobile) {
        this.senderMobile = senderMobile;
    }

    public void setKYC_completed(String KYC_completed) {
        this.KYC_completed = KYC_completed;
    }

    public static String getAgent_branch_code() {
        return agent_branch_code;
    }

    public void setAgent_branch_code(String agent_branch_code) {
        this.agent_branch_code = agent_branch_code;
    }

    public String getProcessID() {
        return processID;
    }

    /**
     * Gives "y" only when the mobile is verified, KYC is complete and the card number is anything
     * other than "n", in any case. For example: mobile "Y", KYC "y" and card "1234" give "y",
     * while the same values with card "N" give "n". The three fields must be non-null; a User from
     * getCurrentUser has "" instead of null. Each call overwrites the isSendEnabled field.
     */
    public String getIsSendEnabled() {

        if (getIsMobileVerified().equalsIgnoreCase("y") && getKYC_completed().equalsIgnoreCase("y") && !getMyCardNumber().equalsIgnoreCase("n")) {

            isSendEnabled= "y";
        }else
            isSendEnabled= "n";

        return isSendEnabled;
    }

    /**
     * Gives "n" only when the card number equals "n", ignoring case. Any other value, "" included,
     * gives "y".
     */
    public String getmyNumber() {
        if(!getMyCardNumber().equalsIgnoreCase("n")){
            return "y";

        }else{
            return "n";

        }
    }
    /**
     * Profile editing is allowed ("y") exactly while KYC is not "y". An empty KYC value, as logout
     * leaves it in preferences, therefore allows editing.
     */
    public String getIsProfileEdit() {
        if (!getKYC_completed().equalsIgnoreCase("y") ) {

            return "y";
        }else {
            return "n";
        }
    }

    /**
     * The popup is wanted ("y") while the mobile is not verified. For example, isMobileVerified ""
     * gives "y" and "y" gives "n".
     */
    public String getIsPopUpShow() {
        if (!getIsMobileVerified().equalsIgnoreCase("y") ) {

            return "y";
        }else {
            return "n";
        }
    }

    public void setProcessID(String processID) {

        this.processID = processID;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    // Must read fields in the same order writeToParcel writes them
    protected User in(Parcel in) {

        // Returns this so that createFromParcel can build and fill a User in one expression.
        // Reading agent_branch_code here replaces the static value for all Users.
        customerID = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        gender = in.readString();
        senderCountry = in.readString();
        nativeCountry = in.readString();
        agentCode = in.readString();
        agent_branch_code = in.readString();
        is_enable = in.readString();
        currencyType = in.readString();
        sendCountryCode = in.readString();
        customerInviteCode = in.readString();
        KYC_completed = in.readString();
        processID = in.readString();
        flag = in.readString();
        idType = in.readString();
        idTypeNo = in.readString();
        sno = in.readString();
        customerDisableEnable = in.readString();
        senderMobile = in.readString();
        isMobileVerified = in.readString();
        UserLoginId = in.readString();
        middleName = in.readString();
        lastLogin= in.readString();
        MyCardNumber = in.readString();
        // The balance is read last as a float, matching writeFloat as the last write in
        // writeToParcel.
        currentBalance = in.readFloat();
        return this;
    }

    /**
     * Used by the Android runtime to rebuild a User from an Intent extra or Bundle. Each new User
     * is filled by in().
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User().in(in);
        }

        @Override
        public User[] newArray(int size) {
            // The returned array holds only nulls; the runtime fills it.
            return new User[size];
        }
    };

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public String getUserLoginId() {
        return UserLoginId;
    }

    public void setUserLoginId(String userLoginId) {
        UserLoginId = userLoginId;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSenderCountry() {
        return senderCountry;
    }

    public void setSenderCountry(String senderCountry) {
        this.senderCountry = senderCountry;
    }

    public String getNativeCountry() {
        return nativeCountry;
    }

    public void setNativeCountry(String nativeCountry) {
        this.nativeCountry = nativeCountry;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getIs_enable() {
        return is_enable;
    }

    public void setIs_enable(String is_enable) {
        this.is_enable = is_enable;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getSendCountryCode() {
        return sendCountryCode;
    }

    public void setSendCountryCode(String sendCountryCode) {
        this.sendCountryCode = sendCountryCode;
    }

    public String getCustomerInviteCode() {
        return customerInviteCode;
    }

    public void setCustomerInviteCode(String customerInviteCode) {
        this.customerInviteCode = customerInviteCode;
    }

    public String getMyCardNumber() {
        return MyCardNumber;
    }

    public void setMyCardNumber(String myCardNumber) {
        MyCardNumber = myCardNumber;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The 25 strings and the final float must keep this exact sequence. Inserting a field here
        // without adding the matching read in in() shifts every later value.
        dest.writeString(customerID);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(gender);
        dest.writeString(senderCountry);
        dest.writeString(nativeCountry);
        dest.writeString(agentCode);
        dest.writeString(agent_branch_code);
        dest.writeString(is_enable);
        dest.writeString(currencyType);
        dest.writeString(sendCountryCode);
        dest.writeString(customerInviteCode);
        dest.writeString(KYC_completed);
        dest.writeString(processID);
        dest.writeString(flag);
        dest.writeString(idType);
        dest.writeString(idTypeNo);
        dest.writeString(sno);
        dest.writeString(customerDisableEnable);
        dest.writeString(senderMobile);
        dest.writeString(isMobileVerified);
        dest.writeString(UserLoginId);
        dest.writeString(middleName);
        dest.writeString(lastLogin);
        dest.writeString(MyCardNumber);
        dest.writeFloat(currentBalance);
    }

    public String getIsMobileVerified() {
        return isMobileVerified;
    }

    public void setIsMobileVerified(String isMobileVerified) {
        this.isMobileVerified = isMobileVerified;
    }

    /**
     * Starts a password login and leaves the whole response, error and cancel handling to the
     * caller's listener.
     */
    public void loginWithListener(ResultListener resultListener, String loginId, String password) {
        login(resultListener, loginId, password);
    }

    /**
     * Shows a loading fragment, logs in, and on a response hands it to
     * saveUserFromResponseAndStartActivity. When the host is a LoginActivity, it then records the
     * email in the saved list and, if the remember box is checked, as the remembered email.
     */
    public void loginWithoutListener(final AppCompatActivity activity,final String email, String password) {
        // Created before the call so that the callback can capture it.
        LoginEmailsPref emailPref = new LoginEmailsPref(activity);
       final  LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.show(activity.getSupportFragmentManager(), LOGIN);
        login(new ResultListener() {
            @Override
            public void onResult(SoapObject object) {
                // The loading fragment is dismissed before the response is processed, so it is
                // gone even when an error dialog follows.
                DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
                // Passes an empty email, so this step records "" in the email list. The real
                // address is recorded in the block below, and only for a LoginActivity. This block
                // still runs after saveUserFromResponseAndStartActivity has called finish, because
                // finish only schedules the activity's end.
                saveUserFromResponseAndStartActivity(activity,object,"");

                if(activity instanceof LoginActivity) {
                    LoginActivity loginActivity = (LoginActivity) activity;
                    ArrayList<String> emailList = emailPref.getEmailList();
                    // add appends without checking for an existing entry, so logging in again with
                    // the same email stores it again.
                    emailList.add(email);
                    emailPref.storeEmailList(emailList);
                    if (loginActivity.rememberEmail.isChecked()) {
                        emailPref.storeEmail(email);
                    }
                }

            }

            @Override
            public void onError(Spanned error) {
                // The loading fragment is handed to the error dialog helper along with the
                // message.
                DialogUtils.showErrorDialog(error,activity.getString(R.string.oops),activity,loadingFragment);
            }

            @Override
            public void onCancel() {
                DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
            }
        }, email, password);
    }

    /**
     * Turns a CustomerLogin response into the stored profile and replaces the task with
     * MenuActivity. A null response only shows a non-cancelable error dialog. A CODE of "0" means
     * success. Any other code shows MESSAGE, parsed as HTML, with the code as the dialog title.
     */
    public void saveUserFromResponseAndStartActivity(AppCompatActivity activity, SoapObject object, String email) {
        if(object==null) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.errorTitle))
                    .setMessage(activity.getString(R.string.errorMsg))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(android.R.string.ok), null)
                    .create()
                    .show();
            return;
        }
        // Utils.getValue takes the object first. The inherited getValue used in logout takes the
        // key first.
        final String code = Utils.getValue(object, "CODE");
        final String message = Utils.getValue(object, "MESSAGE");
        if (code.equalsIgnoreCase("0")) {
            // Reuses the stored profile when the response is for the same customer. Fields that
            // the response does not set, such as middleName and currentBalance, then keep their
            // stored values.
            User user = User.getCurrentUser(activity);
            if (user != null) {
                // When the stored customer ID differs from the response's, the stored
                // notifications are replaced with an empty list before a blank User is used.
                if (!user.getCustomerID().equalsIgnoreCase(Utils.getValue(object, "CustomerID"))) {
                    NotificationItem.storeNotifications(activity, new ArrayList<String>());
                    // Another customer: nothing of the previous one is kept.
                    user = new User();
                }
            } else {
                user = new User();
            }
            user.setCustomerID(Utils.getValue(object, "CustomerID"));
            user.setFirstName(Utils.getValue(object, "CustomerFirstName"));
            user.setLastName(Utils.getValue(object, "CustomerLastName"));
            user.setGender(Utils.getValue(object, "Gender"));
            user.setSenderCountry(Utils.getValue(object, "SenderCountry"));
            user.setNativeCountry(Utils.getValue(object, "CustomerNativeCountry"));
            user.setAgentCode(Utils.getValue(object, "agentCode"));
            user.setAgent_branch_code(Utils.getValue(object, "agent_branch_code"));
            user.setIs_enable(Utils.getValue(object, "is_enable"));
            user.setCurrencyType(Utils.getValue(object, "CurrencyType"));
            user.setSendCountryCode(Utils.getValue(object, "Send_CountryCode"));
            user.setCustomerInviteCode(Utils.getValue(object, "customer_invite_code"));
            user.setKYC_completed(Utils.getValue(object, "KYC_completed"));
            user.setProcessID(Utils.getValue(object, "ProcessID"));
            user.setIdType(Utils.getValue(object, "IDTYPE"));
            user.setIdTypeNo(Utils.getValue(object, "IDNUMBER"));
            user.setSno(Utils.getValue(object, "sno"));
            user.setCustomerDisableEnable(Utils.getValue(object, "CustomerDisableEnable"));
            user.setSenderMobile(Utils.getValue(object, "SenderMobile"));
            user.setIsMobileVerified(Utils.getValue(object, "isMobileVerified"));
            user.setUserLoginId(Utils.getValue(object, "UserLoginId"));
            user.setLastLogin(Utils.getValue(object, "Last_Login_Log"));
            user.setMyCardNumber(Utils.getValue(object, "MyCardNumber"));

            // Must run before the activity switch, so that MenuActivity's getCurrentUser sees this
            // profile.
            User.setUser(activity, user);

            LoginEmailsPref emailPref = new LoginEmailsPref(activity);
            ArrayList<String> emailList = emailPref.getEmailList();
            // The email is appended to the saved list and also stored as the remembered email,
            // using whatever string the caller passed.
            emailList.add(email);
            emailPref.storeEmailList(emailList);
            emailPref.storeEmail(email);

            // CLEAR_TASK together with NEW_TASK makes MenuActivity the only activity in a new
            // task, so Back cannot return to the login screen.
            activity.finish();
            final Intent intent = new Intent(activity, MenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {

            // The response code becomes the dialog title. No loading fragment is passed, because
            // the callers dismiss their own.
            DialogUtils.showErrorDialog(Html.fromHtml(message),code,activity,null);
        }
    }

    /**
     * Builds a CustomerLogin request from the login ID and password. SIGNATURE hashes agent code,
     * user ID, language code, username, password and secret in exactly that order, so changing any
     * field value means changing the matching part of the signature input.
     */
    private void login(final ResultListener resultListener, final String username, String password) {
        SoapObject request = new SoapObject("WebServices", "CustomerLogin");
        // AGENT_CODE and USER_ID are fixed values, and the same literals appear inside the
        // SIGNATURE input below.
        request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
        request.addProperty("USER_ID", "YOUR_USER_ID");
        request.addProperty("Lang_Code", Webservice.Lang_Code);
        request.addProperty("Customer_login_id", username);
        request.addProperty("Customer_Password", password);

        // Signature is a hash of the request fields followed by the shared secret
        request.addProperty("SIGNATURE", Utils.sha("YOUR_AGENT_CODE" + "YOUR_USER_ID" + Webservice.Lang_Code + username + password + "YOUR_SIGNATURE_SECRET"));

        // The inherited call sends the request and reports back through the listener's onResult,
        // onError or onCancel.
        call(request, resultListener);
    }

    /**
     * Uses the same CustomerLogin operation as the password login, but sends LoginType and
     * Input_Token instead of the login ID and password. The caller's listener handles the
     * response, which can be passed to saveUserFromResponseAndStartActivity like a password login
     * result.
     */
    public void loginWithGmailOrFacebook(ResultListener resultListener, String type, String token) {
        SoapObject request = new SoapObject("WebServices", "CustomerLogin");
        request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
        request.addProperty("USER_ID", "YOUR_USER_ID");
        request.addProperty("Lang_Code", Webservice.Lang_Code);
        request.addProperty("LoginType", type);
        request.addProperty("Input_Token", token);


        // The signature covers the type and token in place of the username and password, in the
        // same position of the concatenation.
        request.addProperty("SIGNATURE", Utils.sha("YOUR_AGENT_CODE" + "YOUR_USER_ID" + Webservice.Lang_Code + type + token + "YOUR_SIGNATURE_SECRET"));

        call(request, resultListener);
    }

    /**
     * Logs out using this object's ProcessID and sno, which is sent as Customer_ID. On CODE "0" it
     * clears only the stored KYC_completed value and restarts at MainActivity. The other stored
     * keys, customerID included, remain, so getCurrentUser still returns a User afterwards.
     */
    public void logout(final AppCompatActivity activity) {

        final SoapObject request = new SoapObject("WebServices", "CustomerLogOut");
        request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
        request.addProperty("USER_ID", "YOUR_USER_ID");
        request.addProperty("Lang_Code", Webservice.Lang_Code);
        // Taken from this instance, so logout must be called on a User that carries the ProcessID
        // from login, such as one returned by getCurrentUser.
        request.addProperty("ProcessID", getProcessID());
        request.addProperty("LoginType", "");
        request.addProperty("Customer_ID", getSno());

        // The empty LoginType is not part of the signature input. Only ProcessID and sno follow
        // the language code.
        request.addProperty("SIGNATURE", Utils.sha("YOUR_AGENT_CODE" + "YOUR_USER_ID" + Webservice.Lang_Code + getProcessID() + getSno() + "YOUR_SIGNATURE_SECRET"));
        final LoadingFragment loadingFragment = new LoadingFragment();
        // The LOGGING_OUT tag identifies this fragment in the activity's fragment manager.
        loadingFragment.show(activity.getSupportFragmentManager(), LOGGING_OUT);

        call(request, new ResultListener() {
            @Override
            public void onResult(SoapObject object) {

                // Any exception from dismiss is ignored, so the response is still handled when the
                // fragment can no longer be dismissed.
                try {
                    loadingFragment.dismiss();
                } catch (Exception e) {
                }

                if (object == null) {
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.errorTitle))
                            .setMessage(activity.getString(R.string.errorMsg))
                            .setCancelable(false)
                            .setPositiveButton(activity.getString(android.R.string.ok), null)
                            .create()
                            .show();
                    return;
                }
                // The inherited helper takes the key first, unlike Utils.getValue.
                String code = getValue("CODE", object);
                // The comparison is case-sensitive. Only "0" counts as success here, and any other
                // code goes to the error branch.
                if (code.equals("0")) {

                    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    // Clearing KYC makes getIsProfileEdit return "y" and getIsSendEnabled return
                    // "n" for a User reloaded afterwards.
                    editor.putString("KYC_completed", "");
                    editor.apply();

                    final Intent intent = new Intent(activity, MainActivity.class);
                    // CLEAR_TOP with NEW_TASK brings MainActivity to the front and clears the
                    // activities above it before the current one finishes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                    // The static flag is set after the activity switch has been requested, in the
                    // same callback.
                    StaticVariables.lastlogin = true;
                } else {

                    // MESSAGE is shown as HTML, and the loading fragment is handed to the error
                    // dialog helper.
                    DialogUtils.showErrorDialog(Html.fromHtml(getValue("MESSAGE",object)),activity.getString(R.string.oops),activity,loadingFragment);
                }

            }

            @Override
            public void onError(Spanned error) {
                // Transport or service errors arrive already formatted as a Spanned and go
                // straight into the error dialog.
                DialogUtils.showErrorDialog(error,activity.getString(R.string.oops),activity,loadingFragment);
            }

            @Override
            public void onCancel() {

            }
        });

    }
}
