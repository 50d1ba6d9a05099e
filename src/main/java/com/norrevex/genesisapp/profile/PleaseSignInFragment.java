package com.norrevex.genesisapp.profile;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.helpers.KitUtils;

/**
 * A tab that needs a signed-in user: a line saying so and a sign-in button.
 */
public class PleaseSignInFragment extends Fragment {
    private static final String ARG_MODULE = "module";
    private static final String ARG_ACTION_COLOR = "action-color";
    private static final String ARG_SECONDARY_COLOR = "secondary-color";

    private OnSignInButtonListener mListener;

    public static PleaseSignInFragment newInstance(KitUtils.ModuleType moduleType, String actionColorHex, String secondaryColorHex) {
        PleaseSignInFragment fragment = new PleaseSignInFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODULE, moduleType);
        args.putString(ARG_ACTION_COLOR, actionColorHex);
        args.putString(ARG_SECONDARY_COLOR, secondaryColorHex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mListener = (OnSignInButtonListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_please_sign_in, container, false);
        Bundle args = requireArguments();

        TextView messageTextView = view.findViewById(R.id.pleaseSignInTextView);
        messageTextView.setText(messageFor((KitUtils.ModuleType) args.getSerializable(ARG_MODULE)));
        messageTextView.setTextColor(Color.parseColor(args.getString(ARG_SECONDARY_COLOR)));

        Button signInButton = view.findViewById(R.id.signInButton);
        signInButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(args.getString(ARG_ACTION_COLOR))));
        signInButton.setOnClickListener(v -> mListener.onSignInButtonPressed());
        return view;
    }

    private int messageFor(KitUtils.ModuleType moduleType) {
        switch (moduleType) {
            case Giving:
                return R.string.please_sign_in_giving;
            case Events:
                return R.string.please_sign_in_events;
            case Contact:
                return R.string.please_sign_in_contact;
            default:
                return R.string.please_sign_in_checkin;
        }
    }

    public interface OnSignInButtonListener {
        void onSignInButtonPressed();
    }
}
