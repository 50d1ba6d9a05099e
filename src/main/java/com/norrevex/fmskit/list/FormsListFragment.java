/*
 * Lists a category's preview forms, fetched through FMSKitServices with the host's token, in a
 * RecyclerView of one or two columns. The host must implement IUserDetailsProvider. An optional
 * KitSignInListener decides whether sign-in-only forms are fetched and receives taps on them when
 * nobody is signed in. Any other tap starts FormDetailsActivity, passing the form's id, name, the
 * token and the scheme as extras. A Volley queue lives from onViewCreated to onDestroyView, and
 * loadForms, onFormClick and showForms are protected steps of that load, tap and display path.
 */
package com.norrevex.fmskit.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.norrevex.FmsApplication;
import com.norrevex.fmskit.R;
import com.norrevex.fmskit.activities.FormDetailsActivity;
import com.norrevex.fmskit.interfaces.IUserDetailsProvider;
import com.norrevex.fmskit.interfaces.KitSignInListener;
import com.norrevex.fmskit.models.FmsUserSession;
import com.norrevex.fmskit.models.PreviewForm;
import com.norrevex.fmskit.services.FMSKitServices;
import com.norrevex.fmskit.services.Result;
import com.norrevex.fmskit.utils.Constants;
import com.norrevex.fmskit.utils.Endpoints;
import com.norrevex.fmskit.utils.FMSKitNavigationUtil;
import com.norrevex.fmskit.utils.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * The forms of a category, with a placeholder when there are none; a tap opens the form in
 * FormDetailsActivity.
 */
public class FormsListFragment extends Fragment {
    private static final String ARG_LAYOUT_TYPE = "layoutType";
    /**
     * Package-visible, unlike the other keys.
     */
    static final String ARG_CATEGORY_ID = "categoryId";
    private static final String ARG_SHOW_FEATURED = "showFeatured";
    private static final String ARG_FEATURED_ID = "featuredId";
    private static final String ARG_FEATURED_NAME = "featuredDisplayName";

    /**
     * Set in onAttach from the host context.
     */
    IUserDetailsProvider mUserDetailsProvider;
    RequestQueue mRequestQueue;
    private RecyclerView mRecyclerView;
    private TextView mEmptyTextView;
    /**
     * Null unless the host calls setKitSignInListener. loadForms reads it when the view is
     * created, so it has to be set before that to affect what loads.
     */
    private KitSignInListener mKitSignInListener;

    /**
     * With showFeatured the featured forms come first, and they and the form with featuredId carry
     * featuredDisplayName. A "grid" layout type shows two columns.
     */
    public static FormsListFragment newInstance(String layoutType, String categoryId, boolean showFeatured,
                                                String featuredId, String featuredDisplayName, TType scheme) {
        Bundle args = new Bundle();
        args.putString(ARG_LAYOUT_TYPE, layoutType);
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putBoolean(ARG_SHOW_FEATURED, showFeatured);
        args.putString(ARG_FEATURED_ID, featuredId);
        args.putString(ARG_FEATURED_NAME, featuredDisplayName);
        // The scheme is stored in the arguments and is passed on unchanged to each form that is
        // opened.
        args.putSerializable(Constants.branded, scheme);
        FormsListFragment fragment = new FormsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The special gift forms of a category, a plain list.
     */
    public static FormsListFragment newSpecialInstance(String specialDonationCategoryId, TType scheme) {
        // Featured forms are off, so no row shows the featured label.
        return newInstance("list", specialDonationCategoryId, false, null, null, scheme);
    }

    public void setKitSignInListener(KitSignInListener kitSignInListener) {
        mKitSignInListener = kitSignInListener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement IUserDetailsProvider.
        mUserDetailsProvider = (IUserDetailsProvider) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fms_fragment_forms_list, container, false);
        view.setBackgroundResource(FmsApplication.appearance.getBackgroundColorRes());
        mRecyclerView = view.findViewById(R.id.formsRecyclerView);
        // Any layout type other than grid, including null, gives a single column.
        mRecyclerView.setLayoutManager("grid".equals(requireArguments().getString(ARG_LAYOUT_TYPE))
                ? new GridLayoutManager(getContext(), 2) : new LinearLayoutManager(getContext()));
        mEmptyTextView = view.findViewById(R.id.formsEmptyTextView);
        mEmptyTextView.setTextColor(FmsApplication.appearance.getSecondaryTextColor());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new queue is made for each view, and onDestroyView cancels it.
        mRequestQueue = Volley.newRequestQueue(requireContext());
        loadForms();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled request delivers nothing, so no answer reaches a view that is gone.
        mRequestQueue.cancelAll(request -> true);
    }

    protected void loadForms() {
        Bundle args = requireArguments();
        // Forms that need sign-in are listed only for a signed-in user or when this list can send
        // the user to sign in.
        FMSKitServices.getInstance().getPreviewForms(Endpoints.getEnvironment(requireContext()),
                mUserDetailsProvider.getUserToken(), Integer.MAX_VALUE, args.getString(ARG_CATEGORY_ID),
                args.getBoolean(ARG_SHOW_FEATURED), mKitSignInListener != null || FmsUserSession.isLoggedIn(),
                mRequestQueue, result -> showForms(result, R.string.fms_no_forms));
    }

    protected void onFormClick(PreviewForm form) {
        // Both checks run at tap time, so a user who signed in after the list loaded opens the
        // form directly.
        if (form.isRequiresLogin() && !FmsUserSession.isLoggedIn()) {
            // Noted so the host rebuilds its tabs when the user comes back signed in.
            FMSKitNavigationUtil.setNavigateToSignIn(requireActivity());
            mKitSignInListener.onSignInRequested(requireActivity());
            return;
        }
        // The token travels as an extra because FormDetailsActivity returns it from getUserToken.
        // fromListView is always true here.
        startActivity(new Intent(getActivity(), FormDetailsActivity.class)
                .putExtra(Constants.argFormId, form.getId())
                .putExtra(Constants.argFormName, form.getName())
                .putExtra(Constants.argUserToken, mUserDetailsProvider.getUserToken())
                .putExtra(Constants.branded, requireArguments().getSerializable(Constants.branded))
                .putExtra(Constants.fromListView, true));
    }

    protected void showForms(Result result, int emptyText) {
        // A failed load shows the same empty state as an empty category, plus a toast.
        List<? extends PreviewForm> forms = result.getSuccess() ? (List<? extends PreviewForm>) result.getData() : new ArrayList<>();
        if (!result.getSuccess()) {
            Toast.makeText(getContext(), R.string.fms_load_failed, Toast.LENGTH_SHORT).show();
        }
        // The caller picks the empty message; loadForms passes fms_no_forms.
        mEmptyTextView.setText(emptyText);
        mEmptyTextView.setVisibility(forms.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter is made for each load and holds the list captured here. That list is not
        // changed afterwards, so getItemCount stays consistent with it.
        mRecyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract. All
                // per-form work happens in bindForm.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fms_form_list_item, parent, false)) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                bindForm(holder.itemView, forms.get(position));
            }

            @Override
            public int getItemCount() {
                return forms.size();
            }
        });
    }

    private void bindForm(View row, PreviewForm form) {
        Bundle args = requireArguments();
        TextView name = row.findViewById(R.id.formName);
        name.setText(form.getName());
        name.setTextColor(FmsApplication.appearance.getPrimaryTextColor());
        TextView date = row.findViewById(R.id.formDate);
        // The T between the date and time parts becomes a space.
        date.setText(form.getDate().replace('T', ' '));
        date.setTextColor(FmsApplication.appearance.getSecondaryTextColor());
        TextView featured = row.findViewById(R.id.formFeaturedLabel);
        // The label text is set on every row, and only its visibility depends on the form.
        featured.setText(args.getString(ARG_FEATURED_NAME));
        featured.setTextColor(FmsApplication.appearance.getActionColor());
        // Example: with showFeatured on and featuredId 42, a row shows the label if its form is
        // featured or has id 42. With showFeatured off, no row shows it.
        featured.setVisibility(args.getBoolean(ARG_SHOW_FEATURED)
                && (form.isFeatured() || form.getId().equals(args.getString(ARG_FEATURED_ID))) ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind, so a recycled row opens the form it now shows.
        row.setOnClickListener(v -> onFormClick(form));
    }
}
