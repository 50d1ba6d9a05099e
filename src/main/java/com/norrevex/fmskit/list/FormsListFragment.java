package com.norrevex.fmskit.list;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;

import com.norrevex.fmskit.R;
import com.norrevex.fmskit.activities.FormDetailsActivity;
import com.norrevex.fmskit.interfaces.KitSignInListener;
import com.norrevex.fmskit.models.FmsUserSession;
import com.norrevex.fmskit.models.PreviewForm;
import com.norrevex.fmskit.services.FMSKitServices;
import com.norrevex.fmskit.utils.Constants;
import com.norrevex.fmskit.utils.Endpoints;
import com.norrevex.fmskit.utils.FMSKitNavigationUtil;
import com.norrevex.fmskit.utils.TType;

/**
 * The forms of a category; a tap opens the form in FormDetailsActivity.
 */
public class FormsListFragment extends FormsListBaseFragment {
    private static final String ARG_LAYOUT_TYPE = "layoutType";
    private static final String ARG_CATEGORY_ID = "categoryId";
    private static final String ARG_SHOW_FEATURED = "showFeatured";
    private static final String ARG_FEATURED_ID = "featuredId";
    private static final String ARG_FEATURED_NAME = "featuredDisplayName";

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
        args.putSerializable(Constants.branded, scheme);
        FormsListFragment fragment = new FormsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The special gift forms of a category, a plain list.
     */
    public static FormsListFragment newSpecialInstance(String specialDonationCategoryId, TType scheme) {
        return newInstance("list", specialDonationCategoryId, false, null, null, scheme);
    }

    public void setKitSignInListener(KitSignInListener kitSignInListener) {
        mKitSignInListener = kitSignInListener;
    }

    @Override
    protected void loadForms() {
        Bundle args = requireArguments();
        if ("grid".equals(args.getString(ARG_LAYOUT_TYPE))) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }
        // Forms that need sign-in are listed only for a signed-in user or when this list can send
        // the user to sign in.
        FMSKitServices.getInstance().getPreviewForms(Endpoints.getEnvironment(requireContext()),
                mUserDetailsProvider.getUserToken(), Integer.MAX_VALUE, args.getString(ARG_CATEGORY_ID),
                args.getBoolean(ARG_SHOW_FEATURED), mKitSignInListener != null || FmsUserSession.isLoggedIn(),
                mRequestQueue, result -> showForms(result, R.string.fms_no_forms));
    }

    @Override
    protected boolean isFeatured(PreviewForm form) {
        return requireArguments().getBoolean(ARG_SHOW_FEATURED)
                && (form.isFeatured() || form.getId().equals(requireArguments().getString(ARG_FEATURED_ID)));
    }

    @Override
    protected String getFeaturedLabel() {
        return requireArguments().getString(ARG_FEATURED_NAME);
    }

    @Override
    protected void onFormClick(PreviewForm form) {
        if (form.isRequiresLogin() && !FmsUserSession.isLoggedIn()) {
            // Noted so the host rebuilds its tabs when the user comes back signed in.
            FMSKitNavigationUtil.setNavigateToSignIn(requireActivity());
            mKitSignInListener.onSignInRequested(requireActivity());
            return;
        }
        startActivity(new Intent(getActivity(), FormDetailsActivity.class)
                .putExtra(Constants.argFormId, form.getId())
                .putExtra(Constants.argFormName, form.getName())
                .putExtra(Constants.argUserToken, mUserDetailsProvider.getUserToken())
                .putExtra(Constants.branded, requireArguments().getSerializable(Constants.branded))
                .putExtra(Constants.fromListView, true));
    }
}
