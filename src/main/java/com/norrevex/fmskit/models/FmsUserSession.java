package com.norrevex.fmskit.models;

/**
 * Whether the app has a signed-in user, set on login and dropped on logout. The kit reads nothing
 * else of the user.
 */
public class FmsUserSession {

    public enum Type { EasyTithe }

    private static boolean sLoggedIn;

    public static void onLogin(Type type, UserInfo userInfo, int personID, String sessionToken) {
        sLoggedIn = true;
    }

    public static void onLogout() {
        sLoggedIn = false;
    }
    public static boolean isLoggedIn() { return sLoggedIn; }
}
