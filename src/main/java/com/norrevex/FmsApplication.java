package com.norrevex;

import com.norrevex.fmskit.FmsAppearance;

/**
 * Holds the forms kit's appearance, which the app sets from the loaded project config.
 */
public class FmsApplication {

    public static FmsAppearance appearance;

    public static void setAppearance(FmsAppearance fmsAppearance) {
        appearance = fmsAppearance;
    }
}
