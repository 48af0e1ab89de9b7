/*
 * Shows a loaded thumbnail bitmap and, the first time for a file, judges from a corner sample
 * whether the image is dark. It caches that answer on the list item and tints the row's checkbox
 * white for dark images or accent otherwise.
 */
package com.brirotia.app.utilmaster

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition

class DarkThumbnailTarget(
        private val holder: FileAdapter.FileItemHolder,
        private val fileModel: ListItem.FileListItem,
        view: ImageView,
) : BitmapImageViewTarget(view) {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        setResource(resource)

        // Runs only while isDark is unknown; later binds in FileAdapter read the cached value
        // instead of sampling again.
        if (fileModel.isDark == null) {
            // Samples the top-left quarter of the bitmap and counts the dark pixels in it
            val threshold = resource.width / 4 * resource.height / 4 * 0.45f
            // The sample is width/4 by height/4 pixels, and dark needs about 45% of them: a
            // 400x400 bitmap gives 10000 sampled pixels and a threshold of 4500.
            val pixels = IntArray(resource.width / 4 * resource.height / 4)
            resource.getPixels(pixels, 0, resource.width / 4, 0, 0, resource.width / 4, resource.height / 4)

            var darkPixels = 0
            for (pixel in pixels) {
                val red = Color.red(pixel)
                val green = Color.green(pixel)
                val blue = Color.blue(pixel)

                // Weighted luma of the pixel; pure red (255,0,0) gives 76, so it counts as dark.
                val luminance = (red * 0.299 + green * 0.587 + blue * 0.114).toInt()

                if (luminance < 150)
                    darkPixels++
            }

            val dark = darkPixels >= threshold

            fileModel.isDark = dark

            holder.checkbox.setColorFilter(
                ContextCompat.getColor(holder.itemView.context, if (dark) android.R.color.white else R.color.colorAccent)
            )
        }
    }
}
