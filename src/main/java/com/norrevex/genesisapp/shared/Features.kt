package com.norrevex.genesisapp.shared

import android.content.Context

import com.norrevex.genesisapp.R

/**
 * Features switched on or off per build by boolean resources.
 */
class Features {
    companion object {
        fun getFeatureStatePeople(context: Context): Boolean = context.resources.getBoolean(R.bool.feature_people)
    }
}
