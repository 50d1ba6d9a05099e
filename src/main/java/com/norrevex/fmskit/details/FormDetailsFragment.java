/*
 * Fetches one form by id through FMSKitServices using the host's token, and fills in the title,
 * date, fields and submit button once the answer arrives. The host context must implement
 * IUserDetailsProvider, because onAttach casts it. On submit, each field's row is read back by its
 * tag and required fields are checked; only when all are filled are the values posted, and a
 * successful send finishes a FormDetailsActivity host. One Volley queue, living from onViewCreated
 * to onDestroyView, carries both the load and the submit.
 */
package com.norrevex.fmskit.details;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.norrevex.FmsApplication;
import com.norrevex.fmskit.R;
import com.norrevex.fmskit.activities.FormDetailsActivity;
import com.norrevex.fmskit.interfaces.IUserDetailsProvider;
import com.norrevex.fmskit.models.FieldObject;
import com.norrevex.fmskit.models.FormObject;
import com.norrevex.fmskit.services.FMSKitServices;
import com.norrevex.fmskit.utils.Endpoints;
import com.norrevex.fmskit.utils.KitUtils;
import com.norrevex.fmskit.utils.TType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads a form and shows its fields with a submit button.
 */
public class FormDetailsFragment extends Fragment {
    /**
     * Everything is kept in the arguments bundle, so it survives the fragment being recreated.
     */
    private static final String ARG_FORM_ID = "formId";
    private static final String ARG_NAME = "name";
    private static final String ARG_SHOW_TITLE = "showTitle";
    private static final String ARG_SHOW_DATE = "showDate";

    /**
     * Set in onAttach; it is the host context itself.
     */
    private IUserDetailsProvider mUserDetailsProvider;
    /**
     * A new queue is made for each view, and cancelling it in onDestroyView keeps both load and
     * submit answers from arriving after the view is gone.
     */
    private RequestQueue mRequestQueue;

    /**
     * The scheme and hideSubmit, which no caller sets, pick nothing. Opened from a list
     * (fromListView), the activity is already titled with the form's name.
     */
    public static FormDetailsFragment newInstance(String formId, TType scheme, boolean showTitle, boolean showDate,
                                                  boolean fromListView, boolean hideSubmit) {
        Bundle args = new Bundle();
        args.putString(ARG_FORM_ID, formId);
        args.putBoolean(ARG_SHOW_TITLE, showTitle);
        args.putBoolean(ARG_SHOW_DATE, showDate);
        FormDetailsFragment fragment = new FormDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The title, when shown, is the given name rather than the form's.
     */
    public static FormDetailsFragment newInstanceWithName(String formId, String name, TType scheme, boolean showTitle) {
        FormDetailsFragment fragment = newInstance(formId, scheme, showTitle, false, false, false);
        // This changes the bundle set in newInstance in place, before the fragment is attached.
        fragment.requireArguments().putString(ARG_NAME, name);
        return fragment;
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
        View view = inflater.inflate(R.layout.fms_fragment_form_details, container, false);
        // The resource is the light or dark background chosen in FmsAppearance.
        view.setBackgroundResource(FmsApplication.appearance.getBackgroundColorRes());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRequestQueue = Volley.newRequestQueue(requireContext());
        // The callback receives a Result whose data is cast to FormObject on success. The view
        // captured here is the one the form is built into.
        FMSKitServices.getInstance().getForm(Endpoints.getEnvironment(requireContext()), mUserDetailsProvider.getUserToken(),
                requireArguments().getString(ARG_FORM_ID), mRequestQueue, result -> {
                    if (result.getSuccess()) {
                        showForm(view, (FormObject) result.getData());
                    } else {
                        Toast.makeText(getContext(), R.string.fms_load_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // request -> true matches every request in the queue, including a pending submit.
        mRequestQueue.cancelAll(request -> true);
    }

    private void showForm(View view, FormObject form) {
        Bundle args = requireArguments();
        TextView title = view.findViewById(R.id.formName);
        // ARG_NAME is set only by newInstanceWithName. Otherwise the default, the form's own name,
        // is used.
        title.setText(args.getString(ARG_NAME, form.getName()));
        title.setTextColor(FmsApplication.appearance.getPrimaryTextColor());
        // Title and date are filled in even when hidden, so only the flags decide what shows.
        title.setVisibility(args.getBoolean(ARG_SHOW_TITLE) ? View.VISIBLE : View.GONE);
        TextView date = view.findViewById(R.id.formDate);
        // The T between the date and time parts becomes a space. Everything else stays as the
        // service sent it.
        date.setText(form.getDate().replace('T', ' '));
        date.setTextColor(FmsApplication.appearance.getSecondaryTextColor());
        date.setVisibility(args.getBoolean(ARG_SHOW_DATE) ? View.VISIBLE : View.GONE);

        View wrapper = view.findViewById(R.id.formContentWrapper);
        // Fields are built only after the form arrives, into the wrapper that submit later
        // searches by tag.
        new BaseElementsBuilder(requireActivity(), mUserDetailsProvider, form, wrapper).buildFields();
        TextView submit = view.findViewById(R.id.submitFormButton);
        submit.setBackgroundColor(FmsApplication.appearance.getActionColor());
        // The button is made visible only once the fields exist, so a tap always has a built form
        // to read.
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(v -> submit(form, wrapper));
    }

    /**
     * Sends each text field's text and each signature's uploaded URL; a required field left empty
     * shows an error and nothing is sent.
     */
    private void submit(FormObject form, View wrapper) {
        // The values are kept in field order.
        Map<String, String> values = new LinkedHashMap<>();
        boolean missing = false;
        for (FieldObject field : form.getFields()) {
            View view = wrapper.findViewWithTag(field.getTagLookupId());
            boolean signature = field.getType() == KitUtils.FormFieldType.DigitalSignature;
            // A signature row's fileUrl view holds its uploaded URL, and a text row's edit text
            // holds what was typed. Both are trimmed, so an entry of only spaces counts as empty.
            String text = ((TextView) view.findViewById(signature ? R.id.fileUrl : R.id.fieldEditText)).getText().toString().trim();
            // Optional fields are never flagged, even when empty.
            boolean empty = field.isRequired() && text.isEmpty();
            // Every field is still checked after the first miss, so all the errors show at once.
            missing |= empty;
            // For text rows, setting null clears an error left over from an earlier attempt.
            if (!signature) {
                ((TextInputLayout) view).setError(empty ? getString(R.string.fms_required) : null);
            } else if (empty) {
                view.findViewById(R.id.errorTextView).setVisibility(View.VISIBLE);
            }
            // Example: field id 12 gives the key 12:value for a text field or 12:fileUrl for a
            // signature.
            values.put(field.getId() + (signature ? ":fileUrl" : ":value"), text);
        }
        // Nothing is sent while any required field is empty.
        if (missing) {
            return;
        }
        // The send reuses the view's queue, so leaving the screen cancels a pending send along
        // with its toast.
        FMSKitServices.getInstance().submitForm(Endpoints.getEnvironment(requireContext()), mUserDetailsProvider.getUserToken(),
                form.getId(), values, mRequestQueue, result -> {
                    Toast.makeText(getContext(), result.getSuccess() ? R.string.fms_sent : R.string.fms_send_failed, Toast.LENGTH_SHORT).show();
                    // Only a FormDetailsActivity host is finished. A fragment placed in another
                    // activity stays on screen after sending.
                    if (result.getSuccess() && getActivity() instanceof FormDetailsActivity) {
                        getActivity().finish();
                    }
                });
    }
}
