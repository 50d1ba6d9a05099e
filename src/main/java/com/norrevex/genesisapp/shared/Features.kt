/*
 * Tells whether the people feature is on, read from the feature_people boolean resource.
 */
package com.norrevex.genesisapp.shared

import android.content.Context

import com.norrevex.genesisapp.R

class Features {
    companion object {
        fun getFeatureStatePeople(context: Context): Boolean = context.resources.getBoolean(R.bool.feature_people)
    }
}
