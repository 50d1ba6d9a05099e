package com.norrevex.fmskit.models;

import org.json.JSONObject;

/**
 * One value of a submission. The key is "<field id>:<part>", e.g. "sig:fileUrl".
 */
public class SubmissionValueObject {
    private final String fieldId;
    private final String key;
    private final String value;

    public SubmissionValueObject(JSONObject json) {
        fieldId = json.optString("fieldId");
        key = json.optString("key");
        value = json.optString("value");
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
