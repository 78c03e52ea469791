/*
 * Shows a nullable list of offers as item_offer rows; a tap on a row builds an OfferDetailFragment
 * from that row's offer, adds it to content_frame and records it in both offerDetailFragment and
 * MainActivity.currentFragment.
 */
package com.norsaria.jo3an.main.coupons.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.coupons.OfferDetailFragment
import com.norsaria.jo3an.main.coupons.model.OfferModel
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.loadLocalImage2

class OfferAdapter(var data: List<OfferModel.Data.Offer>?,var activity: MainActivity) : RecyclerView.Adapter<OfferAdapter.OfferViewHolder>() {
    /**
     * Holds the fragment from the latest tap; null until a row is clicked.
     */
    var offerDetailFragment : OfferDetailFragment? = null
    class OfferViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textTitle: TextView = view.findViewById(R.id.textTitle)
        val textDescription: TextView = view.findViewById(R.id.textDescription)
        val click : ConstraintLayout = view.findViewById(R.id.click)
        val image : ImageView = view.findViewById(R.id.image)

    }

    override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
        // Only reached when data is non-null, since getItemCount reports 0 otherwise.
        val offer = data?.get(position)
        // The listener captures this position's offer, so rebinding a recycled holder replaces it
        // with the new row's offer.
        holder.click.setOnClickListener {
            offerDetailFragment  = OfferDetailFragment().newInstance(offer)
            // The !! cannot fail here because the field was assigned on the line above.
            activity.addFragment(R.id.content_frame,offerDetailFragment!!, "offersFragment")
            MainActivity.currentFragment = offerDetailFragment
        }
        holder.textTitle.text = offer?.title
        holder.textDescription.text = offer?.description
        holder.image.loadLocalImage2(offer?.image)
    }

    override fun getItemCount() = data?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_offer, parent, false)

        return OfferViewHolder(view)
    }
}
