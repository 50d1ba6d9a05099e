/*
 * Talks to the FMS service through Volley, using one shared instance that keeps no state. Each
 * public method builds its URL from the environment base and passes a parser to send. send queues
 * a StringRequest that carries the user token as the Authorization header. The reply must be a
 * JSON object with success and data; data goes through the parser, and both reach the listener as
 * a Result. Malformed JSON and network errors also arrive as a Result, with success false and the
 * message as data.
 */
package com.norrevex.fmskit.services;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.norrevex.fmskit.models.FormObject;
import com.norrevex.fmskit.models.PreviewForm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Calls the FMS service. Every answer, failures too, reaches the listener as a Result.
 */
public class FMSKitServices {
    private static final FMSKitServices instance = new FMSKitServices();

    public static FMSKitServices getInstance() {
        return instance;
    }

    /**
     * Up to count forms of the category. Forms that need a signed-in user are left out unless
     * includeRequiresLogin is set.
     */
    public void getPreviewForms(String environment, String userToken, int count, String categoryId,
                                boolean featuredFirst, boolean includeRequiresLogin, RequestQueue queue,
                                Response.Listener<Result> listener) {
        // Uri.encode escapes the category, so "a b" is sent as a%20b. featuredFirst is appended as
        // true or false.
        String url = environment + "/fms/forms?category=" + Uri.encode(categoryId) + "&featured=" + featuredFirst;
        get(url, userToken, queue, listener, data -> {
            List<PreviewForm> forms = new ArrayList<>();
            JSONArray array = (JSONArray) data;
            // count limits the forms kept, not the forms read. With count 2, and a first form that
            // needs login and is excluded, forms two and three are kept and the loop ends.
            for (int i = 0; i < array.length() && forms.size() < count; i++) {
                PreviewForm form = new PreviewForm(array.getJSONObject(i));
                if (includeRequiresLogin || !form.isRequiresLogin()) {
                    forms.add(form);
                }
            }
            return forms;
        });
    }

    public void getForm(String environment, String userToken, String formId, RequestQueue queue,
                        Response.Listener<Result> listener) {
        get(environment + "/fms/forms/" + Uri.encode(formId), userToken, queue, listener, data ->
                new FormObject((JSONObject) data, ((JSONObject) data).getJSONArray("fields"), null));
    }

    /**
     * The user's submissions to forms of the category, each a FormObject with its values.
     */
    public void getSubmissions(String environment, String userToken, String categoryId, RequestQueue queue,
                               Response.Listener<Result> listener) {
        get(environment + "/fms/submissions?category=" + Uri.encode(categoryId), userToken, queue, listener, data -> {
            List<FormObject> submissions = new ArrayList<>();
            JSONArray array = (JSONArray) data;
            for (int i = 0; i < array.length(); i++) {
                JSONObject submission = array.getJSONObject(i);
                // A submission missing form, fields or values throws, and send then reports the
                // whole list as failed.
                submissions.add(new FormObject(submission.getJSONObject("form"),
                        submission.getJSONArray("fields"), submission.getJSONArray("values")));
            }
            return submissions;
        });
    }

    /**
     * Where a form's files are posted. The URL carries the user's token; the stand-in names the
     * file itself, so fieldId and fileName are not sent.
     */
    public String getUploadURL(String environment, String userToken, String formId, String fieldId, String fileName) {
        // Uri.Builder escapes each query value, with formId added first and then the token.
        return Uri.parse(environment + "/fms/upload").buildUpon().appendQueryParameter("formId", formId)
                .appendQueryParameter("token", userToken).build().toString();
    }

    /**
     * Sends a form's values, keyed "<fieldId>:value" or "<fieldId>:fileUrl", as the token's user.
     */
    public void submitForm(String environment, String userToken, String formId, Map<String, String> values,
                           RequestQueue queue, Response.Listener<Result> listener) {
        // The values map becomes a JSON object sent as the UTF-8 body, and the reply's data
        // reaches the listener unparsed.
        send(Request.Method.POST, environment + "/fms/submissions?formId=" + Uri.encode(formId), new JSONObject(values).toString(),
                userToken, queue, listener, data -> data);
    }

    /**
     * Lets each call shape data; a JSONException the parser throws becomes a failed Result in
     * send.
     */
    private interface DataParser {
        Object parse(Object data) throws JSONException;
    }

    private void get(String url, String userToken, RequestQueue queue, Response.Listener<Result> listener,
                     DataParser parser) {
        send(Request.Method.GET, url, null, userToken, queue, listener, parser);
    }

    private void send(int method, String url, String requestBody, String userToken, RequestQueue queue,
                      Response.Listener<Result> listener, DataParser parser) {
        StringRequest request = new StringRequest(method, url, body -> {
            try {
                JSONObject json = new JSONObject(body);
                // success is read as given, and data goes through the same parser whichever way
                // success is set. If either key is missing, JSONException is thrown.
                listener.onResponse(new Result(json.getBoolean("success"), parser.parse(json.get("data"))));
            } catch (JSONException e) {
                listener.onResponse(new Result(false, e.getMessage()));
            }
        }, error -> listener.onResponse(new Result(false, error.toString()))) {
            @Override
            public Map<String, String> getHeaders() {
                // The token is the whole header value, with no scheme prefix.
                return Collections.singletonMap("Authorization", userToken);
            }

            @Override
            public byte[] getBody() {
                // GET requests pass a null body, so nothing is sent.
                return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
            }
        };
        queue.add(request);
    }
}
