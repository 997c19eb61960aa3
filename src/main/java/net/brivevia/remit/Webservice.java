/*
 * Holds the connection settings and SOAP operation names used for calls to the remittance web
 * service. Callers build a `SoapObject` with `NAMESPACE` and an operation name, send it to `URL`,
 * and pass `getSoapAction` of that same name as the action. For example,
 * `getSoapAction(CheckMemberID)` gives "WebServices/CheckMemberID". `AGENT_CODE`, `USER_ID`,
 * `Lang_Code` and `API_PASSWORD` also feed the request signature built in `VerificationFragment`.
 */
package net.brivevia.remit;

import java.util.Locale;

public final class Webservice {

    /**
     * Copied into `HttpTransportSE.debug` by callers, which keeps request and response dumps while
     * it is true.
     */
    public static final Boolean DEBUG = true;
    public static final String URL = "https://www.remitservice.example/MobileAPI_new/webService.asmx";
    public static final String USER_ID = "YOUR_API_USER_ID";
    public static final String NAMESPACE = "WebServices";
    public static final String Mobile_OS = "android";
    /**
     * Computed once when the class loads, from the default locale's `toString`, such as "en_US".
     * Later locale changes are not picked up. The value is both sent and hashed into signatures,
     * so it must match on both sides.
     */
    public static final String Lang_Code = String.valueOf(Locale.getDefault());
    public static final String PaymentURL = "https://www.remitservice.example/webonline/tran_print_detail.asp?";
    public static final String AGENT_CODE = "SMTJ";
    /**
     * In `VerificationFragment` it is not added as a request property; it only enters the hashed
     * signature input, as the last part.
     */
    public  static  final  String API_PASSWORD = "YOUR_API_PASSWORD";

    public static final String TermsConditions = "TermsConditions";
    public static final String AddressLookUp = "AddressLookUp";
    public static final String GetUserInfo = "GetUserInfo";
    public static final String GetZipcode = "GetZipcode";
    public static final String RegisteredFlag = "RegisteredFlag";
    public static final String ReceiverManage = "ReceiverManage";
    public static final String GetCountryWiseRate = "GetCountryWiseRate";
    public static final String GetServiceFee = "GetServiceFee";
    public static final String GetEXRate = "GetEXRate";
    public static final String SendMoney = "SendMoney";
    public static final String SendMoneyConfirm = "SendMoneyConfirm";
    public static final String PendingPayment = "PendingPayment";
    public static final String GetCatalogue = "GetCatalogue";
    public static final String GetMessage = "GetMessage";
    public static final String GetTransactionDetail = "GetTransactionDetail";
    public static final String GetTransactionDetailList = "GetTransactionDetailList";
    public static final String EditUser = "EditUser";
    public static final String UpdateUser = "UpdateUser";
    public static final String CustomerEmailVerification= "CustomerEmailVerification";
    /**
     * The operation name sent to the server is the string value, which differs in spelling from
     * the field name; the same holds for the two transaction constants below.
     */
    public static final String CheckAppVerison = "CheckAppVersion";
    public static final String StoreRegisterIDNotification = "StoreRegisterIDNotification";
    public static final String ForgotPassword = "ForgotPassword";
    public static final String CustomerNewPasswordConfirm = "CustomerNewPasswordConfirm";
    public static final String CheckMemberID="CheckMemberID";
    public static final String Refer="Refer";
    public static final String CustomerSignUp = "CustomerSignUp";
    public static final String CustomerUploadImage = "CustomerUploadImage";
    public static final String CustomerLogin = "CustomerLogin";
    public static final String CustomerSignupWithFacebookGmail = "CustomerSignupWithFacebookGmail";
    public static final String CustomerLogOut= "CustomerLogOut";
    public static final String TransationCancel = "CancelTransactionRequest";
    public static final String TransationResend = "TransactionResend";

    public static String getSoapAction(String methodName) {
        // Joins namespace and method with a single slash and no trailing slash; the method name
        // must be one of the operation values above.
        return NAMESPACE + "/" + methodName;
    }

}
