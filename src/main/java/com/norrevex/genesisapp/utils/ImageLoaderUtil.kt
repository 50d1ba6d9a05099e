package com.norrevex.genesisapp.utils

import android.graphics.BitmapFactory
import android.widget.ImageView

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

    // A logo URL is saved in the background, so until then it is loaded here; the navigation saves
    // the acronym logo (from churchName) at once.
    fun loadImageIntoView(logoUrl: String?, imageView: ImageView, churchName: String?) {
        if (logoFile(imageView).exists() || KitUtils.isNullOrEmptyOrWhitespace(logoUrl)) {
            loadImageIntoView(imageView)
        } else {
            Picasso.with(imageView.context).load(logoUrl).transform(CircleTransform()).into(imageView)
        }
    }

    private fun logoFile(imageView: ImageView) = File(KitUtils.imageDirectory(imageView.context), LOGO_FILE_NAME)
}
