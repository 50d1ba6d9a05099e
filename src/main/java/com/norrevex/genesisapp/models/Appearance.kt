/*
 * Builds the app's color and drawable palette for one config. Text, accent and action colors are
 * parsed from the given appearance settings. Each themed background, text, tint and icon color is
 * a Light/Dark pair of app color resources, and the project-wide theme picks one of the pair. All
 * values are computed once, in declaration order, when the object is constructed.
 * Config.appearance builds a new instance on each access, so a caller that holds one keeps the
 * colors of the config at that moment.
 */
package com.norrevex.genesisapp.models

import android.graphics.Color

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.norrevex.genesisapp.GenesisAppApplication
import com.norrevex.genesisapp.R

import mb.android.kits.kmm.shared.config.model.BaseColorTheme
import mb.android.kits.kmm.shared.config.settings.Settings

class Appearance(val settings: Settings.Appearance) {

    /**
     * The theme comes from Config.projectConfig, not from the settings passed in, so reading it
     * can trigger the config load. It must stay declared above the when blocks that read it,
     * because properties initialize from top to bottom.
     */
    val themeStyle = Config.projectConfig.settings.appearance.style.theme
    val isLightTheme = themeStyle == BaseColorTheme.Light

    /**
     * Color.parseColor throws IllegalArgumentException when the configured string is not a color
     * it accepts, so a bad value makes construction fail.
     */
    val primaryTextColor = Color.parseColor(settings.textColor.primaryText)
    /**
     * Same RGB as primaryTextColor with alpha 150 out of 255, which is about 59% opacity.
     */
    val primaryTextColorMDSecondaryText = ColorUtils.setAlphaComponent(primaryTextColor, 150)
    val secondaryTextColor = Color.parseColor(settings.textColor.secondaryText)

    val accentColor = Color.parseColor(settings.colorScheme.accent)
    val actionColor = Color.parseColor(settings.colorScheme.action)

    // color sources
    val backgroundColor = when (themeStyle) {
        BaseColorTheme.Light -> {
            resourceToColorInt(R.color.backgroundColorLight)
        }
        BaseColorTheme.Dark -> {
            resourceToColorInt(R.color.backgroundColorDark)
        }
    }

    val backgroundColorForImage = when (themeStyle) {
        BaseColorTheme.Light -> {
            resourceToColorInt(R.color.backgroundColorForImageLight)
        }
        BaseColorTheme.Dark -> {
            resourceToColorInt(R.color.backgroundColorForImageDark)
        }
    }

    val backgroundColorForSecondaryButton = when (themeStyle) {
        BaseColorTheme.Light -> {
            resourceToColorInt(R.color.backgroundColorForSecondaryButtonLight)
        }
        BaseColorTheme.Dark -> {
            resourceToColorInt(R.color.backgroundColorForSecondaryButtonDark)
        }
    }

    /**
     * Fixed white, the same under both themes.
     */
    val mainButtonTextColor = resourceToColorInt(android.R.color.white)

    val textColor = when (themeStyle) {
        BaseColorTheme.Light -> {
            resourceToColorInt(R.color.textColorLight)
        }
        BaseColorTheme.Dark -> {
            resourceToColorInt(R.color.textColorDark)
        }
    }

    val unselectedTextColor = when (themeStyle) {
        BaseColorTheme.Light -> {
            resourceToColorInt(R.color.textColorSecondaryLight)
        }
        BaseColorTheme.Dark -> {
            resourceToColorInt(R.color.textColorSecondaryDark)
        }
    }

    val tintColor = when (themeStyle) {
        BaseColorTheme.Light -> {
            resourceToColorInt(R.color.tintColorLight)
        }
        BaseColorTheme.Dark -> {
            resourceToColorInt(R.color.tintColorDark)
        }
    }

    val toolbarBackgroundColor = when (themeStyle) {
        BaseColorTheme.Light -> {
            resourceToColorInt(R.color.backgroundColorForToolbarLight)
        }
        BaseColorTheme.Dark -> {
            resourceToColorInt(R.color.backgroundColorForToolbarDark)
        }
    }

    val notificationbarBackgroundColor = when (themeStyle) {
        BaseColorTheme.Light -> {
            resourceToColorInt(R.color.backgroundColorForNotificationbarLight)
        }
        BaseColorTheme.Dark -> {
            resourceToColorInt(R.color.backgroundColorForNotificationbarDark)
        }
    }

    val menuIconColor = when (themeStyle) {
        BaseColorTheme.Light -> {
            resourceToColorInt(R.color.colorMenuIconLight)
        }
        BaseColorTheme.Dark -> {
            resourceToColorInt(R.color.colorMenuIconDark)
        }
    }

    val backgroundColorForAmountButton = when (themeStyle) {
        BaseColorTheme.Light -> {
            resourceToColorInt(R.color.backgroundColorForAmountButtonLight)
        }
        BaseColorTheme.Dark -> {
            resourceToColorInt(R.color.backgroundColorForAmountButtonDark)
        }
    }

    // img sources
    val shareButtonDrawable = when (themeStyle) {
        BaseColorTheme.Light -> {
            // getDrawable returns a nullable Drawable, loaded separately for each Appearance
            // instance. The Dark theme selects the _white variant of the icon.
            ContextCompat.getDrawable(GenesisAppApplication.getInstance(), R.drawable.icon_share_sm)
        }
        BaseColorTheme.Dark -> {
            ContextCompat.getDrawable(GenesisAppApplication.getInstance(), R.drawable.icon_share_sm_white)
        }
    }

    // helper calculations
    private fun resourceToColorInt(colorRes: Int): Int {
        // Resolves through the application instance, so GenesisAppApplication.getInstance must be
        // ready before any Appearance is constructed.
        return ContextCompat.getColor(GenesisAppApplication.getInstance(), colorRes)
    }
}
