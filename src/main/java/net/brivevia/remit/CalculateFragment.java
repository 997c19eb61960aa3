/*
 * Loads exchange-rate entries from a SOAP web service on a background task and shows one
 * CountryWiseRateFragment page per entry in a ViewPager. getCountryWiseRate is started from
 * onViewCreated and again whenever the error message is tapped; its result builds a new list of
 * Calculator objects that replaces the adapter's list. The progress bar, message view and
 * isInNetwork flag are shared state between the view setup and the task callbacks. On first use, a
 * delayed hand animation hints at swiping and then clears the first-use flag.
 */
package net.brivevia.remit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.util.ArrayList;

import net.brivevia.remit.singleton.Calculator;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CalculateFragment extends Fragment {
    private static final String TAG = "CalculateFragment";
    private ViewPagerAdapter adapter;
    private AppCompatActivity appCompatActivity;
    private ArrayList<Calculator> calculators;
    private ImageView handImage;
    /**
     * Set true when a request starts; only the failure branch resets it to false, so after a
     * successful load it stays true.
     */
    private boolean isInNetwork = false;
    private RecyclerView rv_exchange_rate;

    /**
     * The list travels in the arguments Bundle under the key "Calculator", so it survives fragment
     * re-creation.
     */
    public static CalculateFragment newInstance(ArrayList<Calculator> calculators) {
        CalculateFragment fragment = new CalculateFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("Calculator", calculators);
        fragment.setArguments(bundle);
        return fragment;
    }

    public boolean isInNetwork() {
        return this.isInNetwork;
    }

    public void setIsInNetwork(boolean isInNetwork) {
        this.isInNetwork = isInNetwork;
    }

    private TextView message;
    private ProgressBar prog;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calculate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // This list is read here, but the pager starts empty and is filled only by the network
            // result.
            calculators = getArguments().getParcelableArrayList("Calculator");
        }

        viewPager = view.findViewById(R.id.vp_exchange_rates);
        prog = view.findViewById(R.id.prog);
        message = view.findViewById(R.id.message);
        handImage = view.findViewById(R.id.hand_img);
        // Tapping the error message hides it and retries the request; this is the only retry path.
        message.setOnClickListener(view1 -> {
            message.setVisibility(View.GONE);
            getCountryWiseRate();
        });
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        getCountryWiseRate();
        // The hand stays hidden until the animation's onAnimationStart makes it visible.
        this.handImage.setVisibility(View.GONE);
        final User user = new User();
        if (user.isFirstUse(getActivity())) {
            // On first use, a hand sweeps across the pager to hint at swiping
            ObjectAnimator sweep = ObjectAnimator.ofFloat(this.handImage, "translationX", 50.0f, 0.0f, -50.0f, -100.0f, -150.0f);
            sweep.setDuration(1500);
            // A repeat count of 3 gives four runs of 1500 ms, so after the 4000 ms delay the hand
            // sweeps from about 4 s to 10 s.
            sweep.setRepeatCount(3);
            sweep.setRepeatMode(ValueAnimator.RESTART);
            sweep.setInterpolator(new LinearInterpolator());
            sweep.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    CalculateFragment.this.handImage.setVisibility(View.GONE);
                    // Clearing the first-use flag only when the animation ends means the hint
                    // shows again if it never finishes.
                    user.setNotFirst(CalculateFragment.this.getActivity());
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    CalculateFragment.this.handImage.setVisibility(View.VISIBLE);
                }
            });
            sweep.setStartDelay(4000);
            sweep.start();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast throws ClassCastException if the host is not an AppCompatActivity; the
        // activity is later used to load the current user.
        this.appCompatActivity= (AppCompatActivity) context;
    }


    /**
     * Steps one page forward while the current index is below the page count.
     */
    void moveRight() {
        if (viewPager.getCurrentItem() < adapter.getCount()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Steps one page back, stopping at the first page.
     */
    void moveLeft() {
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * Starts with an empty list, so getCount is 0 until updateViewPager supplies data.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Calculator> calculators = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        /**
         * Replaces the list reference instead of copying it, then notifyDataSetChanged makes the
         * pager rebuild its page count.
         */
        public void updateViewPager(ArrayList<Calculator> calculators) {
            this.calculators = calculators;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the Calculator at its position; for example, position 0 is the user's
            // native country when a match exists.
            return CountryWiseRateFragment.newInstance(calculators.get(position));
        }

        @Override
        public int getCount() {
            return calculators.size();
        }
    }

    private void getCountryWiseRate() {
        new AsyncTask<Void, Void, SoapObject>() {
            // Kept as a field so onPostExecute can log the raw response after the background call.
            HttpTransportSE httpTransportSE;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CalculateFragment.this.prog.setVisibility(View.VISIBLE);
                // Runs on the UI thread before doInBackground, so the flag is set before any
                // network work begins.
                CalculateFragment.this.isInNetwork = true;
            }

            @Override
            protected SoapObject doInBackground(Void... voids) {
                SoapObject request = new SoapObject("WebServices", "GetCountryWiseRate");
                request.addProperty("AGENT_CODE", "AGNT");
                request.addProperty("USER_ID", "AppClient");
                request.addProperty("AGENT_SESSION_ID", "dsaf");
                request.addProperty("PAYOUT_COUNTRY", "");
                // The signature is the SHA of the agent code, user id and session id concatenated
                // with a fixed suffix, the same three values sent above.
                request.addProperty("SIGNATURE", Utils.sha("AGNT" + "AppClient" + "dsaf" + "AGENT_SECRET_KEY"));
                // dotNet switches the serializer to the namespace style an .asmx service expects.
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(request);
                this.httpTransportSE = new HttpTransportSE("https://api.remit.example/MobileAPI_new/webService.asmx");
                // With debug on, the transport keeps responseDump, which onPostExecute logs.
                this.httpTransportSE.debug = true;
                try {
                    this.httpTransportSE.call(Webservice.getSoapAction("GetCountryWiseRate"), soapEnvelope);
                    // The response is expected to be a SoapObject whose properties are the
                    // per-country rate records.
                    return (SoapObject) soapEnvelope.getResponse();
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SoapObject result) {
                super.onPostExecute(result);
                Log.i(CalculateFragment.TAG, "onPostExecute: response " + this.httpTransportSE.responseDump);
                CalculateFragment.this.prog.setVisibility(View.GONE);
                // If the fragment has been detached, getString and view updates would fail, so the
                // result is dropped.
                if (!CalculateFragment.this.isAdded()) {

                } else if (result == null) {
                    CalculateFragment.this.isInNetwork = false;
                    CalculateFragment.this.message.setVisibility(View.VISIBLE);
                    // The error text is HTML so the title can be shown larger, followed by the
                    // message and the reload hint.
                    CalculateFragment.this.message.setText(Html.fromHtml("<big>" + CalculateFragment.this.getString(R.string.errorTitle) + "</big><br>" + CalculateFragment.this.getString(R.string.errorMsg) + "<br><br>Tap to Reload"));
                } else {
                    CalculateFragment.this.message.setVisibility(View.GONE);
                    // A fresh list is built for each successful response, discarding any earlier
                    // entries.
                    CalculateFragment.this.calculators = new ArrayList<>();
                    User user = User.getCurrentUser(CalculateFragment.this.appCompatActivity);
                    for (int i = 0; i < result.getPropertyCount(); i++) {
                        // Each property is cast to SoapObject; its fields are read by name through
                        // Calculator.getValue.
                        SoapObject rateObject = (SoapObject) result.getProperty(i);
                        Calculator calculator = new Calculator();
                        calculator.setPayoutCountry(calculator.getValue("DESTINATION_COUNTRY", rateObject));
                        calculator.setPayoutCurrency(calculator.getValue("CCY", rateObject));
                        calculator.setPayoutCountryISO2(calculator.getValue("ISO2", rateObject));
                        calculator.setPaymentType(calculator.getValue("PaymentType", rateObject));
                        Log.i(CalculateFragment.TAG, "onPostExecute:currency " + calculator.getPayoutCurrency());
                        Log.i(CalculateFragment.TAG, "onPostExecute:country " + calculator.getPayoutCountry());
                        // The user's native country is shown first
                        if (user.getNativeCountry().equalsIgnoreCase(calculator.getPayoutCountry())) {
                            CalculateFragment.this.calculators.add(0, calculator);
                        } else {
                            CalculateFragment.this.calculators.add(calculator);
                        }
                    }
                    // Passing the list to the adapter makes the pager show one page per country,
                    // in the order built above.
                    CalculateFragment.this.adapter.updateViewPager(CalculateFragment.this.calculators);
                    Log.i(CalculateFragment.TAG, "onPostExecute:Countries size " + CalculateFragment.this.calculators.size());
                }
            }
        }.execute();
    }
}
