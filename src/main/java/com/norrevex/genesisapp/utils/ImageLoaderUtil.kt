/*
 * Puts the church logo into an ImageView. The one-argument overload reads the logo URL from the
 * project config and passes null for the church name. When KitUtils.isNullOrEmptyOrWhitespace
 * accepts the URL, the saved logo file is decoded from disk on the calling thread. Otherwise
 * Picasso loads the URL asynchronously and crops it to a circle with CircleTransform.
 */
package com.norrevex.genesisapp.utils

import android.graphics.BitmapFactory
import android.widget.ImageView

import com.norrevex.genesisapp.helpers.KitUtils
import com.norrevex.genesisapp.models.Config
import com.norrevex.genesisapp.widgets.CircleTransform
import com.squareup.picasso.Picasso

import java.io.File

/**
 * Shows the church logo: from its URL, or else the acronym logo that the navigation saves as
 * ChurchLogo.jpg in the image directory.
 */
object ImageLoaderUtil {
    private const val LOGO_FILE_NAME = "ChurchLogo.jpg"

    fun loadImageIntoView(imageView: ImageView) =
        loadImageIntoView(Config.projectConfig.settings.app.logoURL, imageView, null)

    fun loadImageIntoView(logoUrl: String?, imageView: ImageView, churchName: String?) {
        if (KitUtils.isNullOrEmptyOrWhitespace(logoUrl)) {
            val logo = logoFile(imageView)
            // A missing file clears the view's image instead of leaving an earlier one. use closes
            // the stream after decoding.
            imageView.setImageBitmap(if (logo.exists()) logo.inputStream().use(BitmapFactory::decodeStream) else null)
        } else {
            Picasso.with(imageView.context).load(logoUrl).transform(CircleTransform()).into(imageView)
        }
    }

    /**
     * The file sits in KitUtils' image directory for the view's context.
     */
    private fun logoFile(imageView: ImageView) = File(KitUtils.imageDirectory(imageView.context), LOGO_FILE_NAME)
}
