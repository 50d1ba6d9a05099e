package com.norrevex.fmskit.list

import android.graphics.Typeface

/**
 * A row of [BottomSheetSelectorFragment]: its text, drawn in [typeface], for [item].
 */
class BottomSheetSelectorItem<T>(val title: String, val isSelected: Boolean, val item: T, val typeface: Typeface?)
