/*
 * Shows a restaurant's details as a two-page swipeable view: an About page and a Comments page.
 * newInstance serializes the restaurant to JSON with Gson and stores it in the arguments bundle
 * along with a comment flag. onViewCreated parses both back and calls initViews only if parsing
 * succeeds; otherwise it removes the fragment. initViews builds the pager, ties the tabs to it and
 * can open the comments tab.
 */
package com.norsaria.jo3an.main.restaurants.restaurant.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.booking.rtlviewpager.RtlViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.norsaria.jo3an.PagerNewAdapter
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.restaurants.model.RestaurantList
import com.norsaria.jo3an.main.restaurants.restaurant.about.about.AboutFragment
import com.norsaria.jo3an.main.restaurants.restaurant.about.reviews.ReviewsFragment
import com.norsaria.jo3an.utils.removeFragment

class RestaurantDetailsFragment : Fragment() {
    private lateinit var root :  View
    private lateinit var mainActivity: MainActivity
    private lateinit var data: RestaurantList.Data.Restaurant
    /**
     * Set from the arguments; when true, initViews opens the comments tab.
     */
    private var comment: Boolean = false

    /**
     * Called on a throwaway instance; returns a new fragment whose arguments hold the restaurant
     * as JSON under "data" and the flag under "comment".
     */
    fun newInstance(data: RestaurantList.Data.Restaurant?,comment: Boolean): RestaurantDetailsFragment {
        val fragment = RestaurantDetailsFragment()
        val args = Bundle()

        data.let {
            args.putString("data", Gson().toJson(
                data,
                RestaurantList.Data.Restaurant::class.java
            ))
            args.putBoolean("comment", comment)
        }
        fragment.arguments = args
        return fragment
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_restaurant_details, container, false)
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host must be MainActivity; this cast runs before the try, so a failure here is not
        // caught below.
        mainActivity = activity as MainActivity
        try {
            val gson = Gson()
            data = gson.fromJson(
                                arguments?.getString("data").toString(),
                                RestaurantList.Data.Restaurant::class.java
                            )
            // A missing bundle yields false here.
            comment = arguments?.getBoolean("comment") == true
        } catch (e: Exception) {
            removeFragment(mainActivity,this)
            // Without valid data the views can't be set up
            return
        }
        // Runs only after parsing succeeds, because initViews reads the lateinit data.
        initViews()

    }




    private fun initViews() {
        val adapter = PagerNewAdapter(childFragmentManager)

        root.findViewById<ImageView>(R.id.back).setOnClickListener { removeFragment(mainActivity,this) }

        // Page order matters: About is index 0 and Comments is index 1, and the tab selection
        // below relies on that.
        adapter.addFragment(
            AboutFragment().newInstance(data),
            resources.getString(R.string.about)
        )
        adapter.addFragment(
            ReviewsFragment().newInstance(data.id),
            resources.getString(R.string.Comments)
        )

       root.findViewById<RtlViewPager>(R.id.vp_frd_view_pager)?.apply {
            this.adapter = adapter
        }




        root.findViewById<TabLayout>(R.id.tl_frd_tab_layout)?.apply {
            // Links the tabs to the same pager, so tapping a tab and swiping between pages stay in
            // sync.
            setupWithViewPager(root.findViewById(R.id.vp_frd_view_pager))
        }


        // An empty listener makes this layout clickable, so touches on it don't reach the views
        // behind it.
        root.findViewById<ConstraintLayout>(R.id.ID_OF).setOnClickListener { }


        if (comment){
            // Index 1 is the Comments page, which was added second.
            root.findViewById<TabLayout>(R.id.tl_frd_tab_layout).getTabAt(1)!!.select()
        }
    }

}
