// Stand-in for dhaval2404's ImagePicker (com.github.dhaval2404.imagepicker): not served, and there is no camera or gallery here.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.IOException

/**
 * With no camera or gallery to pick from, the picker makes the image itself: a plain square (or
 * the crop's shape) of one colour, written as a file in the app's cache, within the size limits.
 */
class ImagePicker {
    class Builder internal constructor(private val activity: Activity) {
        private var cropX = 0f
        private var cropY = 0f
        private var maxWidth = 0
        private var maxHeight = 0
        private var maxSizeKb = 0L
        private var mimeTypes = emptyArray<String>()

        fun crop(x: Float, y: Float): Builder = apply {
            cropX = x
            cropY = y
        }

        fun compress(maxSize: Int): Builder = apply { maxSizeKb = maxSize.toLong() }

        fun maxResultSize(width: Int, height: Int): Builder = apply {
            maxWidth = width
            maxHeight = height
        }

        fun galleryMimeTypes(mimeTypes: Array<String>): Builder = apply { this.mimeTypes = mimeTypes }

        /** Hands [onResult] the intent to start for result; its result data is the image file. */
        fun createIntent(onResult: (Intent) -> Unit) {
            val intent = Intent(activity, ImagePickerActivity::class.java)
            try {
                intent.data = Uri.fromFile(writeImage())
            } catch (e: IOException) {
                intent.putExtra(EXTRA_ERROR, e.message ?: "Could not write the image")
            }
            onResult(intent)
        }

        private fun writeImage(): File {
            var width = if (maxWidth > 0) minOf(maxWidth, DEFAULT_SIZE) else DEFAULT_SIZE
            var height = if (maxHeight > 0) minOf(maxHeight, DEFAULT_SIZE) else DEFAULT_SIZE
            if (cropX > 0 && cropY > 0) height = (width * cropY / cropX).toInt().coerceIn(1, height)
            if (cropX > 0 && cropY > 0) width = (height * cropX / cropY).toInt().coerceIn(1, width)
            val png = mimeTypes.isEmpty() || "image/png" in mimeTypes
            val dir = File(activity.cacheDir, "image_picker").apply { mkdirs() }
            val file = File(dir, "IMG_${System.currentTimeMillis()}." + if (png) "png" else "jpg")
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(0, 150, 136)) }
            file.outputStream().use {
                val format = if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
                if (!bitmap.compress(format, 90, it)) throw IOException("Could not encode the image")
            }
            if (maxSizeKb > 0 && file.length() > maxSizeKb * 1024) throw IOException("Image is larger than $maxSizeKb KB")
            return file
        }
    }

    companion object {
        const val RESULT_ERROR = 64
        const val EXTRA_ERROR = "extra.error"
        private const val DEFAULT_SIZE = 256

        @JvmStatic
        fun with(activity: Activity) = Builder(activity)

        @JvmStatic
        fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Unknown Error!"
    }
}

/** Returns the image the picker wrote as its result, or the error when none could be written. */
class ImagePickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = intent.data
        if (image != null) {
            setResult(RESULT_OK, Intent().setData(image))
        } else {
            setResult(ImagePicker.RESULT_ERROR, Intent().putExtra(ImagePicker.EXTRA_ERROR, ImagePicker.getError(intent)))
        }
        finish()
    }
}
