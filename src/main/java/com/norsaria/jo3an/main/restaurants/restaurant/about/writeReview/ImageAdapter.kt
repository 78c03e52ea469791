/*
 * Supplies a RecyclerView with rows built from a list of local image paths, where each row shows
 * the image and a delete icon whose click is reported back to the caller by row position.
 */
package com.norsaria.jo3an.main.restaurants.restaurant.about.writeReview

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.utils.loadLocalImage

class ImageAdapter(
    val activity: Activity,
    private val data: MutableList<String>?,
    val deleteImage: (position: Int) -> Unit
) : RecyclerView.Adapter<ImageAdapter
.ImageViewHolder>() {
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {

        // A null list binds nothing; a non-null entry is drawn into the row's image view through
        // loadLocalImage.
        data?.get(position)?.let { image->
            loadLocalImage(holder.image, image)

            // The callback receives the position captured at bind time; removing the entry and
            // refreshing the list is left to the callback.
            holder.delete.setOnClickListener {
                deleteImage(position)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_image, parent, false)
        return ImageViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return data?.size ?: 0
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.item_image)
        val delete :ImageView = view.findViewById(R.id.delete_image)
    }
}
