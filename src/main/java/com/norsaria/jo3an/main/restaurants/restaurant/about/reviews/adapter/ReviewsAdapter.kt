/*
 * Shows reviews one row per Review: hidden reviewer name, creation time, optional comment and the
 * speed, taste and service ratings. Each row holds a horizontal nested RecyclerView whose
 * ImageReviewsAdapter is built from that review's images on every bind. Anything thrown while
 * binding a row is caught and ignored.
 */
package com.norsaria.jo3an.main.restaurants.restaurant.about.reviews.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.restaurants.restaurant.about.reviews.model.Reviews

class ReviewsAdapter(
    private val data: List<Reviews.Data.Review>,
    val activity: Activity
) : RecyclerView.Adapter<ReviewsAdapter.ReviewsViewHolder>() {

    class ReviewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_ir_title)
        val time: TextView = view.findViewById(R.id.tv_ir_time)
        val speed: TextView = view.findViewById(R.id.tv_ir_speed)
        val taste: TextView = view.findViewById(R.id.tv_ir_taste)
        val comment: TextView = view.findViewById(R.id.tv_ir_comment)
        val service: TextView = view.findViewById(R.id.tv_ir_service)
        val image: RecyclerView = view.findViewById(R.id.rv_ir_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_reviews, parent, false)
        return ReviewsViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReviewsViewHolder, position: Int) {
        try {


                val review = data[position]

                holder.name.text = review?.review_by_hidden
                holder.comment.text = review?.comment

                // Both branches are needed because holders are recycled: a row whose comment was
                // hidden for one review must be shown again for the next.
                if (review == null || review.comment.isNullOrEmpty()){
                    holder.comment.visibility = View.GONE
                }else{
                    holder.comment.visibility = View.VISIBLE
                }


                holder.time.text = review?.created_at
                // toString on a null Int? yields the text "null", so a missing rating is shown as
                // that word rather than left blank.
                holder.speed.text = review?.speed_rating.toString()
                holder.taste.text = review?.food_rating.toString()
                holder.service.text = review?.service_rating.toString()

                // A new layout manager, animator and adapter are set on each bind so the nested
                // strip always matches this review. A null images list gives an empty strip, since
                // ImageReviewsAdapter counts it as zero.
                holder.image.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                holder.image.itemAnimator = DefaultItemAnimator()

                holder.image.adapter = ImageReviewsAdapter(review?.images, activity)

        } catch (e: Throwable) {
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }
}
