package com.norrevex.genesisapp.shared;

import com.norrevex.genesisapp.profile.PleaseSignInFragment;

/**
 * Host of a module's tabbed fragment (Contact, Events, Giving) opened on its own, e.g. from More.
 */
public class TabbedFormsActivity extends GenesisBaseActivity implements PleaseSignInFragment.OnSignInButtonListener {

    @Override
    public void onSignInButtonPressed() {
        showSignInView(false, true);
    }
}
