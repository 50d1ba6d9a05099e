package com.norrevex.fmskit.interfaces;

import android.app.Activity;

/**
 * Called when the user taps a form that needs a signed-in user while nobody is signed in.
 */
public interface KitSignInListener {
    void onSignInRequested(Activity activity);
}
