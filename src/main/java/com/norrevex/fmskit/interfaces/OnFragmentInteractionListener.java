package com.norrevex.fmskit.interfaces;

/**
 * What a host activity does for its fragments: toasts and sharing.
 */
public interface OnFragmentInteractionListener {
    void showToastWithMessage(String message, int length);

    void showToastWithMessage(int messageRes);

    void shareMessage(String message);
}
