/*
 * Shows a nullable list of blog entries as cards in a RecyclerView. Each view holder inflates
 * item_blog once, and binding fills its image, title, date and description from one entry. A card
 * tap reports the holder's current adapter position through select. A null list gives zero rows.
 * Any exception while binding is caught, so fields set before the failure stay and the rest keep
 * the recycled holder's earlier values.
 */
package com.norsaria.jo3an.main.blog.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.blog.model.BlogModel
import com.norsaria.jo3an.utils.loadImage

class BlogAdapter(
    val data: List<BlogModel.Data.Content?>?, val activity: Activity,
    val select: (position: Int) -> Unit,
) :
    RecyclerView.Adapter<BlogAdapter.BlogAdapterViewHolder>() {

    class BlogAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_i_blog_title)
        val date: TextView = view.findViewById(R.id.tv_i_blog_date)
        val desc: TextView = view.findViewById(R.id.tv_i_blog_desc)
        val image: RoundedImageView = view.findViewById(R.id.iv_i_blog_image)
        val container: CardView = view.findViewById(R.id.cv_i_blog_card)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BlogAdapterViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_blog, parent, false)
        return BlogAdapterViewHolder(view = view)
    }

    override fun onBindViewHolder(
        holder: BlogAdapterViewHolder,
        position: Int,
    ) {
        try {
            // A null element is not skipped: every field below is then given null.
            val singleData = data?.get(position)

            holder.image.loadImage(singleData?.image)
            holder.title.text = singleData?.title
            holder.date.text = singleData?.created_at
            holder.desc.text = singleData?.description
            holder.container.setOnClickListener {
                // Read at click time, not captured at bind time, so the index follows later
                // inserts or removals; it is RecyclerView.NO_POSITION (-1) if the holder no longer
                // maps to an item.
                select.invoke(holder.adapterPosition)
            }
        } catch (ex: Throwable) {
            // binding failures are ignored
        }
    }

    /**
     * A null list counts as empty, so onBindViewHolder is never called for it.
     */
    override fun getItemCount(): Int = data?.size ?: 0
}
