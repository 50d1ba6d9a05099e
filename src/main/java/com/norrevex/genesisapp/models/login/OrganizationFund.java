/*
 * Converts a JSON array of funds to and from OrganizationFund objects with public fields. Reading
 * never throws: any parse failure gives an empty list.
 */
package com.norrevex.genesisapp.models.login;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A fund of the organization that gifts can go to.
 */
public class OrganizationFund {

    public int id;
    public String name;

    /** An unreadable string gives an empty list. */
    public static ArrayList<OrganizationFund> fundsFromJSON(String json) {
        ArrayList<OrganizationFund> funds = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                OrganizationFund fund = new OrganizationFund();
                fund.id = o.optInt("id");
                // A missing id reads as 0 and a missing name as null.
                fund.name = o.optString("name", null);
                funds.add(fund);
            }
        } catch (JSONException e) {
            // Clearing drops items read before the failure, so [{"id":3,"name":"Missions"},5]
            // gives an empty list, not one fund.
            funds.clear();
        }
        return funds;
    }

    public static String fundsToJSON(ArrayList<OrganizationFund> funds) {
        JSONArray array = new JSONArray();
        try {
            for (OrganizationFund fund : funds) {
                // A null name is left out by put, so fundsFromJSON reads it back as null.
                array.put(new JSONObject().put("id", fund.id).put("name", fund.name));
            }
        } catch (JSONException e) {
            return "[]";
        }
        return array.toString();
    }
}
