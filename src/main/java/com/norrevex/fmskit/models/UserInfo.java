package com.norrevex.fmskit.models;

/**
 * The signed-in user as the forms kit sees them.
 */
public class UserInfo {

    public final String firstName;
    public final String lastName;
    public final String username;
    public final String address;
    public final String zip;

    public UserInfo(String firstName, String lastName, String username, String address, String zip) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.username = username;
        this.address = address;
        this.zip = zip;
    }
}
