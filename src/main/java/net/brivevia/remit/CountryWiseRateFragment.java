/*
 * Shows a two-field remittance calculator with a send amount, a payout amount, flags, currency
 * labels and an exchange-rate line. Each edit in either field restarts a 600 ms timer. When the
 * timer fires, it records which side was edited, disables both fields, shows that side's spinner
 * and calls callApi. A successful response is merged into the shared Calculator and written into
 * the opposite field through safelySetText. That method detaches the field's watcher, so the write
 * does not start another round. Arrow images page through a parent CalculateFragment and are
 * hidden when there is none.
 */
package net.brivevia.remit;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.brivevia.remit.sendmoney.SendMoneyActivity;
import net.brivevia.remit.singleton.Calculator;
import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class CountryWiseRateFragment extends Fragment {
    private final static String TAG = "CountryWiseRateFragment";
    private LinearLayout selectCountry;
    private TextInputEditText send_amt, payout_amt;
    private ProgressBar sendProgress, receiverProgress;
    private TextView currentExchangeRate;
    private ImageView sent_flag, payout_flag, leftImage, rightImage;

    /**
     * Read from the arguments in onViewCreated; callApi fills it from each successful response and
     * hands it to the hosting activity.
     */
    private Calculator calculator;
    private AppCompatActivity appCompatActivity;
    /**
     * Set in onAttach only when the parent fragment is a CalculateFragment; while null, the arrows
     * stay hidden and no network-busy flag is sent.
     */
    private CalculateFragment calculateFragment;
    /**
     * True from the start of callApi until the listener reports a result, cancel or error.
     */
    private boolean isExRateLoading = false;
    private String customerId, agentBranchCode;

    /**
     * Stores the calculator under the "Calculator" key, which onViewCreated reads back, so
     * instances need to be built here.
     */
    public static CountryWiseRateFragment newInstance(Calculator calculator) {
        Bundle args = new Bundle();
        args.putParcelable("Calculator", calculator);
        CountryWiseRateFragment fragment = new CountryWiseRateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setExRateLoading(boolean exRateLoading) {
        isExRateLoading = exRateLoading;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_country_wise_rate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes arguments were set by newInstance; without them getArguments returns null and
        // this line throws.
        calculator = getArguments().getParcelable("Calculator");
        selectCountry = view.findViewById(R.id.selectCountry);
        send_amt = view.findViewById(R.id.sent_amt);
        sendProgress = view.findViewById(R.id.send_progress);
        receiverProgress = view.findViewById(R.id.receiver_progress);
        payout_amt = view.findViewById(R.id.payout_amt);
        sent_flag = view.findViewById(R.id.sent_flag);
        payout_flag = view.findViewById(R.id.payout_flag);
        currentExchangeRate = view.findViewById(R.id.currentExchangeRate);
        leftImage = view.findViewById(R.id.leftImg);
        rightImage = view.findViewById(R.id.rightImg);


        // Kept in fields so safelySetText can remove and re-add these exact watcher instances.
        sendEditTextWatch = new TextChangeListener(send_amt);
        payoutEditTextWatch = new TextChangeListener(payout_amt);

        send_amt.addTextChangedListener(sendEditTextWatch);
        payout_amt.addTextChangedListener(payoutEditTextWatch);


        // Both arrows are hidden together when there is no CalculateFragment parent, so their
        // click handlers only run when the parent exists.
        final boolean hide = calculateFragment == null;
        hideNavigateImage(hide, leftImage);
        hideNavigateImage(hide, rightImage);


        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculateFragment.moveLeft();
            }
        });
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculateFragment.moveRight();
            }
        });



        if (isAdded()) {

            // post defers the work until the view is attached, and isAdded is checked again inside
            // because the fragment may be detached by then; the send flag always uses the fixed
            // code "jp".
            sent_flag.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        sent_flag.setImageBitmap(Utils.getBitmapFromISO(appCompatActivity.getAssets(), "jp", getResources()));
                }
            });
            // The payout flag follows the calculator's payout country code, lowercased to match
            // getBitmapFromISO.
            payout_flag.post(() -> {
                if (isAdded())
                    payout_flag.setImageBitmap(Utils.getBitmapFromISO(appCompatActivity.getAssets(), calculator.getPayoutCountryISO2().toLowerCase(), getResources()));
            });

            // Prefills only the side the user last entered, rounded to a whole number, for example
            // "1,234.56" becomes 1234.56 and then "1235". The watchers are already attached, so
            // this setText schedules a recalculation 600 ms later.
            if (calculator.getCalculateBy().equals("c")) {
                send_amt.post(() -> {
                    send_amt.setText(MessageFormat.format("{0}", String.format(Locale.US, "%.0f", convertToDouble(calculator.getTransferAmount()))));
                    if (isAdded()) {
                        TextDrawable textDrawable = new TextDrawable(getResources(), calculator.getSendCurrency());
                        send_amt.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null);
                    }
                });
            } else {
                payout_amt.post(() -> {
                    payout_amt.setText(MessageFormat.format("{0}", String.format(Locale.US, "%.0f", convertToDouble(calculator.getPayoutAmount()))));
                    if (isAdded()) {
                        TextDrawable textDrawable = new TextDrawable(getResources(), calculator.getPayoutCurrency());
                        payout_amt.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null);
                    }
                });

            }
        }

        // customerId is left unset when there is no current user, while the agent branch code is
        // read statically either way.
        User user = User.getCurrentUser(appCompatActivity);
        if (user != null) customerId = user.getSno();
        agentBranchCode = User.getAgent_branch_code();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Host activity is cast unchecked, so a host that is not an AppCompatActivity throws here;
        // it is stored before onViewCreated runs, which needs it for assets and user lookup.
        appCompatActivity = (AppCompatActivity) context;
        if (getParentFragment() instanceof CalculateFragment)
            calculateFragment = (CalculateFragment) getParentFragment();
    }

    private void hideNavigateImage(Boolean hide, ImageView imageView) {
        imageView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Marks the parent busy and sends the current user and branch code. All three listener paths
     * clear the loading flag, re-enable both fields, hide both spinners and clear the parent's
     * busy flag.
     */
    public void callApi(Calculator calculator) {
        if (calculateFragment != null) calculateFragment.setIsInNetwork(true);
        isExRateLoading = true;
        calculator.callApi(User.getCurrentUser(appCompatActivity), agentBranchCode, new Iremit.ResultListener() {
            @Override
            public void onResult(SoapObject soapObject) {
                isExRateLoading = false;
                send_amt.setEnabled(true);
                payout_amt.setEnabled(true);
                final String code = Utils.getValue(soapObject, "CODE");
                sendProgress.setVisibility(View.GONE);
                receiverProgress.setVisibility(View.GONE);
                // CODE "0" means success. Any other code clears the promotion code and shows the
                // response MESSAGE together with that code.
                if (code.equals("0")) {
                    // Both host types receive the calculator before the response is merged into
                    // it, which works because they get the same object.
                    if (appCompatActivity instanceof MenuActivity) {
                        ((MenuActivity) appCompatActivity).setCalculator(calculator);
                    }
                    if (appCompatActivity instanceof SendMoneyActivity) {
                        ((SendMoneyActivity) appCompatActivity).setCalculator(calculator);
                    }
                    calculator.addResponseToCalculator(soapObject);
                    currentExchangeRate.setText(Html.fromHtml(calculator.getExchangeRateDisplayText()));

                    if (isAdded()) {
                        // Mode "c" means the send amount was typed, so the result goes into the
                        // payout field; otherwise it goes into the send field.
                        if (calculator.getCalculateBy().equals("c")) {

                            payout_amt.post(() -> {
                                TextDrawable textDrawable = new TextDrawable(getResources(), calculator.getPayoutCurrency());
                                payout_amt.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null);
                                Log.i(TAG, "run:payoutAmount " + calculator.getPayoutAmount());
                                // Written with two decimals and with the watcher detached, so no
                                // new timer starts.
                                safelySetText(payoutEditTextWatch, calculator.getPayoutAmount(), payout_amt);
                            });

                        } else {

                            send_amt.post(() -> {
                                TextDrawable textDrawable = new TextDrawable(getResources(), calculator.getSendCurrency());
                                send_amt.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null);
                                Log.i(TAG, "run:transferAmount " + calculator.getTransferAmount());
                                safelySetText(sendEditTextWatch, calculator.getTransferAmount(), send_amt);
                            });
                        }
                    }

                } else {
                    calculator.setPromotionCode("");
                    DialogUtils.showErrorDialog(Html.fromHtml(Utils.getValue(soapObject, "MESSAGE")), code, appCompatActivity, null);
                }

                // Runs after both the success and the error-code branches.
                if (calculateFragment != null) calculateFragment.setIsInNetwork(false);

            }

            @Override
            public void onCancel() {
                isExRateLoading = false;
                send_amt.setEnabled(true);
                payout_amt.setEnabled(true);
                sendProgress.setVisibility(View.GONE);
                receiverProgress.setVisibility(View.GONE);
                if (calculateFragment != null) calculateFragment.setIsInNetwork(false);
            }

            @Override
            public void onError(Spanned errorMsg) {
                isExRateLoading = false;
                send_amt.setEnabled(true);
                payout_amt.setEnabled(true);
                sendProgress.setVisibility(View.GONE);
                receiverProgress.setVisibility(View.GONE);
                if (calculateFragment != null) calculateFragment.setIsInNetwork(false);
                DialogUtils.showErrorDialog(errorMsg, "", appCompatActivity, null);
            }
        });
    }

    private TextChangeListener sendEditTextWatch;
    private TextChangeListener payoutEditTextWatch;
    private Timer timer;

    /**
     * Removing the watcher first stops the programmatic text change from firing afterTextChanged
     * and looping back into callApi. For example, "12,345.6" is written as "12345.60" before the
     * watcher is re-added.
     */
    private void safelySetText(TextChangeListener watcher, String data, TextInputEditText textInputEditText) {
        textInputEditText.removeTextChangedListener(watcher);
        textInputEditText.setText(MessageFormat.format("{0}", String.format(Locale.US, "%.2f", convertToDouble(data))));
        textInputEditText.addTextChangedListener(watcher);
    }

    /**
     * Strips thousands commas before parsing; any failure, including null input, is caught and
     * yields 0.0 rather than propagating.
     */
    private double convertToDouble(String data) {
        double d = 0.0;
        try {
            d = Double.parseDouble(data.replace(",", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * One instance per field; watchedView tells the timer task which side was edited.
     */
    private class TextChangeListener implements TextWatcher {
        private final View watchedView;

        TextChangeListener(View watchedView) {
            this.watchedView = watchedView;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke cancels the timer scheduled by the previous one, so only an edit
            // followed by 600 ms of quiet reaches the API.
            if (timer != null) timer.cancel();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            // recalculate only once typing has paused for 600 ms
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, so the view changes below are posted
                    // with runOnUiThread.
                    final boolean isSend = watchedView == send_amt;
                    // "c" marks the send side as the input and "P" marks the payout side;
                    // callApi's result handler reads this to pick the field to fill.
                    calculator.setCalculateBy(isSend ? "c" : "P");
                    appCompatActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            send_amt.setEnabled(false);
                            payout_amt.setEnabled(false);
                            if (isSend) {
                                sendProgress.setVisibility(View.VISIBLE);
                            } else {
                                receiverProgress.setVisibility(View.VISIBLE);
                            }
                        }
                    });


                    // The edited text is stored as the transfer amount whichever field produced
                    // it, and callApi is then started from this background thread.
                    calculator.setTransferAmount(s.toString());
                    callApi(calculator);
                }
            }, 600);

        }
    }

}
