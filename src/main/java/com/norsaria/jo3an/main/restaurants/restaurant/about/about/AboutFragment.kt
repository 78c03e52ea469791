/*
 * Shows one restaurant's about page: description, address, price range, fees, opening hours for
 * each day of the week and five yes/no amenity icons, plus a back button and a tappable address
 * row. The restaurant travels as a Gson JSON string under the "data" argument. newInstance writes
 * that string and onViewCreated parses it back. onCreateView must set root first, because market
 * and initViews look up every view through it. onViewCreated must assign data before initViews
 * reads it.
 */
package com.norsaria.jo3an.main.restaurants.restaurant.about.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.restaurants.model.RestaurantList
import com.norsaria.jo3an.utils.removeFragment

class AboutFragment : Fragment() {
    /**
     * Set in onViewCreated by casting the host activity, so the cast throws if this page is hosted
     * by anything other than MainActivity.
     */
    private lateinit var parentActivity: MainActivity
    private lateinit var root: View
    /**
     * Rebuilt from the fragment arguments on every onViewCreated, so it follows the arguments and
     * not any saved instance state.
     */
    private lateinit var data: RestaurantList.Data.Restaurant

    /**
     * This is a member function rather than a companion one, so callers need an AboutFragment
     * instance to reach it. It returns a different, new fragment whose arguments hold the
     * restaurant as JSON under "data", the same key onViewCreated reads.
     */
    fun newInstance(data: RestaurantList.Data.Restaurant): AboutFragment {
        val fragment = AboutFragment()
        val args = Bundle()
        val gson = Gson()
        args.putString("data", gson.toJson(data, RestaurantList.Data.Restaurant::class.java))
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fagment_restaurant_about, container, false)
        // The view was inflated with attachToRoot false and has no parent yet, so its rootView is
        // the inflated layout itself.
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentActivity = activity as MainActivity
        // Runs before parsing because tinting the toolbar needs only root and parentActivity, not
        // data.
        market()
        try {
            val gson = Gson()
            data = gson.fromJson(
                arguments?.getString("data").toString(),
                RestaurantList.Data.Restaurant::class.java
            )
        } catch (e: Exception) {
            // On a parse failure the details screen holding this page asks to be removed, but
            // execution still continues to initViews below.
            removeFragment(parentActivity, requireParentFragment())
        }
        initViews()

    }

    private fun market() {
        // The App.market flag picks the toolbar colour: the market colour when true, colorPrimary
        // otherwise.
        if (App.market) {
            root.findViewById<Toolbar>(R.id.toolbar)
                .setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.market))
        } else {
            root.findViewById<Toolbar>(R.id.toolbar)
                .setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimary))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Empties the bundle after the superclass has written to it, so anything stored there is
        // dropped. On recreation the page is rebuilt from its arguments instead.
        outState.clear()
    }

    private fun initViews() {
        // Back closes the page by passing the enclosing parent fragment, not this page, to
        // removeFragment.
        root.findViewById<ImageView>(R.id.back).setOnClickListener {
            removeFragment(
                parentActivity,
                requireParentFragment()
            )
        }
        root.findViewById<LinearLayout>(R.id.ll_fra_address).setOnClickListener {
            // Builds a maps directions link from the coordinates as stored. For example, latitude
            // 31.95 and longitude 35.93 give daddr=31.95,35.93. ACTION_VIEW lets the system choose
            // which app opens it.
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=" + data.latitude + "," + data.longitude)
            )
            startActivity(intent)
        }
        root.findViewById<TextView>(R.id.description).text = data.description
        root.findViewById<TextView>(R.id.address).text = data.address
        // Joins the low and high price and the currency, so low 5, high 10 and currency JOD
        // display as "5-10 JOD".
        root.findViewById<TextView>(R.id.priceRangeForPerson).text =
            "${data.price_per_person_low}-${data.price_per_person_high} ${data.currency}"
        root.findViewById<TextView>(R.id.delivery_fee).text =
            "${data.delivery_fee} ${data.currency}"
        root.findViewById<TextView>(R.id.minimun_order).text =
            "${data.minimun_order} ${data.currency}"

        // A day counts as closed when either its opening or its closing time is null or empty. It
        // then shows the closed string in colorPrimary. Otherwise it shows "opening -closing ",
        // for example "09:00 -23:00 ". The same pattern repeats below for each of the seven days.
        if (data.sun_opening_time.isNullOrEmpty() || data.sun_closing_time.isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.sun_time).text = resources.getString(R.string.closed)
            root.findViewById<TextView>(R.id.sun_time).setTextColor(
                ContextCompat.getColor(
                    parentActivity,
                    R.color.colorPrimary
                )
            )
        } else {
            // Only the closed branch changes the text colour, so open days keep the colour set in
            // the layout.
            root.findViewById<TextView>(R.id.sun_time).text =
                "${data.sun_opening_time} -${data.sun_closing_time} "
        }
        // Monday follows Sunday's rule: a missing opening or closing time marks the day closed.
        if (data.mon_opening_time.isNullOrEmpty() || data.mon_closing_time.isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.mon_time).text = resources.getString(R.string.closed)

            root.findViewById<TextView>(R.id.mon_time).setTextColor(
                ContextCompat.getColor(
                    parentActivity,
                    R.color.colorPrimary
                )
            )
        } else {
            root.findViewById<TextView>(R.id.mon_time).text =
                "${data.mon_opening_time} -${data.mon_closing_time} "
        }
        // Tuesday, under the same closed-or-range rule.
        if (data.tue_opening_time.isNullOrEmpty() || data.tue_closing_time.isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.tue_time).text = resources.getString(R.string.closed)
            root.findViewById<TextView>(R.id.tue_time).setTextColor(
                ContextCompat.getColor(
                    parentActivity,
                    R.color.colorPrimary
                )
            )
        } else {
            root.findViewById<TextView>(R.id.tue_time).text =
                "${data.tue_opening_time} -${data.tue_closing_time} "
        }
        // Wednesday, under the same closed-or-range rule.
        if (data.wed_opening_time.isNullOrEmpty() || data.wed_closing_time.isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.wed_time).text = resources.getString(R.string.closed)
            root.findViewById<TextView>(R.id.wed_time).setTextColor(
                ContextCompat.getColor(
                    parentActivity,
                    R.color.colorPrimary
                )
            )
        } else {
            root.findViewById<TextView>(R.id.wed_time).text =
                "${data.wed_opening_time} -${data.wed_closing_time} "
        }
        // Thursday, under the same closed-or-range rule.
        if (data.thu_opening_time.isNullOrEmpty() || data.thu_closing_time.isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.thu_time).text = resources.getString(R.string.closed)
            root.findViewById<TextView>(R.id.thu_time).setTextColor(
                ContextCompat.getColor(
                    parentActivity,
                    R.color.colorPrimary
                )
            )
        } else {
            root.findViewById<TextView>(R.id.thu_time).text =
                "${data.thu_opening_time} -${data.thu_closing_time} "
        }
        // Friday, under the same closed-or-range rule.
        if (data.fri_opening_time.isNullOrEmpty() || data.fri_closing_time.isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.fri_time).text = resources.getString(R.string.closed)
            root.findViewById<TextView>(R.id.fri_time).setTextColor(
                ContextCompat.getColor(
                    parentActivity,
                    R.color.colorPrimary
                )
            )
        } else {
            root.findViewById<TextView>(R.id.fri_time).text =
                "${data.fri_opening_time} -${data.fri_closing_time} "
        }
        // Saturday, under the same closed-or-range rule.
        if (data.sat_opening_time.isNullOrEmpty() || data.sat_closing_time.isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.sat_time).text = resources.getString(R.string.closed)
            root.findViewById<TextView>(R.id.sat_time).setTextColor(
                ContextCompat.getColor(
                    parentActivity,
                    R.color.colorPrimary
                )
            )
        } else {
            root.findViewById<TextView>(R.id.sat_time).text =
                "${data.sat_opening_time} -${data.sat_closing_time} "
        }
        // Each amenity flag is compared with the exact string "1". Any other value, including
        // null, "0" or "true", shows the cancel icon instead of the check mark. The same rule
        // applies to the four flags below.
        if (data.internet_service == "1") root.findViewById<ImageView>(R.id.internet_service)
            .setImageResource(R.drawable.checked) else root.findViewById<ImageView>(R.id.internet_service)
            .setImageResource(R.drawable.cancel_03)
        if (data.accept_bankcard == "1") root.findViewById<ImageView>(R.id.accept_bankcard)
            .setImageResource(R.drawable.checked) else root.findViewById<ImageView>(R.id.accept_bankcard)
            .setImageResource(R.drawable.cancel_03)
        if (data.air_conditioning == "1") root.findViewById<ImageView>(R.id.air_conditioning)
            .setImageResource(R.drawable.checked) else root.findViewById<ImageView>(R.id.air_conditioning)
            .setImageResource(R.drawable.cancel_03)
        if (data.reservation_service == "1") root.findViewById<ImageView>(R.id.reservation_service)
            .setImageResource(R.drawable.checked) else root.findViewById<ImageView>(R.id.reservation_service)
            .setImageResource(R.drawable.cancel_03)
        // The smoking zone flag is the last of the five and follows the same "1"-only rule.
        if (data.smoking_zone == "1") root.findViewById<ImageView>(R.id.smoking_zone)
            .setImageResource(R.drawable.checked) else root.findViewById<ImageView>(R.id.smoking_zone)
            .setImageResource(R.drawable.cancel_03)
    }


}
