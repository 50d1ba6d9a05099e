package com.norrevex.fmskit.utils

class KitUtils {
    enum class ThemeStyle(val value: String) {
        Light("light"), Dark("dark");

        companion object {
            fun fromValue(value: String): ThemeStyle = values().first { it.value.equals(value, ignoreCase = true) }
        }
    }

    /**
     * A form field's "type". Types the kit has no own view for are shown as Text.
     */
    enum class FormFieldType {
        Text, Email, DigitalSignature;

        companion object {
            @JvmStatic
            fun fromValue(value: String): FormFieldType = values().firstOrNull { it.name == value } ?: Text
        }
    }
}
