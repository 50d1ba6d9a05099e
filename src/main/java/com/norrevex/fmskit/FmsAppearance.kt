package com.norrevex.fmskit

import android.graphics.Color

import com.norrevex.fmskit.utils.KitUtils

/**
 * The forms kit's colours.
 */
class FmsAppearance(action: String, accent: String, primaryText: String, secondaryText: String,
                    val theme: KitUtils.ThemeStyle) {
    val actionColor = Color.parseColor(action)
    val accentColor = Color.parseColor(accent)
    val primaryTextColor = Color.parseColor(primaryText)
    val secondaryTextColor = Color.parseColor(secondaryText)
    // The lists' and forms' background follows the kit's light or dark theme.
    val backgroundColorRes = if (theme == KitUtils.ThemeStyle.Dark) R.color.backgroundColorDark else R.color.backgroundColorLight
}
