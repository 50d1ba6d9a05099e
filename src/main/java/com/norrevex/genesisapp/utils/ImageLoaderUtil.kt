package com.norrevex.genesisapp.utils

import android.graphics.BitmapFactory
import android.graphics.Color
import android.widget.ImageView

import com.amulyakhare.textdrawable.TextDrawable
import com.norrevex.genesisapp.helpers.KitUtils
import com.norrevex.genesisapp.widgets.CircleTransform
import com.squareup.picasso.Picasso

import java.io.File

/**
 * Shows the church logo that the navigation saves as ChurchLogo.jpg in the image directory.
 */
object ImageLoaderUtil {
    private const val LOGO_FILE_NAME = "ChurchLogo.jpg"

    fun loadImageIntoView(imageView: ImageView) {
        val logo = logoFile(imageView)
        imageView.setImageBitmap(if (logo.exists()) logo.inputStream().use(BitmapFactory::decodeStream) else null)
    }

    /**
     * Until the logo is saved, it is loaded from its URL, or without one drawn as the church's
     * round acronym.
     */
    fun loadImageIntoView(logoUrl: String?, imageView: ImageView, churchName: String?) {
        when {
            logoFile(imageView).exists() -> loadImageIntoView(imageView)
            !KitUtils.isNullOrEmptyOrWhitespace(logoUrl) ->
                Picasso.with(imageView.context).load(logoUrl).transform(CircleTransform()).into(imageView)
            else -> imageView.setImageDrawable(
                TextDrawable.builder()
                    .beginConfig()
                    .width(300)
                    .height(300)
                    .textColor(Color.BLACK)
                    .endConfig()
                    .buildRound(KitUtils.getAcronym(churchName, 4), Color.WHITE)
            )
        }
    }

    private fun logoFile(imageView: ImageView) = File(KitUtils.imageDirectory(imageView.context), LOGO_FILE_NAME)
}
