/*
 * Shows a bottom sheet that lists the catalogs passed in its arguments. An optional slide-in
 * search field filters them by face value, and the tapped catalog is reported to a listener before
 * the sheet closes. onAttach binds the host as the listener, choosing a parent fragment over the
 * activity, and onDetach releases it. onViewCreated reads the arguments, builds the adapter and
 * wires the search and back buttons to toggleSearchView; typing in the field calls the adapter's
 * filter, and back also restores the full list. The adapter marks the entry whose face value
 * equals defValue, which both binding and the click animation read and write.
 */
package net.brivevia.remit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Locale;

import net.brivevia.remit.singleton.Catalog;
import net.brivevia.remit.utils.KeyboardUtils;
import net.brivevia.remit.utils.Utils;

public class IremitListDialogFragment extends BottomSheetDialogFragment {

    private static final String TAG = "IremitListDialogFragment";
    private static final String ARG_CATALOGS = "catalogs";
    private static final String ARG_TITLE = "title";
    private static final String ARG_FLAG = "flag";
    private static final String ARG_DEF = "def";
    boolean doAnimation = true;
    private String currentFlag = "";
    private LinearLayout titleContainer;
    private TextInputEditText searchInputText;
    private ImageView search;
    private ImageView back;
    private LinearLayout searchContainer;
    private IremitAdapter adapter;
    /**
     * Shared by the search and back buttons; only back resets the adapter to the full list before
     * the search view is toggled.
     */
    private final View.OnClickListener toggleViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(back)) {
                adapter.reset();
            }
            toggleSearchView();
        }
    };
    /**
     * Face value of the marked entry; it starts empty, is replaced from the arguments in
     * onViewCreated, and is rewritten during a click so that only the tapped row shows its
     * indicator.
     */
    private String defValue = "";
    /**
     * Host that receives the choice; it is null before onAttach and after onDetach, which is why
     * the click code checks it.
     */
    private CatalogueListener mListener;

    public IremitListDialogFragment() {
    }

    /**
     * flag and defaultValue must be non-null, because onBindViewHolder calls equals on both. catalogs
     * must be non-null, because the adapter copies it. flag is passed back unchanged with the
     * chosen catalog, and "PC" turns on bitmap icons. defaultValue is matched against face values to
     * mark the current choice.
     */
    public static IremitListDialogFragment newInstance(String flag, ArrayList<Catalog> catalogs,String title, String defaultValue) {
        IremitListDialogFragment fragment = new IremitListDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FLAG, flag);
        args.putString(ARG_TITLE, title);
        args.putParcelableArrayList(ARG_CATALOGS, catalogs);
        args.putString(ARG_DEF, defaultValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iremit_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        searchInputText = view.findViewById(R.id.textField);
        searchContainer = view.findViewById(R.id.searchContainer);
        titleContainer = view.findViewById(R.id.titleContainer);
        search = view.findViewById(R.id.search);
        back = view.findViewById(R.id.back);
        TextView title = view.findViewById(R.id.title);
        // The arguments are required here; a fragment built with the empty constructor instead of
        // newInstance has none, and getArguments() would return null.
        title.setText(getArguments().getString(ARG_TITLE));

        defValue = getArguments().getString(ARG_DEF);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        final ArrayList<Catalog> catalogs = getArguments().getParcelableArrayList(ARG_CATALOGS);
        // The adapter filters a copy of this list in place, so the arguments keep the full list,
        // and keeps its own full copy to restore from.
        recyclerView.setAdapter(adapter = new IremitAdapter(new ArrayList<>(catalogs)));
        int count = 0;
        if (catalogs != null) {
            count = catalogs.size();
        }
        // The search button appears only for lists longer than five entries: five catalogs hide
        // it, six show it.
        search.setVisibility(count <= 5 ? View.GONE : View.VISIBLE);
        search.setOnClickListener(toggleViewClickListener);
        back.setOnClickListener(toggleViewClickListener);
        currentFlag = getArguments().getString(ARG_FLAG);
        searchInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rebuilds the visible list from the full copy, so deleting
                // characters widens the results again.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void toggleSearchView() {
        // The direction comes from the current state: a hidden search container means this call
        // shows it.
        final boolean show = searchContainer.getVisibility() == View.GONE;
        searchInputText.measure(0, 0);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        // Only the bounds of the search icon are decoded, so outWidth holds its pixel width
        // without loading the image.
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_search, bitmapOptions);

        bitmapOptions.inJustDecodeBounds = false;

        // The container starts or ends this far to the right, leaving room for the icon; on a
        // 1080-pixel-wide screen with a 48-pixel icon it slides between 1032 and 0.
        final int offset = displayMetrics.widthPixels - bitmapOptions.outWidth;
        final ObjectAnimator anim;
        anim = ObjectAnimator.ofFloat(searchContainer, "translationX", show ? new float[]{offset, 0f} : new float[]{0f, offset});
        anim.setDuration(200);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Visibilities are swapped as soon as the slide starts, and the title and search
                // rows always end up in opposite states.
                searchContainer.setVisibility(show ? View.VISIBLE : View.GONE);
                titleContainer.setVisibility(show ? View.GONE : View.VISIBLE);
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (show) {
                    imm.showSoftInput(searchInputText, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    // The hint is cleared when hiding and is only set back after a show animation
                    // has ended.
                    searchInputText.setHint("");
                    KeyboardUtils.hideKeyboard(getActivity(), searchInputText.getWindowToken());
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (show) {
                    searchInputText.setHint(R.string.typeHere);
                }
            }
        });

        anim.start();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            // The host must implement CatalogueListener; a parent fragment takes precedence over
            // the activity, and either cast throws ClassCastException if the host does not
            // implement it.
            mListener = (CatalogueListener) parentFragment;
        } else {
            mListener = (CatalogueListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that clicks, and animations still running, stop calling into a detached host.
        mListener = null;
        super.onDetach();
    }

    public interface CatalogueListener {
        void onCatalogueClicked(String currentFlag, Catalog catalog);
    }

    /**
     * catalogs is the visible, filtered list and allCatalogs is the full list in its original order.
     * Filtering never changes allCatalogs.
     */
    private class IremitAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final ArrayList<Catalog> catalogs;
        private final ArrayList<Catalog> allCatalogs = new ArrayList<>();

        /**
         * The passed list becomes the mutable visible list, while allCatalogs gets a separate
         * snapshot of the same entries.
         */
        IremitAdapter(ArrayList<Catalog> catalogs) {
            this.catalogs = catalogs;
            allCatalogs.addAll(catalogs);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            Catalog catalog = catalogs.get(holder.getAdapterPosition());
            holder.text.setText(catalog.getFaceValue());
            int iconId = catalog.getIconId();
            // An icon id of -1 or 0 means there is no drawable resource; then only the "PC" flag
            // gets a bitmap icon, and otherwise the icon is hidden.
            if ((iconId != -1) && (iconId != 0)) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(iconId);
            } else {
                if (currentFlag.equals("PC")) {
                    holder.icon.setVisibility(View.VISIBLE);
                    // Builds the bitmap with Utils.getBitmapFromISO from the app's assets and the
                    // catalog's actual value, stores it on the catalog with setIcon, and shows
                    // what getIcon returns.
                    catalog.setIcon(Utils.getBitmapFromISO(getActivity().getAssets(), catalog.getActualValue(),
                            getResources()));
                    holder.icon.setImageBitmap(catalog.getIcon());
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
            }
            Log.i(TAG, "onBindViewHolder: state: " + defValue.equals(catalog.getFaceValue()));
            Log.i(TAG, "onBindViewHolder: def: " + defValue);
            Log.i(TAG, "onBindViewHolder: facevalue: " + catalog.getFaceValue());

            // Only entries whose face value equals defValue show the indicator, so entries with
            // equal face values would all be marked.
            holder.indicator.setVisibility(defValue.equals(catalog.getFaceValue()) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    {
                        if (mListener != null) {
                            // Clearing defValue and rebinding every row hides all indicators
                            // before the tapped one is marked again.
                            defValue = "";
                            IremitAdapter.this.notifyDataSetChanged();
                            // The tapped row's indicator fades from half to full opacity over 200
                            // ms, and the selection is reported only when this fade ends.
                            final ObjectAnimator animator = ObjectAnimator.ofFloat(holder.indicator, "alpha", 0.5f, 1f);
                            animator.setDuration(200);
                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    // Marking the tapped face value and rebinding only its row
                                    // makes its indicator visible during the fade.
                                    defValue = catalog.getFaceValue();
                                    IremitAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // Checked again because the fragment may have been detached
                                    // while the animation ran.
                                    if (mListener != null) {
                                        mListener.onCatalogueClicked(currentFlag, catalog);
                                        // The listener is called before dismissing, so the host
                                        // receives the choice while this dialog is still attached.
                                        dismiss();
                                    }
                                }
                            });
                            animator.start();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return catalogs.size();
        }

        public void reset() {
            // Restores the full list in its original order, which drops any filter.
            catalogs.clear();
            catalogs.addAll(allCatalogs);
            notifyDataSetChanged();
        }

        /**
         * Does a case-insensitive substring match of face values against the full list and keeps
         * the original order; an empty query keeps every entry, and "ph" matches both "Phone" and
         * "Alpha".
         */
        public void filter(String s) {
            catalogs.clear();
            for (Catalog c : allCatalogs) {
                if (c.getFaceValue().toLowerCase(Locale.getDefault()).contains(s.toLowerCase())) {
                    catalogs.add(c);
                }
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Holds the label, the icon and the selection indicator of one inflated list row.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageView icon;
        final ImageView indicator;

        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_iremit_list_dialog_item, parent, false));
            text = itemView.findViewById(R.id.text);
            icon = itemView.findViewById(R.id.icon);
            indicator = itemView.findViewById(R.id.indicator);
        }
    }
}
