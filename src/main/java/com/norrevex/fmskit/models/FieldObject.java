/*
 * Holds one form field read from JSON, together with the answer the user gives it. The descriptive
 * parts are fixed at construction, and absent keys become empty strings or false. The answer parts
 * start empty rather than null and change only through their setters.
 */
package com.norrevex.fmskit.models;

import com.norrevex.fmskit.utils.KitUtils;

import org.json.JSONObject;

/**
 * A form field and what the user has answered in it.
 */
public class FieldObject {
    private final String id;
    private final String name;
    private final String helpText;
    private final KitUtils.FormFieldType type;
    private final boolean isRequired;
    private String answer = "";
    private String answerName = "";
    /**
     * The setter stores the caller's array itself and the getter hands the same array back, so
     * changes made through either are shared.
     */
    private Integer[] answerIndices = new Integer[0];

    public FieldObject(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        helpText = json.optString("helpText");
        // fromValue matches the enum name exactly, so "text" and an absent type both come out as
        // Text.
        type = KitUtils.FormFieldType.fromValue(json.optString("type"));
        isRequired = json.optBoolean("isRequired");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHelpText() {
        return helpText;
    }

    public KitUtils.FormFieldType getType() {
        return type;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerName() {
        return answerName;
    }

    public void setAnswerName(String answerName) {
        this.answerName = answerName;
    }

    public Integer[] getAnswerIndices() {
        return answerIndices;
    }

    public void setAnswerIndices(Integer[] answerIndices) {
        this.answerIndices = answerIndices;
    }

    /**
     * The heading of the field's chooser sheet.
     */
    public String getCombinedNamePlaceholder() {
        return name;
    }

    /**
     * The tag of the field's view in the form, unique per field.
     */
    public String getTagLookupId() {
        // Two fields share a tag only if they share an id; every field with no id gets
        // "fmsField:".
        return "fmsField:" + id;
    }
}
