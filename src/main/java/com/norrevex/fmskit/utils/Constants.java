/*
 * Each value spells out its constant's name. Put and get calls agree as long as both use these
 * constants; a key typed differently reads back as absent, with no error.
 */
package com.norrevex.fmskit.utils;

/**
 * Intent extra keys of the form screen.
 */
public class Constants {
    public static final String argOrganisationId = "argOrganisationId";
    public static final String argUserToken = "argUserToken";
    public static final String tokenParam = "tokenParam";
    public static final String argUserId = "argUserId";
    public static final String argUserName = "argUserName";
    public static final String argUserPassword = "argUserPassword";
    public static final String argFmsClientId = "argFmsClientId";
    public static final String argSavedPaymentDetails = "argSavedPaymentDetails";
    public static final String argFormId = "argFormId";
    public static final String argFormName = "argFormName";
    public static final String branded = "branded";
    public static final String fromListView = "fromListView";
}
