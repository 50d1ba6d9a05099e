/*
 * Bottom sheet that reads its title and items from the activity-scoped
 * BottomSheetSelectorViewModel, so whatever initialised that view model decides what is shown.
 * Each item becomes a radio button, and a tap reports the item to the view model and closes the
 * sheet. However the sheet is closed, onDismiss then marks the view model's selection event as
 * handled.
 */
package com.norrevex.fmskit.list;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norrevex.fmskit.R;

/**
 * Lists the items of the activity's BottomSheetSelectorViewModel, each in its own typeface; a tap
 * selects it there.
 */
public class BottomSheetSelectorFragment<T> extends BottomSheetDialogFragment {
    private BottomSheetSelectorViewModel mViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because it is scoped to the activity, this is the same instance BaseElementsBuilder
        // obtains for that activity.
        mViewModel = new ViewModelProvider(requireActivity()).get(BottomSheetSelectorViewModel.class);
        View view = inflater.inflate(R.layout.fms_bottom_sheet_selector, container, false);
        ((TextView) view.findViewById(R.id.bottomSheetTitle)).setText(mViewModel.getPlaceholder());
        RadioGroup group = view.findViewById(R.id.bottomSheetItems);
        // With an empty item list, only the title is shown.
        for (BottomSheetSelectorItem<?> item : mViewModel.getItems()) {
            RadioButton button = new RadioButton(requireContext());
            button.setText(item.getTitle());
            button.setTypeface(item.getTypeface());
            // The size is in scaled pixels, which is the unit setTextSize uses by default.
            button.setTextSize(24);
            // The button is added to the group before being checked, so the RadioGroup sees the
            // change and keeps a single button checked.
            group.addView(button);
            button.setChecked(item.isSelected());
            button.setOnClickListener(v -> {
                mViewModel.select(item);
                dismiss();
            });
        }
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A pick and a plain dismissal both end here, after the selection, if any, has been set.
        mViewModel.onDismiss();
    }
}
