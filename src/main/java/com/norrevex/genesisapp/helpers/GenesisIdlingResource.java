package com.norrevex.genesisapp.helpers;

/**
 * Busy/idle flag that screens set while they load.
 */
public class GenesisIdlingResource {

    /**
     * One process-wide instance is created eagerly when the class loads, and getIdlingResource
     * hands that same object to every caller, so all screens flip one shared flag.
     */
    private static final GenesisIdlingResource sIdlingResource = new GenesisIdlingResource();

    /**
     * volatile so that a write from one thread is seen by reads on any other thread; starts idle.
     */
    private volatile boolean mIdle = true;

    public static GenesisIdlingResource getIdlingResource() {
        return sIdlingResource;
    }

    public void setIdleState(boolean isIdle) {
        mIdle = isIdle;
    }
}
