/*
 * Shows a signature pad drawn with a finger inside a dialog. Clear empties the pad. Once something
 * is drawn, Done renders the pad into a bitmap, posts it as the event of the activity-scoped
 * SignatureViewModel, then dismisses. The view model comes from requireActivity(), so only an
 * observer on that same activity receives the bitmap. The pad records every touch into one Path
 * that the fragment checks before accepting Done.
 */
package com.norrevex.fmskit.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.norrevex.fmskit.R;
import com.norrevex.fmskit.details.SignatureViewModel;

/**
 * A dialog to sign with a finger. Done hands the drawing to the signature view model, which the
 * form's field observes.
 */
public class SignatureFragment extends DialogFragment {
    public static final String TAG = "SignatureFragment";

    private SignaturePadView mPad;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fms_signature_dialog, container, false);
        // The pad is built in code for each new view and added to the layout's container frame.
        mPad = new SignaturePadView(requireContext());
        ((FrameLayout) view.findViewById(R.id.signaturePadContainer)).addView(mPad);
        view.findViewById(R.id.signatureClearButton).setOnClickListener(v -> mPad.clear());
        view.findViewById(R.id.signatureDoneButton).setOnClickListener(v -> {
            // Nothing drawn yet: the dialog stays.
            if (mPad.mPath.isEmpty()) {
                return;
            }
            // The bitmap is taken before dismiss(), while the pad still has its laid-out size.
            // Calling setValue is allowed here because click listeners run on the main thread.
            new ViewModelProvider(requireActivity()).get(SignatureViewModel.class).getItemSelectedEvent().setValue(mPad.toBitmap());
            dismiss();
        });
        return view;
    }

    static class SignaturePadView extends View {
        final Path mPath = new Path();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignaturePadView(Context context) {
            super(context);
            // STROKE draws the path as a line; with the default FILL, closed loops in the
            // signature would be filled in.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(6f);
            mPaint.setColor(ContextCompat.getColor(context, R.color.textColorLight));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_DOWN starts a new subpath at the touch point, so separate strokes are not
            // joined. Every other action, lifts included, extends the current subpath with a
            // straight line to the event's point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPath.moveTo(event.getX(), event.getY());
            } else {
                mPath.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, so the move and up events keep arriving.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }

        void clear() {
            mPath.reset();
            invalidate();
        }

        Bitmap toBitmap() {
            // ARGB_8888 leaves the pixels the stroke misses transparent, since the pad sets no
            // background.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
