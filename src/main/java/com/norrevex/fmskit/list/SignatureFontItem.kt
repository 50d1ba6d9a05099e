package com.norrevex.fmskit.list

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.norrevex.fmskit.R

class SignatureFontItem(val name: String, val typeface: Typeface) {
    companion object {
        private var fonts: List<SignatureFontItem>? = null

        /**
         * The fonts a typed signature can take, Dancing Script first. The list is kept, so an item
         * from an earlier call is found again with indexOf.
         */
        fun availableFonts(context: Context): List<SignatureFontItem> = fonts ?: listOf(
            SignatureFontItem("Dancing Script", ResourcesCompat.getFont(context, R.font.dancing_script)!!),
            SignatureFontItem("Montserrat", ResourcesCompat.getFont(context, R.font.montserrat_medium)!!)
        ).also { fonts = it }
    }
}
