/*
 * Takes the host activity as both interaction listener and config provider when the fragment
 * attaches, so subclasses reach the host through mListener and mConfigProvider.
 */
package com.norrevex.genesisapp.shared;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norrevex.fmskit.interfaces.OnFragmentInteractionListener;
import com.norrevex.genesisapp.interfaces.GenesisConfigProvider;

/**
 * A fragment that talks to its host activity, which must be a GenesisBaseActivity.
 */
public class GenesisBaseFragment extends Fragment {
    protected OnFragmentInteractionListener mListener;
    protected GenesisConfigProvider mConfigProvider;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host lacks either interface;
        // GenesisBaseActivity implements both.
        mListener = (OnFragmentInteractionListener) context;
        mConfigProvider = (GenesisConfigProvider) context;
    }
}
