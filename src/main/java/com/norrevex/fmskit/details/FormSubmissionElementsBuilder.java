/*
 * Renders a submitted form read-only. For each field, in the order listed, it either passes
 * signatures on together with all of the submission's values or adds a title-and-value row to the
 * given layout. A value belongs to a field when its fieldId matches and, if its key carries an id
 * prefix, that prefix matches too.
 */
package com.norrevex.fmskit.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrevex.FmsApplication;
import com.norrevex.fmskit.R;
import com.norrevex.fmskit.models.FieldObject;
import com.norrevex.fmskit.models.FormObject;
import com.norrevex.fmskit.models.SubmissionValueObject;
import com.norrevex.fmskit.utils.KitUtils;

/**
 * Shows a submission's values, field by field, in a layout.
 */
public class FormSubmissionElementsBuilder {
    final Context mContext;
    final LayoutInflater mLayoutInflater;
    final ViewGroup mContentLayout;
    /**
     * Shared by every value row: full width, and as tall as its content.
     */
    final LinearLayout.LayoutParams mDefaultParams =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    public FormSubmissionElementsBuilder(Context context, ViewGroup contentLayout) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mContentLayout = contentLayout;
    }

    public void build(FormObject submission) {
        // Rows appear in field order, and a form with no fields adds nothing.
        for (FieldObject field : submission.getFields()) {
            if (field.getType() == KitUtils.FormFieldType.DigitalSignature) {
                DigitalSignature.Companion.addDigitalSignatureForFieldSubmission(this, field, submission.getValues());
            } else {
                addValue(field, submission);
            }
        }
    }

    /**
     * A field that has no value in the submission is left out.
     */
    private void addValue(FieldObject field, FormObject submission) {
        // The first value that matches adds the row and ends the search, so a field gets at most
        // one row even when several values match.
        for (SubmissionValueObject value : submission.getValues()) {
            // Example: for field 7, a value with fieldId 7 and key 7:value matches, while one with
            // fieldId 7 and key 8:value does not.
            if (value.getFieldId().equals(field.getId()) && checkFieldsetMatchIfApplicable(field, value)) {
                // The row is inflated without a parent, so mDefaultParams sets its size when it is
                // added.
                View row = mLayoutInflater.inflate(R.layout.fms_submission_value_layout, null);
                TextView title = row.findViewById(R.id.fieldTitle);
                title.setText(field.getName());
                title.setTextColor(FmsApplication.appearance.getPrimaryTextColor());
                TextView text = row.findViewById(R.id.fieldValue);
                text.setText(value.getValue());
                text.setTextColor(FmsApplication.appearance.getSecondaryTextColor());
                mContentLayout.addView(row, mDefaultParams);
                return;
            }
        }
    }

    /**
     * A key with a "<field id>:" prefix must name this field; a key without one matches by fieldId.
     */
    boolean checkFieldsetMatchIfApplicable(FieldObject field, SubmissionValueObject value) {
        // Only the text before the first colon is compared, so a key such as 7:a:b is compared as
        // 7.
        int colon = value.getKey().indexOf(':');
        return colon < 0 || value.getKey().substring(0, colon).equals(field.getId());
    }
}
