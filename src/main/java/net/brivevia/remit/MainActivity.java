/*
 * Runs the sign-in screen. On create it prepares the email and password form, offers stored emails
 * as suggestions, asks for a language on first run, and calls a SOAP service to check whether this
 * app version needs an update, which can lead to the Play Store. Email login goes through User
 * with a shared loading dialog. The Google sign-in path uses AppAuth: googleLogin sends a
 * PendingIntent back to this activity with a custom action, and onStart or onNewIntent routes it
 * to the token exchange. Facebook results reach their callback only because onActivityResult
 * forwards them to callbackManager.
 */
package net.brivevia.remit;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import net.brivevia.remit.login.LoginUserActivity;
import net.brivevia.remit.otp.OtpActivity;
import net.brivevia.remit.singleton.Catalog;
import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.update.UpdateUserActivity;
import net.brivevia.remit.update2020.UpdateLoginDetail;
import net.brivevia.remit.update2020.UpdateRegistrationActivity;
import net.brivevia.remit.utils.Utils;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenResponse;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends BaseAppCompatActivity implements IremitListDialogFragment.CatalogueListener, View.OnClickListener {

    private static final String TAG = "MainActivity";
    /**
     * Extra put on an authorization-response intent once it has been handled. onStart re-reads
     * getIntent() every time the activity becomes visible, so without this mark the same response
     * would be exchanged again.
     */
    private static final String USED_INTENT = "used_intent";
    /**
     * Flags passed to the catalogue dialog and the social sign-in flows. onCatalogueClicked and
     * the sign-in callbacks compare them with equals, so the values must stay distinct.
     */
    private static final String FLAG_LOGIN = "login";
    private static final String FLAG_REGISTER = "register";
    private static final String FLAG_REGISTER_NEW_USER = "register_new_user";

    private static final String AUTH_STATE = "AUTH_STATE";
    private static final String SHARED_PREFERENCES_NAME = "AuthStatePreference";
    /**
     * Key under which googleLogin stores the flag on the authorization intent.
     * handleAuthorizationResponse reads the flag back from the same key.
     */
    private final String EXTRA_FLAG = "Flag";
    private TextInputEditText etPassword;
    private TextInputLayout textInputLayoutEmail;
    private TextInputLayout textInputLayoutPassword;
    private AppCompatButton login_btn;
    /**
     * Holds versionCode as a string, filled by checkandroidversion before checkversion sends it
     * and signs it. It stays empty if the package lookup fails, and then no check runs.
     */
    String version = "";
    LoginEmailsPref emailPref;
    private ArrayList<String> emails;
    private AppCompatAutoCompleteTextView autoCompleteEmail;
    /**
     * Receives the results forwarded from onActivityResult, so the callback registered in
     * facebookLogin can fire.
     */
    private CallbackManager callbackManager;
    /**
     * One loading dialog shared by the version check and email login. Each flow shows it before
     * its request and dismisses it in every callback.
     */
    LoadingFragment lf;
    private long mLastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized before activateApp and before any LoginManager use
        // below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_new_main);
        // Created before checkandroidversion runs at the end of onCreate, because the version
        // check shows this dialog right away.
        lf = new LoadingFragment();
        AppEventsLogger.activateApp(this);
        getSupportActionBar().hide();
        textInputLayoutEmail = findViewById(R.id.textInputLayoutEmail);
        textInputLayoutPassword = findViewById(R.id.textInputLayoutPassword);
        autoCompleteEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);

        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        findViewById(R.id.tvSignUp).setOnClickListener(this);

        // A threshold of 1 shows suggestions after the first typed character.
        autoCompleteEmail.setThreshold(1);
        emailPref = new LoginEmailsPref(this);
        String lastLoginEmail = emailPref.getEmail();
        emails = emailPref.getEmailList();
        // The adapter and the last-used email are set only when a non-empty list is stored.
        // Otherwise the field stays blank and offers no suggestions.
        if (emails != null && emails.size() != 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, emails);
            autoCompleteEmail.setAdapter(adapter);
            autoCompleteEmail.setText(lastLoginEmail);
        }
        callbackManager = CallbackManager.Factory.create();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty "langname" means no language has been saved yet. Both dialog buttons write this
        // key, so the dialog appears only until one is pressed.
        String language = preferences.getString("langname", "");
        if (language.equals("")) {
            changeLanguage();
        }
        // Runs on every onCreate, so each recreation of the activity repeats the update check.
        checkandroidversion();

    }


    /**
     * Reads this package's versionCode and starts the server check. If the package lookup throws,
     * the error is only printed and the check is skipped.
     */
    private void checkandroidversion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = String.valueOf(pInfo.versionCode);
            checkversion();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the loading dialog, then calls CheckAppVersion on a background thread and handles the
     * reply on the main thread. A null reply means a transport or parse failure.
     */
    private void checkversion() {
        lf.show(getSupportFragmentManager(), "Checking Update...");
        new AsyncTask<Void, Void, SoapObject>() {

            // Kept as a field so onPostExecute can log its request and response dumps. Setting
            // debug to true makes the transport keep those dumps.
            HttpTransportSE httpTransportSE;

            @Override
            protected SoapObject doInBackground(Void... voids) {
                String METHOD_NAME = "CheckAppVersion";
                SoapObject request = new SoapObject("WebServices", METHOD_NAME);
                request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
                request.addProperty("USER_ID", "YOUR_USER_ID");
                request.addProperty("Lang_Code", Webservice.Lang_Code);
                request.addProperty("Version", version);
                request.addProperty("Mobile_OS", "android");
                // The SIGNATURE input is the property values joined in the same order they are
                // added, followed by a fixed suffix, then hashed by Utils.sha. Changing any
                // property value or its order means changing this string to match.
                String string = "YOUR_AGENT_CODE" + "YOUR_USER_ID" + Webservice.Lang_Code
                        + version + "android" + "YOUR_SIGNATURE_SECRET";
                request.addProperty("SIGNATURE", Utils.sha(string));
                //create envelope
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet true makes ksoap2 write the body in the form that .NET ASMX services
                // expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                //set transport
                httpTransportSE = new HttpTransportSE("https://api.example/MobileAPI_new/webService.asmx");
                httpTransportSE.debug = true;
                try {
                    //call webservice
                    String SOAP_ACTION = Webservice.getSoapAction(METHOD_NAME);
                    httpTransportSE.call(SOAP_ACTION, envelope);
                    // getResponse returns the body's result object. IOException or
                    // XmlPullParserException falls through to return null.
                    return (SoapObject) envelope.getResponse();
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(SoapObject responseObj) {
                super.onPostExecute(responseObj);
                Log.i(TAG, "onPostExecute: request: " + httpTransportSE.requestDump);
                Log.i(TAG, "onPostExecute: responseDump: " + httpTransportSE.responseDump);
                // DialogFragment.dismiss can throw, for example after the activity state has been
                // saved. The exception is swallowed so the reply is still handled.
                try {
                    lf.dismiss();
                } catch (Exception e) {
                }
                if (responseObj == null) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Sorry! Something went wrong.")
                            .setMessage("Can't connect at the moment. Check your internet connection or try again some time later.")
                            .setCancelable(false)
                            .setPositiveButton("Ok", null)
                            .create().show();
                } else {
                    String msg, code, mandatory;
                    msg = Utils.getValue(responseObj, "MESSAGE");
                    mandatory = Utils.getValue(responseObj, "MANDATORY");
                    // CODE "0" means no update, and nothing is shown. Any other code shows the
                    // update dialog, with MANDATORY deciding whether it can be cancelled.
                    code = Utils.getValue(responseObj, "CODE");
                    // code "0" means no update is available
                    if (!code.equalsIgnoreCase("0")) {
                        showAlertDialog(msg, mandatory);
                    }
                }
            }
        }.execute();
    }

    /**
     * Builds a custom language picker. The arrays langs, images and langCode are parallel by
     * index, so a tapped row at position 2 selects "in", the Java locale code for Indonesian.
     */
    private void changeLanguage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        View customView = getLayoutInflater().inflate(R.layout.language_change_dialogs, null);
        builder.setView(customView);
        ListView lstView = customView.findViewById(R.id.language_listt);
        Button skipBtn = customView.findViewById(R.id.skipbtnn);
        Button select = customView.findViewById(R.id.select);
        String langs[] = {"English \n(English)",
                "日本語 \n(Japanese)", "Bahasa Indonesia \n(Indonesian)",
                "Bahasa Tiếng Việt \n(Vietnamese)", "Nepali \n(नेपाली)"};
        final String langCode[] = {"en", "ja", "in", "vi", "ne"};
        Integer images[] = {R.drawable.ic_done_black_24dp, R.drawable.ic_done_black_24dp, R.drawable.ic_done_black_24dp,
                R.drawable.ic_done_black_24dp, R.drawable.ic_done_black_24dp};
        final AlertDialog dialog = builder.create();
        // This overrides the builder's setCancelable(true), so only Skip or Select can close the
        // dialog.
        dialog.setCancelable(false);
        LanguageSupport adapter = new LanguageSupport(this, langs, images, langCode);
        lstView.setAdapter(adapter);
        // Preselects the current locale's language. Pressing Select without tapping a row saves
        // that language.
        adapter.setSelectedLanguage(getCurrentLanguage().getLanguage());
        lstView.setOnItemClickListener((parent, view, position, id) -> {
            adapter.setSelectedLanguage(langCode[position]);
        });
        skipBtn.setOnClickListener(v -> {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            // Skip saves "en" as the choice, which also stops the dialog reappearing on the next
            // launch.
            editor.putString("langname", "en");
            setLanguage("en");
            editor.apply();
            dialog.dismiss();
        });
        select.setOnClickListener(v -> {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            // Saves and applies whatever language the adapter currently holds. apply writes to
            // disk asynchronously.
            editor.putString("langname", adapter.getSelectedLang());
            editor.apply();
            setLanguage(adapter.getSelectedLang());
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * The light status bar flag and setStatusBarColor are applied only on API 23 and above. Older
     * devices are left unchanged.
     */
    void setLightStatusBar() {
        View view = findViewById(R.id.container);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = view.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.background_color));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook LoginManager deliver its login result to the
        // callback registered in facebookLogin.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both inputs are trimmed, then checked in order: email first, then password. Only the first
     * empty field gets an error and focus. For example, if both are blank, only the email error
     * appears.
     */
    public void loginTapped() {
        final String email = textInputLayoutEmail.getEditText().getText().toString().trim();
        final String password = etPassword.getText().toString().trim();

        if (email.isEmpty()) {
            textInputLayoutEmail.setError(getString(R.string.provideEmail));
            textInputLayoutEmail.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            textInputLayoutPassword.setError(getString(R.string.providePassword));
            etPassword.requestFocus();
            return;
        }
        lf.show(getSupportFragmentManager(), "Checking ...");
        final User user = new User();
        // Any CODE other than "0", including "4010", shows the server MESSAGE in a dialog. Only
        // "0" stores the user and moves on.
        user.loginWithListener(new Iremit.ResultListener() {
            @Override
            public void onResult(SoapObject soapObject) {
                lf.dismiss();
                String msg = Utils.getValue(soapObject, "MESSAGE");
                if (Utils.getValue(soapObject, "CODE").equals("0")) {
                    Log.i(TAG, "onResult: ");
                    // Passes the typed email so User can store it with the response. The shown
                    // class reads saved emails through LoginEmailsPref.
                    user.saveUserFromResponseAndStartActivity(MainActivity.this, soapObject, email);
                } else if (Utils.getValue(soapObject, "CODE").equals("4010")) {
                    setErrorMessage(msg);
                } else {
                    setErrorMessage(msg);
                }
            }

            @Override
            public void onCancel() {
                lf.dismiss();
            }

            @Override
            public void onError(Spanned error) {
                lf.dismiss();
                setErrorMessage(error.toString());
            }
        }, email, password);
    }

    public void setErrorMessage(String msg) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("Ok", null).show();
    }

    public void forgotPassword(View v) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    /**
     * performActionWithFreshTokens hands over valid tokens, refreshing them first if needed. The
     * access token then goes to the AsyncTask as tokens[0] and is sent as a Bearer header to
     * Google's userinfo endpoint.
     */
    private void getGoogleUserInformation(final AuthState authState, AuthorizationService service) {
        final String ENDPOINT = "https://www.googleapis.com/oauth2/v3/userinfo";
        authState.performActionWithFreshTokens(service, new AuthState.AuthStateAction() {
            @Override
            public void execute(final String accessToken, final String idToken, AuthorizationException accessExceptionToken) {
                new AsyncTask<String, Void, JSONObject>() {

                    @Override
                    protected JSONObject doInBackground(String... tokens) {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(ENDPOINT)
                                .addHeader("Authorization", String.format("Bearer %s", tokens[0]))
                                .build();
                        try {
                            // Any failure, whether network, empty body or bad JSON, is logged and
                            // returns null. onPostExecute then does nothing, and the user sees no
                            // message.
                            Response response = client.newCall(request).execute();
                            String jsonBody = response.body().string();
                            return new JSONObject(jsonBody);
                        } catch (Exception exception) {
                            Log.w(TAG, exception);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(JSONObject userInfo) {
                        if (userInfo != null) {
                            // optString with a null fallback yields null for a missing key, so the
                            // helper can receive null names or email.
                            String fullName = userInfo.optString("name", null);
                            String firstName = userInfo.optString("given_name", null);
                            String lastName = userInfo.optString("family_name", null);
                            String imageUrl = userInfo.optString("picture", null);
                            String email = userInfo.optString("email", null);
                            Log.i(TAG, "onPostExecute:gmail " + email);
                            if (userInfo.has("Errorr")) {
                                String errorDescription = userInfo.optString("error_description", "No description");
                                String errorMessage = String.format("%s [%s]", getString(R.string.errorTitle), errorDescription);
                            } else {
                                UpdateUserHelper updateUserHelper = new UpdateUserHelper();
                                updateUserHelper.setFirstName(firstName);
                                updateUserHelper.setLastName(lastName);
                                // The ID token captured from the action is stored as the input
                                // token, not the access token used for the userinfo call.
                                updateUserHelper.setInputToken(idToken);
                                updateUserHelper.setEmail(email);
                                updateUserHelper.setLoginType("gm");
                                Intent i = new Intent(MainActivity.this, UpdateUserActivity.class);
                                i.putExtra("is_register", true);
                                i.putExtra("UpdateUserHelper", updateUserHelper);
                                startActivity(i);
                            }
                        }
                    }
                }.execute(accessToken);
            }
        });
    }


    /**
     * Each face value is the prefix, a space, then a localized provider label. For example, a
     * prefix of "Login" gives "Login " + withFacebook. onCatalogueClicked matches with contains,
     * so any prefix still routes correctly.
     */
    private ArrayList<Catalog> getLoginCatalogs(String prefix) {
        ArrayList<Catalog> data = new ArrayList<>();
        data.add(new Catalog().setFaceValue(prefix + " " + getString(R.string.withFacebook)).setIconId(R.drawable.facebook_icon));
        data.add(new Catalog().setFaceValue(prefix + " " + getString(R.string.withGoogle)).setIconId(R.drawable.google_icon));
        data.add(new Catalog().setFaceValue(prefix + " " + getString(R.string.withEmail)).setIconId(R.drawable.ic_mail));
        return data;
    }

    /**
     * These entries are matched with equals in onCatalogueClicked. The cancel entry matches no
     * branch there, so choosing it starts nothing.
     */
    private ArrayList<Catalog> getRegisterCatalogs() {
        ArrayList<Catalog> data = new ArrayList<>();
        data.add(new Catalog().setFaceValue(getString(R.string.existingUser)));
        data.add(new Catalog().setFaceValue(getString(R.string.newUser)));
        data.add(new Catalog().setFaceValue(getString(R.string.cancel)));
        return data;
    }

    public void registerTapped(View view) {
        Intent i = new Intent(this, UpdateRegistrationActivity.class);
        startActivity(i);
    }

    /**
     * Starts email-type registration ("em") on UpdateLoginDetail, marked as a registration through
     * is_register.
     */
    public void newUserTapped() {
        UpdateUserHelper updateUserHelper = new UpdateUserHelper();
        updateUserHelper.setLoginType("em");
        Intent i = new Intent(this, UpdateLoginDetail.class);
        i.putExtra("is_register", true);
        i.putExtra("UpdateUserHelper", updateUserHelper);
        startActivity(i);
    }

    @Override
    public void onCatalogueClicked(String flag, Catalog catalog) {
        // Routing depends on both the flag and the text of the tapped entry. Under the login and
        // new-user flags, the Facebook and Google entries only show a notice, and only the email
        // entry opens a screen.
        if (flag.equals(FLAG_LOGIN)) {
            if (catalog.getFaceValue().contains(getString(R.string.withFacebook))) {
                showNotAvailiableDialog("Facebook login will be available soon");
            } else if (catalog.getFaceValue().contains(getString(R.string.withGoogle))) {
                showNotAvailiableDialog("Google login will be available soon");
            } else if (catalog.getFaceValue().contains(getString(R.string.withEmail))) {
                Intent i = new Intent(this, LoginUserActivity.class);
                startActivity(i);
            }
        } else if (flag.equals(FLAG_REGISTER)) {
            if (catalog.getFaceValue().equals(getString(R.string.existingUser))) {
                Intent i = new Intent(this, OtpActivity.class);
                startActivity(i);
            } else if (catalog.getFaceValue().equals(getString(R.string.newUser))) {
                newUserTapped();
            }
        } else if (flag.equals(FLAG_REGISTER_NEW_USER)) {
            if (catalog.getFaceValue().contains(getString(R.string.withFacebook))) {
                showNotAvailiableDialog("Facebook register will be available soon");
            } else if (catalog.getFaceValue().contains(getString(R.string.withGoogle))) {
                showNotAvailiableDialog("Google register will be available soon");
            } else if (catalog.getFaceValue().contains(getString(R.string.withEmail))) {
                UpdateUserHelper updateUserHelper = new UpdateUserHelper();
                updateUserHelper.setLoginType("em");
                Intent i = new Intent(this, UpdateUserActivity.class);
                i.putExtra("is_register", true);
                i.putExtra("UpdateUserHelper", updateUserHelper);
                startActivity(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only login_btn and tvSignUp get this listener in onCreate, so every non-login click here
        // means sign-up.
        if (v.getId() == R.id.login_btn) {
            loginTapped();
        } else {
            registerTapped(v);
        }
    }

    private void showNotAvailiableDialog(String msg) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("OK", null).create().show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not call setIntent, so the new intent is handled here directly, while
        // getIntent() in onStart still returns the launching intent.
        checkIntent(intent);
    }

    /**
     * Only the authorization-response action is handled. The USED_INTENT extra is written onto
     * that same Intent object, so a later onStart sees it and skips the response.
     */
    private void checkIntent(@Nullable Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "jp.co.smtj.speedjapan.HANDLE_AUTHORIZATION_RESPONSE":
                    if (!intent.hasExtra(USED_INTENT)) {
                        handleAuthorizationResponse(intent);
                        intent.putExtra(USED_INTENT, true);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkIntent(getIntent());
    }

    /**
     * Builds an AuthState from the response and error carried by the intent. It continues only
     * when a response is present, exchanging the authorization code for tokens asynchronously.
     */
    private void handleAuthorizationResponse(@NonNull Intent intent) {
        final AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        AuthorizationException error = AuthorizationException.fromIntent(intent);
        final AuthState authState = new AuthState(response, error);

        if (response != null) {
            Log.i(TAG, "Handled Authorization Response");
            AuthorizationService service = new AuthorizationService(this);
            service.performTokenRequest(response.createTokenExchangeRequest(), new AuthorizationService.TokenResponseCallback() {
                @Override
                public void onTokenRequestCompleted(@Nullable TokenResponse tokenResponse, @Nullable AuthorizationException exception) {
                    if (exception != null) {
                        // A failed exchange is only logged, and the user sees no message.
                        Log.w(TAG, "Token Exchange failed", exception);
                    } else {
                        if (tokenResponse != null) {
                            authState.update(tokenResponse, exception);
                            Log.i(TAG, "Token Response received");
                            String googleIDToken = tokenResponse.idToken;
                            // The flag comes from the intent built in googleLogin. A login flag
                            // signs in directly with the Google ID token. Any other flag fetches
                            // the user's profile for registration.
                            String flag = intent.getStringExtra(EXTRA_FLAG);
                            if (!flag.equals(FLAG_LOGIN)) {
                                Log.i(TAG, "onTokenRequestCompleted: register 1");
                                getGoogleUserInformation(authState, new AuthorizationService(MainActivity.this));
                            } else {
                                login("gm", googleIDToken);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Logging out first makes each call start a fresh Facebook login, requesting public_profile
     * and email. The callback is registered after the login starts, which still works because the
     * result only arrives later through onActivityResult.
     */
    private void facebookLogin(final String flag) {
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(MainActivity.this, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                String token = loginResult.getAccessToken().getToken();
                final Profile p = Profile.getCurrentProfile();
                Log.i(TAG, "onSuccess: result " + loginResult);
                // The flow needs both a non-empty token and a current Profile. If either is
                // missing, an error dialog is shown instead.
                if (token == null || token.isEmpty() || p == null) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(getString(R.string.errorTitle))
                            .setMessage(getString(R.string.errorMsg))
                            .setCancelable(false)
                            .setPositiveButton("OK", null)
                            .create()
                            .show();
                } else {
                    // A login flag signs in with the token. A register flag copies the profile
                    // names into a "fb" helper for UpdateUserActivity. Any other flag does
                    // nothing.
                    if (flag.equals(FLAG_LOGIN)) {
                        login("fb", loginResult.getAccessToken().getToken());
                    } else if (flag.equals(FLAG_REGISTER)) {
                        UpdateUserHelper updateUserHelper = new UpdateUserHelper();
                        updateUserHelper.setFirstName(p.getFirstName());
                        updateUserHelper.setLastName(p.getLastName());
                        updateUserHelper.setMiddleName(p.getMiddleName());
                        updateUserHelper.setInputToken(token);
                        updateUserHelper.setLoginType("fb");
                        Intent i = new Intent(MainActivity.this, UpdateUserActivity.class);
                        i.putExtra("is_register", true);
                        i.putExtra("UpdateUserHelper", updateUserHelper);
                        startActivity(i);
                    }
                }
            }

            @Override
            public void onCancel() {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getString(R.string.errorTitle))
                        .setMessage(getString(R.string.errorMsg))
                        .setCancelable(false)
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
            }

            @Override
            public void onError(FacebookException e) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getString(R.string.errorTitle))
                        .setMessage(e.toString())
                        .setCancelable(false)
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
            }

        });
    }

    /**
     * Sends a Graph "me" request for id, email and first and last name. The callback only logs the
     * names, the profile link and the picture URI, reading from the response's JSON rather than
     * the object argument.
     */
    private void setFacebookData(final LoginResult loginResult, String flag) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    Log.i("Response", response.toString());
                    String firstName = response.getJSONObject().getString("first_name");
                    String lastName = response.getJSONObject().getString("last_name");
                    Profile currentProfile = Profile.getCurrentProfile();
                    String id = currentProfile.getId();
                    String facebookUserIdUrl = currentProfile.getLinkUri().toString();
                    Log.i("Link", facebookUserIdUrl);
                    if (Profile.getCurrentProfile() != null) {
                        Log.i("Login", "ProfilePic" + Profile.getCurrentProfile().getProfilePictureUri(200, 200));
                    }
                    Log.i("LoginFirstName", firstName);
                    Log.i("LoginLastName", lastName);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "onCompleted:exception " + e);
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,email,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Asks the server to register with the given social type and token. CODE "0" opens
     * UpdateUserActivity with details built from the reply. Any other code shows the MESSAGE with
     * a Login button that calls login("gm", tokenID). Cancel and error show nothing.
     */
    private void register(String type, final String tokenID) {
        final UpdateUserHelper updateUserHelper = new UpdateUserHelper();
        updateUserHelper.setLoginType(type);
        updateUserHelper.setInputToken(tokenID);

        updateUserHelper.registerWithFacebookOrGmail(this, new Iremit.ResultListener() {
            @Override
            public void onResult(SoapObject soapObject) {
                if (!Utils.getValue(soapObject, "CODE").equals("0")) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setCancelable(false)
                            .setMessage(Utils.getValue(soapObject, "MESSAGE"))
                            .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    login("gm", tokenID);
                                }
                            }).create().show();
                } else {
                    Intent i = new Intent(MainActivity.this, UpdateUserActivity.class);
                    i.putExtra("UpdateUserHelper", updateUserHelper.storeUserDetailsFromGFacebookOrGmail(soapObject));
                    startActivity(i);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(Spanned message) {

            }
        });
    }

    /**
     * Sends the social type and token to the server. Every result is handed straight to
     * saveUserFromResponseAndStartActivity with an empty email, with no CODE check at this level.
     * Cancel and error show nothing.
     */
    private void login(String type, String tokenID) {
        final User user = new User();
        user.loginWithGmailOrFacebook(new Iremit.ResultListener() {
            @Override
            public void onResult(SoapObject soapObject) {
                user.saveUserFromResponseAndStartActivity(MainActivity.this, soapObject, "");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(Spanned message) {

            }
        }, type, tokenID);
    }

    /**
     * Builds an authorization-code request against Google's OAuth endpoints. The redirect URI uses
     * the app's custom scheme.
     */
    private void googleLogin(String flag) {
        Uri authEndpoint = Uri.parse("https://accounts.google.com/o/oauth2/v2/auth");
        Uri tokenEndpoint = Uri.parse("https://www.googleapis.com/oauth2/v4/token");
        AuthorizationServiceConfiguration configuration;

        String clientID = getString(R.string.clientID);
        Uri redirectURI = Uri.parse("jp.co.smtj.speedjapan:/oauth2callback");
        configuration = new AuthorizationServiceConfiguration(authEndpoint, tokenEndpoint);
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(configuration, clientID, ResponseTypeValues.CODE, redirectURI);
        builder.setScopes("profile");
        builder.setScopes("email");
        AuthorizationRequest authRequest = builder.build();
        AuthorizationService authService = new AuthorizationService(this);

        // The reply returns to this activity with the custom action that checkIntent looks for.
        // The flag travels as an extra so the token step knows whether to log in or register.
        Intent authIntent = new Intent("jp.co.smtj.speedjapan.HANDLE_AUTHORIZATION_RESPONSE");
        authIntent.setClass(this, MainActivity.class);
        authIntent.putExtra(EXTRA_FLAG, flag);
        // Using the request's hashCode as the request code keeps PendingIntents from different
        // requests separate instead of merging their extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, authRequest.hashCode(), authIntent, 0);
        authService.performAuthorizationRequest(authRequest, pendingIntent);
    }

    /**
     * Takes a View so it can serve as a layout onClick handler.
     */
    public void customerSupport(View v) {
        Intent i = new Intent(this, ContactActivity.class);
        startActivity(i);
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Cancel is added only when mandatory is
     * not "y", compared case-insensitively, so "Y" or "y" leaves Update as the only way out.
     */
    public void showAlertDialog(String msg, final String mandatory) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(msg)
                .setTitle("Update Available");
        builder.setPositiveButton("Update", (dialogInterface, i) -> gotoPlayStore());
        if (!mandatory.equalsIgnoreCase("y")) {
            builder.setNegativeButton("Cancel", (dialogInterface, i) -> dialogInterface.dismiss());
        }
        builder.create().show();
    }

    /**
     * Tries the market: URI first. If no app handles it, the same details page opens on the Play
     * Store website. finish() runs after either path, closing this screen.
     */
    public void gotoPlayStore() {
        final String appPackageName = this.getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        finish();
    }
}
