/*
 * Shows the details of one offer. The offer travels as JSON in the fragment's arguments and is
 * parsed in onViewCreated, which fills in the image, title, validity dates and an HTML body shown
 * in a web view. One action button changes with the offer's related_type: it opens a branch
 * screen, starts the order activity for a dish, opens a market or restaurant screen depending on
 * App.market, opens the offers list for a coupon, or is hidden. onCreateView must run first,
 * because every view lookup goes through root, which it sets.
 */
package com.norsaria.jo3an.main.coupons

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.coupons.model.OfferModel
import com.norsaria.jo3an.main.markets.marketRankings.MarketRankingsFragment
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.loadLocalImage2
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.removeFragment
import im.delight.android.webview.AdvancedWebView

class OfferDetailFragment : Fragment() {


    private lateinit var mainActivity: MainActivity
    private lateinit var root: View
    /**
     * Stays null until onViewCreated parses the arguments, and every read uses a safe call, so an
     * absent offer leaves the fields empty.
     */
    private var data: OfferModel.Data.Offer? = null
    /**
     * Return a new OfferDetailFragment instance.
     *
     */
    fun newInstance(data: OfferModel.Data.Offer?): OfferDetailFragment {
        return OfferDetailFragment().apply {
            arguments = Bundle().apply {
               this.putString("data", Gson().toJson(data,OfferModel.Data.Offer::class.java))
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        root = inflater.inflate(R.layout.fragment_offer_detaylar, container, false)


        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The fragment assumes MainActivity is its host, and any other host makes this cast throw
        // a ClassCastException.
        mainActivity = activity as MainActivity

        // market() reads both root and mainActivity, so it has to come after the cast above.
        market()

        data = Gson().fromJson(arguments?.getString("data"),OfferModel.Data.Offer::class.java)
        val image: ImageView = root.findViewById(R.id.image)
        image.loadLocalImage2(data?.image)

        root.findViewById<TextView>(R.id.textTitle).text = data?.title
        root.findViewById<TextView>(R.id.textFrom).text = data?.valid_from
        root.findViewById<TextView>(R.id.textTo).text = data?.valid_to

        // For Arabic, a body of "<p>Hi</p>" becomes "<body style="direction:rtl"
        // ><p>Hi</p></body>", so the web view lays the text out right to left, while other
        // languages pass the body unchanged.
        val  bodyHtml = if(LocaleManager.getLanguage(mainActivity)=="ar")
            "<body style=\"direction:rtl\" >"+data?.body+"</body>"
        else data?.body;
        root.findViewById<AdvancedWebView>(R.id.awv_fbd_pageContent).loadHtml(bodyHtml)

        root.findViewById<ImageView>(R.id.back).setOnClickListener {
            removeFragment(mainActivity, this)
        }

        // Matching is exact and case-sensitive, so a null or unrecognized related_type falls to
        // the else branch.
        when (data?.related_type) {
            "BRANCH" -> {
                root.findViewById<Button>(R.id.button2).setOnClickListener {
                    val fragment =
                        RestaurantFragment().newInstance(data?.branch_id)
                    addFragment(
                        mainActivity,
                        com.norsaria.jo3aan.R.id.content_frame,
                        fragment,
                        "RestaurantFragment"
                    )
                    MainActivity.currentFragment = fragment
                }
            }
            "DISH" -> {
                root.findViewById<Button>(R.id.button2).setOnClickListener {
                    val intent = Intent(context, OrderActivity::class.java)
                    // Passes the dish id and branch id under the keys "id" and "BranchId".
                    intent.putExtra("id", data?.dish_id)
                    intent.putExtra("BranchId", data?.branch_id)
                    mainActivity.startActivity(intent)
                }
            }
            "RESTAURANT" -> {
                root.findViewById<Button>(R.id.button2).setOnClickListener {
                    // App.market is read when the button is clicked, not when the listener is set,
                    // so it can differ from the toolbar color chosen in market().
                    if (App.market) {
                        val fragment =
                            MarketRankingsFragment().newInstance(data?.branch_id)
                        addFragment(
                            mainActivity,
                            com.norsaria.jo3aan.R.id.content_frame,
                            fragment,
                            "MarketFragment"
                        )
                        MainActivity.currentFragment = fragment
                    } else {
                        val fragment =
                            RestaurantFragment().newInstance(data?.branch_id)
                        addFragment(
                            mainActivity,
                            com.norsaria.jo3aan.R.id.content_frame,
                            fragment,
                            "RestaurantFragment"
                        )
                        MainActivity.currentFragment = fragment
                    }
                }
            }
            "COUPON" -> {
                root.findViewById<Button>(R.id.button2).setOnClickListener {
                    // Opens the offers list on the coupons tab, redeeming the related coupon code.
                    val fragment  = OffersFragment().newInstance( false, true , data?.related_obj?.coupon_code)
                    // Each branch that adds a fragment then records it in
                    // MainActivity.currentFragment.
                    addFragment(mainActivity, com.norsaria.jo3aan.R.id.content_frame,fragment,"offersFragment")
                    MainActivity.currentFragment = fragment
                }
            }
            else -> {
                // With no usable target, the button is removed from the layout rather than left
                // inactive.
                root.findViewById<Button>(R.id.button2).visibility = View.GONE
            }
        }
    }

    /**
     * The toolbar color follows App.market only once, at view creation, and it is not refreshed if
     * the flag changes later.
     */
    private fun market() {
        if (App.market) {
            root.findViewById<Toolbar>(R.id.toolbar)
                .setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.market))
        } else {
            root.findViewById<Toolbar>(R.id.toolbar)
                .setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))
        }
    }

}
