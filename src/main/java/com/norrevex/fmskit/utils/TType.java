package com.norrevex.fmskit.utils;

/**
 * The kit's branding scheme, also a part of a form's share link.
 */
public enum TType {
    ministryOne("ministryone");

    private final String value;

    TType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
