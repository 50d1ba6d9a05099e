package com.norrevex.fmskit.models;

/**
 * The forms kit's copy of the app's signed-in user, set on login and dropped on logout.
 */
public class FmsUserSession {

    public enum Type { EasyTithe }

    private static FmsUserSession sCurrent;

    public final Type type;
    public final UserInfo userInfo;
    public final int personID;
    public final String sessionToken;

    private FmsUserSession(Type type, UserInfo userInfo, int personID, String sessionToken) {
        this.type = type;
        this.userInfo = userInfo;
        this.personID = personID;
        this.sessionToken = sessionToken;
    }

    public static void onLogin(Type type, UserInfo userInfo, int personID, String sessionToken) {
        sCurrent = new FmsUserSession(type, userInfo, personID, sessionToken);
    }

    public static void onLogout() {
        sCurrent = null;
    }
    public static boolean isLoggedIn() { return sCurrent != null; }
}
