package com.norrevex.genesisapp;

import android.app.Application;

import com.norrevex.fmskit.interfaces.KitSignInListener;
import com.norrevex.genesisapp.shared.GenesisBaseActivity;

import mb.android.kits.sccrm.SccrmKit;

public class GenesisAppApplication extends Application {

    private static GenesisAppApplication sInstance;

    public static GenesisAppApplication getInstance() {
        return sInstance;
    }

    /**
     * The forms kit asks for a sign-in through this; the host activity opens its sign-in screen.
     */
    public static KitSignInListener getSignInListener() {
        return activity -> ((GenesisBaseActivity) activity).showSignInView(false, true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        SccrmKit.INSTANCE.init(this);
    }
}
