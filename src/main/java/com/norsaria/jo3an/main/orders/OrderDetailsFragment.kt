/*
 * Shows the details of one past order inside MainActivity. newInstance serializes the order to
 * JSON with Gson into the argument bundle, and onViewCreated reads it back before initViews binds
 * it to the layout's text views, visibility sections and a dish list. Every lookup goes through
 * the root view kept from onCreateView, so the order field and root must be set before any binding
 * or click handler runs. Tapping the restaurant logo or row opens that restaurant in the
 * activity's content frame, and a result with request code 1140 reports the order to two review
 * loggers and redraws the dish list.
 */
package com.norsaria.jo3an.main.orders

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.home.model.HomeModel
import com.norsaria.jo3an.main.orders.previous.PreviousDetailsBasketAdapterNew
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.IntercomLogProductReviewed
import com.norsaria.jo3an.utils.Log_ProductReviewed
import com.norsaria.jo3an.utils.loadImage
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3aan.R as AppR

class OrderDetailsFragment : Fragment() {
    lateinit var mainActivity: MainActivity
    private lateinit var root: View
    /**
     * Set only in onViewCreated from the JSON argument; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: HomeModel.Data.RecentOrder
    private var isSchedule = false

    /**
     * Builds and returns a separate fragment rather than configuring this one; the order travels
     * as a JSON string, and both flags default to false.
     */
    fun newInstance(data: HomeModel.Data.RecentOrder,is_sheduale : Boolean = false, isFirst: Boolean = false) : OrderDetailsFragment {
        val fragment = OrderDetailsFragment()
        val bundle = Bundle()
        bundle.putBoolean("is_sheduale", is_sheduale)
        bundle.putBoolean("isFirst", isFirst)
        bundle.putString("data", Gson().toJson(data))
        fragment.arguments = bundle
        return fragment
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in a field because market, initViews, initRecycler and onActivityResult all look
        // views up through it.
        root = inflater.inflate(R.layout.fragment_order_details, container, false)
        return root.rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException under any other activity; it must come before
        // market(), which needs the activity for the color lookup.
        mainActivity = activity as MainActivity
        market()
        // A missing bundle or key falls back to false.
        isSchedule = arguments?.getBoolean("is_sheduale") ?: false
        data = Gson().fromJson(
            arguments?.getString("data", ""),
            HomeModel.Data.RecentOrder::class.java
        )
        initViews()
    }

    /**
     * Picks the toolbar color from the App.market flag: R.color.market when true, otherwise
     * colorPrimary.
     */
    private fun market() {

        if (App.market) {
            root.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
                ContextCompat.getColor(
                    mainActivity,
                    R.color.market
                )
            )
        } else
            root.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
                ContextCompat.getColor(
                    mainActivity,
                    R.color.colorPrimary
                )
            )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Empties the bundle right after the superclass fills it, so nothing this fragment saved
        // is handed to a recreated instance.
        outState.clear()
    }

    private fun initViews() {
        root.findViewById<TextView>(R.id.order_number).text = data.code
        root.findViewById<TextView>(R.id.order_date).text = data.created_at
        root.findViewById<TextView>(R.id.delivery_date).text = data.due_date
        // Preparation time is followed by one space and the R.string.dk text, e.g. 20 becomes "20
        // " plus that text.
        root.findViewById<TextView>(R.id.tv_fods_delivery_time).text = "${data.time_to_prepare} ${mainActivity.resources.getString(R.string.dk)}"
        // Only CASH and BANKCARD map to a label; any other value, null included, leaves the text
        // empty.
        root.findViewById<TextView>(R.id.payment_method).text =
            when (data.payment_method) {
                "CASH" -> {
                    resources.getString(R.string.Cash)
                }
                "BANKCARD" -> {
                    resources.getString(R.string.BankCard)
                }
                else -> {
                    ""
                }
            }
        // The shipping cost row is visible only for DELIVERY, where the fee is followed by the
        // currency text; TAKEAWAY and unknown types hide it.
        when (data.order_type) {
            "DELIVERY" -> {
                root.findViewById<TextView>(R.id.order_type).text =
                    resources.getString(R.string.DELIVERY)
                root.findViewById<LinearLayout>(R.id.ll_fods_shipping_cost).visibility = View.VISIBLE
                root.findViewById<TextView>(R.id.tv_fods_delivery_fee).text = "${data.delivery_fee} ${mainActivity.resources.getString(R.string.currency)}"
            }
            "TAKEAWAY" -> {
                root.findViewById<TextView>(R.id.order_type).text =
                    resources.getString(R.string.TAKEAWAY)
                root.findViewById<LinearLayout>(R.id.ll_fods_shipping_cost).visibility = View.GONE

            }
            else -> {
                root.findViewById<LinearLayout>(R.id.ll_fods_shipping_cost).visibility = View.GONE
                root.findViewById<TextView>(R.id.order_type).text = ""
            }
        }

        val address = data.address
        // A null address hides the whole card; otherwise address and description are joined by two
        // spaces.
        if (address == null)
            root.findViewById<CardView>(R.id.address_section).visibility = View.GONE
        else
            root.findViewById<TextView>(R.id.address).text =
                "${address.address}  ${address.address_description}"
        // Null or empty notes hide their card instead of showing an empty box; the same rule
        // applies to customer notes below.
        if(data.restaurant_notes.isNullOrEmpty())
            root.findViewById<CardView>(R.id.restaurant_remark_section).visibility = View.GONE
        else
            root.findViewById<TextView>(R.id.restaurant_remark).text = data.restaurant_notes
        if(data.customer_notes.isNullOrEmpty())
            root.findViewById<CardView>(R.id.user_remark_section).visibility = View.GONE
        else
            root.findViewById<TextView>(R.id.user_remark).text = data.customer_notes
        root.findViewById<TextView>(R.id.cost).text = "${data.cost} ${mainActivity.resources.getString(R.string.currency)}"
        root.findViewById<ImageView>(R.id.back).setOnClickListener {
            removeFragment(mainActivity, this)
        }
        // A null dish list becomes an empty ArrayList so the adapter always receives a list.
        initRecycler(
            recycler = root.findViewById<RecyclerView>(R.id.detailsBasketRecycler),
            detailsData = data.dishes ?: ArrayList()
        )
        loadImage(root.findViewById<RoundedImageView>(R.id.restLogo), data.restaurant?.logo,R.drawable.d9)
        root.findViewById<TextView>(R.id.restName).text = data.restaurant?.title
        // Category titles are joined by " - ", e.g. Pizza and Burger give "Pizza - Burger"; a null
        // title is printed as "null", and null categories leave the text empty.
        root.findViewById<TextView>(R.id.categories).text = data.restaurant?.categories?.map { it?.title }?.joinToString(" - ")
        root.findViewById<RoundedImageView>(R.id.restLogo).setOnClickListener {
            // Logo and row run the same steps: open RestaurantFragment with the restaurant id,
            // which may be null, and record it as MainActivity.currentFragment.
            val fragment = RestaurantFragment().newInstance(data.restaurant?.id)
            addFragment(mainActivity, AppR.id.content_frame, fragment, "RestaurantFragment")
            MainActivity.currentFragment = fragment
        }
        root.findViewById<LinearLayout>(R.id.restaurant).setOnClickListener {
            val fragment = RestaurantFragment().newInstance(data.restaurant?.id)
            addFragment(mainActivity, AppR.id.content_frame, fragment, "RestaurantFragment")
            MainActivity.currentFragment = fragment
        }
    }

    private fun initRecycler(
        recycler: RecyclerView,
        detailsData: List<HomeModel.Data.RecentOrder.Dishe>
    ) {
        val detailsBasketAdapter = PreviousDetailsBasketAdapterNew(
            data = detailsData, activity = mainActivity
        )
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        // With no item animator, row updates are applied without change animations.
        recycler.itemAnimator = null
        recycler.adapter = detailsBasketAdapter
    }

    /**
     * Only request code 1140 is handled, whatever the result code; this.data is needed because the
     * Intent parameter named data shadows the order field.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == 1140){
            Log_ProductReviewed(mainActivity,this.data)
            IntercomLogProductReviewed(mainActivity,this.data)
            // The adapter keeps the same dish list, so this only redraws rows from it.
            root.findViewById<RecyclerView>(R.id.detailsBasketRecycler).adapter?.notifyDataSetChanged()
        }
    }
}
