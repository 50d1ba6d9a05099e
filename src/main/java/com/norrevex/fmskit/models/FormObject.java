/*
 * Builds a full form from three JSON parts: the preview details through PreviewForm, one
 * FieldObject per element of fields, and one SubmissionValueObject per element of values. values
 * may be null, as getForm passes it, and the list then stays empty; fields may not be null. A
 * non-object element throws JSONException, and no form is built.
 */
package com.norrevex.fmskit.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A form with its fields; for a submission also the values that were sent.
 */
public class FormObject extends PreviewForm {
    private final List<FieldObject> fields = new ArrayList<>();
    private final List<SubmissionValueObject> values = new ArrayList<>();

    public FormObject(JSONObject form, JSONArray fields, JSONArray values) throws JSONException {
        super(form);
        for (int i = 0; i < fields.length(); i++) {
            this.fields.add(new FieldObject(fields.getJSONObject(i)));
        }
        for (int i = 0; values != null && i < values.length(); i++) {
            this.values.add(new SubmissionValueObject(values.getJSONObject(i)));
        }
    }

    public List<FieldObject> getFields() {
        return fields;
    }

    public List<SubmissionValueObject> getValues() {
        return values;
    }
}
