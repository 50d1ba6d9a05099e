/*
 * Reads a form's list-level details from JSON once and keeps them unchanged. Absent keys become
 * empty strings or false, so a form without requiresLogin is kept by getPreviewForms even when
 * login forms are left out. date stays the raw string.
 */
package com.norrevex.fmskit.models;

import org.json.JSONObject;

/**
 * A form as the FMS lists it, without its fields.
 */
public class PreviewForm {
    private final String id;
    private final String name;
    private final String date;
    private final boolean featured;
    private final boolean requiresLogin;

    public PreviewForm(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        date = json.optString("date");
        featured = json.optBoolean("featured");
        requiresLogin = json.optBoolean("requiresLogin");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isRequiresLogin() {
        return requiresLogin;
    }
}
