/*
 * Turns a loaded form's field list into views and appends them in field order to the content
 * layout found inside the wrapper. Each text field is inflated, coloured from the shared
 * FmsApplication.appearance, given a keyboard type and tagged with the field's tag lookup id; the
 * submit code later finds the row again by that tag. Signature fields receive this builder itself,
 * so they can use its package-visible fields and helpers. Both view models come from the
 * activity's ViewModelProvider, so everything built for that activity shares the same instances.
 */
package com.norrevex.fmskit.details;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.norrevex.FmsApplication;
import com.norrevex.fmskit.R;
import com.norrevex.fmskit.interfaces.IUserDetailsProvider;
import com.norrevex.fmskit.list.BottomSheetSelectorViewModel;
import com.norrevex.fmskit.models.FieldObject;
import com.norrevex.fmskit.models.FormObject;
import com.norrevex.fmskit.utils.CustomTextInputLayout;
import com.norrevex.fmskit.utils.KitUtils;

/**
 * Builds a form's fields into mContentLayout, which sits in mFormContentWrapper beside the submit
 * button. Signature fields are built by DigitalSignature, every other field is a text input.
 */
public class BaseElementsBuilder {
    final Context mContext;
    final FragmentActivity fragmentActivity;
    final LayoutInflater mLayoutInflater;
    final IUserDetailsProvider mUserDetailsProvider;
    final FormObject mFormObject;
    final View mFormContentWrapper;
    /**
     * It is looked up once in the constructor, so the wrapper must already contain
     * formContentLayout.
     */
    final LinearLayout mContentLayout;
    /**
     * Shared by every text row this builder adds: full width, and as tall as its content.
     */
    final LinearLayout.LayoutParams mDefaultParams =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // The activity's view models, so the dialogs the fields open reach them too.
    final SignatureViewModel signatureViewModel;
    final BottomSheetSelectorViewModel bottomSheetSelectorViewModel;

    /**
     * The activity serves as the context, the inflater's source and the view models' owner.
     * formContentWrapper must be the inflated form layout that holds formContentLayout.
     */
    public BaseElementsBuilder(FragmentActivity activity, IUserDetailsProvider userDetailsProvider, FormObject formObject, View formContentWrapper) {
        mContext = activity;
        fragmentActivity = activity;
        mLayoutInflater = LayoutInflater.from(activity);
        mUserDetailsProvider = userDetailsProvider;
        mFormObject = formObject;
        mFormContentWrapper = formContentWrapper;
        mContentLayout = formContentWrapper.findViewById(R.id.formContentLayout);
        ViewModelProvider viewModels = new ViewModelProvider(activity);
        signatureViewModel = viewModels.get(SignatureViewModel.class);
        bottomSheetSelectorViewModel = viewModels.get(BottomSheetSelectorViewModel.class);
    }

    public void buildFields() {
        // Rows appear in the order the form lists its fields, and an empty list adds nothing.
        for (FieldObject field : mFormObject.getFields()) {
            if (field.getType() == KitUtils.FormFieldType.DigitalSignature) {
                DigitalSignature.Companion.addDigitalSignatureField(this, field);
            } else {
                addTextField(field);
            }
        }
    }

    private void addTextField(FieldObject field) {
        // The view is inflated without a parent, so the XML root's layout params are dropped;
        // contentLayoutAddView applies mDefaultParams instead.
        View layout = mLayoutInflater.inflate(R.layout.fms_text_field_layout, null);
        CustomTextInputLayout inputLayout = layout.findViewById(R.id.fieldTextInputLayout);
        TextInputEditText editText = layout.findViewById(R.id.fieldEditText);
        // Example: an optional field named Phone gets the hint "Phone (" followed by the optional
        // string resource and then ")". A required field shows its bare name.
        inputLayout.setHint(field.isRequired() ? field.getName() : field.getName() + " (" + mContext.getString(R.string.optional) + ")");
        // An empty help text becomes null, which turns the helper line off instead of leaving a
        // blank gap. getHelpText must not return null.
        inputLayout.setHelperText(field.getHelpText().isEmpty() ? null : field.getHelpText());
        // The accent colour is used while the field is idle and the secondary text colour while it
        // has focus. The theme step then colours the helper text and, in the dark theme, the box.
        setInputTextLayoutDefaultColor(FmsApplication.appearance.getAccentColor(), inputLayout);
        setInputTextLayoutFocusedColor(FmsApplication.appearance.getSecondaryTextColor(), inputLayout);
        setInputTextLayoutThemeColors(inputLayout);
        setEditTextStyle(editText, field);
        setViewBackground(layout, field);
        // FormDetailsFragment.submit looks the row up with findViewWithTag on this tag. If two
        // fields share a tag, both read the first matching row.
        layout.setTag(field.getTagLookupId());
        contentLayoutAddView(field, layout, mDefaultParams);
    }

    void contentLayoutAddView(FieldObject field, View view, ViewGroup.LayoutParams params) {
        // Each row is added after the ones already present, so the layout keeps build order.
        mContentLayout.addView(view, params);
    }

    /**
     * The field's background follows the kit's light or dark theme.
     */
    void setViewBackground(View view, FieldObject field) {
        view.setBackgroundColor(ContextCompat.getColor(mContext, FmsApplication.appearance.getBackgroundColorRes()));
    }

    /**
     * The help text takes the secondary text colour; in the dark theme the box under the typed
     * text is dark too.
     */
    void setInputTextLayoutThemeColors(CustomTextInputLayout layout) {
        layout.setHelperTextColor(ColorStateList.valueOf(FmsApplication.appearance.getSecondaryTextColor()));
        if (FmsApplication.appearance.getTheme() == KitUtils.ThemeStyle.Dark) {
            layout.setBoxBackgroundColorResource(R.color.backgroundColorForSecondaryButtonDark);
        }
    }

    void setInputTextLayoutDefaultColor(int color, CustomTextInputLayout layout) {
        layout.setDefaultColor(color);
    }

    void setInputTextLayoutFocusedColor(int color, CustomTextInputLayout layout) {
        layout.setFocusedColor(color);
    }

    /**
     * The text colour, and the keyboard the field's type wants.
     */
    void setEditTextStyle(TextInputEditText editText, FieldObject field) {
        editText.setTextColor(FmsApplication.appearance.getPrimaryTextColor());
        // Only the field's type picks the input type. Every type other than Email and
        // DigitalSignature gets plain text with capitalised sentences.
        switch (field.getType()) {
            case Email:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            // This case applies only when a signature field is passed here, because buildFields
            // sends signature fields elsewhere. It capitalises each word, as for a person's name.
            case DigitalSignature:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }
    }
}
