/*
 * A currency calculator screen that shows a send amount and a payout amount with their flags, fee
 * and exchange rate, driven by a Calculator passed in the fragment arguments. onViewCreated binds
 * the views, fills in one amount according to calculateBy, and attaches a TextChangeListener to
 * each amount field. An edit does not call the server at once: it sets a click handler on the
 * parent's nextCal view, and that handler starts a 600 ms timer which records the edited side and
 * runs callApi. callApi marks the parent as busy and sends the request through the Calculator; on
 * success it hands the calculator to the host activity and writes the computed opposite amount
 * back with the watcher detached. The activity reference from onAttach, the optional parent
 * CalculateFragment and the shared timer are used by all of these callbacks.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * Implements the focus listener so that both amount fields share one onFocusChange handler.
 */
public class CountryWiseRateCalculateFragment extends Fragment  implements View.OnFocusChangeListener {

    /**
     * Set in onAttach and used for assets, the user lookup, runOnUiThread and dialogs, so it is
     * only valid once the fragment is attached.
     */
    AppCompatActivity appCompatActivity;
    private final static String TAG = "CountryWiseRateFragment";
    private ImageView leftImage;
    private ImageView rightImage;
    private String customerId;
    private String agentBranchCode;
    /**
     * True from the start of callApi until onResult, onCancel or onError runs.
     */
    private boolean isExRateLoading = false;
    /**
     * Stays null unless the parent fragment is a CalculateFragment; in that case the navigation
     * arrows are hidden and every parent call is guarded.
     */
    private CalculateFragment calculateFragment;
    /**
     * Both watchers are kept as fields so that safelySetText can remove and re-add the same
     * instance.
     */
    private TextChangeListener payoutEditTextWatch;
    private TextChangeListener sendEditTextWatch;
    /**
     * Shared by both watchers; any keystroke cancels a pending timer, and a nextCal click creates
     * a new one.
     */
    private Timer timer;

    Calculator calculator;

    private ImageView sent_flag,payout_flag, payout_flagg;
    private TextView currentExchangeRate;
    private LinearLayout selectCountry,infobalance;
    TextInputEditText send_amt, payout_amt;
    private TextView required_deposit;
    private TextView transfer_fee;
    ProgressBar sendProgress, receiverProgress;


    public CountryWiseRateCalculateFragment() {
        // Required empty public constructor
    }

    public boolean isExRateLoading() {
        return isExRateLoading;
    }

    public void setExRateLoading(boolean exRateLoading) {
        isExRateLoading = exRateLoading;
    }

    /**
     * Stores the calculator under the key "Calculator". onViewCreated reads it back without a null
     * check, so the fragment needs these arguments to create its view.
     */
    public static CountryWiseRateCalculateFragment newInstance(Calculator calculator) {

        Bundle args = new Bundle();
        args.putParcelable("Calculator", calculator);
        CountryWiseRateCalculateFragment fragment = new CountryWiseRateCalculateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_country_wise_rate, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        calculator = getArguments().getParcelable("Calculator");
        selectCountry = view.findViewById(R.id.selectCountry);
        send_amt = view.findViewById(R.id.sent_amt);
        sendProgress = view.findViewById(R.id.send_progress);
        receiverProgress = view.findViewById(R.id.receiver_progress);
        payout_amt = view.findViewById(R.id.payout_amt);
        sent_flag = view.findViewById(R.id.sent_flag);
        payout_flagg = view.findViewById(R.id.payout_flagg);
        payout_flag = view.findViewById(R.id.payout_flag);
        currentExchangeRate = view.findViewById(R.id.currentExchangeRate);
        leftImage = view.findViewById(R.id.leftImg);
        rightImage = view.findViewById(R.id.rightImg);
        infobalance = view.findViewById(R.id.infobalance);
        transfer_fee = view.findViewById(R.id.transfer_fee);
        required_deposit = view.findViewById(R.id.required_deposit);


        // Each watcher keeps the field it watches, and that field later decides whether
        // calculateBy becomes "c" or "P".
        sendEditTextWatch = new TextChangeListener(send_amt);
        payoutEditTextWatch = new TextChangeListener(payout_amt);

        send_amt.setOnFocusChangeListener(this);
        payout_amt.setOnFocusChangeListener(this);

        //set listener
        send_amt.addTextChangedListener(sendEditTextWatch);
        payout_amt.addTextChangedListener(payoutEditTextWatch);

        // onAttach runs before onViewCreated, so calculateFragment is already resolved here; the
        // arrows are shown only when a CalculateFragment parent exists.
        Boolean isNavigationHidden = false;
        if (calculateFragment == null) {
            isNavigationHidden = true;
        }
        hideNavigateImage(isNavigationHidden, leftImage);
        hideNavigateImage(isNavigationHidden, rightImage);

        // These handlers dereference calculateFragment without a check and rely on the arrows
        // being GONE when it is null.
        leftImage.setOnClickListener(v -> {
            calculateFragment.moveLeft();
        });

        rightImage.setOnClickListener(v -> {
            calculateFragment.moveRight();
        });

        // Image loading is posted to run after layout, and isAdded is checked again inside each
        // task because the fragment may be detached by the time it runs.
        if (isAdded()) {
            sent_flag.post(() -> {
                if (isAdded()) {
                    sent_flag.setImageBitmap(Utils.getBitmapFromISO(appCompatActivity.getAssets(), "jp", getResources()));
                }
            });

            payout_flagg.post(() -> {
                if (isAdded()) {
                    payout_flagg.setImageBitmap(Utils.getBitmapFromISO(appCompatActivity.getAssets(), "jp", getResources()));
                }
            });

            payout_flag.post(() -> {
                if (isAdded()) {
                    payout_flag.setImageBitmap(Utils.getBitmapFromISO(appCompatActivity.getAssets(), calculator.getPayoutCountryISO2().toLowerCase(), getResources()));
                }
            });
            // "c" means the send amount is the input, so the send field is prefilled; otherwise
            // the payout field is. The value is rounded to a whole number, e.g. "12,345.6" becomes
            // 12345.6 and then "12346". The watchers are already attached, so this setText also
            // runs afterTextChanged.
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
        // customerId is set only for a logged-in user, while the branch code is read statically
        // and later passed to the rate request.
        User user = User.getCurrentUser(appCompatActivity);
        if (user != null) customerId = user.getSno();
        agentBranchCode = User.getAgent_branch_code();

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host must be an AppCompatActivity; any other context makes this cast throw.
        this.appCompatActivity = (AppCompatActivity) context;
        if (getParentFragment() instanceof CalculateFragment) {
            calculateFragment = (CalculateFragment) getParentFragment();
        }

    }



    private void hideNavigateImage(Boolean isNavigationHidden, ImageView navigate) {
        if (isNavigationHidden) {
            navigate.setVisibility(View.GONE);
        } else {
            navigate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the rate request and sets the busy flags. Each of the three callbacks re-enables both
     * fields, hides both spinners and clears the parent's network flag, so the UI never stays
     * locked after a reply.
     */
    public void callApi(Calculator calculator) {
        if (calculateFragment != null) {
            calculateFragment.setIsInNetwork(true);
        }
        this.isExRateLoading = true;
        calculator.callApi(User.getCurrentUser(appCompatActivity),agentBranchCode, new Iremit.ResultListener() {
            @Override
            public void onResult(SoapObject result) {

                isExRateLoading = false;
                send_amt.setEnabled(true);
                payout_amt.setEnabled(true);

                // A CODE of "0" means success; any other code takes the error branch.
                String resultCode = Utils.getValue(result, "CODE");
                sendProgress.setVisibility(View.GONE);
                receiverProgress.setVisibility(View.GONE);

                if (resultCode.equals("0")) {

                    // Hands the updated calculator to whichever of the two known host activity
                    // types is present.
                    if (appCompatActivity instanceof MenuActivity) {
                        ((MenuActivity) appCompatActivity).setCalculator(calculator);
                    }
                    if (appCompatActivity instanceof SendMoneyActivity) {
                        ((SendMoneyActivity) appCompatActivity).setCalculator(calculator);
                    }
                    // The response must be merged into the calculator before the rate text and the
                    // amounts are read from it below.
                    calculator.addResponseToCalculator(result);

                    currentExchangeRate.setText(Html.fromHtml(calculator.getExchangeRateDisplayText()));
                    if (isAdded()) {
                        // The field the user did not type in receives the result. For "c" the
                        // payout field gets the payout amount and currency badge; otherwise the
                        // send field gets the transfer amount.
                        if (calculator.getCalculateBy().equals("c")) {
                            payout_amt.post(() -> {
                                TextDrawable textDrawable = new TextDrawable(getResources(),
                                        calculator.getPayoutCurrency());
                                payout_amt.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null);

                                Log.i(TAG, "run:payoutAmount " + calculator.getPayoutAmount());
                                safelySetText(payoutEditTextWatch, calculator.getPayoutAmount(), payout_amt);
                            });
                        } else {
                            send_amt.post(() -> {
                                TextDrawable textDrawable = new TextDrawable(getResources(),
                                        calculator.getSendCurrency());
                                send_amt.setCompoundDrawablesWithIntrinsicBounds(null, null, textDrawable, null);

                                Log.i(TAG, "run:transferAmount " + calculator.getTransferAmount());
                                safelySetText(sendEditTextWatch, calculator.getTransferAmount(), send_amt);
                            });
                        }
                        // The required deposit is the transfer amount plus the service fee, e.g.
                        // "10000" + "500" = 10500.0, shown as "10500".
                        float deposit = Float.parseFloat(calculator.getTransferAmount()) + Float.parseFloat(calculator.getService_Fee());
                        infobalance.setVisibility(View.VISIBLE);
                        transfer_fee.setText((String.format(getString(R.string.remittance_fee)+": JPY %s",calculator.getService_Fee())));
                                required_deposit.setText(MessageFormat.format("{0}", String.format(Locale.US, "%.0f",  convertToDouble(String.valueOf(deposit)))));
                    }
                } else {

                    // On a non-zero code the promotion code is cleared and the server's MESSAGE is
                    // shown as HTML in an alert.
                    calculator.setPromotionCode("");
                    String message = Utils.getValue(result, "MESSAGE");
                    DialogUtils.showErrorDialog(Html.fromHtml(message), "Alert", appCompatActivity, null);
                }
                // The parent's network flag is cleared after both the success branch and the
                // failure branch.
                if (calculateFragment != null) {
                    calculateFragment.setIsInNetwork(false);
                }

            }

            // A cancel resets the same loading state as an error but shows no dialog.
            @Override
            public void onCancel() {
                isExRateLoading = false;
                send_amt.setEnabled(true);
                payout_amt.setEnabled(true);
                sendProgress.setVisibility(View.GONE);
                receiverProgress.setVisibility(View.GONE);
                if (calculateFragment != null) {
                    calculateFragment.setIsInNetwork(false);
                }
            }

            @Override
            public void onError(Spanned message) {
                isExRateLoading = false;
                send_amt.setEnabled(true);
                payout_amt.setEnabled(true);
                sendProgress.setVisibility(View.GONE);
                receiverProgress.setVisibility(View.GONE);
                if (calculateFragment != null) {
                    calculateFragment.setIsInNetwork(false);
                }
                DialogUtils.showErrorDialog(message, "", appCompatActivity, null);
            }
        });


    }

    /**
     * The watcher is detached while the field is set from code, so the update does not set the
     * nextCal click handler again or cancel the timer. Values are shown with three decimals, e.g.
     * "1,234.5" becomes "1234.500".
     */
    private void safelySetText(TextChangeListener watch,String text, TextInputEditText edittext) {

        edittext.removeTextChangedListener(watch);
        edittext.setText(MessageFormat.format("{0}", String.format(Locale.US, "%.3f", convertToDouble(text))));
        edittext.addTextChangedListener(watch);

    }

    /**
     * Commas are stripped before parsing. Any failure, including a null value whose replace call
     * throws, yields 0.0, so bad input shows as zero.
     */
    private double convertToDouble(String value) {

        double d;
        try {
            d = Double.parseDouble(value.replace(",", ""));
        } catch (Exception e) {
            e.printStackTrace();
            d = 0.0;
        }

        return d;

    }

    /**
     * Watches one amount field; the watchedView identity decides which side the calculation starts
     * from.
     */
    class TextChangeListener implements TextWatcher {

        final View watchedView;

        TextChangeListener(View watchedView) {
            this.watchedView = watchedView;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Cancelling the shared timer drops any request that is still waiting out its 600 ms delay
         * when typing resumes.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (timer != null) {
                timer.cancel();
            }

        }

        /**
         * Each edit replaces the click handler on the parent's nextCal view, so the request uses
         * the last edited field and its Editable. The parent's view must contain all of these IDs,
         * because neither the views nor the parent view are checked for null.
         */
        @Override
        public void afterTextChanged(@NonNull final Editable editable) {
            View nextCal = getParentFragment().getView().findViewById(R.id.nextCal);
            View nextBtn = getParentFragment().getView().findViewById(R.id.nextBtn);
            View checkForTransferLayout = getParentFragment().getView().findViewById(R.id.checkForTransferTextInputLayout);
            View tradeRemittance = getParentFragment().getView().findViewById(R.id.tradeRemittance);
            View nonTradeRemittance = getParentFragment().getView().findViewById(R.id.non_tradeRemittance);
            View walletAmountContainer = getParentFragment().getView().findViewById(R.id.walletAmountContainer);
            getParentFragment().getView().findViewById(R.id.checkForTransferTextInputEditText);
            nextCal.setOnClickListener(view -> {
            // The task runs on the timer's background thread, which is why the field and spinner
            // changes go through runOnUiThread.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // "c" marks the send field as the input and "P" marks the payout field.
                    if (watchedView == send_amt) {
                        calculator.setCalculateBy("c");
                    } else {
                        calculator.setCalculateBy("P");
                    }

                    boolean isSend = watchedView == send_amt;

                    appCompatActivity.runOnUiThread(() -> {
                        send_amt.setEnabled(false);
                        payout_amt.setEnabled(false);
                        if (isSend) {
                            sendProgress.setVisibility(View.VISIBLE);
                        } else {
                            receiverProgress.setVisibility(View.VISIBLE);
                        }
                    });

                    // The edited text is stored as the transfer amount whichever field was edited,
                    // and callApi is then called from the timer thread.
                    calculator.setTransferAmount(editable.toString());
                    callApi(calculator);

                }
            }, 600L);
                // After the click the parent shows the transfer input and next button and hides
                // both remittance options.
                checkForTransferLayout.setVisibility(View.VISIBLE);
                nextBtn.setVisibility(View.VISIBLE);
                tradeRemittance.setVisibility(View.GONE);
                nonTradeRemittance.setVisibility(View.GONE);
                // The wallet area is hidden only when a logged-in user's balance is zero or less;
                // with no user it is shown.
                if(User.getCurrentUser(getContext()) != null && User.getCurrentUser(getContext()).getCurrentBalance() <= 0)
                {
                    walletAmountContainer.setVisibility(View.GONE);
                }else {
                    walletAmountContainer.setVisibility(View.VISIBLE);
                }
                // Posts an empty FragmentActivityMessage on the global bus to notify listeners
                // that a calculation was requested.
                sendMessageToActivity();
            });
        }

    }

    /**
     * Re-adds the send watcher and sets the field to its own text, so afterTextChanged runs again
     * and re-arms the nextCal handler with the current send amount.
     */
    public void showCalculation()
    {
        Log.e(TAG, "clicked");
        send_amt.addTextChangedListener(sendEditTextWatch);
        send_amt.setText(send_amt.getText());
    }

    /**
     * Runs on both focus gain and focus loss of either amount field. It hides the parent's
     * transfer controls and the fee box until nextCal is clicked again; only the transfer layout
     * is null-checked, and the other views are assumed to be present with it.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.sent_amt || view.getId() == R.id.payout_amt) {
            if (getParentFragment() != null && getParentFragment().getView() != null) {
                View checkForTransferLayout = getParentFragment().getView().findViewById(R.id.checkForTransferTextInputLayout);
                View nextBtn = getParentFragment().getView().findViewById(R.id.nextBtn);
                View nonTradeRemittance = getParentFragment().getView().findViewById(R.id.non_tradeRemittance);
                View tradeRemittance = getParentFragment().getView().findViewById(R.id.tradeRemittance);
                View walletAmountContainer = getParentFragment().getView().findViewById(R.id.walletAmountContainer);
                if(checkForTransferLayout != null) {
                    checkForTransferLayout.setVisibility(View.GONE);
                    nextBtn.setVisibility(View.GONE);
                    nonTradeRemittance.setVisibility(View.GONE);
                    tradeRemittance.setVisibility(View.GONE);
                    walletAmountContainer.setVisibility(View.GONE);
                    infobalance.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Registration in onStart is paired with unregistration in onStop, so the fragment receives
     * bus events only while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        GlobalBus.getBus().register(this);
    }
    private void sendMessageToActivity() {
        Events.FragmentActivityMessage message = new Events.FragmentActivityMessage("");
        GlobalBus.getBus().post(message);
    }
    @Override
    public void onStop() {
        super.onStop();
        GlobalBus.getBus().unregister(this);
    }
}
