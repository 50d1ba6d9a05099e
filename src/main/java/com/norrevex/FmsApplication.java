/*
 * Keeps one static appearance that the kit's views read their colours from.
 */
package com.norrevex;

import com.norrevex.fmskit.FmsAppearance;

public class FmsApplication {

    public static FmsAppearance appearance;

    public static void setAppearance(FmsAppearance fmsAppearance) {
        appearance = fmsAppearance;
    }
}
