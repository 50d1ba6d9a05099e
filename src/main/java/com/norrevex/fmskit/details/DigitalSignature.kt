package com.norrevex.fmskit.details

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import com.norrevex.FmsApplication
import com.norrevex.fmskit.R
import com.norrevex.fmskit.interfaces.IUserDetailsProvider
import com.norrevex.fmskit.list.BottomSheetSelectorFragment
import com.norrevex.fmskit.list.BottomSheetSelectorItem
import com.norrevex.fmskit.list.SignatureFontItem
import com.norrevex.fmskit.list.SignatureFragment
import com.norrevex.fmskit.models.FieldObject
import com.norrevex.fmskit.models.FormObject
import com.norrevex.fmskit.models.SubmissionValueObject
import com.norrevex.fmskit.network.CallState
import com.norrevex.fmskit.services.FMSKitServices
import com.norrevex.fmskit.utils.CustomTextInputLayout
import com.norrevex.fmskit.utils.Endpoints
import com.norrevex.fmskit.utils.KitUtils
import com.squareup.picasso.Picasso
import java.util.Locale

class DigitalSignature {
    companion object {

        /**
         * Adds a digital signature field to the form submission view based on the provided [FieldObject]
         * and a list of [SubmissionValueObject].
         *
         * @param fSEB The [FormSubmissionElementsBuilder] responsible for building form submission elements.
         * @param fieldObject The [FieldObject] representing the digital signature field.
         * @param submissionValueObjects The [List] of [SubmissionValueObject] containing the values for the form submission.
         */
        fun addDigitalSignatureForFieldSubmission(fSEB: FormSubmissionElementsBuilder, fieldObject: FieldObject, submissionValueObjects: List<SubmissionValueObject>) {

                val view = fSEB.mLayoutInflater.inflate(R.layout.fms_submission_signature_layout, null)
                val signatureImageView = view.findViewById<ImageView>(R.id.signatureImageView)

                setupStyledText(view, R.id.fieldTitle, FmsApplication.appearance.primaryTextColor, fieldObject.name)

                var addField = false

                for (valueObject in submissionValueObjects) {
                    if (valueObject.fieldId == fieldObject.id) {
                        // The key suffix is matched without regard to case, so "...:FileUrl" and
                        // "...:fileurl" both count. Lowercasing with Locale.US keeps the match
                        // from changing under locales with special case rules, such as Turkish
                        // dotted and dotless i.
                        if (valueObject.key.lowercase(Locale.US).endsWith(":fileUrl".lowercase(Locale.US))) {
                            if (fSEB.checkFieldsetMatchIfApplicable(
                                    fieldObject,
                                    valueObject
                                )
                            ) {
                                // Picasso loads the image asynchronously, so it may show up after
                                // the view has already been attached.
                                Picasso.with(fSEB.mContext).load(valueObject.value)
                                    .into(signatureImageView)
                                addField = true
                                // Only the first matching file URL value for this field is used,
                                // and later values for the same field are ignored.
                                break
                            }
                        }
                    }
                }
                // The row is added only when a signature URL was found, so a field without a
                // stored signature is left out of the submission view entirely.
                if (addField) {
                    fSEB.mContentLayout.addView(view, fSEB.mDefaultParams)
                }
        }

        /**
         * Adds a digital signature field to the form based on the provided [FieldObject].
         *
         * @param bEB The [BaseElementsBuilder] responsible for building form elements.
         * @param fieldObject The [FieldObject] representing the digital signature field.
         */
        fun addDigitalSignatureField (bEB: BaseElementsBuilder, fieldObject: FieldObject) {

            setupViewModel(bEB)
            val layout = setupLayout(bEB, fieldObject)

            val fileUrl = layout.findViewById<TextView>(R.id.fileUrl)
            val selectedFontStyleName = layout.findViewById<TextView>(R.id.selectedFontStyleName)

            val fullNameTextInputLayout: CustomTextInputLayout = layout.findViewById(R.id.fullNameTextInputLayout)
            val fullNameEditText: TextInputEditText = layout.findViewById(R.id.fullName)
            val errorTextView: TextView = setupStyledText(layout, R.id.errorTextView, ContextCompat.getColor(bEB.mContext, android.R.color.holo_red_light))

            setupStyledText(layout, R.id.fieldTitle, FmsApplication.appearance.primaryTextColor, fieldObject.name)
            val fieldDescription = setupStyledText(layout, R.id.fieldDescription, FmsApplication.appearance.secondaryTextColor, fieldObject.helpText)
            val optionalText = setupStyledText(layout, R.id.optionalText, FmsApplication.appearance.primaryTextColor, bEB.mContext.getString(R.string.optional))

            // Required fields hide the help text, and optional fields show the "optional" label
            // instead.
            if(fieldObject.isRequired){
                fieldDescription.visibility = View.GONE
            }

            if(!fieldObject.isRequired){
                optionalText.visibility = View.VISIBLE
            }

            val signatureFontChooserTextInputLayout: CustomTextInputLayout = layout.findViewById(R.id.signatureFontChooserTextInputLayout)
            val signatureFontChooserTextInputEditText: TextInputEditText = layout.findViewById(R.id.signatureFontChooser)
            // The soft keyboard is suppressed so this field behaves like a picker instead of a
            // text input.
            signatureFontChooserTextInputEditText.showSoftInputOnFocus = false
            signatureFontChooserTextInputEditText.typeface = ResourcesCompat.getFont(bEB.mContext, R.font.dancing_script)
            // This takes the first entry, so availableFonts must never return an empty list.
            selectedFontStyleName.text = SignatureFontItem.availableFonts(bEB.mContext)[0].name
            selectedFontStyleName.setTextColor(FmsApplication.appearance.secondaryTextColor)
            signatureFontChooserTextInputEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0)

            val signatureRBGroup = layout.findViewById<RadioGroup>(R.id.signatureRBGroup)
            val styleRadioButton = layout.findViewById<RadioButton>(R.id.selectStyleRB)
            val drawRadioButton = layout.findViewById<RadioButton>(R.id.drawRB)
            styleRadioButton.setTextColor(FmsApplication.appearance.secondaryTextColor)
            styleRadioButton.buttonTintList = ColorStateList.valueOf(FmsApplication.appearance.actionColor)
            drawRadioButton.setTextColor(FmsApplication.appearance.secondaryTextColor)
            drawRadioButton.buttonTintList = ColorStateList.valueOf(FmsApplication.appearance.actionColor)

            val signatureConstraintLayout = layout.findViewById<ConstraintLayout>(R.id.signatureConstraintLayout)
            val signatureHolderPlaceholderTextView = setupStyledText(layout, R.id.signatureHolderPlaceholderTextView, ContextCompat.getColor(bEB.mContext, R.color.darkGrayText), bEB.mContext.getString(R.string.tap_here_to_sign))

            setupStyledText(layout, R.id.signatureDisclaimer, FmsApplication.appearance.secondaryTextColor, bEB.mContext.getString(R.string.signature_disclaimer))

            val signatureImageView = layout.findViewById<ImageView>(R.id.signatureImageView)
            val signatureImageViewClear = layout.findViewById<ImageView>(R.id.signatureImageViewClear)
            signatureImageViewClear.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(bEB.mContext, R.color.grayImage))

            (signatureConstraintLayout.background as GradientDrawable).apply{
                setColor(ContextCompat.getColor(bEB.mContext, R.color.backgroundColorLight))
                setStroke(4, FmsApplication.appearance.secondaryTextColor)
            }
            // Clips the signature image to the outline of the background drawable.
            signatureConstraintLayout.clipToOutline = true

            styleInputTextLayout(bEB, fullNameTextInputLayout, fullNameEditText, fieldObject)
            styleInputTextLayout(bEB, signatureFontChooserTextInputLayout, signatureFontChooserTextInputEditText, fieldObject)

            // Switching between the radio buttons fires the listener on both the button being
            // checked and the one being unchecked. Because of that, validation can run twice per
            // switch.
            drawRadioButton.setOnCheckedChangeListener { _, _ ->
                validateName(fullNameEditText.text, fileUrl, errorTextView, signatureFontChooserTextInputLayout, signatureHolderPlaceholderTextView, signatureImageViewClear, signatureImageView, signatureRBGroup, true)
            }

            styleRadioButton.setOnCheckedChangeListener { _, _ ->
                validateName(fullNameEditText.text, fileUrl, errorTextView, signatureFontChooserTextInputLayout, signatureHolderPlaceholderTextView, signatureImageViewClear, signatureImageView, signatureRBGroup, true)
            }

            // Tapping the signature area either opens the drawing dialog or renders the typed name in the chosen font
            signatureConstraintLayout.setOnClickListener {
                // Taps do nothing until the name is valid. Validation also clears any earlier
                // signature image and URL before a new one is produced.
                if (validateName(fullNameEditText.text, fileUrl, errorTextView, signatureFontChooserTextInputLayout, signatureHolderPlaceholderTextView, signatureImageViewClear, signatureImageView, signatureRBGroup, false)) {
                    // Any state other than drawRB being checked renders the typed name, including
                    // the case where no radio button is checked.
                    if (signatureRBGroup.checkedRadioButtonId == R.id.drawRB) {
                        showSignatureDialog(fieldObject, bEB)
                    } else {
                        // The bitmap is drawn with the chooser field's current typeface and its
                        // text size in pixels, so it follows the most recently picked font.
                        uploadSignatureBitmap(fieldObject, textAsBitmap(fullNameEditText.text.toString(), signatureFontChooserTextInputEditText.textSize, signatureFontChooserTextInputEditText, bEB), bEB)
                    }
                }
            }

            // Clearing also empties fileUrl, so no signature URL stays attached to the field.
            signatureImageViewClear.setOnClickListener {
                signatureHolderPlaceholderTextView.visibility = View.VISIBLE
                signatureImageViewClear.visibility = View.GONE
                signatureImageView.setImageDrawable(null)
                signatureImageView.visibility = View.GONE
                fileUrl.text = ""
            }

            // The first tap on an unfocused field only gives it focus and does not send a click.
            // This focus listener opens the sheet on that first tap.
            signatureFontChooserTextInputEditText.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    showBottomSheetSelectorForSignature(fieldObject, signatureFontChooserTextInputEditText, signatureHolderPlaceholderTextView, signatureImageView, signatureImageViewClear, selectedFontStyleName, bEB)
                }
            }

            // Once the field already has focus, later taps arrive as clicks, so both paths open
            // the sheet.
            signatureFontChooserTextInputEditText.setOnClickListener {
                showBottomSheetSelectorForSignature(fieldObject, signatureFontChooserTextInputEditText, signatureHolderPlaceholderTextView, signatureImageView, signatureImageViewClear, selectedFontStyleName, bEB)
            }

            val textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Every edit to the name clears the rendered signature and the uploaded URL,
                    // so changing the name forces the user to sign again.
                    validateName(s, fileUrl, errorTextView, signatureFontChooserTextInputLayout, signatureHolderPlaceholderTextView, signatureImageViewClear, signatureImageView, signatureRBGroup, false)
                    // This copies the typed name into the font chooser so it previews the name in
                    // the selected typeface. The watcher is attached only to the full-name field,
                    // so this setText does not trigger it again.
                    signatureFontChooserTextInputEditText.setText(s.toString())
                }
            }
            fullNameEditText.addTextChangedListener(textWatcher)

            bEB.contentLayoutAddView(fieldObject, layout, bEB.mDefaultParams)
        }

        /**
         * Retrieves the upload URL used by the signature view model.
         *
         * @param mContext The [Context] used to resolve the environment.
         *
         * @return A [String] representing the upload URL for the signature image.
         */
        private fun getSignatureUploadURL(mContext: Context, mUserDetailsProvider: IUserDetailsProvider, mFormObject: FormObject): String {
                return FMSKitServices.getInstance().getUploadURL(Endpoints.getEnvironment(mContext), mUserDetailsProvider.userToken, mFormObject.id, null, null)
        }

        /**
         * Converts a text string to a [Bitmap] image with the specified text size and font.
         *
         * @param text The [String] text to be converted to a bitmap image.
         * @param textSize The [Float] size of the text in pixels.
         * @param editText The [TextInputEditText] whose typeface is used for the text.
         * @param bEB The [BaseElementsBuilder] used to resolve the text color.
         *
         * @return A [Bitmap] image containing the rendered text.
         */
        fun textAsBitmap(text: String, textSize: Float, editText: TextInputEditText, bEB: BaseElementsBuilder): Bitmap? {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.textSize = textSize
            paint.typeface = editText.typeface
            paint.color = ContextCompat.getColor(bEB.mContext, R.color.textColorLight)
            paint.textAlign = Paint.Align.LEFT
            // ascent() is negative, so negating it gives the distance from the top of the bitmap
            // to the baseline. For example, an ascent of -37.1 and a descent of 9.8 give a
            // baseline of 37.1 and a height of (37.1 + 9.8 + 0.5).toInt() = 47.
            val baseline = -paint.ascent() // ascent() is negative
            // Adding 0.5 before toInt() rounds to the nearest pixel for positive widths. For
            // example, 123.4 becomes 123 and 123.6 becomes 124.
            val width = (paint.measureText(text) + 0.5f).toInt() // round
            val height = (baseline + paint.descent() + 0.5f).toInt()
            // Bitmap.createBitmap throws if the width or height is zero, so the text must not be
            // empty. The caller only gets here after validateName has accepted a name that
            // contains a space.
            val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(image)
            canvas.drawText(text, 0f, baseline, paint)
            return image
        }

        /**
         * Sets up and styles a [TextView] within a layout.
         *
         * @param layout The [View] representing the layout containing the [TextView].
         * @param textViewId The ID of the [TextView] to be styled.
         * @param textColor The color to be applied to the text of the [TextView].
         * @param text The text content to be set to the [TextView].
         *
         * @return The styled [TextView].
         */
        private fun setupStyledText(layout: View, textViewId: Int, textColor: Int, text: String? = null): TextView {
                val textView: TextView = layout.findViewById(textViewId)
                textView.setTextColor(textColor)
                // A null text leaves whatever text the layout already defines.
                text?.let { textView.text = it }
                return textView
        }

        /**
         * Sets the style for text input fields associated with signature field elements within a form.
         *
         * @param bEB The [BaseElementsBuilder] instance for styling the input fields.
         * @param fullNameTextInputLayout The [CustomTextInputLayout] containing the input field.
         * @param fullName The [TextInputEditText] representing the input field.
         * @param fieldObject The [FieldObject] containing the styling information for the input fields.
         */
        private fun styleInputTextLayout(bEB: BaseElementsBuilder, fullNameTextInputLayout: CustomTextInputLayout, fullName: TextInputEditText, fieldObject: FieldObject) {
                bEB.setInputTextLayoutDefaultColor(FmsApplication.appearance.accentColor, fullNameTextInputLayout)
                bEB.setInputTextLayoutFocusedColor(FmsApplication.appearance.secondaryTextColor, fullNameTextInputLayout)
                bEB.setInputTextLayoutThemeColors(fullNameTextInputLayout)
                bEB.setEditTextStyle(fullName, fieldObject)
        }

        /**
         * Sets up and configures the layout for displaying a signature field.
         *
         * @param bEB The [BaseElementsBuilder] responsible for building form elements.
         * @param fieldObject The [FieldObject] representing the signature field.
         * @return The configured [View] containing the signature field layout.
         */
        private fun setupLayout(bEB: BaseElementsBuilder, fieldObject: FieldObject): View{
                val layout = bEB.mLayoutInflater.inflate(R.layout.fms_signature_layout, null)
                bEB.setViewBackground(layout, fieldObject)
                // uploadSignatureBitmap finds this field's views through this tag, so tagLookupId
                // must be unique within mContentLayout.
                layout.tag = fieldObject.tagLookupId
                // A generated id keeps several signature fields from sharing one view id.
                layout.id = View.generateViewId()
                return layout
        }

        /**
         * Initializes the signature viewModel with the upload URL for digital signature uploads.
         *
         * @param bEB The [BaseElementsBuilder] used to initialize the signature digital signature field view model.
         */
        private fun setupViewModel(bEB: BaseElementsBuilder) {
                // The URL depends only on the builder's context, user token and form, so every
                // signature field initializes the shared view model with the same value.
                val uploadURL: String = getSignatureUploadURL(bEB.mContext, bEB.mUserDetailsProvider, bEB.mFormObject)
                bEB.signatureViewModel.initialize(uploadURL)
        }

        /**
         * Validates the text entered in the name field, updates UI elements accordingly, and returns a boolean indicating
         * whether the name is valid or not.
         *
         * @param nameToValidate The [Editable] text to be validated.
         * @param fileUrl The [TextView] representing the file URL display.
         * @param errorTextView The [TextView] for displaying validation errors.
         * @param signatureFontChooserTextInputLayout The [CustomTextInputLayout] for selecting signature fonts.
         * @param signatureHolderPlaceholderTextView The [TextView] for indicating the signature area placeholder.
         * @param signatureImageViewClear The [ImageView] for clearing the signature.
         * @param signatureImageView The [ImageView] for displaying the signature.
         * @param signatureRBGroup The [RadioGroup] containing signature-related radio buttons.
         * @param checkboxChanged Specifies whether the user has changed the checkbox selection.
         *
         * @return [Boolean] indicating whether the name is valid or not.
         */
        fun validateName(nameToValidate: Editable?, fileUrl: TextView, errorTextView: TextView, signatureFontChooserTextInputLayout: CustomTextInputLayout, signatureHolderPlaceholderTextView: TextView, signatureImageViewClear: ImageView, signatureImageView: ImageView, signatureRBGroup: RadioGroup, checkboxChanged: Boolean): Boolean {
                // Every call resets the display to the empty placeholder and clears fileUrl first,
                // whether or not the name turns out to be valid.
                var isValid: Boolean
                signatureImageViewClear.visibility = View.GONE
                signatureImageView.visibility = View.GONE
                signatureHolderPlaceholderTextView.visibility = View.VISIBLE
                fileUrl.text = ""
                // A valid name has at least two words after trimming
                if (!nameToValidate.toString().trim { it <= ' ' }.contains(" ")) {
                        errorTextView.visibility = View.VISIBLE
                        signatureFontChooserTextInputLayout.visibility = View.GONE
                        isValid = false
                } else {
                        errorTextView.visibility = View.GONE
                        val isDrawRBChecked = checkboxChanged && signatureRBGroup.checkedRadioButtonId == R.id.drawRB
                        val isSelectRBChecked = !checkboxChanged && signatureRBGroup.checkedRadioButtonId == R.id.selectStyleRB
                        if (isDrawRBChecked || isSelectRBChecked) {
                                signatureFontChooserTextInputLayout.visibility = View.VISIBLE
                        } else {
                                signatureFontChooserTextInputLayout.visibility = View.GONE
                        }
                        isValid = true
                }
                return isValid
        }

        /**
         * Displays a bottom sheet selector dialog for choosing a signature font style.
         *
         * @param fieldObject The [FieldObject] representing the form field.
         * @param editText The [TextInputEditText] showing the signature name.
         * @param placeholder The [TextView] used for signature placeholder text.
         * @param signature The [ImageView] displaying the signature.
         * @param clearSignature The [ImageView] for clearing the signature.
         * @param selectedFontStyleName The [TextView] displaying the selected font style name.
         * @param bEB The [BaseElementsBuilder] instance.
         */
        fun showBottomSheetSelectorForSignature(fieldObject: FieldObject, editText: TextInputEditText, placeholder: TextView, signature: ImageView, clearSignature: ImageView, selectedFontStyleName: TextView, bEB: BaseElementsBuilder){
                // Only DigitalSignature fields open the font sheet. All other field types return
                // without doing anything.
                if (fieldObject.type != KitUtils.FormFieldType.DigitalSignature) {
                        return
                }
                val radioButtonItems = ArrayList<BottomSheetSelectorItem<SignatureFontItem>>()
                SignatureFontItem.availableFonts(bEB.mContext).forEachIndexed { index, item ->
                        radioButtonItems.add(
                                BottomSheetSelectorItem(
                                        title = editText.text.toString(),
                                        isSelected = fieldObject.answerIndices.isNotEmpty() && fieldObject.answerIndices[0] == index,
                                        item = item,
                                        item.typeface
                                )
                        )
                }
                bEB.bottomSheetSelectorViewModel.initialize(radioButtonItems, fieldObject.combinedNamePlaceholder, false)
                bEB.bottomSheetSelectorViewModel.itemSelectedEvent.observe(bEB.fragmentActivity) { selected ->
                        val fontItem = selected.item as SignatureFontItem
                        selectSignatureItem(editText, fieldObject, fontItem, bEB)
                        selectedFontStyleName.text = fontItem.name
                        signature.visibility = View.GONE
                        clearSignature.visibility = View.GONE
                        placeholder.visibility = View.VISIBLE
                }

                BottomSheetSelectorFragment<SignatureFontItem>().show(
                        bEB.fragmentActivity.supportFragmentManager,
                        "bottomSheetSelector"
                )
        }

        /**
         * Handles the selection of a signature item from the bottom sheet selector, updating views and field object information.
         *
         * @param editText The [TextInputEditText] showing the signature name.
         * @param fieldObject The [FieldObject] associated with the field.
         * @param item The selected [SignatureFontItem] representing the chosen font style.
         * @param bEB The [BaseElementsBuilder] for building form elements.
         */
        fun selectSignatureItem(editText: TextInputEditText, fieldObject: FieldObject, item: SignatureFontItem, bEB: BaseElementsBuilder){
                editText.typeface = item.typeface
                fieldObject.answer = item.name
                fieldObject.answerName = item.name
                // The stored index is the one used to preselect the font the next time the sheet
                // opens.
                fieldObject.answerIndices = arrayOf(SignatureFontItem.availableFonts(bEB.mContext).indexOf(item))
        }

        /**
         * Displays a signature dialog fragment for capturing a user's signature.
         *
         * @param fieldObject The [FieldObject] associated with the field.
         * @param bEB The [BaseElementsBuilder] for building form elements.
         */
        fun showSignatureDialog(fieldObject: FieldObject, bEB: BaseElementsBuilder) {
                // The drawn signature comes back through signatureViewModel.itemSelectedEvent and
                // is then uploaded the same way as a typed one.
                bEB.signatureViewModel.itemSelectedEvent.observe(bEB.fragmentActivity) { renderedSignature ->
                        uploadSignatureBitmap(fieldObject, renderedSignature, bEB)
                }
                SignatureFragment().show(bEB.fragmentActivity.supportFragmentManager, SignatureFragment.TAG)
        }

        /**
         * Uploads a given [Bitmap] representing a digital signature bitmap.
         *
         * This method uploads the provided [Bitmap] and updates the UI accordingly based on the upload status.
         * */
        fun uploadSignatureBitmap(fieldObject: FieldObject, renderedSignature: Bitmap?, bEB: BaseElementsBuilder) {

                bEB.signatureViewModel.uploadBitmap(renderedSignature)

                // Access views within the layout of the field object using tag lookup ID
                val signatureImageView = (bEB.mContentLayout.findViewWithTag(fieldObject.tagLookupId) as LinearLayout).findViewById<ImageView>(R.id.signatureImageView)
                val signatureImageViewClear = (bEB.mContentLayout.findViewWithTag(fieldObject.tagLookupId) as LinearLayout).findViewById<ImageView>(R.id.signatureImageViewClear)
                val signatureHolderPlaceholderTextView = (bEB.mContentLayout.findViewWithTag(fieldObject.tagLookupId) as LinearLayout).findViewById<TextView>(R.id.signatureHolderPlaceholderTextView)
        
                val submitFormButton = bEB.mFormContentWrapper.findViewById<TextView>(R.id.submitFormButton)

                // Observe the upload event and update the UI based on the upload status
                bEB.signatureViewModel.uploadEvent.observe(
                        bEB.fragmentActivity,
                        object : Observer<CallState<String>> {
                                override fun onChanged(response: CallState<String>) {
                                        // On success fileUrl holds the returned URL, and on error
                                        // it is emptied, so only a completed upload leaves a value
                                        // in it.
                                        val fileUrl = (bEB.mContentLayout.findViewWithTag(fieldObject.tagLookupId) as LinearLayout).findViewById<TextView>(R.id.fileUrl)

                                        if (response is CallState.Success) {
                                                // Update the UI with the uploaded signature
                                                fileUrl.text = response.data
                                                submitFormButton.isEnabled = true
                                                submitFormButton.setBackgroundColor(
                                                        FmsApplication.appearance.actionColor
                                                )
                                                // The image is shown only after the upload succeeds.
                                                // On error the field goes back to the placeholder.
                                                signatureImageView.setImageBitmap(renderedSignature)
                                                signatureImageView.visibility = View.VISIBLE
                                                signatureImageViewClear.visibility = View.VISIBLE
                                                signatureHolderPlaceholderTextView.visibility = View.GONE
                                        } else if (response is CallState.Loading) {
                                                // Display loading state
                                                submitFormButton.setBackgroundColor(Color.GRAY)
                                                // Submitting is disabled while the upload runs, so
                                                // the form cannot be sent before the URL exists.
                                                submitFormButton.isEnabled = false
                                        } else if (response is CallState.Error) {
                                                // Update UI to indicate error state
                                                fileUrl.text = ""
                                                // On error the submit button is enabled again, so
                                                // the user can retry or submit without a signature.
                                                submitFormButton.isEnabled = true
                                                submitFormButton.setBackgroundColor(
                                                        FmsApplication.appearance.actionColor
                                                )
                                                signatureImageView.setImageDrawable(null)
                                                signatureImageView.visibility = View.GONE
                                                signatureImageViewClear.visibility = View.GONE
                                                signatureHolderPlaceholderTextView.visibility = View.VISIBLE
                                        }

                                        bEB.signatureViewModel.onDismiss()
                                }
                        }
                )
        }
    }
}
