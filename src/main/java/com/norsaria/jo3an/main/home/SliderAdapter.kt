/*
 * Feeds home slides to an auto image slider, loading each slide's image into an inflated item and
 * routing a click by the slide's related_type. Branch, restaurant and coupon slides add a fragment
 * to content_frame and record it in MainActivity.currentFragment. Dish slides start OrderActivity
 * with the dish and branch ids. Any other type, or a missing slide, calls stopSlides instead.
 */
package com.norsaria.jo3an.main.home

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.coupons.OffersFragment
import com.norsaria.jo3an.main.home.model.HomeModel
import com.norsaria.jo3an.main.markets.marketRankings.MarketRankingsFragment
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.loadImage
import com.smarteist.autoimageslider.SliderViewAdapter

class SliderAdapter(val context: MainActivity, val data: List<HomeModel.Data.Slide>?, val stopSlides: () -> Unit) :
        SliderViewAdapter<SliderAdapter.SliderAdapterVH>() {

    override fun onCreateViewHolder(parent: ViewGroup): SliderAdapterVH {
        // With a null root, the layout_ attributes on the item's root view are not applied against
        // the parent.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.image_slider_layout_item, null)
        return SliderAdapterVH(view)
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterVH, position: Int) {

        // A null list gives a null slide here, so a null image is loaded and a click reaches the
        // else branch.
        val slide = data?.get(position)

        viewHolder.imageViewBackground.loadImage(slide?.image)

        viewHolder.mitemView.setOnClickListener {

            when (slide?.related_type) {
                "BRANCH" -> {
                    val fragment = RestaurantFragment().newInstance(slide.branch_id)
                    context.addFragment(R.id.content_frame, fragment, "RestaurantFragment")
                    MainActivity.currentFragment = fragment
                }
                "DISH" -> {
                    val intent = Intent(context, OrderActivity::class.java)
                    intent.putExtra("id", slide.dish_id)
                    intent.putExtra("BranchId", slide.branch_id)
                    context.startActivity(intent)
                }
                "RESTAURANT" -> {
                    // In market mode the slide opens MarketRankingsFragment under the
                    // "MarketFragment" tag; otherwise it behaves the same as a BRANCH slide.
                    if (App.market) {
                        val fragment = MarketRankingsFragment().newInstance(slide.branch_id)
                        context.addFragment(R.id.content_frame, fragment, "MarketFragment")
                        MainActivity.currentFragment = fragment
                    } else {
                        val fragment = RestaurantFragment().newInstance(slide.branch_id)
                        context.addFragment(R.id.content_frame, fragment, "RestaurantFragment")
                        MainActivity.currentFragment = fragment
                    }
                }
                "COUPON" -> {
                    // The coupon code comes from related_obj and is passed as null when that
                    // object is missing.
                    val fragment = OffersFragment().newInstance(false, true, slide.related_obj?.coupon_code)
                    context.addFragment(R.id.content_frame, fragment, "offersFragment")
                    MainActivity.currentFragment = fragment
                }
                else -> stopSlides()
            }
        }
    }

    /**
     * A null list counts as zero slides.
     */
    override fun getCount(): Int = data?.size ?: 0

    /**
     * Keeps the whole item view as mitemView, so the click listener covers the entire slide and
     * not only the image.
     */
    inner class SliderAdapterVH(var mitemView: View) : SliderViewAdapter.ViewHolder(mitemView) {
        var imageViewBackground: ImageView = mitemView.findViewById(R.id.iv_auto_image_slider)

    }
}
