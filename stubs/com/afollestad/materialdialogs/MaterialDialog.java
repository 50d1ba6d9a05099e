// Stand-in for material-dialogs 0.9.x (com.afollestad.materialdialogs.MaterialDialog): the Builder calls the
// app makes, built on android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;

/**
 * In this stub the dialog is a plain AlertDialog with the platform title, message and buttons,
 * unlike the library, whose MaterialDialog builds its own layout on a Dialog subclass.
 */
public class MaterialDialog extends AlertDialog {

    protected MaterialDialog(Context context) {
        super(context);
    }

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content, positiveText, negativeText;
        private Integer backgroundColor, titleColor, contentColor, positiveColor, negativeColor;
        private SingleButtonCallback onPositive, onNegative;
        private Boolean canceledOnTouchOutside;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder title(String title) { this.title = title; return this; }
        public Builder title(int titleRes) { return title(context.getString(titleRes)); }
        public Builder content(String content) { this.content = content; return this; }
        public Builder positiveText(int textRes) { positiveText = context.getString(textRes); return this; }
        public Builder negativeText(int textRes) { negativeText = context.getString(textRes); return this; }
        public Builder backgroundColor(int color) { backgroundColor = color; return this; }
        public Builder titleColor(int color) { titleColor = color; return this; }
        public Builder contentColor(int color) { contentColor = color; return this; }
        public Builder positiveColor(int color) { positiveColor = color; return this; }
        public Builder negativeColor(int color) { negativeColor = color; return this; }
        public Builder onPositive(SingleButtonCallback callback) { onPositive = callback; return this; }
        public Builder onNegative(SingleButtonCallback callback) { onNegative = callback; return this; }
        public Builder canceledOnTouchOutside(boolean canceled) { canceledOnTouchOutside = canceled; return this; }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(colored(title, titleColor));
            dialog.setMessage(colored(content, contentColor));
            // A button is shown only when it has a text; every button closes the dialog.
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, colored(positiveText, positiveColor), (d, which) -> {
                    if (onPositive != null) onPositive.onClick(dialog, DialogAction.POSITIVE);
                });
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, colored(negativeText, negativeColor), (d, which) -> {
                    if (onNegative != null) onNegative.onClick(dialog, DialogAction.NEGATIVE);
                });
            }
            if (backgroundColor != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
            if (canceledOnTouchOutside != null) dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();
            return dialog;
        }

        /**
         * Colors are applied here as a span over the whole text, while the library colors its own
         * title, content and button views.
         */
        private static CharSequence colored(CharSequence text, Integer color) {
            if (text == null || color == null) return text;
            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
    }
}
