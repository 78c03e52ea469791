/*
 * Fills a RecyclerView with one ImageView per review image. Each bound row passes that image's
 * string to loadLocalImage2 and, when tapped, to the activity's showImage along with the tapped
 * view. A null list gives zero rows.
 */
package com.norsaria.jo3an.main.restaurants.restaurant.about.reviews.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.restaurants.restaurant.about.reviews.model.Reviews
import com.norsaria.jo3an.utils.loadLocalImage2
import com.norsaria.jo3an.utils.showImage

class ImageReviewsAdapter(
    private val data: List<Reviews.Data.Review.Image>?,
    val activity: Activity
) : RecyclerView.Adapter<ImageReviewsAdapter.ImageReviewsViewHolder>() {

    class ImageReviewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_iir_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageReviewsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_image_reviews, parent, false)
        return ImageReviewsViewHolder(view)
    }

    override fun onBindViewHolder(holder: ImageReviewsViewHolder, position: Int) {
        try {
            // The list is only read for positions below getItemCount, so a null list never reaches
            // this call.
            val image = data?.get(position)
            holder.image.loadLocalImage2(image?.image)
            // The listener is set again on every bind, so a recycled holder opens the image for
            // its current position rather than an earlier one.
            holder.image.setOnClickListener {
                activity.showImage(it, image?.image)
            }
        } catch (e: Throwable) {
        }

    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }
}
