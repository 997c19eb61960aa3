/*
 * Drives the signed-in user's dashboard. On creation it registers the Firebase push token, starts
 * two background SOAP calls (a server message and the wallet balance), asks UpdateUserHelper for
 * the user's KYC and enabled status, and embeds a CalculateFragment. The status reply fills
 * isKycStatus and isEnabled, and these then decide the floating button icon, the hint, the message
 * banner and where the send-money entries lead. Until that reply arrives both strings are empty,
 * so the send-money paths fall through to the beneficiary screen or the disabled-customer dialog.
 * A Handler-driven runnable pulses the floating button in a loop, and the drawer and options menu
 * route to the other screens.
 */
package net.brivevia.remit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import net.brivevia.remit.beneficiary.BeneficiaryActivity;
import net.brivevia.remit.notifications.NotificationActivity;
import net.brivevia.remit.remittancefee.RemittanceFeeActivity;
import net.brivevia.remit.report.Dlogsupport;
import net.brivevia.remit.report.ReportActivity;
import net.brivevia.remit.sendmoney.SendMoneyActivity;
import net.brivevia.remit.singleton.Beneficiary;
import net.brivevia.remit.singleton.Calculator;
import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.NotificationItem;
import net.brivevia.remit.singleton.SendMoney;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.update2020.registration.KycUploadDoc;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.KeyboardUtils;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class MenuActivity extends BaseAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG="MenuActivity";
    private FloatingActionButton fab;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CalculateFragment cf;
    private UpdateUserHelper mHelper;
    private TextView msg;
    private LinearLayout msgContainer;
    private DrawerLayout drawer;
    /**
     * Static, so it is created once when the class is initialised, on that thread's looper, and is
     * shared by every instance of this activity; removeCallbacks(animate) only clears the runnable
     * of the instance that calls it.
     */
    private static final Handler mHandler = new Handler();
    private boolean doAnimation=true;
    Calculator calculator;
    private AppCompatActivity appCompatActivity;
    private AppCompatImageView alertImage;
    private Button upload_btn;
    /**
     * Last parsed status reply, kept so the upload button can pass it on to the document upload
     * screen; it stays null until manageKycView first runs.
     */
    private UpdateUserHelper dataHelper;
    private AlertDialog.Builder  alertDialog;
    private User user;
    private final String email="";
    /**
     * Millisecond timestamps for the double-back exit; lastTime starts at 0, so the first press
     * never exits because 0 + 2000 is far below the current clock.
     */
    private long currentTime=0,lastTime=0;
    TextView welcomeText,hint,mail_link;
    private TextView walletBalance;
    private LinearLayout wallet_view;
    /**
     * Both start empty and are filled only by manageKycView once the status call succeeds, so
     * every check made before then compares against empty strings.
     */
    String isKycStatus="",isEnabled="";
    LinearLayout linearlayout_mynumber;
    LinearLayout l1;

    /**
     * Pulses the fab from half size and opacity to full over 2000 ms after a 500 ms start delay,
     * so one cycle takes about 2.5 s. Each end reposts this runnable, so the pulse repeats until
     * the queued run is removed or the activity is destroyed.
     */
    private final Runnable animate = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(fab, "scaleX", 0.5F, 1.0F);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(fab, "scaleY", 0.5F, 1.0F);
            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(fab, "alpha", 0.5F, 1.0F);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorX, animatorY, animatorAlpha);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    doAnimation = true;
                    // Loop the pulse animation of the floating button while the activity lives
                    if (isDestroyed()) return;
                    // Removing before posting keeps at most one pending run of animate in the
                    // queue, so the loop never doubles up.
                    mHandler.removeCallbacks(animate);
                    mHandler.post(animate);
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                }
            });

            // An overshoot tension of 2 makes the scale pass 1.0 briefly before settling, which
            // gives the pulse its bounce.
            animatorSet.setInterpolator(new OvershootInterpolator(2F));
            animatorSet.setDuration(2000).setStartDelay(500);
            animatorSet.start();
        }


    };

    @Override
    protected void onStop() {
        super.onStop();
        // Only clears a run still waiting in the queue; a set that is already playing still
        // reaches onAnimationEnd, which posts again unless the activity is destroyed.
        mHandler.removeCallbacks(animate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // The token is logged and handed to registerRegID as returned, whether or not Firebase has
        // issued one yet.
        final String registerToken = FirebaseInstanceId.getInstance().getToken();
        Log.i(TAG, "onCreate: registerToken: " + registerToken);


        NavigationView navigationView = findViewById(R.id.nav_view);

        final View headerView = navigationView.getHeaderView(0);
        welcomeText = headerView.findViewById(R.id.welcome);
        final TextView memberIdView = headerView.findViewById(R.id.memberId);
        final ImageView walletInfoView = headerView.findViewById(R.id.walletInfo);
        walletBalance=headerView.findViewById(R.id.balance);
        wallet_view=headerView.findViewById(R.id.wallet_view);


        Toolbar toolbar = findViewById(R.id.toolbar);
        fab=findViewById(R.id.fab);
        msg=findViewById(R.id.msg);
        msgContainer=findViewById(R.id.msgContainer);
        drawer = findViewById(R.id.drawer_layout);
        swipeRefreshLayout=findViewById(R.id.swipe_refresh);
        upload_btn=findViewById(R.id.msg_container_upload_btn);
        mHelper=new UpdateUserHelper();
        // user is read once here and used directly by the calls below, so a signed-in user is a
        // precondition of this screen.
        user= User.getCurrentUser(this);
        hint=findViewById(R.id.hint);

        mail_link=findViewById(R.id.mail_link);
        linearlayout_mynumber=findViewById(R.id.linearlayout_mynumber);
        l1=findViewById(R.id.l1);



        NotificationItem notificationItem = new NotificationItem();

        notificationItem.registerRegID(registerToken,user.getSno());


        // Both tasks run off the main thread and report back in their onPostExecute on the main
        // thread; GetMessage takes the customer ID and FetchBalance the sender serial number, and
        // neither waits for the other.
        new GetMessage().execute(user.getCustomerID());
        new FetchBalance().execute(user.getSno());

        appCompatActivity=new AppCompatActivity();
        swipeRefreshLayout.setOnRefreshListener(this);



        Log.d("CREATEHELPER","RESULT"+mHelper);
        // Runs after l1 and linearlayout_mynumber are bound above, since it toggles their
        // visibility.
        userInfo();


        navigationView.setNavigationItemSelectedListener(this);
        // The toolbar must be installed as the action bar before getSupportActionBar is used on
        // the next lines.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        // Hides the soft keyboard as soon as the drawer starts to slide, so it does not stay over
        // the opened drawer.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open, R.string.close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (getCurrentFocus() != null)
                    KeyboardUtils.hideKeyboard(MenuActivity.this, getCurrentFocus().getWindowToken());
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };


        drawer.setDrawerListener(actionBarDrawerToggle);

        // Matches the toolbar's drawer indicator to the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        // A delay of 0 starts the pulse loop right away.
        startAnimation(0);
        // cf is later asked isInNetwork by startSendMoneyActivity, so it must be assigned before
        // any send-money entry can run.
        cf = CalculateFragment.newInstance(new ArrayList<>());
        getSupportFragmentManager().beginTransaction().replace(R.id.calculate_layout, cf).commit();
        mail_link.setOnClickListener((v)->{
            sendEmaill();
        });
        // First status fetch; onRefresh calls the same method again.
        manageUserInfo();
        // Hands the last status reply and the user to KycUploadDoc as parcelables, and calls
        // setStatus(false) on the user before the screen opens.
        upload_btn.setOnClickListener((view)->{

            Bundle bundle=new Bundle();
            bundle.putParcelable("UpdateUserHelper",dataHelper);
            bundle.putParcelable("MenuActivity",user);
            user.setStatus(false);

            Intent intent=new Intent(this,KycUploadDoc.class);
            intent.putExtras(bundle);
            startActivity(intent);
        });


    }
    private void manageKycView(UpdateUserHelper dataHelper){
        this.dataHelper=dataHelper;
        isKycStatus=dataHelper.getKyc_status();
        isEnabled=dataHelper.getIs_enable();
        Log.d("KYCVIEW","Result"+isKycStatus);
        Log.d("isEnabled","Result"+isEnabled);

        if(isEnabled.equalsIgnoreCase(getString(R.string.y))){
            // Completed is matched case-sensitively here, while the Processing check below ignores
            // case.
            if(isKycStatus.equals("Completed")){
                msgContainer.setVisibility(View.GONE);
                fab.setImageResource(R.drawable.ic_send);
                hint.setText(R.string.sendMoneyNow);
                Log.d("kycView","View"+isKycStatus);

            }}
            if(isKycStatus.equalsIgnoreCase("Processing")){
                fab.setImageResource(R.drawable.ic_add);
                msgContainer.setVisibility(View.VISIBLE);
                upload_btn.setVisibility(View.GONE);
                hint.setText(R.string._addBeneficiary);
                msg.setText(R.string.beforeVerificationMsg);

            }
            if(isKycStatus.equals("Rejected") ) {
                fab.setImageResource(R.drawable.ic_add);
                msgContainer.setVisibility(View.VISIBLE);
                upload_btn.setVisibility(View.VISIBLE);
                hint.setText(R.string._addBeneficiary);
                msg.setText(R.string.kyc_rejected_msg);
            }
            else if(isKycStatus.equals("I")) {
                fab.setImageResource(R.drawable.ic_add);
                msgContainer.setVisibility(View.VISIBLE);
                upload_btn.setVisibility(View.VISIBLE);
                hint.setText(R.string._addBeneficiary);
                msg.setText(R.string.kyc_incomplete_msg);
        }


    }

    /**
     * Stops the refresh spinner straight away, then asks UpdateUserHelper for this user's status
     * by serial number. In the callback, a null reply shows a non-cancelable error dialog, a CODE
     * other than "0" shows the server MESSAGE through DialogUtils, and "0" parses the reply and
     * passes it to manageKycView. onError and onCancel do nothing.
     */
    private void manageUserInfo() {
        swipeRefreshLayout.setRefreshing(false);

        mHelper.getDataFromServer(User.getCurrentUser(MenuActivity.this).getSno(), new Iremit.ResultListener() {
            @Override
            public void onResult(SoapObject soapObject) {
                final String code = Utils.getValue(soapObject, "CODE");
                if(soapObject==null){
                    swipeRefreshLayout.setRefreshing(false);
                     AlertDialog.Builder dialog=new AlertDialog.Builder(MenuActivity.this);
                     dialog.setTitle(getString(R.string.errorTitle)).setMessage(getString(R.string.errorMsg))
                     .setCancelable(false)
                     .setPositiveButton(getString(android.R.string.ok),null)
                     .create().show();
                     return;
                }
                if(!code.equalsIgnoreCase("0")){
                    DialogUtils.showErrorDialog(Html.fromHtml(Utils.getValue(soapObject,"MESSAGE")),code,MenuActivity.this,null);
                    return;
                }



                if(code.equals("0")) {
                    Log.d("success tag","Result"+mHelper);
                    manageKycView(mHelper.getResponseFromSoapObject(soapObject));
                }
            }

            @Override
            public void onError(Spanned errorMsg) {


            }

            @Override
            public void onCancel() {

            }
        });


    }
    private void userInfo(){

        if(user!=null){
            String name=user.getFirstName().replaceAll("[^\\\\p{a-zA-Z .}]+", "");
            String myNumber=user.getmyNumber();

            // A my-number value of "n", in any case, hides l1 and shows the my-number layout; any
            // other value does the reverse.
            if(myNumber.equalsIgnoreCase("n")){
                l1.setVisibility(View.GONE);
                linearlayout_mynumber.setVisibility(View.VISIBLE);
            }
            else{
                l1.setVisibility(View.VISIBLE);
                linearlayout_mynumber.setVisibility(View.GONE);

            }



        }




    }

    private void showVerificiationDialog() {
        VerificationFragment verificationFragment = VerificationFragment.newInstance();
        verificationFragment.show(getSupportFragmentManager(), "verification");
    }

    /**
     * Clears any pending run first so repeated calls never stack two pulse loops; the delay is in
     * milliseconds.
     */
    private void startAnimation(int delay) {
        mHandler.removeCallbacks(animate);
        mHandler.postDelayed(animate, delay);
    }


    /**
     * Routes drawer choices to their screens, and every branch, including logout and unknown ids,
     * ends by closing the drawer. Returning false means the tapped item is not shown as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()){

            case R.id.sendMoney:

                // Checks a literal "y" ignoring case, while startSendMoneyActivity checks
                // R.string.y; an empty isEnabled before the status reply counts as disabled here.
                if(!isEnabled.equalsIgnoreCase("y"))
                    DialogUtils.disabledCustomerDialog(MenuActivity.this);
                else
                startSendMoneyActivity();
                break;

            case R.id.manageBeneficiary:
                Intent intent = new Intent(this, BeneficiaryActivity.class);
                startActivity(intent);
                break;

            case R.id.transactions:
                Intent reportIntent = new Intent(this, ReportActivity.class);
                startActivity(reportIntent);
                break;

            case R.id.notification:
                Intent notificationIntent = new Intent(this, NotificationActivity.class);
                startActivity(notificationIntent);
                break;

            case R.id.remittance_fee:
                Intent intentRemittanceFee = new Intent(this,RemittanceFeeActivity.class);
                startActivity(intentRemittanceFee);
                break;


            case R.id.customerService:
                Intent contactIntent = new Intent(this,ContactActivity.class);
                startActivity(contactIntent);

                break;

            case R.id.nav_deposit:
                Intent depositIntent = new Intent(this, WhereToDeposit.class);
                startActivity(depositIntent);
                break;

            case R.id.changePassword:
                Intent changePasswordIntent = new Intent(this, ChangePasswordActivity.class);
                startActivity(changePasswordIntent);
                break;

            case R.id.profile:
                startActivity(new Intent(this,ProfileActivity.class));
                break;
            case R.id.change_language:
                startActivity(new Intent(this,Changelanguageactivity.class));
                break;




            case R.id.logout:
                User.getCurrentUser(MenuActivity.this).logout(MenuActivity.this);
                break;

            // The page address comes from a string resource and reaches SendWebViewActivity
            // through the "url" extra.
            case R.id.about:
                Intent intentAbout=new Intent(this,SendWebViewActivity.class);
                intentAbout.putExtra("url",getString(R.string.aboutspeed));
                startActivity(intentAbout);
                break;
            case R.id.frequently_ask:
                // ACTION_VIEW hands the resource URI to whatever app on the device handles it.
                Intent faqIntent = new Intent(Intent.ACTION_VIEW);
                faqIntent.setData(Uri.parse(getString(R.string.frequently_ask)));
                startActivity(faqIntent);
                break;

            default:
                    break;
        }

        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.option_menu_dashboard,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the dashboard notification item is handled here; every other item goes to the
        // superclass.
        if (item.getItemId() == R.id.notification_das) {

            startActivity(new Intent(this, NotificationActivity.class));
            return true;
        }
        else
            return super.onOptionsItemSelected(item);




    }

    /**
     * Stores the Calculator that startSendMoneyActivity forwards as an extra; until this is
     * called, that extra carries null.
     */
    public void setCalculator(Calculator calculator){
        this.calculator=calculator;
    }

    /**
     * The signature matches an android:onClick handler; the view argument is ignored.
     */
    public void sendMoney(View view) {
        startSendMoneyActivity();
    }

    /**
     * Applies three gates in order. If KYC is not Completed (ignoring case) it opens
     * BeneficiaryActivity. If the user is not enabled it shows a snackbar. If cf is still in
     * network it shows a loading snackbar. Only when all three pass does it launch
     * SendMoneyActivity with a fresh Beneficiary and SendMoney, the stored calculator, and
     * skip_beneficiary false. For example, status "Processing" always leads to
     * BeneficiaryActivity, whatever the enabled flag.
     */
    public void startSendMoneyActivity() {
        if(isKycStatus.equalsIgnoreCase("Completed")) {
            if (isEnabled.equalsIgnoreCase(getString(R.string.y))) {
                Log.i(TAG, "startSendMoneyActivity: " + cf.isInNetwork());
                if (!cf.isInNetwork()) {
                    final Intent intent = new Intent(this, SendMoneyActivity.class);
                    intent.putExtra("Beneficiary", new Beneficiary());
                    intent.putExtra("Calculator", calculator);
                    intent.putExtra("SendMoney", new SendMoney());
                    intent.putExtra("skip_beneficiary", false);
                    startActivity(intent);

                } else {
                    Snackbar.make(fab, "Loading Please wait..", Snackbar.LENGTH_SHORT).show();
                }
            } else
                Snackbar.make(fab, "Customer is disabled, Please contact Customer Center", Snackbar.LENGTH_SHORT).show();

        } else {
            Intent intent = new Intent(this, BeneficiaryActivity.class);

            startActivity(intent);


        }
    }


    private void animateMessage(){

        // Keyframes 0.5, 1, 1.2, 1 over 1000 ms make the banner grow past full size and settle
        // back, with the overshoot adding to the bounce.
        ObjectAnimator animatorScaleY=ObjectAnimator.ofFloat(msgContainer,View.SCALE_Y,0.5F,1F,1.2F,1F);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(msgContainer, View.SCALE_X, 0.5F, 1F, 1.2F, 1F);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(msgContainer, View.ALPHA, 0.5F, 1F, 1.5F,1F);

        AnimatorSet animatorSet=new AnimatorSet();
        animatorSet.setInterpolator(new OvershootInterpolator(2F));
        animatorSet.playTogether(animatorScaleX,animatorScaleY,animatorAlpha);
        animatorSet.setDuration(1000);
        animatorSet.start();

    }

    @Override
    public void onBackPressed() {
        // Each press while the drawer is open only closes the drawer and never counts toward the
        // double-press exit.
        if(drawer.isDrawerOpen(Gravity.LEFT))
            drawer.closeDrawer(Gravity.LEFT);
        else{
            // Exit only on a second back press within two seconds
            currentTime=System.currentTimeMillis();
            // For example, a press at 10000 ms stores lastTime; a second press at 11500 ms exits
            // because 12000 > 11500, but one at 12500 ms only restarts the window.
            if(lastTime+2000>currentTime){
                // Before leaving, customerID and KYC_completed in the default shared preferences
                // are overwritten with empty strings.
                SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("customerID","");
                editor.putString("KYC_completed","");
                editor.apply();
                super.onBackPressed();
            }else {
                lastTime=currentTime;
                Toast.makeText(this, R.string.exit,Toast.LENGTH_SHORT).show();
            }
        }
    }


    public void sendEmaill(){

        // ACTION_SENDTO with the mailTo resource as data limits the choice to mail apps; the
        // recipient comes from a string resource and the subject is left empty.
        Intent intentMail=new Intent(Intent.ACTION_SENDTO);

        intentMail.setData(Uri.parse(getString(R.string.mailTo)));

        intentMail.putExtra(Intent.EXTRA_EMAIL,new String[]{getString(R.string.kabayanEmail)});
        intentMail.putExtra(Intent.EXTRA_SUBJECT,"");

        startActivity(intentMail);
    }

    @Override
    public void onRefresh() {
        // manageUserInfo turns the spinner off at its start, so it stops before the new status
        // reply arrives.
        manageUserInfo();
    }



    /**
     * Asks the GetCatalogue operation for the sender's available balance with flag BLC, then
     * stores it on the user and redraws the header.
     */
    class FetchBalance extends AsyncTask<String, Void, SoapObject> {
        @Override
        protected SoapObject doInBackground(String... strings) {
            SoapObject request=new SoapObject("WebServices", "GetCatalogue");
            final String senderSNO=strings[0];

            request.addProperty("AGENT_CODE","YOUR_AGENT_CODE");
            request.addProperty("USER_ID","RemitMobile");
            request.addProperty("Lang_Code",Webservice.Lang_Code);
            request.addProperty("Flag","BLC");
            request.addProperty("sender_sno",senderSNO);

            // The signature string joins agent code, user ID, language code, flag, serial number
            // and the signing key in the same order the fields are added, and is hashed with
            // Utils.sha; changing any field value means changing it here too.
            final String signature= "YOUR_AGENT_CODE"+"RemitMobile"+Webservice.Lang_Code+"BLC"+senderSNO+"YOUR_SIGNATURE_KEY";

            request.addProperty("SIGNATURE", Utils.sha(signature));

            SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set, ksoap2 serialises the request in the style expected by .NET asmx
            // services.
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransportSE=new HttpTransportSE("https://api.remittance.example/MobileAPI_new/webService.asmx");
            // debug keeps requestDump and responseDump filled so they can be logged below.
            httpTransportSE.debug=true;

            // Stays null on an I/O or XML parse failure, and onPostExecute then returns without
            // touching the balance.
            SoapObject response=null;
            try {
                httpTransportSE.call(Webservice.getSoapAction("GetCatalogue"),envelope);
                Log.i(TAG, "request: " + httpTransportSE.requestDump);
                Log.i(TAG, "response balance: " + httpTransportSE.responseDump);
                 response=(SoapObject)envelope.getResponse();

            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(SoapObject soapObject) {
            super.onPostExecute(soapObject);
            if (soapObject == null) return;

            // The balance reply nests its fields one level down, in its first property, while
            // GetMessage reads CODE straight off the reply.
            final SoapObject result = (SoapObject) soapObject.getProperty(0);
            final String code = Utils.getValue(result, "CODE");

            if (code.equalsIgnoreCase("0")) {
                final String availableBalance = Utils.getValue(result, "AVAILABLEBALANCE");
                // The balance text is converted with Utils.toFloat, saved on user and written back
                // with User.setUser before the header is redrawn.
                float bal = Utils.toFloat(availableBalance);
                user.setCurrentBalance(bal);
                User.setUser(MenuActivity.this, user);
                updateBalance();
            }
        }
    }

    /**
     * Fetches a server message for the customer, sending the app version and OS with it, and
     * chooses which dialog to show from the reply's CODE.
     */
    class GetMessage extends AsyncTask<String,Void,SoapObject> {

        @Override
        protected SoapObject doInBackground(String... strings) {
            SoapObject request=new SoapObject("WebServices", "GetMessage");
            final String customerID=strings[0];

            request.addProperty("AGENT_CODE","YOUR_AGENT_CODE");
            request.addProperty("USER_ID","RemitMobile");
            request.addProperty("Lang_Code",Webservice.Lang_Code);
            request.addProperty("CustomerID",customerID);
            // The version goes out as the integer 31, and the signature below uses the text "31";
            // the two must change together.
            request.addProperty("Version",Integer.valueOf(31));
            request.addProperty("Mobile_OS","android");

            final String signature= "YOUR_AGENT_CODE"+"RemitMobile"+Webservice.Lang_Code+customerID+"31"+"android"+"YOUR_SIGNATURE_KEY";

            request.addProperty("SIGNATURE", Utils.sha(signature));

            SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransportSE=new HttpTransportSE("https://api.remittance.example/MobileAPI_new/webService.asmx");
            httpTransportSE.debug=true;

            SoapObject response=null;
            try {
                httpTransportSE.call(Webservice.getSoapAction("GetMessage"),envelope);
                Log.i(TAG, "request: " + httpTransportSE.requestDump);
                Log.i(TAG, "response: " + httpTransportSE.responseDump);
                response=(SoapObject)envelope.getResponse();

            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(SoapObject soapObject) {
            super.onPostExecute(soapObject);

            if (soapObject == null || isFinishing()) return;

            final String code = Utils.getValue(soapObject, "CODE");

            // A "0" code shows the server's message. Any other code shows the last-login dialog
            // instead, so the two never appear together. A null reply, or a dashboard already
            // left, shows neither.
            if (code.equalsIgnoreCase("0")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this)
                        .setCancelable(false)
                        .setMessage(Utils.getValue(soapObject, "MESSAGE_BODY"))
                        .setTitle(Utils.getValue(soapObject, "MESSAGE_SUBJECT"))
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());

                builder.show();


            }
            else {
            // A BadTokenException here means the window could no longer host a dialog; it is
            // logged and the dialog is skipped.
            try {
                showLastLoginDialog();

            } catch (WindowManager.BadTokenException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }


            }

        }
    }

    /**
     * Writes the currency type and then the balance with two decimals in the default locale, so
     * 12.5 shows as "12.50", or "12,50" where the locale uses a decimal comma; it does nothing
     * when user is null.
     */
    public void updateBalance(){


        if(user==null)
            return;
        if(user.getCurrentBalance() <=0){

                 walletBalance.setText(String.format(Locale.getDefault(),"%s %.2f",user.getCurrencyType(), user.getCurrentBalance()));

          }
       else{

              walletBalance.setText(String.format(Locale.getDefault(),"%s %.2f",user.getCurrencyType(),user.getCurrentBalance())) ;
            }

    }


    /**
     * Shows the custom dialog only while StaticVariables.lastlogin is true; its text is a string
     * resource, a colon, a line break, then the user's last login value.
     */
    private void showLastLoginDialog(){


        if(StaticVariables.lastlogin){
            Dlogsupport dlog=new Dlogsupport(this);
            String msg=getString(R.string.stringtext)+":"+"\n"+user.getLastLogin();
            dlog.setMsg(msg);
            dlog.show();

        }

    }

}
