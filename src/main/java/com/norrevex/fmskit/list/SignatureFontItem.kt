package com.norrevex.fmskit.list

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.norrevex.fmskit.R

/** Equal by name and typeface, so an item from an earlier call is found again with indexOf. */
data class SignatureFontItem(val name: String, val typeface: Typeface) {
    companion object {
        /** The fonts a typed signature can take, Dancing Script first. */
        fun availableFonts(context: Context) = listOf(
            SignatureFontItem("Dancing Script", ResourcesCompat.getFont(context, R.font.dancing_script)!!),
            SignatureFontItem("Montserrat", ResourcesCompat.getFont(context, R.font.montserrat_medium)!!)
        )
    }
}
