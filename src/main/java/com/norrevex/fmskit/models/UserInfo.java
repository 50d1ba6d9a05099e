package com.norrevex.fmskit.models;

/**
 * The signed-in user as the app hands them to the forms kit, which keeps none of it.
 */
public class UserInfo {

    public UserInfo(String firstName, String lastName, String username, String address, String zip) {
    }
}
