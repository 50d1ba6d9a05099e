package com.norrevex.genesisapp.interfaces;

import com.norrevex.fmskit.interfaces.IUserDetailsProvider;
import com.norrevex.genesisapp.services.UserSession;

/**
 * What the module fragments read about the signed-in user from their host activity.
 */
public interface GenesisConfigProvider extends IUserDetailsProvider {
    UserSession getUserSession();

    String getPersonId();

    String getUserName();

    String getUserPassword();

    String getSavedPaymentDetails();
}
