package com.norrevex.genesisapp.helpers;

/**
 * Busy/idle flag that screens set while they load, so tests can wait for them.
 */
public class GenesisIdlingResource {

    private static GenesisIdlingResource sIdlingResource;

    private volatile boolean mIdle = true;

    public static synchronized GenesisIdlingResource getIdlingResource() {
        if (sIdlingResource == null) {
            sIdlingResource = new GenesisIdlingResource();
        }
        return sIdlingResource;
    }

    public void setIdleState(boolean isIdle) {
        mIdle = isIdle;
    }

    public boolean isIdleNow() {
        return mIdle;
    }
}
