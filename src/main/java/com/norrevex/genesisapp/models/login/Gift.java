/*
 * Parses the giving history response into Gift objects with public fields.
 */
package com.norrevex.genesisapp.models.login;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One gift of the giving history.
 */
public class Gift {

    public String date;
    public String fund;
    public double amount;

    /** Reads {"gifts":[{"date","fund","amount"}]}. */
    public static ArrayList<Gift> giftsFromJSON(String json) throws JSONException {
        // Throws when the text is not an object or lacks a "gifts" array, or when an element is
        // not an object.
        JSONArray array = new JSONObject(json).getJSONArray("gifts");
        ArrayList<Gift> gifts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Gift gift = new Gift();
            gift.date = o.optString("date");
            gift.fund = o.optString("fund");
            // Missing fields fall back: {"fund":"General"} gives date "", fund "General", amount
            // 0.
            gift.amount = o.optDouble("amount", 0);
            gifts.add(gift);
        }
        return gifts;
    }
}
