/*
 * Inflates the given layout into a focusable popup that fills the screen, fills its image and
 * shows itself centred over the anchor as soon as it is built. A given bitmap is shown at once;
 * otherwise Glide loads the URL, and a listener hides the loading view when the load ends either
 * way. The layout must hold views with the ids image, loading and ib_close.
 */
package com.valrarel.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * A full-screen popup over anchor showing the picture at url (or bitmap when given), with a close
 * button.
 */
class PhotoFullPopupWindow(context: Context?, layout: Int, anchor: View?, url: String, bitmap: Bitmap?) :
    PopupWindow(LayoutInflater.from(context).inflate(layout, null),
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {

    init {
        val image = contentView.findViewById<ImageView>(R.id.image)
        val loading = contentView.findViewById<View>(R.id.loading)
        contentView.findViewById<View>(R.id.ib_close).setOnClickListener { dismiss() }
        if (bitmap != null) {
            image.setImageBitmap(bitmap)
            loading.visibility = View.GONE
        } else {
            // On this path context must not be null, or the non-null assertion throws.
            Glide.with(context!!).load(url).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    loading.visibility = View.GONE
                    // Returning false lets Glide go on and set the image, or its failure drawable,
                    // into the view.
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    loading.visibility = View.GONE
                    return false
                }
            }).into(image)
        }
        showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }
}
