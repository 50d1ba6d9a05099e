/*
 * Robolectric tests of the signature field in a FormDetailsActivity opened for a consent form,
 * using the sample config. setUp builds the activity with a form id and user token, waits until
 * the form shows its two fields, and keeps the second one as mField. The helpers find views inside
 * that field, read its fileUrl text, sign by typing a name and tapping the signature area, and
 * fetch dialogs after idling the main looper. The tests cover name validation, upload and clear,
 * drawing, submission, loading and error states, and font choice.
 */
package com.norrevex.fmskit.details;

import static android.os.Looper.getMainLooper;
import static com.norrevex.genesisapp.services.UserSessionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.norrevex.fmskit.R;
import com.norrevex.fmskit.activities.FormDetailsActivity;
import com.norrevex.fmskit.list.SignatureFontItem;
import com.norrevex.fmskit.list.SignatureFragment;
import com.norrevex.fmskit.models.FormObject;
import com.norrevex.fmskit.models.SubmissionValueObject;
import com.norrevex.fmskit.services.FMSKitServices;
import com.norrevex.fmskit.utils.Endpoints;
import com.norrevex.fmskit.utils.Constants;
import com.norrevex.genesisapp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

// Native graphics: the typed name is measured and drawn into the bitmap for real.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class DigitalSignatureTest {
    private FormDetailsActivity mActivity;
    private LinearLayout mField;

    /** The consent form, opened as Discover opens a form: a name field, then the signature field. */
    @Before
    public void setUp() throws Exception {
        // Loaded before the activity is built, because setup() runs it through onCreate to
        // onResume at once.
        TestSupport.loadSampleConfig();
        mActivity = Robolectric.buildActivity(FormDetailsActivity.class, new Intent()
                .putExtra(Constants.argFormId, "form-consent")
                .putExtra(Constants.argUserToken, "mb2 app:fms-user-1001")).setup().get();
        LinearLayout content = mActivity.findViewById(R.id.formContentLayout);
        // The form's fields are added asynchronously. waitFor polls until both are present, so the
        // child at index 1 exists before it is read.
        waitFor(() -> content.getChildCount() == 2);
        mField = (LinearLayout) content.getChildAt(1);
    }

    /**
     * Searches only inside mField, so ids also used by the name field are not matched. The return
     * type is chosen by the caller.
     */
    private <T extends View> T view(int id) {
        return mField.findViewById(id);
    }

    /**
     * An empty fileUrl means no uploaded signature, so the tests wait for it to become non-empty
     * after signing.
     */
    private String fileUrl() {
        return ((TextView) view(R.id.fileUrl)).getText().toString();
    }

    /**
     * Typing alone changes nothing visible. The tests expect the tap on signatureConstraintLayout
     * to validate the name and, in typed mode, render and upload it.
     */
    private void sign(String name) {
        ((EditText) view(R.id.fullName)).setText(name);
        view(R.id.signatureConstraintLayout).performClick();
    }

    private DialogFragment dialog(String tag) {
        // Idling first lets a pending fragment transaction commit. If no dialog with that tag is
        // shown, the result is null.
        shadowOf(getMainLooper()).idle();
        return (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void typedOrDrawnSignatureUploadsAndShows() throws Exception {
        // A name needs two words; the font chooser shows only for a style.
        sign("  Ada  ");
        // Trimmed, "  Ada  " is a single word, so the error shows and the font chooser stays
        // hidden.
        assertEquals(View.VISIBLE, view(R.id.errorTextView).getVisibility());
        assertEquals(View.GONE, view(R.id.signatureFontChooserTextInputLayout).getVisibility());

        sign("Ada Lovelace");
        assertEquals(View.GONE, view(R.id.errorTextView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.signatureFontChooserTextInputLayout).getVisibility());
        // The upload is asynchronous. fileUrl fills in only when the server answers.
        waitFor(() -> !fileUrl().isEmpty());
        // Keeps the text after the last slash, which is the uploaded file's name.
        String name = fileUrl().substring(fileUrl().lastIndexOf('/') + 1);
        // The File returned by TestSupport.startServer serves as the root under which the upload
        // must exist with content.
        assertTrue(new File(TestSupport.startServer(), "uploads/" + name).length() > 0);
        assertEquals(View.VISIBLE, view(R.id.signatureImageView).getVisibility());
        assertTrue(mActivity.findViewById(R.id.submitFormButton).isEnabled());

        // Clearing empties fileUrl and brings back the placeholder.
        view(R.id.signatureImageViewClear).performClick();
        assertEquals("", fileUrl());
        assertEquals(View.VISIBLE, view(R.id.signatureHolderPlaceholderTextView).getVisibility());

        ((RadioButton) view(R.id.drawRB)).setChecked(true);
        view(R.id.signatureConstraintLayout).performClick();
        assertEquals(View.GONE, view(R.id.signatureFontChooserTextInputLayout).getVisibility());
        View drawing = dialog(SignatureFragment.TAG).requireView();
        // The drawing pad is the container's first child, added at runtime rather than found by
        // id.
        View pad = ((ViewGroup) drawing.findViewById(R.id.signaturePadContainer)).getChildAt(0);
        // A down event at (10,10) and a move to (90,40) make one stroke. No up event is sent
        // before Done is tapped.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 40, 0));
        drawing.findViewById(R.id.signatureDoneButton).performClick();
        waitFor(() -> !fileUrl().isEmpty());
        // A drawn signature uploads as a new file, so its url no longer ends with the typed
        // signature's name.
        assertFalse(fileUrl().endsWith(name));
    }

    @Test
    public void submitSendsTheNameAndSignatureUrlOnceEveryRequiredFieldIsFilled() throws Exception {
        View submit = mActivity.findViewById(R.id.submitFormButton);
        // Submitting with nothing filled puts the required error on the name field and the name
        // error on the signature field.
        submit.performClick();
        LinearLayout content = mActivity.findViewById(R.id.formContentLayout);
        assertEquals(mActivity.getString(R.string.fms_required), ((TextInputLayout) content.getChildAt(0)).getError());
        assertEquals(View.VISIBLE, view(R.id.errorTextView).getVisibility());
        assertEquals(mActivity.getString(R.string.fms_name_error), ((TextView) view(R.id.errorTextView)).getText().toString());

        ((EditText) mActivity.findViewById(R.id.fieldEditText)).setText("Byron");
        sign("Ada Lovelace");
        waitFor(() -> !fileUrl().isEmpty());
        submit.performClick();
        // A successful submit finishes the activity and shows the sent toast.
        waitFor(mActivity::isFinishing);
        assertEquals(mActivity.getString(R.string.fms_sent), ShadowToast.getTextOfLatestToast());

        // My Events' call lists it once, with its values.
        List<?>[] mine = new List<?>[1];
        // Uses the same user token as setUp, so the list holds the submission made above.
        FMSKitServices.getInstance().getSubmissions(Endpoints.getEnvironment(mActivity), "mb2 app:fms-user-1001",
                "00000003-b1e5-4001-8f82-e56bda04af82", Volley.newRequestQueue(mActivity), result -> mine[0] = (List<?>) result.getData());
        waitFor(() -> mine[0] != null);
        // The values keep form order: first the name field's value, then the signature's fileUrl.
        assertEquals(1, mine[0].size());
        List<SubmissionValueObject> values = ((FormObject) mine[0].get(0)).getValues();
        assertEquals("f-consent-child:value=Byron", values.get(0).getKey() + "=" + values.get(0).getValue());
        assertEquals("f-consent-sig:fileUrl=" + fileUrl(), values.get(1).getKey() + "=" + values.get(1).getValue());
    }

    @Test
    public void loadingDisablesSubmitAndAnErrorEnablesItAndClearsTheSignature() throws Exception {
        // A server that takes the connection and never answers keeps the upload loading.
        ServerSocket silent = new ServerSocket(0);
        // The activity's SignatureViewModel is pointed at the silent socket before signing, so the
        // upload goes there and not to the sample server.
        new ViewModelProvider(mActivity).get(SignatureViewModel.class)
                .initialize("http://127.0.0.1:" + silent.getLocalPort() + "/fms/upload?token=t");
        sign("Ada Lovelace");
        shadowOf(getMainLooper()).idle();
        View submit = mActivity.findViewById(R.id.submitFormButton);
        // Submit stays disabled while the upload is loading.
        assertFalse(submit.isEnabled());

        // Closing the socket makes the pending upload fail. The test then expects submit to be
        // enabled again and the signature cleared.
        silent.close();
        waitFor(submit::isEnabled);
        assertEquals("", fileUrl());
        assertEquals(View.GONE, view(R.id.signatureImageView).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.signatureHolderPlaceholderTextView).getVisibility());
    }

    @Test
    public void chosenFontIsKeptByItsIndex() {
        sign("Ada Lovelace");
        view(R.id.signatureFontChooser).performClick();
        // The font chooser opens a bottom sheet tagged bottomSheetSelector with one radio per
        // available font. The sample expects two.
        RadioGroup fonts = dialog("bottomSheetSelector").requireView().findViewById(R.id.bottomSheetItems);
        assertEquals(2, fonts.getChildCount());
        fonts.getChildAt(1).performClick();
        // availableFonts at index 1 must match the second radio. The chosen font shows both as the
        // name text and as the chooser's typeface.
        SignatureFontItem second = SignatureFontItem.Companion.availableFonts(mActivity).get(1);
        assertEquals(second.getName(), ((TextView) view(R.id.selectedFontStyleName)).getText().toString());
        assertEquals(second.getTypeface(), ((EditText) view(R.id.signatureFontChooser)).getTypeface());

        // Reopening must show index 1 checked and index 0 unchecked, so the choice is stored by
        // its position.
        view(R.id.signatureFontChooser).performClick();
        fonts = dialog("bottomSheetSelector").requireView().findViewById(R.id.bottomSheetItems);
        assertTrue(((RadioButton) fonts.getChildAt(1)).isChecked());
        assertFalse(((RadioButton) fonts.getChildAt(0)).isChecked());
    }
}
