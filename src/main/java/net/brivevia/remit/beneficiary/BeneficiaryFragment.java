/*
 * Shows the current user's beneficiaries in a RecyclerView and sends a tap on a row either to
 * sending money or to that beneficiary's details. newInstance packs a BeneficiaryStates value and
 * a starting beneficiary into the arguments, and onViewCreated reads them back and wires up the
 * list. onResume reloads the list from the server each time, and the reply is mapped to
 * Beneficiary objects for the inner adapter. The adapter styles each row by payment type, active
 * flag and state. The fragment fields states, selectedReceiverId and activity are shared with the
 * adapter and decide how rows look and what a send does.
 */
package net.brivevia.remit.beneficiary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.sendmoney.SendMoneyActivity;
import net.brivevia.remit.singleton.Beneficiary;
import net.brivevia.remit.singleton.Calculator;
import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.SendMoney;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BeneficiaryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BeneficiaryFragment extends Fragment {

  
   private static final String TAG = "BeneficiaryFragment";
   private ReceiverListAdapter receiverListAdapter;
   /**
    * Set in onAttach from the attaching context, where the cast throws ClassCastException unless
    * the host is an AppCompatActivity. sendMoney checks its runtime class to choose what to do
    * with a fetched beneficiary.
    */
   private AppCompatActivity activity;
   private RecyclerView receiverList;
   /**
    * Read from the arguments. In Send state rows hide their overflow menu, may show the check
    * mark, and a tap starts a send. In any other state a tap opens the details.
    */
   private Beneficiary.BeneficiaryStates states;
   private Beneficiary currentBeneficiary;
   /**
    * Receiver id of the row that shows the check mark, compared ignoring case. It is seeded from
    * the argument beneficiary and reset and set again inside sendMoney.
    */
   private String selectedReceiverId = "";
   private TextView errorMsg;
   private ProgressBar prog;
   private static final String LOADING_BENEFICIARY = "loading_beneficiary";

    public BeneficiaryFragment() { }

    /**
     * Stores the state under "beneficiary_key" as a Serializable and the beneficiary under
     * "Beneficiary" as a Parcelable, the same keys onViewCreated reads. The beneficiary must be
     * non-null, because its receiver id is read right away.
     */
    public static BeneficiaryFragment newInstance(Beneficiary.BeneficiaryStates states,Beneficiary beneficiary) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("beneficiary_key", states);
        bundle.putParcelable("Beneficiary",beneficiary);
        BeneficiaryFragment beneficiaryFragment = new BeneficiaryFragment();
        beneficiaryFragment.setArguments(bundle);
        return beneficiaryFragment;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_beneficiary, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (AppCompatActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is used without a null check, so the fragment has to be built through
        // newInstance rather than the empty constructor alone.
        states = (Beneficiary.BeneficiaryStates) getArguments().getSerializable("beneficiary_key");
        currentBeneficiary = getArguments().getParcelable("Beneficiary");
        selectedReceiverId = currentBeneficiary.getReceiverId();
        errorMsg = view.findViewById(R.id.errorMsg);
        receiverList = view.findViewById(R.id.receiverList);
        prog = view.findViewById(R.id.prog);
        // The layout manager, adapter and divider are attached once per view. The adapter starts
        // with an empty list until loadBeneficiaryList delivers rows.
        receiverList.setLayoutManager(new LinearLayoutManager(getActivity()));
        receiverListAdapter = new ReceiverListAdapter();
        receiverList.setAdapter(receiverListAdapter);
        receiverList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Opens AddBeneficiaryActivity with a new Beneficiary and is_update set to false. When the
        // user comes back, onResume fetches the list again, so the screen reflects whatever
        // happened there.
        view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddBeneficiaryActivity.class)
                        .putExtra("Beneficiary", new Beneficiary())
                        .putExtra("is_update",false));
            }
        });
    }

    /**
     * Because the load lives here and not in onViewCreated, the list is fetched again after every
     * return to this screen.
     */
    @Override public void onResume() {
        super.onResume();
        loadBeneficiaryList();
    }


    /**
     * Shows the spinner, hides the list, then asks the server for the current user's
     * beneficiaries. The result callback maps each returned SoapObject to a Beneficiary and hands
     * the list to the adapter. The error and cancel callbacks hide the spinner, but the
     * empty-reply branch does not.
     */
    private void loadBeneficiaryList() {
        //request user beneficiary
        Beneficiary beneficiary = new Beneficiary();
        prog.setVisibility(View.VISIBLE);
        receiverList.setVisibility(View.GONE);
        beneficiary.loadBeneficiaryList(User.getCurrentUser(getActivity()), new Iremit.ResultListener() {
            @Override public void onResult(SoapObject response) {
                // A null reply, or one with no properties, gets only the generic error dialog. The
                // spinner and the hidden list stay as they are.
                if(response == null || response.getPropertyCount() == 0) {
                    new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.errorTitle))
                            .setMessage(getString(R.string.errorMsg))
                            .setCancelable(false)
                            .setPositiveButton("OK", null)
                            .create()
                            .show();
                }else {
                    // The first child's first property is read as an error number. Matching it
                    // against the noDataErrorCode string decides whether the not-found message or
                    // the list is shown.
                    SoapObject soapObject = (SoapObject) response.getProperty(0);
                    Object errorNumber = soapObject.getProperty(0);
                    // The visibility changes run only while the fragment is attached, because
                    // getString needs a context. The parsing below runs either way.
                    if(isAdded()) {
                        Boolean noData = errorNumber.toString().equals(getString(R.string.noDataErrorCode));
                        if (noData) {
                            errorMsg.setVisibility(View.VISIBLE);
                            receiverList.setVisibility(View.GONE);
                            errorMsg.setText(R.string.beneficiarynotfound);
                        } else {
                            receiverList.setVisibility(View.VISIBLE);
                            errorMsg.setVisibility(View.GONE);
                        }
                    }
                    prog.setVisibility(View.GONE);
                    // Every property of the reply becomes a row, including the first one checked
                    // for the error number. So in the no-data case the adapter still receives
                    // entries while the list stays hidden.
                    ArrayList<Beneficiary> receiverDetails = new ArrayList<>();
                    for (int i =0;i<response.getPropertyCount();i++){
                        SoapObject soapObj = (SoapObject) response.getProperty(i);
                        Beneficiary receiver = new Beneficiary();
                        // Each field is read by its tag name through Utils.getValue, so these
                        // strings must match the tags the service returns exactly.
                        receiver.setReceiverId(Utils.getValue(soapObj, "ReceiverID"));
                        receiver.setReceiverName(Utils.getValue(soapObj, "ReceiverName"));
                        receiver.setReceiver_county(Utils.getValue(soapObj, "ReceiverCountry"));
                        receiver.setCountryCode(Utils.getValue(soapObj, "CountyCode"));
                        receiver.setPaymentType(Utils.getValue(soapObj, "PaymentType"));
                        receiver.setBankName(Utils.getValue(soapObj, "Bank_Name"));
                        receiver.setAccountNo(Utils.getValue(soapObj, "Bank_AccountNumber"));
                        receiver.setActive(Utils.getValue(soapObj, "Active"));
                        receiver.setReceiverCurrency(Utils.getValue(soapObj, "Receiver_Currency"));
                        receiver.setPaymentTypeValue(Utils.getValue(soapObj, "PaymentType_Value"));
                        receiverDetails.add(receiver);
                    }
                    // Replaces the adapter's whole list and rebinds every row.
                    receiverListAdapter.updateList(receiverDetails);
                }
            }

            // Hides the spinner and shows the server's message only while the fragment is
            // attached, since getString and getActivity need a host.
            @Override public void onError(Spanned message) {
                prog.setVisibility(View.GONE);
                if(isAdded())
                    DialogUtils.showErrorDialog(message, getString(R.string.oops), getActivity(), null);
            }

            @Override public void onCancel() {
                // Cancelling only hides the spinner. The list keeps whatever it showed before.
                prog.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adapter with a single row type, DetailHolder. It reads the fragment's states and
     * selectedReceiverId on every bind, so changing either and then calling notifyDataSetChanged
     * restyles all rows.
     */
    private class ReceiverListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Keeps the given list by reference and calls notifyDataSetChanged. No per-item change
         * events are sent.
         */
        private void updateList(ArrayList<Beneficiary> receiverDetails) {
            this.receiverDetails = receiverDetails;
            notifyDataSetChanged();
        }

        ArrayList<Beneficiary> receiverDetails = new ArrayList<>();

        @Override public int getItemCount() {
            return receiverDetails.size();
        }



        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DetailHolder(LayoutInflater.from(getActivity())
                    .inflate(net.brivevia.remit.R.layout.receiver_list_view, parent, false));
        }

        /**
         * Binds one row: name, flag, payment text, check mark, active styling, menu visibility and
         * click handlers. Holders are recycled, so listeners and backgrounds are set on both sides
         * of their branches.
         */
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof DetailHolder) {
                DetailHolder detailHolder = (DetailHolder) holder;
                // The beneficiary is looked up through the holder's adapter position, not the
                // position argument.
                final Beneficiary detail = receiverDetails.get(detailHolder.getAdapterPosition());
                String recName = detail.getReceiverName().replaceAll("[^\\\\p{a-zA-Z .}]+","");
                detailHolder.receiverName.setText(recName);
                // A non-blank country code loads a flag drawable from the assets by ISO code. A
                // blank one hides the flag view.
                if(detail.getCountryCode().trim().isEmpty()==false){
                    Drawable drawable = Utils.getDrawableFromISO(getActivity().getAssets(), detail.getCountryCode(), getResources());
                    detailHolder.flag.setImageDrawable(drawable);
                }else{
                    detailHolder.flag.setVisibility(View.GONE);
                }
                String paymentType = detail.getPaymentType();
                // The payment text depends on the type. An empty type or "-" clears it. Bank
                // Transfer shows the value, then the bank in brackets, then the account number.
                // Cash Pay shows only the value. Door to Door and Bills Payment add a red note
                // that the mode is not offered in the app. Any other type leaves the text as it
                // was.
                if(paymentType.isEmpty() == false && paymentType.equals("-") == false ){
                    if(paymentType.equalsIgnoreCase("Bank Transfer")){
                        // For example, value "Bank Transfer", bank "City Bank" and account "0012"
                        // give "Bank Transfer \n[City Bank]\n0012", which shows as three lines.
                        detailHolder.bankName.setText(String.format(Locale.getDefault(), detail.getPaymentTypeValue()+" \n[%s]\n%s", detail.getBankName(), detail.getAccountNo()));
                    }else if(paymentType.equalsIgnoreCase("Cash Pay")) {
                        detailHolder.bankName.setText(detail.getPaymentTypeValue());}
                    else if(paymentType.equalsIgnoreCase("Door to Door") || paymentType.equalsIgnoreCase("Bills Payment")){
                        // The note is built as HTML so that its font colour and small size take
                        // effect in the TextView.
                        detailHolder.bankName.setText(Html.fromHtml(detail.getPaymentTypeValue()+"<br><font color='#cc0000'><small>The mode of payment is not yet available in Mobile App<br>The payment option is available by non-mobile app mode of transactions.</small></font>"));
                    }
                }else detailHolder.bankName.setText("");
                // Any Active value other than "n" or "N" counts as active, including an empty
                // string.
                final Boolean isActive = detail.getActive().equalsIgnoreCase("n") == false;
                // The check mark appears only in Send state, on an active row whose receiver id
                // matches selectedReceiverId.
                if(isActive && states.equals(Beneficiary.BeneficiaryStates.Send)) {
                    detailHolder.check.setVisibility(selectedReceiverId.equalsIgnoreCase(detail.getReceiverId()) ? View.VISIBLE : View.GONE);
                }else {

                    detailHolder.check.setVisibility(View.GONE);
                }
                // The indicator is green for an active row and red otherwise.
                detailHolder.indicatorView.setBackgroundResource(isActive ? R.drawable.indicator_green : R.drawable.indicator_red);
                detailHolder.mainView.setBackgroundColor(isActive ? getResources().getColor(R.color.disable) : getResources().getColor(android.R.color.white));
                // Because the overflow menu is hidden in Send state, its send and edit actions can
                // only be reached in other states.
                detailHolder.menu.setVisibility(states.equals(Beneficiary.BeneficiaryStates.Send) ? View.GONE : View.VISIBLE);
                // Door to Door and Bills Payment rows get null row and menu listeners and the
                // disable colour, so tapping them does nothing. Clearing the listeners matters
                // because a recycled holder may still carry handlers from an earlier row.
                if(paymentType.equalsIgnoreCase("Door to Door") || paymentType.equalsIgnoreCase("Bills Payment")){
                    holder.itemView.setOnClickListener(null);
                    detailHolder.menu.setOnClickListener(null);
                    detailHolder.beneficiaryHolder.setBackgroundColor(getResources().getColor(R.color.disable));
                }else{
                    detailHolder.beneficiaryHolder.setBackgroundColor(getResources().getColor(android.R.color.white));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In Send state, a tap on an active row fetches the record and sends,
                            // while an inactive row only gets an explanation dialog. In other
                            // states the tap opens the details.
                            if(states == Beneficiary.BeneficiaryStates.Send) {

                                if (isActive == false) {
                                    new AlertDialog.Builder(getActivity()).setCancelable(false)
                                            .setMessage(R.string.beneficiaryNotEnabled)
                                            .setPositiveButton(getString(android.R.string.ok), null)
                                            .create()
                                            .show();
                                } else {
                                    sendMoney(detail, detailHolder);
                                }

                            }else {
                                viewBeneficiaryDetails(detail.getReceiverId());
                            }
                        }
                    });
                    detailHolder.menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new popup is built from option_menu on each tap. Its listener is
                            // attached after show, which still catches the choice because items
                            // are picked only after the popup appears.
                            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                            popupMenu.getMenuInflater().inflate(R.menu.option_menu, popupMenu.getMenu());
                            popupMenu.show();
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (item.getItemId() == R.id.send) {

                                        if(paymentType.equalsIgnoreCase("Door to Door") && paymentType.equalsIgnoreCase("Bills Payment")){

                                        }else {
                                            // Sending from the menu needs the user's IsSendEnabled
                                            // flag to be "y" in any case. Otherwise the dialog
                                            // gives the reason: incomplete KYC is checked before
                                            // mobile verification, and if both flags are "y" the
                                            // message is empty.
                                            User currentUser = User.getCurrentUser(getActivity());
                                            Boolean canSendAmount = currentUser.getIsSendEnabled().equalsIgnoreCase("y");
                                            if (canSendAmount == true) {
                                                sendMoney(detail, detailHolder);
                                            } else {
                                                String error = "";
                                                if (currentUser.getKYC_completed().equalsIgnoreCase("y") == false) {
                                                    error = getString(R.string.completeKYC);
                                                } else if (currentUser.getIsMobileVerified().equalsIgnoreCase("y") == false) {
                                                    error = getString(R.string.userNotVerified);
                                                }

                                                new AlertDialog.Builder(getActivity())
                                                        .setTitle(getString(R.string.oops))
                                                        .setMessage(error)
                                                        .setPositiveButton(getString(android.R.string.ok), null)
                                                        .create().show();
                                            }
                                        }
                                        }
                                    // Edit passes this row's receiver id to
                                    // getDataFromServerAndEdit. The listener returns true for
                                    // every item, marking the click as handled.
                                    if (item.getItemId() == R.id.editBeneficiary) {
                                        new Beneficiary().getDataFromServerAndEdit((AppCompatActivity) getActivity(), detail.getReceiverId());
                                    }
                                    return true;
                                }
                            });
                        }
                    });
                }

            }

        }

        /**
         * Shows a loading dialog, fetches the full record for this row's receiver id, and then
         * acts by host type. Under SendMoneyActivity it stores the choice, moves the check mark
         * and turns the page when the fade ends. Under BeneficiaryActivity it opens
         * SendMoneyActivity with skip_beneficiary set. Under any other host it only dismisses the
         * dialog.
         */
        private void sendMoney(final Beneficiary beneficiary, final DetailHolder holder) {
            final LoadingFragment loadingFragment = new LoadingFragment();
            loadingFragment.show(activity.getSupportFragmentManager(), activity.getString(R.string.getting_data));
            beneficiary.getDataFromServerAndSend(activity, beneficiary.getReceiverId(), new Iremit.ResultListener() {
                @Override public void onResult(SoapObject response) {
                    DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
                    // In the send-money screen the choice is applied in a fixed order. The
                    // beneficiary is handed to the activity, then selectedReceiverId is cleared and every
                    // row is rebound to drop the previous check. Only then is the new check faded
                    // in. This leaves at most one row checked.
                    if (activity instanceof SendMoneyActivity) {
                        // The detailed record is the reply's first property. From here on the
                        // activity gets this object, not the list row's Beneficiary.
                        Beneficiary beneficiaryFromResponse = Beneficiary.getBeneficiaryFromResponse((SoapObject) response.getProperty(0));
                        ((SendMoneyActivity) activity).setCurrentBeneficiary(beneficiaryFromResponse);
                        selectedReceiverId = "";
                        notifyDataSetChanged();
                        // Fades the tapped row's check from half to full opacity over 200 ms with
                        // an ease-in-out curve.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.check, "alpha", 0.5f, 1f);
                        animator.setDuration(200);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.addListener(new AnimatorListenerAdapter() {
                            // turnPage waits for the fade to finish, so the new check is seen
                            // before the page changes.
                            @Override public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                ((SendMoneyActivity) activity).turnPage();
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                // Setting the id and rebinding only this row at the start of the
                                // fade makes its check visible.
                                selectedReceiverId = beneficiary.getReceiverId();
                                notifyItemChanged(holder.getAdapterPosition());
                            }
                        });
                        animator.start();
                    } else if (activity instanceof BeneficiaryActivity) {
                        Beneficiary beneficiaryFromResponse = Beneficiary.getBeneficiaryFromResponse((SoapObject) response.getProperty(0));
                        // The Calculator is seeded only with the payout country, currency and ISO2
                        // code from the fetched record. A freshly constructed SendMoney travels
                        // with it.
                        Calculator calculator = new Calculator();
                        calculator.setPayoutCountry(beneficiaryFromResponse.getReceiver_county());
                        calculator.setPayoutCurrency(beneficiaryFromResponse.getCurrencyCode());
                        calculator.setPayoutCountryISO2(beneficiaryFromResponse.getCountry_code());
                        Intent intent = new Intent(getActivity(), SendMoneyActivity.class);
                        intent.putExtra("Beneficiary", beneficiaryFromResponse);
                        intent.putExtra("Calculator", calculator);
                        intent.putExtra("SendMoney", new SendMoney());
                        intent.putExtra("skip_beneficiary", true);
                        startActivity(intent);
                    }
                }

                @Override public void onError(Spanned message) {
                    // The loading fragment is passed to the error dialog helper instead of being
                    // dismissed here.
                    DialogUtils.showErrorDialog(message, activity.getString(R.string.oops), activity, loadingFragment);
                }
                @Override public void onCancel() { DialogUtils.dismissSafelyLoadingFragment(loadingFragment); }
            });
        }

        /**
         * Passes the receiver id to getBeneficiaryDetailAndDisplay on a new Beneficiary. It is
         * reached from row taps outside Send state.
         */
        private void viewBeneficiaryDetails(String receiverId) {
            new Beneficiary().getBeneficiaryDetailAndDisplay((AppCompatActivity) getActivity(), receiverId);
        }

        /**
         * Looks up each child view once when the row is inflated, so onBindViewHolder can set them
         * without searching the view tree again.
         */
        public class DetailHolder extends RecyclerView.ViewHolder {
            TextView receiverName;
            ImageView flag;
            ImageView menu;
            ImageView check;
            TextView bankName;
            RelativeLayout beneficiaryHolder;
            LinearLayout mainView;
            View indicatorView;
            public DetailHolder(View itemView) {
                super(itemView);
                receiverName = itemView.findViewById(net.brivevia.remit.R.id.receiverName);
                flag = itemView.findViewById(net.brivevia.remit.R.id.flag);
                menu = itemView.findViewById(net.brivevia.remit.R.id.menu);
                check = itemView.findViewById(net.brivevia.remit.R.id.check);
                bankName = itemView.findViewById(net.brivevia.remit.R.id.bankName);
                beneficiaryHolder = itemView.findViewById(R.id.beneficiaryHolder);
                mainView = itemView.findViewById(R.id.mainView);
                indicatorView = itemView.findViewById(R.id.indicator);
            }
        }
    }
}
