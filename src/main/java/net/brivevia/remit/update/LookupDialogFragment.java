/*
 * Shows a bottom-sheet picker of LookUp entries (postal code, prefecture, city, town) built from a
 * list passed in the arguments, with a search bar that filters by postal code, city or town.
 * Scrolling to the end of the list asks the default LookUp for another page through its SOAP
 * lookup call and appends the result. The loading flag lets only one such request run at a time.
 * Tapping a row marks it, fades its indicator, then reports the flag and entry to the host
 * listener and dismisses. The host, a parent fragment or else the activity, must implement
 * LookupListener, and newInstance must supply a non-null default entry.
 */
package net.brivevia.remit.update;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Locale;

import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.LookUp;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.KeyboardUtils;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class LookupDialogFragment extends BottomSheetDialogFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onViewCreated, which reads them
     * back.
     */
    private static final String ARG_CATALOGS_ = "catalogs";
    private static final String ARG_TITLE_ = "title";
    private static final String ARG_FLAG_ = "flag";
    private static final String ARG_DEF_ = "def";
    private TextInputEditText searchInputText;
    private LinearLayout searchContainer;
    private LinearLayout titleContainer;
    private ImageView search, back;
    private TextView title;

    private LookupListener mListener;
    private ProgressBar prog;
    private IremitAdapter adapter;

    private static final String TAG = "IremitListDialogFragmen";
    boolean doAnimation = true;
    /**
     * Flag from the arguments, passed back unchanged with each selection so the host can tell
     * which lookup produced it.
     */
    private String currentFlag = "";
    /**
     * Shared by the search and back icons: back also restores the full list before the bar is
     * hidden, while search only opens or closes the bar.
     */
    private final View.OnClickListener toggleViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.equals(back))
                adapter.reset();
            toggleSearchView();
        }
    };

    /**
     * Postal code of the selected entry; rows with an equal code show their indicator, and an
     * empty value leaves indicators untouched when a row is bound.
     */
    private String defValue = "";

    public LookupDialogFragment() {

    }

    /**
     * Packs flag, catalogs, title and default entry into arguments so they survive fragment
     * recreation; def must not be null because onViewCreated calls getPostalCode on it, and
     * catalogs must not be null because the adapter copies it.
     */
    public static LookupDialogFragment newInstance(String flag, ArrayList<LookUp> catalogs, String title, LookUp def) {
        LookupDialogFragment dialogFragment = new LookupDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FLAG_, flag);
        args.putString(ARG_TITLE_, title);
        args.putParcelableArrayList(ARG_CATALOGS_, catalogs);
        args.putParcelable(ARG_DEF_, def);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }
    /**
     * Gate for paging: true while no page request is outstanding, set false when a request starts
     * and true again only after a response whose CODE is 0.
     */
    private boolean loading = true;
    /**
     * Scroll metrics, refreshed on each downward scroll before the end-of-list check.
     */
    int pastVisibleItems, visibleItemCount, totalItemCount;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iremit_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.list);
        list.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        prog = view.findViewById(R.id.prog);
        searchInputText = view.findViewById(R.id.textField);
        searchContainer = view.findViewById(R.id.searchContainer);

        titleContainer = view.findViewById(R.id.titleContainer);
        search = view.findViewById(R.id.search);
        back = view.findViewById(R.id.back);
        title = view.findViewById(R.id.title);
        title.setText(getArguments().getString(ARG_TITLE_));
        // The default entry doubles as the request object for paging, so its page number is
        // rewritten on later scrolls.
        current = getArguments().getParcelable(ARG_DEF_);
        defValue = current.getPostalCode();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(mLayoutManager);
        ArrayList<LookUp> catalogs = getArguments().getParcelableArrayList(ARG_CATALOGS_);
        list.setAdapter(adapter = new IremitAdapter(catalogs));
        // The search icon appears only for lists longer than five entries: six items show it, five
        // hide it.
        search.setVisibility(catalogs != null && catalogs.size() > 5 ? View.VISIBLE : View.GONE);

        search.setOnClickListener(toggleViewClickListener);
        back.setOnClickListener(toggleViewClickListener);
        currentFlag = getArguments().getString(ARG_FLAG_);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.i(TAG, "onScrolled: " + loading);
                // Only downward scrolls are checked, so scrolling up never starts a fetch.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    // load the next page once the end of the list is reached
                    if (loading) {
                        // True once the last item is on screen: 10 visible rows starting at
                        // position 40 of 50 give 10 + 40 >= 50, which starts a fetch.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            loading = false;
                            prog.setVisibility(View.VISIBLE);
                            final int appropriatePageNo = current.getAppropriatePageNo();
                            // A page number of -1 ends the handling here, before any request is
                            // made.
                            if (appropriatePageNo == -1)
                                return;
                            current.setPage_Number(String.valueOf(appropriatePageNo));
                            current.getLookUpValue(new Iremit.ResultListener() {
                                @Override
                                public void onResult(SoapObject response) {
                                    // Success is read from CODE in the first property; every
                                    // property, the first included, is then turned into a LookUp.
                                    String code = Utils.getValue((SoapObject) response.getProperty(0),"CODE");
                                    if (code.equals("0")) {
                                        loading = true;
                                        ArrayList<LookUp> lookUps = new ArrayList<>();
                                        for (int i = 0; i < response.getPropertyCount(); i++) {
                                            LookUp lookUp = new LookUp();
                                            lookUp.saveResponse((SoapObject) response.getProperty(i));
                                            lookUps.add(lookUp);
                                        }
                                        // Appends to the shown list and to the full copy, so
                                        // later filters and resets include the new page.
                                        adapter.appendLookUps(lookUps);

                                        prog.setVisibility(View.GONE);
                                    }
                                    else {
                                        prog.setVisibility(View.GONE);
                                        // On a nonzero code, the MESSAGE from the response is
                                        // shown as HTML in an error dialog titled with that code.
                                        DialogUtils.showErrorDialog(Html.fromHtml(Utils.getValue(response, "MESSAGE")),code, getActivity(), null);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    // A cancelled request only hides the spinner.
                                    prog.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Spanned error) {
                                    prog.setVisibility(View.GONE);
                                    // Transport errors are shown with a generic title instead of a
                                    // response code.
                                    DialogUtils.showErrorDialog(error, getString(R.string.oops_exclamation), getActivity(), null);
                                }
                            });
                        }
                    }
                }
            }
        });
        searchInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters from the full list; clearing the field passes an empty
                // string, which every entry contains, so the whole list returns.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Slides the search bar in from the right or back out, chosen by whether it is hidden now, and
     * swaps it with the title row.
     */
    private void toggleSearchView() {
        final boolean show = searchContainer.getVisibility() == View.GONE;
        searchInputText.measure(0, 0);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // slide distance: screen width minus the search icon's width
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Decodes only the bounds of the search icon, filling outWidth without loading pixels.
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_search, options);
        options.inJustDecodeBounds = false;
        // With a 1080 px wide screen and a 72 px icon the offset is 1008, so showing animates
        // translationX from 1008 to 0 and hiding from 0 to 1008.
        int offset = metrics.widthPixels - options.outWidth;
        float[] values = {(float) offset, 0};
        ObjectAnimator searchAnimator = ObjectAnimator.ofFloat(searchContainer, "translationX", (show ? values : new float[]{0, (float) offset}));
        searchAnimator.setDuration(200);

        searchAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Visibility is switched when the animation starts, so when hiding, the bar is
                // already gone while the slide runs.
                searchContainer.setVisibility(show ? View.VISIBLE : View.GONE);
                titleContainer.setVisibility(show ? View.GONE : View.VISIBLE);
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (show)
                    inputMethodManager.showSoftInput(searchInputText, InputMethodManager.SHOW_IMPLICIT);
                else {
                    // The hint is cleared on hide and set again only after the show animation
                    // ends, so it does not appear mid-slide.
                    searchInputText.setHint("");
                    KeyboardUtils.hideKeyboard(getActivity(), searchInputText.getWindowToken());
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (show)
                    searchInputText.setHint(R.string.typeHere);
            }
        });
        searchAnimator.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            mListener = (LookupListener) parentFragment;
        } else {
            mListener = (LookupListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach so callbacks that arrive later, such as a fade ending, skip the
        // listener.
        mListener = null;
        super.onDetach();
    }

    /**
     * Receives the flag given to newInstance and the tapped entry.
     */
    public interface LookupListener {
        void onLookupClicked(String flag, LookUp data);
    }

    /**
     * lookUps is the list on screen; allLookUps holds the full set that filter and reset rebuild it
     * from.
     */
    private class IremitAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * The same list object the adapter was built with, cleared and refilled in place by filter
         * and reset; allLookUps is a separate copy.
         */
        private final ArrayList<LookUp> lookUps;
        private final ArrayList<LookUp> allLookUps = new ArrayList<>();

        IremitAdapter(ArrayList<LookUp> lookUps) {
            this.lookUps = lookUps;
            allLookUps.addAll(lookUps);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        void appendLookUps(ArrayList<LookUp> newLookUps) {
            Log.i(TAG, "appendLookUps: size: "+lookUps.size());
            this.lookUps.addAll(newLookUps);
            Log.i(TAG, "appendLookUps: size: "+lookUps.size());
            this.allLookUps.addAll(newLookUps);
            // Refreshes every row rather than just the inserted range.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final LookUp lookUp = lookUps.get(holder.getAdapterPosition());
            // Row text has four lines: postal code, prefecture with its kanji form, city with its
            // kanji form, and town with its kanji form.
            holder.text.setText(
                    getString(R.string.postalcode) + " " + lookUp.getPostalCode() + "\n" +
                            getString(R.string.prefecture_) + ": " + lookUp.getState() + "(" + lookUp.getState_kanj() + ")\n" +
                            getString(R.string.cityTown_) + ": " + lookUp.getCity() + " (" + lookUp.getCity_kanji() + ")\n" +
                            lookUp.getTOWN() + " (" + lookUp.getTown_kanji() + ")"
            );
            if (!defValue.isEmpty())
                holder.indicator.setVisibility(defValue.equals(lookUp.getPostalCode()) ?
                        View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {



                        // Clears the stored selection and rebinds every row; while defValue is
                        // empty, binding leaves indicators as they are.
                        defValue = "";
                        notifyDataSetChanged();


                        // Fades the tapped row's indicator from half to full opacity over 200 ms
                        // with ease-in-out timing.
                        final ObjectAnimator itemAnimator = ObjectAnimator.ofFloat(holder.indicator, "alpha", new float[]{0.5f, 1f});
                        itemAnimator.setDuration(200);
                        itemAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        itemAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                // When the fade starts, the tapped code becomes the selection and
                                // only that row is rebound, so its indicator turns visible during
                                // the fade.
                                defValue = lookUp.getPostalCode();
                                notifyItemChanged(holder.getAdapterPosition());
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);


                                // The listener is called and the dialog closed only after the 200
                                // ms fade, so the selection is seen before dismissal.
                                // The listener is gone if the dialog detached during the fade.
                                if (mListener != null) mListener.onLookupClicked(currentFlag, lookUp);
                                dismiss();
                            }
                        });
                        itemAnimator.start();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return lookUps.size();
        }

        /**
         * Restores every loaded entry in load order, including pages appended since the dialog
         * opened.
         */
        public void reset() {
            lookUps.clear();
            lookUps.addAll(allLookUps);
            notifyDataSetChanged();
        }

        /**
         * Matches case-insensitively on city and town using the default locale, and matches the
         * postal code against the lowercased query as is: "sap" keeps entries whose city or town
         * contains "sap" in any case.
         */
        public void filter(String str) {

            lookUps.clear();
            String text = str.toLowerCase(Locale.getDefault());
            for (LookUp lookUp : allLookUps) {
                if (lookUp.getPostalCode().contains(text) || lookUp.getCity().toLowerCase(Locale.getDefault()).contains(text) ||
                        lookUp.getTOWN().toLowerCase(Locale.getDefault()).contains(text)) {
                    lookUps.add(lookUp);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one row: the text block and the indicator that marks the selected entry.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageView icon,
                indicator;

        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_iremit_list_dialog_item, parent, false));
            text = itemView.findViewById(R.id.text);
            icon = itemView.findViewById(R.id.icon);
            indicator = itemView.findViewById(R.id.indicator);
        }
    }

    /**
     * The default entry from the arguments, set in onViewCreated; it also carries the page number
     * for each paging request.
     */
    private LookUp current = null;
}
