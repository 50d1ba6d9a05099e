/*
 * Keeps a saved payment method's id and name, and converts lists of them to and from a JSON array
 * string. Reading is all or nothing: a malformed array or any non-object element yields an empty
 * list. A missing paymentId reads as 0, and a missing methodName reads as null.
 */
package com.norrevex.fmskit.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A payment method the giver has saved with the giving service.
 */
public class PaymentMethod {

    private int paymentId;
    private String methodName;

    public int getPaymentId() {
        return paymentId;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /** An unreadable string gives an empty list. */
    public static ArrayList<PaymentMethod> methodsFromJSON(String json) {
        ArrayList<PaymentMethod> methods = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                PaymentMethod method = new PaymentMethod();
                method.paymentId = o.optInt("paymentId");
                method.methodName = o.optString("methodName", null);
                methods.add(method);
            }
        } catch (JSONException e) {
            methods.clear();
        }
        return methods;
    }

    public static String methodsToJSON(ArrayList<PaymentMethod> methods) {
        JSONArray array = new JSONArray();
        try {
            for (PaymentMethod method : methods) {
                // org.json drops a key whose value is null, so a method with no name is written
                // without methodName and read back as null.
                array.put(new JSONObject().put("paymentId", method.paymentId).put("methodName", method.methodName));
            }
        } catch (JSONException e) {
            return "[]";
        }
        return array.toString();
    }
}
