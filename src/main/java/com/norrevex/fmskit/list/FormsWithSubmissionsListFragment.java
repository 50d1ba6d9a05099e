/*
 * Lists the signed-in user's submissions for one form category and, when a row is tapped, shows in
 * a dialog what that submission sent. newInstance stores the category id in the arguments, and
 * loadForms reads it back, so the fragment has to be created through newInstance. requireArguments
 * throws when no arguments were set. The loaded Result goes to the inherited showForms, with the
 * no-submissions text as its empty message.
 */
package com.norrevex.fmskit.list;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norrevex.fmskit.R;
import com.norrevex.fmskit.details.FormSubmissionElementsBuilder;
import com.norrevex.fmskit.models.FormObject;
import com.norrevex.fmskit.models.PreviewForm;
import com.norrevex.fmskit.services.FMSKitServices;
import com.norrevex.fmskit.utils.Endpoints;

/**
 * The user's submissions to forms of a category; a tap shows what was sent.
 */
public class FormsWithSubmissionsListFragment extends FormsListFragment {
    public static FormsWithSubmissionsListFragment newInstance(String formCategoryId) {
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, formCategoryId);
        FormsWithSubmissionsListFragment fragment = new FormsWithSubmissionsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadForms() {
        FMSKitServices.getInstance().getSubmissions(Endpoints.getEnvironment(requireContext()),
                mUserDetailsProvider.getUserToken(), requireArguments().getString(ARG_CATEGORY_ID),
                mRequestQueue, result -> showForms(result, R.string.fms_no_submissions));
    }

    @Override
    protected void onFormClick(PreviewForm form) {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // The cast holds because getSubmissions builds a FormObject, with its fields and sent
        // values, for every submission it returns.
        new FormSubmissionElementsBuilder(requireContext(), content).build((FormObject) form);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(content);
        // The OK button has no listener of its own, so tapping it only closes the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(form.getName())
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
