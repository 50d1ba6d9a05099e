/*
 * Holds the giver's church name and accepted payment kinds, read from and written back to a JSON
 * string.
 */
package com.norrevex.genesisapp.models.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The giver's church and the payment kinds it accepts.
 */
public class Organization {

    public String churchname;
    public boolean allowACH;
    public boolean allowCard;

    /** Returns null when the string is not a JSON object. */
    public static Organization fromJSON(String json) {
        try {
            JSONObject o = new JSONObject(json);
            Organization org = new Organization();
            // The null fallback keeps a missing name null rather than "", and a missing flag reads
            // as false.
            org.churchname = o.optString("churchname", null);
            org.allowACH = o.optBoolean("allowACH");
            org.allowCard = o.optBoolean("allowCard");
            return org;
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJSONString() {
        try {
            // put drops a key whose value is null, so a null name round-trips as null through
            // fromJSON.
            return new JSONObject().put("churchname", churchname).put("allowACH", allowACH)
                    .put("allowCard", allowCard).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
