/*
 * Keeps an unfocused colour and a focused colour. Whenever either is set, both are reapplied to
 * the hint and the box outline, so setting one keeps the other. The constructor applies nothing,
 * so the gray defaults take effect only after a setter runs.
 */
package com.norrevex.fmskit.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * A TextInputLayout whose hint and outline take the kit's colours: one while unfocused, one while
 * focused.
 */
public class CustomTextInputLayout extends TextInputLayout {
    private int mDefaultColor = Color.GRAY;
    private int mFocusedColor = Color.DKGRAY;

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultColor(int color) {
        mDefaultColor = color;
        applyColors();
    }

    public void setFocusedColor(int color) {
        mFocusedColor = color;
        applyColors();
    }

    private void applyColors() {
        setDefaultHintTextColor(ColorStateList.valueOf(mDefaultColor));
        setHintTextColor(ColorStateList.valueOf(mFocusedColor));
        // The first matching state set wins, and the empty set matches any state, so it must come
        // last to act as the fallback.
        setBoxStrokeColorStateList(new ColorStateList(
                new int[][]{{android.R.attr.state_focused}, {}}, new int[]{mFocusedColor, mDefaultColor}));
    }
}
