package com.norrevex.genesisapp.navigation

import com.norrevex.genesisapp.GenesisAppApplication
import com.norrevex.genesisapp.shared.Features

object MenuHelper {
    /**
     * Reads the People feature flag through the application instance, so callers need no Context.
     */
    fun shouldShowPeopleModule(): Boolean = Features.getFeatureStatePeople(GenesisAppApplication.getInstance())
}
