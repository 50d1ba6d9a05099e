package com.norrevex.genesisapp.models.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in giver, as the giving sign-in service returns it.
 */
public class User {

    public int pid;
    public String fname;
    public String lname;
    public String addr;
    public String zip;

    public String getFirstName() {
        return fname;
    }

    /** Returns null when the string is not a JSON object. */
    public static User fromJSON(String json) {
        try {
            JSONObject o = new JSONObject(json);
            User user = new User();
            user.pid = o.optInt("pid");
            user.fname = o.optString("fname", null);
            user.lname = o.optString("lname", null);
            user.addr = o.optString("addr", null);
            user.zip = o.optString("zip", null);
            return user;
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJSONString() {
        try {
            // put() drops a key whose value is null, so fromJSON reads it back as null.
            return new JSONObject().put("pid", pid).put("fname", fname).put("lname", lname)
                    .put("addr", addr).put("zip", zip).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
