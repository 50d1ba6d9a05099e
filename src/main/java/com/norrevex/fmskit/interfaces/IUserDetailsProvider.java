package com.norrevex.fmskit.interfaces;

/**
 * Gives the kit the token it sends to the FMS service.
 */
public interface IUserDetailsProvider {
    String getUserToken();
}
